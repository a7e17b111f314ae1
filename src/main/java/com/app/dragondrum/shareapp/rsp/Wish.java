/*
 * A Serializable wish record with a getter and setter for each field, plus getAsWishListObject,
 * which builds a new wish_list from the current values. The conversion reads through the getters,
 * so a field added here must also be copied there or the wish_list will lack it.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.object.wish_list;

import java.io.Serializable;

public class Wish implements Serializable{

	/**
	 * Every field is a string or a boxed number (Long, Integer), so each one is null until it is
	 * set.
	 */
	private Long id, create_time;
	private String uid, user_name, user_img, picture, pname, description, city, area, expcurrency, cat_id, category_name;
	private Integer expprice, expday;
	
	public Wish(){
		
	}

	public String getArea() {
		return area;
	}

	/**
	 * Each call returns a fresh wish_list holding all fifteen current values. Strings and boxed
	 * numbers are shared references, which is harmless because both kinds are immutable. Later
	 * setter calls on this Wish do not reach a wish_list that was already returned.
	 */
	public wish_list getAsWishListObject(){
		wish_list w = new wish_list();
		w.id = getId();
		w.uid = getUid();
		w.user_name = getUser_name();
		w.user_img = getUser_img();
		w.picture = getPicture();
		w.pname = getPname();
		w.description = getDescription();
		w.city = getCity();
		w.area = getArea();
		w.expprice = getExpprice();
		w.expcurrency = getExpcurrency();
		w.expday = getExpday();
		w.cat_id = getCat_id();
		w.category_name = getCategory_name();
		w.create_time = getCreate_time();
		return w;
	}
	
	public String getCat_id() {
		return cat_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getCity() {
		return city;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public String getDescription() {
		return description;
	}

	public String getExpcurrency() {
		return expcurrency;
	}

	public Integer getExpday() {
		return expday;
	}

	public Integer getExpprice() {
		return expprice;
	}

	public Long getId() {
		return id;
	}

	public String getPicture() {
		return picture;
	}

	public String getPname() {
		return pname;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExpcurrency(String expcurrency) {
		this.expcurrency = expcurrency;
	}

	public void setExpday(Integer expday) {
		this.expday = expday;
	}

	public void setExpprice(Integer expprice) {
		this.expprice = expprice;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	
}
