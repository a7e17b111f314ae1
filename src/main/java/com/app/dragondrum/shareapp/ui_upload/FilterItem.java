/*
 * Holds one filter entry: a display name, a thumbnail bitmap filled in later, and a Filter created
 * up front so the field starts non-null.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * 要放入濾鏡界面的物品
 */
public final class FilterItem
{
	public String name;
	public Bitmap thumbnail = null;
	public Filter filter = new Filter();

	public FilterItem(String itemName)
	{
		name = itemName;
	}
}
