/*
 * Serializable pair of a SimpleItem favorites list and a User profile; both start null, and the
 * setter stores the caller's list reference without copying.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfo implements Serializable {
	private ArrayList<SimpleItem> favorites;
	private User user_profile;
		
	public ArrayList<SimpleItem> getFavorites() {
		return favorites;
	}
	
	public User getUser_profile() {
		return user_profile;
	}
	public void setFavorites(ArrayList<SimpleItem> favorites) {
		this.favorites = favorites;
	}
	public void setUser_profile(User user_profile) {
		this.user_profile = user_profile;
	}
		
}
