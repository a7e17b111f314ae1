/*
 * Builds an incoming text message row. It inflates the layout into itself, sets the message text
 * and formatted time, and loads the sender avatar with a circular crop; it registers no click
 * handling.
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

public final class MsgInView extends LinearLayout{
	private String message="";
	private String date = "";
	private String headUrl ="NA";

	/**
	 * Kept as fields, but in this class they are only written during construction.
	 */
	private TextView msgView;
	private TextView dateView;
	
	public MsgInView(Context context,String headUrl, String message, Long time) {		
		super(context);	
		this.message = message;
		// time is a boxed Long and is unboxed here, so it must not be null or the constructor
		// throws NullPointerException.
		this.date = CommonUtil.formatDateTime(time.longValue());
		this.headUrl = headUrl;		
		
		View v=LayoutInflater.from(context).inflate(R.layout.chatroom_msg_in, this, true);
		msgView = (TextView) v.findViewById(R.id.msg);
		msgView.setText(this.message);
		dateView = (TextView) v.findViewById(R.id.date);
		dateView.setText(this.date);	
		
		ImageView headImg = (ImageView) v.findViewById(R.id.icon_head);
		// The avatar is loaded from headUrl, falling back to "NA" when it is null or empty, and
		// CircleTransformation crops it.
		if(this.headUrl == null || this.headUrl.length() == 0)
			this.headUrl = "NA";
		Picasso.with(context).load(this.headUrl).transform(new CircleTransformation()).fit().into(headImg,null);
	}
}
