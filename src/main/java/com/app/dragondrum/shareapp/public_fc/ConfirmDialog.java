/*
 * Shows a title-less dialog from layout popup_window_2 on a transparent window, with an optional
 * title, content, icon and accept label. Tapping Accept dismisses it, and the dismiss override
 * then calls OnAcceptListener.onAccept. The setters return this so they can be chained after
 * construction.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

public final class ConfirmDialog extends Dialog {
    TextView titleView;
    TextView contentView;
    ImageView iconView;
    TextView acceptView;
    private Activity activity;
    private String acceptText;
    private OnAcceptListener listener;
    public ConfirmDialog(Activity activity, String title, String content, OnAcceptListener listener) {
        super(activity);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_window_2);
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.activity = activity;
        this.listener = listener;
        titleView = (TextView)findViewById(R.id.Title);
        contentView = (TextView)findViewById(R.id.Content);
        iconView = (ImageView) findViewById(R.id.Icon);

        acceptView = (TextView)findViewById(R.id.Accept);
        if (acceptText != null) acceptView.setText(acceptText);

        // A null title or content hides that view with GONE, so the layout collapses instead of
        // leaving an empty gap.
        if (title != null) titleView.setText(title);
        else titleView.setVisibility(View.GONE);

        if (content != null) contentView.setText(content);
        else contentView.setVisibility(View.GONE);

        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; the listener is called from the dismiss override, not here.
                dismiss();
            }
        });

    }

    public ConfirmDialog setIcon(int drawable) {
        if (iconView != null) iconView.setImageResource(drawable);
        return this;
    }

    public ConfirmDialog setAcceptText(String acceptText) {
        this.acceptText = acceptText;
        if (acceptView != null) acceptView.setText(acceptText);
        return this;
    }

    /**
     * onAccept fires on every dismissal, including a back-press cancel allowed by
     * setCancelable(true), because Dialog.cancel ends in dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(listener != null) listener.onAccept();
    }

    public interface OnAcceptListener {
        void onAccept();
    }

}
