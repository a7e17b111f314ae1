/*
 * Serializable summary row for one contract: ids (cid, cid_no, pid), stage, item name, image and
 * price, lessee and owner uids with a read flag for each, a type string, and creation and update
 * times. It has no logic, and every value passes through its setter and getter unchanged.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class SimpleContract implements Serializable {
	/**
	 * All numeric and flag fields are boxed, so each stays null until set, and unboxing an unset
	 * one, as in if (getOwner_read()), throws NullPointerException.
	 */
	private Long cid;
	private String cid_no;
	private Integer contractstage;
	private Long create_time;
	private String img1;
	/**
	 * No setter here updates this automatically; it holds whatever value was last passed in.
	 */
	private Long last_update_time;
	/**
	 * lessee_read and owner_read are separate flags, one per party, and setting one does not
	 * change the other.
	 */
	private Boolean lessee_read;
	private String lesseeuid;
	private String name;
	private Boolean owner_read;

	private String owneruid;
	private Long pid;
	private Integer price;
	private String type;

	public Long getCid() {
		return cid;
	}

	public String getCid_no() {
		return cid_no;
	}

	public Integer getContractstage() {
		return contractstage;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public String getImg1() {
		return img1;
	}

	public Long getLast_update_time() {
		return last_update_time;
	}

	public Boolean getLessee_read() {
		return lessee_read;
	}

	public String getLesseeuid() {
		return lesseeuid;
	}

	public String getName() {
		return name;
	}

	public Boolean getOwner_read() {
		return owner_read;
	}

	public String getOwneruid() {
		return owneruid;
	}

	public Long getPid() {
		return pid;
	}

	public Integer getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public void setCid_no(String cid_no) {
		this.cid_no = cid_no;
	}

	public void setContractstage(Integer contractstage) {
		this.contractstage = contractstage;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public void setLast_update_time(Long last_update_time) {
		this.last_update_time = last_update_time;
	}

	public void setLessee_read(Boolean lessee_read) {
		this.lessee_read = lessee_read;
	}

	public void setLesseeuid(String lesseeuid) {
		this.lesseeuid = lesseeuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner_read(Boolean owner_read) {
		this.owner_read = owner_read;
	}

	public void setOwneruid(String owneruid) {
		this.owneruid = owneruid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setType(String type) {
		this.type = type;
	}

}
