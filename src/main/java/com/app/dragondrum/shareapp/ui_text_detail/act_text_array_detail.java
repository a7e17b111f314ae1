/*
 * Shows a sub-title and a list of text lines passed in the launching intent's "data" bundle, using
 * a RecyclerView backed by the nested TextArrayAdapter. onCreate reads the bundle and picks either
 * the normal content heading or the empty-content heading. It then hands the list to the adapter,
 * which binds one string per row. The back icon and the system back key both go through
 * closeWithAnimation, so both ways out use the same slide-out transition.
 */
package com.app.dragondrum.shareapp.ui_text_detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;

import java.util.ArrayList;

public class act_text_array_detail extends AppCompatActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeWithAnimation();
        }
    };

    /**
     * overridePendingTransition is called right after finish() so the custom animation pair
     * replaces the default exit transition of this finishing activity.
     */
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
        setContentView(R.layout.frg_text_array_detail);

        Intent intent = getIntent();
        // The "data" bundle extra is required: without it getBundleExtra returns null and the
        // getString calls below throw.
        Bundle bundle = intent.getBundleExtra("data");
        String title = bundle.getString("title");
        String subTitle = bundle.getString("sub_title");
        String contentTitleText = bundle.getString("content_title");
        ArrayList<String> content = bundle.getStringArrayList("content");
        String emptyContentTitle = bundle.getString("empty_content_title");

        TextView subTitleText = (TextView) findViewById(R.id.sub_title);
        TextView contentTitle = (TextView) findViewById(R.id.content_title);

        subTitleText.setText(subTitle == null ? "" : subTitle);

        // A null list and an empty list both count as empty. The heading switches to the hint
        // colour and shows empty_content_title. An empty list is still given to the adapter, so
        // getItemCount returns 0 instead of failing on null.
        if (content == null || content.size() == 0) {
            content = new ArrayList<>();
            contentTitle.setTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.hint));
            contentTitle.setText(emptyContentTitle);
        } else {
            contentTitle.setText(contentTitleText);
        }

        RecyclerView contentRecyclerView = (RecyclerView) findViewById(R.id.content_recycler_view);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contentRecyclerView.setAdapter(new TextArrayAdapter(content));
        // Nested scrolling is turned off so the RecyclerView does not run its own nested scroll,
        // and making it non-focusable keeps it from taking focus.
        contentRecyclerView.setNestedScrollingEnabled(false);
        contentRecyclerView.setFocusable(false);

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

    /**
     * Binds each string of items to the content TextView of a view_holder_text_detail row. Item
     * count and positions come straight from the list it was given, which it keeps by reference
     * rather than copying.
     */
    public final class TextArrayAdapter extends RecyclerView.Adapter {

        private ArrayList<String> items;

        TextArrayAdapter(ArrayList<String> inputItems) {
            items = inputItems;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_text_detail, parent, false);
            TextHolder holder = new TextHolder(view);

            return holder;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder inputHolder, int position) {
            TextHolder holder = (TextHolder) inputHolder;
            holder.contentText.setText(items.get(position));
        }

        public final int getItemCount() {
            return items.size();
        }

        public final class TextHolder extends RecyclerView.ViewHolder {
            public View rootView;

            public TextView contentText;

            public TextHolder(View v) {
                super(v);
                rootView = v;
                contentText = (TextView) rootView.findViewById(R.id.content);
            }
        }
    }

}
