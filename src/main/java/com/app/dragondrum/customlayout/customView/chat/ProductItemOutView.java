/*
 * Builds an outgoing product card row with no avatar: title, product image, name, dollar-prefixed
 * price and date fill the inflated layout. Two listeners serve different views. clickListener goes
 * on the description, tagged with the item tag, and resendListener goes on the date line only when
 * status is 2, tagged with the row position. A read marker shows only for readState 1.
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

public final class ProductItemOutView extends LinearLayout{

	private String date = "";
	private String title = "";
	private String productName = "";
	private String price = "";	
	private String imageUrl = "";
	private View.OnClickListener clickListener;
	private String itemTag;
	private int status ;
	private int position ;
	private View.OnClickListener resendListener;
	private int readState ;
	
	
	
	public ProductItemOutView(Context context, String title ,String imgUrl, String pname,
			String price,long time,OnClickListener clickListner,String tag,int status,OnClickListener resendListener,int position,int readState) {
		super(context);			
		this.title = title;
		this.productName = pname;
		// e.g. a price of "45" is shown as "$45".
		this.price = "$"+price;
		this.date = CommonUtil.formatDateTime(time);
		this.imageUrl = imgUrl;		
		this.clickListener= clickListner;
		this.itemTag = tag;
		this.status = status;
		this.position = position;
		this.resendListener = resendListener;
		this.readState = readState;
		
		View v=LayoutInflater.from(context).inflate(R.layout.chatroom_item_out, this, true);		
		
		ImageView img = (ImageView) v.findViewById(R.id.img);
		// Loaded as given by Picasso, with no completion callback.
		Picasso.with(context).load(imageUrl).into(img,null);		

		TextView dateView = (TextView) v.findViewById(R.id.date);				
		
		// status 2: sending failed
		if(this.status == 2)
		{
			dateView.setText("發送失敗");
			dateView.setTextColor(0xFFF45D6F );
			dateView.setOnClickListener(resendListener);
			dateView.setTag( Integer.valueOf(this.position));
		}else
		{
			// Statuses other than 2 show the formatted time and leave the date view without a
			// listener set here.
			dateView.setText(this.date);
		}			
		
		TextView des = (TextView) v.findViewById(R.id.description);
		des.setOnClickListener(this.clickListener);
		// The item tag lets the description listener tell which product was tapped; it is separate
		// from the Integer position tag used for resending.
		des.setTag(this.itemTag);
		
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(this.title);
		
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
