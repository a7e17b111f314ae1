/*
 * Holds one listed item's details as a serializable bean: pricing and lease terms, location,
 * delivery and return options, images, rules, tags, discounts, cancellation policies and comments.
 * Callers fill it through setters and read it through getters. No method checks or links values,
 * with two exceptions: getImgs gathers the three image fields into one list, and two list getters
 * return an empty list in place of a null field. List fields start as empty lists, and setters
 * store the caller's list reference, so later changes made on either side are seen by both.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.definition.def_type_sell_item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so an instance can be passed whole by Java serialization; none of the
 * fields is transient or static, so every field, including the lists, is part of that state.
 */
public class Item implements Serializable {
	
	private int advance_reservation_days;
	private String area;
	private String assign_address;
	private String assign_address_type;
	private String assign_area;
	private String assign_city;
	private String calculate_charge_type;
	/**
	 * Starts as an empty list, so a fresh item yields an empty list rather than null;
	 * setCancel_policys can still replace it with null.
	 */
	private ArrayList<ItemCancelPolicy> cancel_policys = new ArrayList<ItemCancelPolicy>();
	private String cat_id;
	private String category;
	private String city;
	/**
	 * Starts empty, but unlike cancel_policys its getter passes a null through, so after
	 * setComments(null) getComments returns null.
	 */
	private ArrayList<ContractComment> comments = new ArrayList<>();
	private long create_time;
	private String currency;
	private int deposit;
	private ArrayList<ItemDiscount> discounts = new ArrayList<ItemDiscount>();
	private boolean enable;
	private int favorite_count;
	private String img1;
	private String img2;
	private String img3;
	private long last_update_time;
	private long leaseend;
	private long leasestart;
	private int min_lease_days;
	private int overdue_rate;
	private String pdes;
	private long pid = 0;
	private String pname;
	private int price;
	private String receive_711_store_address;
	private String receive_711_store_id;
	private String receive_711_store_name;
	private String return_711_store_address;
	private String return_711_store_id;
	private String return_711_store_name;
	private String return_address;
	private String return_area;
	private String return_city;
	private String return_option;
	private ArrayList<String> rules = new ArrayList<String>();
	private String send_option;
	private int ship_before_start_days;
	/**
	 * The field name is capitalised, and the accessor pair is isGoingToCopy and setGoingToCopy.
	 * The setter assigns it without this. because its parameter name differs only in case.
	 */
	private boolean GoingToCopy = false;
	private ArrayList<String> tags = new ArrayList<String>();
	private String top_category;
	private def_type_sell_item type;
	private int unit;
	private String uid;

	
	public int getAdvance_reservation_days() {
		
		return advance_reservation_days;
	}
	public String getArea() {
		
		return area;
	}
	public String getAssign_address() {
		return assign_address;
	}
	public String getAssign_address_type() {
		return assign_address_type;
	}
	public String getAssign_area() {
		
		return assign_area;
	}
	public String getAssign_city() {
		
		return assign_city;
	}
	public String getCalculate_charge_type() {
		
		return calculate_charge_type;
	}
	/**
	 * Returns a new empty list when the field is null, so callers can iterate without a null
	 * check. That substitute is not stored, so items added to it are not kept in the item; a
	 * non-null field is returned as the live list.
	 */
	public ArrayList<ItemCancelPolicy> getCancel_policys() {
		return cancel_policys==null?new ArrayList<ItemCancelPolicy>():cancel_policys;
	}
	public String getCat_id() {
		
		return cat_id;
	}
	public String getCategory() {
		return category;
	}
	public String getCity() {
		
		return city;
	}
	/**
	 * Returns the stored list itself, as getDiscounts and getTags also do, so the result can be
	 * null after a null setter call, and changes to it change this item.
	 */
	public ArrayList<ContractComment> getComments() {
		return comments;
	}
	public long getCreate_time() {
		
		return create_time;
	}
	public String getCurrency() {
		return currency;
	}
	public int getDeposit() {

		return deposit;
	}
	public ArrayList<ItemDiscount> getDiscounts() {
		return discounts;
	}
	/**
	 * Boolean read with a get prefix rather than is.
	 */
	public boolean getEnable() {
		return enable;
	}
	public int getFavorite_count() {
		return favorite_count;
	}
	public String getImg1() {
		return img1;
	}
	public String getImg2() {
		return img2;
	}
	public String getImg3() {
		return img3;
	}
	/**
	 * Builds a new list of the image fields that are non-null, in img1, img2, img3 order. For
	 * example, img1 "a", img2 null and img3 "c" give ["a", "c"]. All three null give an empty
	 * list, never null. The list is fresh on each call, so editing it does not touch the fields.
	 */
	public ArrayList<String> getImgs(){
		ArrayList<String> imgs = new ArrayList<String>();
		if (getImg1()!=null){
			imgs.add(getImg1());
		}
		if (getImg2()!=null){
			imgs.add(getImg2());
		}
		if (getImg3()!=null){
			imgs.add(getImg3());
		}
		return imgs;
	}
	public long getLast_update_time() {
		return last_update_time;
	}
	public long getLeaseend() {
		return leaseend;
	}
	public long getLeasestart() {
		return leasestart;
	}
	public int getMin_lease_days() {

		return min_lease_days;
	}
	public int getOverdue_rate() {

		return overdue_rate;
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
	public int getPrice() {

		return price;
	}
	public String getReceive_711_store_address() {

		return receive_711_store_address;
	}
	public String getReceive_711_store_id() {
		return receive_711_store_id;
	}
	public String getReceive_711_store_name() {
		return receive_711_store_name;
	}
	public String getReturn_711_store_address() {
		return return_711_store_address;
	}
	public String getReturn_711_store_id() {
		return return_711_store_id;
	}
	public String getReturn_711_store_name() {
		return return_711_store_name;
	}
	public String getReturn_address() {
		return return_address;
	}
	public String getReturn_area() {
		return return_area;
	}
	public String getReturn_city() {
		
		return return_city;
	}
	public String getReturn_option() {
		return return_option;
	}
	/**
	 * Same null rule as getCancel_policys: a null field yields a new, unstored empty list.
	 */
	public ArrayList<String> getRules() {
		return rules==null?new ArrayList<String>():rules;
	}
	public String getSend_option() {
		return send_option;
	}
	public int getShip_before_start_days() {
		return ship_before_start_days;
	}
	public ArrayList<String> getTags() {
		return tags;
	}

	public String getTop_category() {
		return top_category;
	}
	public def_type_sell_item getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public int getUnit() {
		
		return unit;
	}
	public boolean isGoingToCopy() {
		return GoingToCopy;
	}
	public void setAdvance_reservation_days(int advance_reservation_days) {
		this.advance_reservation_days = advance_reservation_days;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setAssign_address(String assign_address) {
		this.assign_address = assign_address;
	}
	public void setAssign_address_type(String assign_address_type) {
		this.assign_address_type = assign_address_type;
	}
	public void setAssign_area(String assign_area) {
		this.assign_area = assign_area;
	}
	public void setAssign_city(String assign_city) {
		this.assign_city = assign_city;
	}
	public void setCalculate_charge_type(String calculate_charge_type) {
		this.calculate_charge_type = calculate_charge_type;
	}
	/**
	 * Stores the given reference without copying; passing null is allowed, and getCancel_policys
	 * hides it as an empty list.
	 */
	public void setCancel_policys(ArrayList<ItemCancelPolicy> cancel_policys) {
		this.cancel_policys = cancel_policys;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * Stores the reference as given; unlike cancel_policys and rules, a null here reaches callers
	 * of getComments, and the same holds for setDiscounts and setTags.
	 */
	public void setComments(ArrayList<ContractComment> comments) {
		this.comments = comments;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}
	public void setDiscounts(ArrayList<ItemDiscount> discounts) {
		this.discounts = discounts;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}
	public void setGoingToCopy(boolean goingToCopy) {
		GoingToCopy = goingToCopy;
	}
	/**
	 * Setting any of img1 to img3 to null drops it from getImgs, while the remaining images keep
	 * their order.
	 */
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public void setImg2(String img2) {
		this.img2 = img2;
	}
	public void setImg3(String img3) {
		this.img3 = img3;
	}
	public void setLast_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}
	/**
	 * Not checked against leasestart, so an end earlier than the start is stored as given.
	 */
	public void setLeaseend(long leaseend) {
		this.leaseend = leaseend;
	}
	public void setLeasestart(long leasestart) {
		this.leasestart = leasestart;
	}
	public void setMin_lease_days(int min_lease_days) {
		this.min_lease_days = min_lease_days;
	}
	public void setOverdue_rate(int overdue_rate) {
		this.overdue_rate = overdue_rate;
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
	/**
	 * No range check: any int, including zero or a negative value, is stored as given, as with the
	 * other int setters here.
	 */
	public void setPrice(int price) {
		this.price = price;
	}
	public void setReceive_711_store_address(String receive_711_store_address) {
		this.receive_711_store_address = receive_711_store_address;
	}
	public void setReceive_711_store_id(String receive_711_store_id) {
		this.receive_711_store_id = receive_711_store_id;
	}
	public void setReceive_711_store_name(String receive_711_store_name) {
		this.receive_711_store_name = receive_711_store_name;
	}
	public void setReturn_711_store_address(String return_711_store_address) {
		this.return_711_store_address = return_711_store_address;
	}
	public void setReturn_711_store_id(String return_711_store_id) {
		this.return_711_store_id = return_711_store_id;
	}
	public void setReturn_711_store_name(String return_711_store_name) {
		this.return_711_store_name = return_711_store_name;
	}
	public void setReturn_address(String return_address) {
		this.return_address = return_address;
	}
	public void setReturn_area(String return_area) {
		this.return_area = return_area;
	}
	public void setReturn_city(String return_city) {
		this.return_city = return_city;
	}
	public void setReturn_option(String return_option) {
		this.return_option = return_option;
	}
	public void setRules(ArrayList<String> rules) {
		this.rules = rules;
	}
	public void setSend_option(String send_option) {
		this.send_option = send_option;
	}
	public void setShip_before_start_days(int ship_before_start_days) {
		this.ship_before_start_days = ship_before_start_days;
	}
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	public void setTop_category(String top_category) {
		this.top_category = top_category;
	}
	public void setType(def_type_sell_item type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
}
