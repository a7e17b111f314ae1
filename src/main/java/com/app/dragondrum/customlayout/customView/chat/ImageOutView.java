/*
 * Builds an outgoing chat image row. The picture is loaded with Picasso and tagged with its URL
 * for the click listener. The date line shows either the formatted time or, when status is 2, a
 * clickable failure notice. The read marker shows only when readState is 1.
 */
package com.app.dragondrum.customlayout.customView.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.squareup.picasso.Picasso;

public final class ImageOutView extends LinearLayout{
	private String imageUrl = "";
	private String date = "";
	private View.OnClickListener clickListener;	
	private int status;
	private int position;
	private View.OnClickListener resendListener;
	private int readState;
	
	public ImageOutView(Context context,String imgUrl, long time,OnClickListener clickListner, int status,OnClickListener resendListener,int position,int readState) {
		super(context);			
		
		this.imageUrl = imgUrl;
		this.date = CommonUtil.formatDateTime(time);
		this.clickListener= clickListner;
		
		this.status = status;				
		this.position = position;
		this.readState = readState;
		this.resendListener = resendListener;
		
		View v=LayoutInflater.from(context).inflate(R.layout.chatroom_img_out, this, true);
		ImageView img = (ImageView) v.findViewById(R.id.img);

		img.setOnClickListener(this.clickListener);
		TextView readView = (TextView) v.findViewById(R.id.read);
		
		
		if(this.imageUrl == null || this.imageUrl.length() == 0)
			this.imageUrl = "NA";
		
		img.setTag(this.imageUrl);
		
		Picasso.with(context).load(this.imageUrl).into(img,null);
		TextView dateView = (TextView) v.findViewById(R.id.date);
		
		// status 2: sending failed
		if(this.status == 2)
		{
			dateView.setText("發送失敗");
			dateView.setTextColor(0xFFF45D6F );
			dateView.setOnClickListener(resendListener);
			// The Integer position tag lets the one resend listener tell which row failed;
			// position 5 comes back from getTag() as Integer 5.
			dateView.setTag( Integer.valueOf(this.position));
		}else
		{
			// Any status other than 2 shows the plain date in the layout's own colour, with no
			// listener set here.
			dateView.setText(this.date);
		}
		
		
		
		switch(this.readState){
			// 1: read by the recipient
			case 1:
				readView.setText("已讀");
				break;
			default:
				// GONE also frees the marker's space.
				readView.setVisibility(View.GONE);
				break;
		}
	}
}
