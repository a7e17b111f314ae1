/*
 * Single-button message dialog built from frg_dialog2. Any click on the button only dismisses it.
 * When the title is null or empty, the title view is hidden and the content view gets a fixed
 * height.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

public final class MessageDialog2 extends Dialog implements View.OnClickListener {

    private String title;
    private String content;
    public TextView acceptButton;
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown; null keeps the
     * layout's text.
     */
    public String acceptText;

    public MessageDialog2(Activity context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept:
            // No button triggers an action of its own; every click ends in dismiss.
            default:
                break;
        }
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.frg_dialog2);
        acceptButton = (TextView) findViewById(R.id.accept);
        if (acceptText != null) {
            acceptButton.setText(acceptText);
        }
        acceptButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(content);
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
            // LayoutParams height is in pixels, so the content becomes 270 px tall whenever the
            // title is hidden.
            contentView.getLayoutParams().height = 90 * 3;
        }
    }
}
