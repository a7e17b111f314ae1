/*
 * Builds an incoming product card row: title, product image, product name, price, formatted time
 * and the sender's circular avatar are filled into the inflated layout. Only the description view
 * is clickable. It receives the given listener and the tag string, so one listener shared by many
 * rows can tell which product was tapped.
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

public final class ProductItemInView extends LinearLayout{
	private OnClickListener clickListener;
	private String itemTag;
	private String date = "";
	private String title = "";
	private String productName = "";
	private String price = "";	
	private String imageUrl = "";
	private String headUrl ="NA";
	
	public ProductItemInView(Context context, String headUrl ,String title,String imgUrl, String pname,
			String price,long time,OnClickListener clickListner,String tag) {
		super(context);			
		this.title = title;
		this.productName = pname;
		// The price string gets a dollar sign prefixed as given, e.g. "120" becomes "$120"; a null
		// price becomes "$null" through string concatenation.
		this.price = "$"+price;
		this.date = CommonUtil.formatDateTime(time);
		this.imageUrl = imgUrl;
		this.headUrl = headUrl;		
		this.clickListener= clickListner;
		this.itemTag = tag;
		
		LayoutInflater mInflater = LayoutInflater.from(context);				
		View v=LayoutInflater.from(context).inflate(R.layout.chatroom_item_in, this, true);			
			
		ImageView img = (ImageView) v.findViewById(R.id.img);
		// The product image URL goes to Picasso as given, without the "NA" substitution applied to
		// the avatar below.
		Picasso.with(context).load(imageUrl).into(img,null);
		
		TextView des = (TextView) v.findViewById(R.id.description);
		des.setOnClickListener(clickListener);
		// The listener receives the description view and reads this tag to identify the item.
		des.setTag(itemTag);
		
		TextView dateView = (TextView) v.findViewById(R.id.date);
		dateView.setText(this.date);
		
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(this.title);
		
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
