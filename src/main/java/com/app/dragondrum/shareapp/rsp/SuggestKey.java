/*
 * Serializable holder for three string lists, items, users and wishs; each starts null, and the
 * setters keep the caller's List reference, including null, without copying.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;
import java.util.List;

public class SuggestKey implements Serializable {
	private List<String> items;
	private List<String> users;
	private List<String> wishs;

	public List<String> getItems() {
		return items;
	}

	public List<String> getUsers() {
		return users;
	}

	public List<String> getWishs() {
		return wishs;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	public void setWishs(List<String> wishs) {
		this.wishs = wishs;
	}

}
