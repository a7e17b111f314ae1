/*
 * Two-button confirmation dialog built from a title, a content text and an OnAcceptListener. The
 * caller may set acceptText and cancelText before the dialog is shown. onCreate inflates
 * frg_dialog, applies those texts, and routes both buttons to onClick. Any click dismisses the
 * dialog, and an accept click calls the listener first.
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

public final class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    private String title;
    private String content;
    private OnAcceptListener listener;
    /**
     * Public handles filled in by onCreate; they stay null until the dialog is created.
     */
    public TextView acceptButton;
    public TextView cancelButton;
    /**
     * Read only in onCreate, so they take effect only if assigned before the dialog is first
     * shown; null keeps the layout's own button text.
     */
    public String acceptText;
    public String cancelText;

    public interface OnAcceptListener {
        void onAccept();
    }

    public ConfirmDialog2(Activity context, String title, String content, OnAcceptListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept:
                // Accept calls the listener and then falls through to break, while cancel goes
                // straight on to dismiss.
                this.listener.onAccept();
            default:
                break;
        }
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.frg_dialog);
        acceptButton = (TextView) findViewById(R.id.accept);
        cancelButton = (TextView) findViewById(R.id.cancel);
        if (acceptText != null) {
            acceptButton.setText(acceptText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        // When CommonUtil.isBlank reports the text blank, the view is removed from layout instead
        // of showing empty space.
        if (CommonUtil.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        TextView contentView = (TextView) findViewById(R.id.content);
        if (CommonUtil.isBlank(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
    }
}
