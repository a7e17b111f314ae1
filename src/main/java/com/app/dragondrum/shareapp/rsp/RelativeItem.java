/*
 * Serializable summary of an item with pid, price, img1 and name, built from a JSONObject in the
 * constructor and adjustable afterwards through setters.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RelativeItem implements Serializable {
	private String img1;
	private String name;
	private long pid;
	private Integer price;
	
	/**
	 * Reads all four keys with the org.json getters, which throw JSONException when a key is
	 * missing or cannot be converted, so a partial object fails construction instead of leaving
	 * null fields.
	 */
	public RelativeItem(JSONObject jsonObject) throws JSONException {
		
		pid = jsonObject.getLong("pid");
		price = jsonObject.getInt("price");
		img1 = jsonObject.getString("img1");
		name = jsonObject.getString("name");
	}
	
	public String getImg1() {
		return img1;
	}
	public String getName() {
		return name;
	}
	public long getPid() {
		return pid;
	}
	public Integer getPrice() {
		return price;
	}
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPid(long pid) {
		this.pid = pid;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
}
