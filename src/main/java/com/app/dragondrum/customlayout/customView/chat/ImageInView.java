/*
 * Builds an incoming chat image row entirely in its constructor. It inflates the row layout into
 * itself, loads the picture and the circular sender avatar with Picasso, and shows the time
 * formatted by CommonUtil.formatDateTime. The given click listener goes on the picture, whose tag
 * holds its URL.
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

public final class ImageInView extends LinearLayout{
	private OnClickListener clickListener;
	private String date = "";	
	private String imageUrl = "";
	private String headUrl ="NA";
	
	public ImageInView(Context context, String headUrl ,String imgUrl, long time, OnClickListener clickListener) {
		super(context);			
		
		this.date = CommonUtil.formatDateTime(time);		
		this.headUrl = headUrl;		
		this.imageUrl = imgUrl;
		this.clickListener = clickListener;		
		
		// attachToRoot is true, so the layout's views become children of this row and the returned
		// view is this row.
		View v=LayoutInflater.from(context).inflate(R.layout.chatroom_img_in, this, true);		
		
		ImageView img = (ImageView) v.findViewById(R.id.img);
		img.setOnClickListener(this.clickListener);
		
		
		if(this.imageUrl == null || this.imageUrl.length() == 0)
			this.imageUrl = "NA";
		
		// Set after the substitution, so a listener reading getTag() gets the URL or "NA", never
		// null.
		img.setTag(this.imageUrl);
		
		Picasso.with(context).load(this.imageUrl).into(img,null);					
		
		ImageView headImg = (ImageView) v.findViewById(R.id.icon_head);
		// The avatar is loaded from headUrl, falling back to "NA" when it is null or empty, and
		// CircleTransformation crops it.
		if(this.headUrl == null || this.headUrl.length() == 0)
			this.headUrl = "NA";
		Picasso.with(context).load(this.headUrl).transform(new CircleTransformation()).fit().into(headImg,null);
		
		TextView dateView = (TextView) v.findViewById(R.id.date);
		dateView.setText(this.date);
	}
}
