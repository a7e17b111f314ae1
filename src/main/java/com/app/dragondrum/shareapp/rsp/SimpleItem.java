/*
 * Serializable listing summary built from a JSONObject: the constructor copies pid, owner uid,
 * name and image, item name and description, city, area, currency, price, img1, favorite count and
 * creation time. Three fields, calculate_charge_type, in_my_favorite and top_category, are not
 * read from the JSON and stay null unless their setters are called. The getters return the stored
 * values unchanged.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleItem implements Serializable {
	private String area;
	private String calculate_charge_type;
	private String city;
	private Long create_time;
	private String  currency;
	private Integer favorite_count;
	private String img1;
	/**
	 * Boxed Boolean left null by the constructor, and unboxing it in a condition before
	 * setIn_my_favorite is called throws NullPointerException.
	 */
	private Boolean in_my_favorite;
	private String owner_img;
	private String owner_name;
	private String  pdes;
	/**
	 * Primitive long, unlike the boxed fields, so it can never be null.
	 */
	private long pid;
	private String pname;
	private Integer price;
	private String top_category;
	private String uid;

	/**
	 * Each get call throws JSONException if its key is missing or holds an unconvertible value, so
	 * one absent key aborts the whole constructor. Keys are read in the order listed, so the first
	 * missing one in that order is the one reported.
	 */
	public SimpleItem(JSONObject jsonObject) throws JSONException {
		pid = jsonObject.getLong("pid");
		uid = jsonObject.getString("uid");
		owner_name = jsonObject.getString("owner_name");
		owner_img = jsonObject.getString("owner_img");
		pname = jsonObject.getString("pname");
		pdes = jsonObject.getString("pdes");
		city = jsonObject.getString("city");
		area = jsonObject.getString("area");
		currency = jsonObject.getString("currency");
		// getInt and getLong return primitives that are boxed into the Integer and Long fields, so
		// price, favorite_count and create_time are non-null after a successful construction.
		price = jsonObject.getInt("price");
		img1= jsonObject.getString("img1");
		favorite_count= jsonObject.getInt("favorite_count");
		create_time= jsonObject.getLong("create_time");
	}

	public String getArea() {
		return area;
	}

	public String getCalculate_charge_type() {
		return calculate_charge_type;
	}

	public String getCity() {
		return city;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public String getCurrency() {
		return currency;
	}

	public Integer getFavorite_count() {
		return favorite_count;
	}

	public String getImg1() {
		return img1;
	}

	public Boolean getIn_my_favorite() {
		return in_my_favorite;
	}

	public String getOwner_img() {
		return owner_img;
	}

	public String getOwner_name() {
		return owner_name;
	}
	public String getPdes() {
		return pdes;
	}

	public long getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public Integer getPrice() {
		return price;
	}

	public String getTop_category() {
		return top_category;
	}

	public String getUid() {
		return uid;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCalculate_charge_type(String calculate_charge_type) {
		this.calculate_charge_type = calculate_charge_type;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setFavorite_count(Integer favorite_count) {
		this.favorite_count = favorite_count;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public void setIn_my_favorite(Boolean in_my_favorite) {
		this.in_my_favorite = in_my_favorite;
	}

	public void setOwner_img(String owner_img) {
		this.owner_img = owner_img;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}
	public void setPdes(String pdes) {
		this.pdes = pdes;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setTop_category(String top_category) {
		this.top_category = top_category;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
