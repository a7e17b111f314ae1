/*
 * A Serializable profile record with twelve string fields, three credit scores as doubles and a
 * long creation time. Each field has its own getter and setter, and there is no logic beyond
 * storing and returning values.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Every string starts as null until its setter runs.
	 */
	private String area, bkg_img, city, email, fb_id, name, occupation, uid,
			autobiography, website, phone, picture;

	/**
	 * The credits are given an explicit 0, though Java would zero them anyway. No method ties
	 * credit to owner_credit or lessee_credit, so each one is set on its own.
	 */
	private double owner_credit = 0, lessee_credit = 0, credit = 0;

	/**
	 * No unit or conversion is applied to create_time here, and it stays 0 if never set.
	 */
	private long create_time;

	public User() {

	}

	public String getArea() {
		return area;
	}

	public String getAutobiography() {
		return autobiography;
	}

	public String getBkg_img() {
		return bkg_img;
	}

	public String getCity() {
		return city;
	}

	public long getCreate_time() {
		return create_time;
	}

	public double getCredit() {
		return credit;
	}

	public String getEmail() {
		return email;
	}

	public String getFb_id() {
		return fb_id;
	}

	public double getLessee_credit() {
		return lessee_credit;
	}

	public String getName() {
		return name;
	}

	public String getOccupation() {
		return occupation;
	}

	public double getOwner_credit() {
		return owner_credit;
	}

	public String getPhone() {
		return phone;
	}
	
	public String getPicture() {
		return picture;
	}

	public String getUid() {
		return uid;
	}

	public String getWebsite() {
		return website;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAutobiography(String autobiography) {
		this.autobiography = autobiography;
	}

	public void setBkg_img(String bkg_img) {
		this.bkg_img = bkg_img;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public void setLessee_credit(double lessee_credit) {
		this.lessee_credit = lessee_credit;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setOwner_credit(double owner_credit) {
		this.owner_credit = owner_credit;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

}
