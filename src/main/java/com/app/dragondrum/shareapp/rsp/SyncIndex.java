/*
 * Holds four lists (banners, item categories, items and vendors) in one Serializable object so
 * they travel together. Each list is reached only through its own getter and setter.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.object.banner;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.vendor;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncIndex implements Serializable{
	private ArrayList<banner> banners;
	private ArrayList<category> good_item_categorys;
	/**
	 * GoodItem is resolved from this package, while the other three element types are imported
	 * from the object package.
	 */
	private ArrayList<GoodItem> good_items;
	private ArrayList<vendor> good_venders;
	/**
	 * Getters hand back the stored list itself, so changes the caller makes show up in this
	 * object. A list that was never set stays null.
	 */
	public ArrayList<banner> getBanners() {
		return banners;
	}
	public ArrayList<category> getGood_item_categorys() {
		return good_item_categorys;
	}
	public ArrayList<GoodItem> getGood_items() {
		return good_items;
	}
	public ArrayList<vendor> getGood_venders() {
		return good_venders;
	}
	public void setBanners(ArrayList<banner> banners) {
		this.banners = banners;
	}
	public void setGood_item_categorys(ArrayList<category> good_item_categorys) {
		this.good_item_categorys = good_item_categorys;
	}
	public void setGood_items(ArrayList<GoodItem> good_items) {
		this.good_items = good_items;
	}
	public void setGood_venders(ArrayList<vendor> good_venders) {
		this.good_venders = good_venders;
	}
	
}
