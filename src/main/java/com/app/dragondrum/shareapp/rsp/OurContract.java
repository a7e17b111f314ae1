/*
 * Serializable summary of one contract: its number, the item's name and image, lessee and owner
 * identities, lease start and end, shipping and creation times, stage, total fee, unit and
 * currency. All values pass through setters and getters unchanged.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class OurContract implements Serializable {
	private String cid_no;
	/**
	 * Every numeric field here is a boxed Long or Integer, so each is null until set, and a getter
	 * result unboxed into long or int before then throws NullPointerException.
	 */
	private Long create_time;
	/**
	 * Kept as a separate string; totalfee carries no currency of its own.
	 */
	private String currency;
	private String item_img;
	private String item_name;
	/**
	 * lease_end and lease_start are stored independently, and nothing keeps the end after the
	 * start.
	 */
	private Long lease_end;
	private Long lease_start;
	/**
	 * Only the lessee has an image field; the owner is described by uid and nick name alone.
	 */
	private String lessee_img;
	private String lessee_nick_name;
	private String lessee_uid;
	private String owner_nick_name;
	private String owner_uid;
	private Long shipping_time;
	/**
	 * Boxed Integer with no range check; what each stage value means is not defined in this class.
	 */
	private Integer stage;
	/**
	 * Stored as given; it is not computed from unit, the lease dates or anything else here.
	 */
	private Integer totalfee;
	private Integer unit;

	public String getCid_no() {
		return cid_no;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public String getCurrency() {
		return currency;
	}

	public String getItem_img() {
		return item_img;
	}

	public String getItem_name() {
		return item_name;
	}

	public Long getLease_end() {
		return lease_end;
	}

	public Long getLease_start() {
		return lease_start;
	}

	public String getLessee_img() {
		return lessee_img;
	}

	public String getLessee_nick_name() {
		return lessee_nick_name;
	}

	public String getLessee_uid() {
		return lessee_uid;
	}

	public String getOwner_nick_name() {
		return owner_nick_name;
	}

	public String getOwner_uid() {
		return owner_uid;
	}

	public Long getShipping_time() {
		return shipping_time;
	}

	public Integer getStage() {
		return stage;
	}

	public Integer getTotalfee() {
		return totalfee;
	}

	public Integer getUnit() {
		return unit;
	}

	public void setCid_no(String cid_no) {
		this.cid_no = cid_no;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setItem_img(String item_img) {
		this.item_img = item_img;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public void setLease_end(Long lease_end) {
		this.lease_end = lease_end;
	}

	public void setLease_start(Long lease_start) {
		this.lease_start = lease_start;
	}

	public void setLessee_img(String lessee_img) {
		this.lessee_img = lessee_img;
	}

	public void setLessee_nick_name(String lessee_nick_name) {
		this.lessee_nick_name = lessee_nick_name;
	}

	public void setLessee_uid(String lessee_uid) {
		this.lessee_uid = lessee_uid;
	}

	public void setOwner_nick_name(String owner_nick_name) {
		this.owner_nick_name = owner_nick_name;
	}

	public void setOwner_uid(String owner_uid) {
		this.owner_uid = owner_uid;
	}

	public void setShipping_time(Long shipping_time) {
		this.shipping_time = shipping_time;
	}

	public void setStage(Integer stage) {
		this.stage = stage;
	}

	public void setTotalfee(Integer totalfee) {
		this.totalfee = totalfee;
	}

	public void setUnit(Integer unit) {
		this.unit = unit;
	}

}
