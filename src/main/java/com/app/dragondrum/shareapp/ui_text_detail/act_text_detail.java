/*
 * Shows a sub-title and a single block of text passed in the launching intent's "data" bundle.
 * When that text is null or empty, it shows the empty_content string in the hint colour instead.
 * The back icon and the system back key both call closeWithAnimation, so both exits share the same
 * slide-out transition.
 */
package com.app.dragondrum.shareapp.ui_text_detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;

public class act_text_detail extends AppCompatActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeWithAnimation();
        }
    };

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_text_detail);

        Intent intent = getIntent();
        // As in the list screen, the "data" bundle extra must be present or the getString calls
        // below throw.
        Bundle bundle = intent.getBundleExtra("data");
        String subTitle = bundle.getString("sub_title");
        subTitle = subTitle == null ? "" : subTitle;

        TextView subTitleText = (TextView) findViewById(R.id.sub_title);
        subTitleText.setText(subTitle);

        TextView contentText = (TextView) findViewById(R.id.content);
        String content = bundle.getString("content");
        String emptyContent = bundle.getString("empty_content");

        // Only null or exactly "" count as empty, so whitespace-only text is shown as it is. If
        // empty_content is also absent, content ends up null.
        if (content == null || content.equals("")) {
            contentText.setTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.hint));
            content = emptyContent;
        }
        contentText.setText(content);

        AdjustableImageView iconBack = (AdjustableImageView) findViewById(R.id.icon_back);
        iconBack.setOnClickListener(backClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
