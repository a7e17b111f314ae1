/*
 * Serializable pair of two int counters, one for the lessee side and one for the owner side; both
 * default to 0, and the setters accept any int without checks.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class MyContractUnreadCount implements Serializable{
	private int	lessee_unread_count;
	private int owner_unread_count;
	
	public int getLessee_unread_count() {
		return lessee_unread_count;
	}
	public int getOwner_unread_count() {
		return owner_unread_count;
	}
	public void setLessee_unread_count(int lessee_unread_count) {
		this.lessee_unread_count = lessee_unread_count;
	}
	public void setOwner_unread_count(int owner_unread_count) {
		this.owner_unread_count = owner_unread_count;
	}
	
}
