/*
 * Carries two follower counters as a Serializable pair, each with a getter and setter.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class TrackUserCount implements Serializable{

	/**
	 * Both counts stay at 0 when the object is built with the no-argument constructor and no
	 * setter is called.
	 */
	private int fans_count;
	private int tracked_user_count;

	public TrackUserCount() {}

	public int getFans_count() {
		return fans_count;
	}

	public int getTracked_user_count() {
		return tracked_user_count;
	}

	public void setFans_count(int fans_count) {
		this.fans_count = fans_count;
	}

	public void setTracked_user_count(int tracked_user_count) {
		this.tracked_user_count = tracked_user_count;
	}	
	
}
