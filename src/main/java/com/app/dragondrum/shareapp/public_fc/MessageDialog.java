/*
 * Shows a modal text dialog from layout popup_window_1 with a title, content and a Close button.
 * The window is sized to 90% of the screen's width and height. setContentHtml replaces the plain
 * content with rendered HTML and returns this so it can be chained after construction.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

public final class MessageDialog extends Dialog {
    private TextView titleView;
    public TextView contentView;

    private Activity activity;

    public MessageDialog(Activity activity, String title, String content) {
        super(activity);

        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_window_1);
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleView = (TextView)findViewById(R.id.ContentTitle);
        contentView = (TextView)findViewById(R.id.Content);

        titleView.setText(title);
        contentView.setText(content);

        TextView dismiss = (TextView)findViewById(R.id.Close);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The cast truncates toward zero; on a 1080x1920 screen the window becomes 972x1728
        // pixels.
        int width = (int) ((double) activity.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) ((double) activity.getResources().getDisplayMetrics().heightPixels * 0.9);
        getWindow().setLayout(width, height);
    }

    public MessageDialog setContentHtml(String html) {
        // A null html leaves the plain content set by the constructor.
        if (html != null) contentView.setText(Html.fromHtml(html));
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
