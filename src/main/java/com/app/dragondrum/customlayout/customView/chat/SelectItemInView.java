/*
 * Builds an incoming selected-item row: product image, name, dollar-prefixed price, formatted time
 * and the sender's circular avatar fill the inflated layout. Unlike the product card rows, the
 * click listener and item tag go on the whole message container. The listener therefore gets the
 * container view and reads its tag.
 */
package com.app.dragondrum.customlayout.customView.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CircleTransformation;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.squareup.picasso.Picasso;

public final class SelectItemInView extends LinearLayout{
	private OnClickListener clickListener;
	private String itemTag;
	private String date = "";
	private String productName = "";
	private String price = "";	
	private String imageUrl = "";
	private String headUrl ="NA";
	
	public SelectItemInView(Context context, String headUrl ,String imgUrl, String pname,
			String price,long time,OnClickListener clickListner,String tag) {
		super(context);			
		this.productName = pname;
		// e.g. "99" becomes "$99"; no number formatting or currency conversion is applied.
		this.price = "$"+price;
		this.date = CommonUtil.formatDateTime(time);
		this.imageUrl = imgUrl;
		this.headUrl = headUrl;		
		this.clickListener= clickListner;
		this.itemTag = tag;
		
		LayoutInflater mInflater = LayoutInflater.from(context);				
		// Inflated with attachToRoot true, so the layout becomes this row's content.
		View v=LayoutInflater.from(context).inflate(R.layout.chat_room_select_item_in, this, true);
		
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.chat_msg_layout);
		layout.setOnClickListener(clickListener);
		// The listener identifies the item from this String tag on the container, e.g. by casting
		// getTag() to String.
		layout.setTag(itemTag);		
			
		ImageView img = (ImageView) v.findViewById(R.id.img);
		// The product image URL is loaded as given, with no completion callback.
		Picasso.with(context).load(imageUrl).into(img,null);
		
		@SuppressWarnings("unused")
		View des = v.findViewById(R.id.description);
		TextView dateView = (TextView) v.findViewById(R.id.date);
		dateView.setText(this.date);
		
		TextView pnameView = (TextView) v.findViewById(R.id.pname);
		pnameView.setText(this.productName);
		
		TextView priceView = (TextView) v.findViewById(R.id.price);
		priceView.setText(this.price);
		
		ImageView headImg = (ImageView) v.findViewById(R.id.icon_head);
		// The avatar is loaded from headUrl, falling back to "NA" when it is null or empty, and
		// CircleTransformation crops it.
		if(this.headUrl == null || this.headUrl.length() == 0)
			this.headUrl = "NA";
		Picasso.with(context).load(this.headUrl).transform(new CircleTransformation()).fit().into(headImg,null);
	}
}
