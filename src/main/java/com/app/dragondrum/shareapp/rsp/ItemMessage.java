/*
 * Serializable holder for a message string plus two sets of user fields,
 * user_uid/user_name/user_image and tag_uid/tag_user_name, and a creation time; values pass
 * through setters and getters unchanged.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class ItemMessage implements Serializable {
	/**
	 * Boxed Long, so it stays null until setCreate_time is called, and unboxing it into a long
	 * before then throws NullPointerException.
	 */
	private Long create_time;
	private String message;
	/**
	 * The tag_ pair is independent of the user_ fields, and nothing requires both sets to be
	 * filled.
	 */
	private String tag_uid;
	private String tag_user_name;
	private String user_image;
	private String user_name;
	private String user_uid;

	public Long getCreate_time() {
		return create_time;
	}

	public String getMessage() {
		return message;
	}

	public String getTag_uid() {
		return tag_uid;
	}

	public String getTag_user_name() {
		return tag_user_name;
	}

	public String getUser_image() {
		return user_image;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTag_uid(String tag_uid) {
		this.tag_uid = tag_uid;
	}

	public void setTag_user_name(String tag_user_name) {
		this.tag_user_name = tag_user_name;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

}
