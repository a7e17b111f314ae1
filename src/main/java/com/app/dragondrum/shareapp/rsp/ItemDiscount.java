/*
 * Serializable record of one discount: an int discount, an int param and an ItemDiscountType type,
 * each stored and returned unchanged; any link between the type and the two numbers is left to
 * callers.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.enums.ItemDiscountType;

import java.io.Serializable;

public class ItemDiscount implements Serializable {
	private int discount;
	private int param;
	private ItemDiscountType type;
	
	public int getDiscount() {
		return discount;
	}
	public int getParam() {
		return param;
	}
	public ItemDiscountType getType() {
		return type;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public void setParam(int param) {
		this.param = param;
	}
	public void setType(ItemDiscountType type) {
		this.type = type;
	}
	
	
}
