/*
 * Builds an outgoing selected-item row with no avatar: product image, name, dollar-prefixed price
 * and date fill the inflated layout. clickListener and the item tag go on the whole message
 * container. readClickListener goes on the date line only when status is 2, tagged with the row
 * position, so it serves as the failure handler. A read marker shows only for readState 1.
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

public final class SelectItemOutView extends LinearLayout{

	private String date = "";
	private String productName = "";
	private String price = "";	
	private String imageUrl = "";
	private View.OnClickListener clickListener;
	private String itemTag;
	private int status ;
	private int position ;
	/**
	 * Attached only to the date view when status is 2; the read marker gets no listener.
	 */
	private View.OnClickListener readClickListener;
	private int readState ;
	
	public SelectItemOutView(Context context,String imgUrl, String pname,
			String price,long time,OnClickListener clickListner,String tag,int status,OnClickListener readClickListener,int position,int readState) {
		super(context);			
		this.productName = pname;
		this.price = "$"+price;
		this.date = CommonUtil.formatDateTime(time);
		this.imageUrl = imgUrl;		
		this.clickListener= clickListner;
		this.itemTag = tag;
		this.position = position;
		this.status = status;		
		this.readClickListener = readClickListener;
		this.readState = readState;
		
		View v=LayoutInflater.from(context).inflate(R.layout.chat_room_select_item_out, this, true);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.chat_msg_layout);
		layout.setOnClickListener(this.clickListener);
		// String item tag, distinct from the Integer position tag that the failure handler reads
		// from the date view.
		layout.setTag(itemTag);

		ImageView img = (ImageView) v.findViewById(R.id.img);
		Picasso.with(context).load(imageUrl).into(img,null);

		TextView dateView = (TextView) v.findViewById(R.id.date);

		// status 2: sending failed
		if(this.status == 2)
		{
			dateView.setText("發送失敗");
			dateView.setTextColor(0xFFF45D6F );
			dateView.setOnClickListener(readClickListener);
			// e.g. a row at position 3 is tagged Integer 3.
			dateView.setTag(Integer.valueOf(this.position));
		}else
		{
			// Any status other than 2 shows the formatted time.
			dateView.setText(this.date);
		}

		
		@SuppressWarnings("unused")
		View des = v.findViewById(R.id.description);
		TextView pnameView = (TextView) v.findViewById(R.id.pname);
		pnameView.setText(this.productName);
		
		TextView priceView = (TextView) v.findViewById(R.id.price);
		priceView.setText(this.price);
		
		TextView readView = (TextView) v.findViewById(R.id.read);
		switch(this.readState){
			// 1: read by the recipient
			case 1:
				readView.setText("已讀");
				break;
			default:
				readView.setVisibility(View.GONE);
				break;
		}
	}
}
