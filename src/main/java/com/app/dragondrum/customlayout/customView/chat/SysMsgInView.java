/*
 * Builds a system message row: it inflates the layout into itself and sets its text view to the
 * given message, with no avatar, date or click handling.
 */
package com.app.dragondrum.customlayout.customView.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

public final class SysMsgInView extends LinearLayout{
    private String message="";

    public SysMsgInView(Context context,String message) {
        super(context);
        this.message = message;

        View v=LayoutInflater.from(context).inflate(R.layout.chatroom_sys_in, this, true);
        TextView msgView = (TextView) v.findViewById(R.id.msg);
        msgView.setText(this.message);
    }
}
