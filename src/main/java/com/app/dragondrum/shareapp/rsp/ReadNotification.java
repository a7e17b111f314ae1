/*
 * Serializable pair of a last_read_time long, defaulting to 0, and a NotificationParent list that
 * starts null; getNotifications returns that stored list itself, so it may be null.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.object.NotificationParent;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadNotification implements Serializable {
	private long last_read_time;
	private ArrayList<NotificationParent> notifications;
	
	public long getLast_read_time() {
		return last_read_time;
	}
	public ArrayList<NotificationParent> getNotifications() {		
		return notifications;
	}
	public void setLast_read_time(long last_read_time) {
		this.last_read_time = last_read_time;
	}
	public void setNotifications(ArrayList<NotificationParent> notifications) {
		this.notifications = notifications;
	}
}
