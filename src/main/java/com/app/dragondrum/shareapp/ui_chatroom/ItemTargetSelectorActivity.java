/*
 * Lets the user pick items from two pages of ChatRoomItemFragment: the first lists the signed-in
 * user's items and the second the chat target's items. A SelectorStyle1 switch at the top chooses
 * the page shown in the ViewPager. The top-bar next button gathers the selections of both
 * fragments and returns them as an IntentData under "data" with RESULT_OK. It stays open while
 * nothing is selected. Back returns RESULT_CANCELED.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.SelectorStyle.SelectorStyle1;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.IntentData;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemTargetSelectorActivity extends AppCompatActivity implements BaseCallback {

    private application_variable appState;
    private Tracker tracker;

    private SelectorStyle1 selector;
    private ViewPager viewPager;

    /**
     * Keys into the adapter's page map and ViewPager positions; both the selector listener and the
     * adapter's initializer rely on 0 being the user's own page and 1 the target's.
     */
    private final int firstPageIndex = 0, secondPageIndex = 1;
    private String targetName;
    String targetUid;
    private Map<Long, SimpleItem> selectedItems = new LinkedHashMap<Long, SimpleItem>();

    @Override
    public final void onResult(int i, int i1, Bundle bundle) {

    }

    @Override
    public final void onStatusChanged2(Boolean aBoolean) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_chat_room_item_target_select);

        //  data from intent
        targetUid = getIntent().getStringExtra("target_uid");
        targetName = getIntent().getStringExtra("target_name");


        appState = ((application_variable) getApplication());
        // The tracker is read from the application only after ensureReady, and the screen hit is
        // sent once per onCreate.
        appState.ensureReady();
        tracker = appState.getTracker();
        AnalyticsTracker.sendScreen(tracker, "聊天室內選擇item");

        selector = (SelectorStyle1) findViewById(R.id.mSelector);
        // The right-hand label of the switch shows the target's name taken from the intent.
        selector.setRightString(targetName);
        selector.setmSS1Listener(selectorListener);


        //  top bar
        AdjustableImageView backView = (AdjustableImageView) findViewById(R.id.icon_back);
        backView.setOnClickListener(backClickListener);

        TextView submitView = (TextView) findViewById(R.id.NextStep);
        submitView.setOnClickListener(nextClickListener);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("商品");

        //  view pager
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        // The anonymous adapter's initializer runs inside this constructor call and reads
        // targetUid, so the intent extras must be read above. Both fragments are built once and
        // kept in the map, so getItem hands back the same instances that nextClickListener later
        // casts and reads.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            private Map<Integer, cus_fragment> pages = new HashMap<Integer, cus_fragment>();

            {
                //  first page
                cus_fragment frg = new ChatRoomItemFragment();
                Bundle args = new Bundle();
                // Page 0 is filtered by the uid of the profile stored on the device, meaning the
                // signed-in user.
                args.putString("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                frg.setArguments(args);
                pages.put(firstPageIndex, frg);

                //  second page
                frg = new ChatRoomItemFragment();
                args = new Bundle();
                // Page 1 uses the "target_uid" extra, which is null when the intent carries none.
                args.putString("uid", targetUid);
                frg.setArguments(args);
                pages.put(secondPageIndex, frg);
            }

            @Override
            public final Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public final void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public final int getCount() {
                // The count is the size of the map filled in the initializer, two pages.
                return pages.size();
            }
        });
    }

    private SelectorStyle1.StatusListener selectorListener = new SelectorStyle1.StatusListener() {

        @Override
        public final void onStatusChanged(boolean isRightPage) {
            // The switch reporting its right side maps to page 0 and the left side to page 1; a
            // change to the page order must keep this mapping in step.
            if (isRightPage) {
                viewPager.setCurrentItem(firstPageIndex);
            }
            else {
                viewPager.setCurrentItem(secondPageIndex);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            // Cancelling attaches no intent, so the caller sees RESULT_CANCELED with null data.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {

            Intent intent = new Intent();

            //  collect the selected items of all pages
            FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
            // With this adapter the count is 2, so the block always runs and an OK result always
            // carries "data".
            if (pageAdapter.getCount() > 0) {
                List<SimpleItem> items = new ArrayList<>();
                ChatRoomItemFragment chatRoomItemFragment;
                // Selections are appended page by page: the user's own items first, then the
                // target's.
                for (int i = 0, len = pageAdapter.getCount(); i < len; i++) {
                    chatRoomItemFragment = (ChatRoomItemFragment) pageAdapter.getItem(i);
                    items.addAll(chatRoomItemFragment.selectedItems.values());
                }
                // Returning here leaves the activity open with no result set, so a tap with
                // nothing chosen does nothing.
                if (items.size() == 0) {
                    //  without anything selected
                    return;
                }
                // The combined list travels wrapped in IntentData under the "data" key; an empty
                // list is never sent.
                IntentData intentData = new IntentData();
                intentData.setData(items);
                intent.putExtra("data", intentData);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
