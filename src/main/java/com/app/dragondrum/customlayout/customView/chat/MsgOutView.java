/*
 * Builds an outgoing text message row with no avatar. It shows the message, then either the
 * formatted time or, for status 2, a failure notice that is clickable and tagged with the row
 * position. A read marker appears only for readState 1.
 */
package com.app.dragondrum.customlayout.customView.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class MsgOutView extends LinearLayout{
	private String message="";
	private String date = "";
	private int status;
	/**
	 * Attached only to the date view, and only when status is 2; the message text itself gets no
	 * listener.
	 */
	private View.OnClickListener clickListener;
	private int position;
	private int readState;
		
	private TextView msgView;
	private TextView dateView;
	
	public MsgOutView(Context context, String message, long time,int status,OnClickListener clickListener,int position,int readState) {		
		super(context);	
		this.message = message;
		this.date = CommonUtil.formatDateTime(time);
		this.status = status;				
		this.clickListener = clickListener;
		this.position = position;
		this.readState = readState;
		
		View v=LayoutInflater.from(context).inflate(R.layout.chatroom_msg_out, this, true);
		msgView = (TextView) v.findViewById(R.id.msg);
		msgView.setText(this.message);
		dateView = (TextView) v.findViewById(R.id.date);
		
		TextView readView = (TextView) v.findViewById(R.id.read);
		// status 2: sending failed
		if(this.status == 2)
		{
			dateView.setText("發送失敗");
			dateView.setTextColor(0xFFF45D6F );
			dateView.setOnClickListener(this.clickListener);
			// The Integer position tag is how that listener tells which row failed.
			dateView.setTag( Integer.valueOf(this.position));
		}else
		{
			dateView.setText(this.date);
		}
		
		
		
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
