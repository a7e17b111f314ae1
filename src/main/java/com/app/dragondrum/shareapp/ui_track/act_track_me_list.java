/*
 * Lists the users who track the signed-in user, loaded page by page with getTrackMeUsers. Rows are
 * shown through TrackAdapter with the track button hidden, so they can be opened but not
 * untracked. Replies are broadcast back and matched on this screen's tag: route 0 replaces the
 * list or shows an empty-state adapter, and route 1 appends a page. The loading flag stops
 * onLoadMore from sending another page request while one is pending. offset counts the rows held,
 * so each request starts after them.
 */
package com.app.dragondrum.shareapp.ui_track;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.public_fc.EndlessScrollListener;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.TrackUser;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;

import java.util.ArrayList;

public class act_track_me_list extends AppCompatActivity {

    private LoadingDialog loadingOverlay;

    private RecyclerView recyclerView;
    private TrackAdapter adapter;

    private LinearLayout backButton;

    UserApi trackRequester;

    private EndlessScrollListener scrollListener;

    /**
     * A first reply of 20 rows sets this to 20, so the next page request starts at 20; a following
     * reply of 3 rows makes it 23.
     */
    int offset = 0;
    int pageSize = 20;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_track_me_list);

        loadingOverlay = new LoadingDialog(this);

        trackRequester = new UserApi(this, "act_track_me_list");

        backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new TrackAdapter(this);
        // Must be set before setAdapter, because TrackAdapter reads it only when creating holders.
        // No cancelListener is set here, so the track button would do nothing even if shown.
        adapter.showTrackButton = false;
        adapter.userClickListener = profileListener;

        recyclerView.setAdapter(adapter);

        // EndlessScrollListener calls onLoadMore, which asks for the next pageSize rows from
        // offset with route 1 and does nothing while loading is true.
        scrollListener = new EndlessScrollListener(mLayoutManager, adapter.tracks) {

            @Override
            public void onLoadMore() {
                if (loading == false) {
                    loading = true;
                    trackRequester.getTrackMeUsers(
                            1,
                            UserProfileStore.loadUserProfile(getApplication()).uid,
                            offset,
                            pageSize);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // loading starts false, so the initial load always runs: the overlay is shown and route 0
        // requests the first page from offset zero.
        if (loading == false) {
            loadingOverlay.show();
            loading = true;
            offset = 0;
            trackRequester.getTrackMeUsers(
                    0,
                    UserProfileStore.loadUserProfile(getApplication()).uid,
                    offset,
                    pageSize);
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered only from onResume to onPause, so a reply broadcast while the
        // screen is paused is not seen here.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(resultReceiver);
        super.onPause();
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams bundle = (ResultParams) intent.getSerializableExtra("ResultParams");

            // Only HTTP 200 replies with this screen's tag are parsed. Any other code with the
            // same tag goes to the else branch.
            if (bundle != null && bundle.getTag().equals("act_track_me_list") && bundle.getHttp_response_code() == 200) {
                GenericRsp<ArrayList<TrackUser>> rspData;
                ArrayList<TrackUser> list;

                switch (bundle.getRoute()) {
                    case 0:

                        loadingOverlay.hide();
                        rspData = (GenericRsp<ArrayList<TrackUser>>) bundle.getData();
                        list = rspData.getData();

                        // A null or empty first page swaps in a NoItemAdapter with empty type 15.
                        // The next non-empty route-0 reply restores TrackAdapter before the list
                        // is replaced.
                        if (list != null && list.size() != 0) {
                            if (recyclerView.getAdapter() == null
                            ||
                            !(recyclerView.getAdapter() instanceof TrackAdapter)) {
                                recyclerView.setAdapter(adapter);
                            }

                            adapter.tracks.clear();
                            adapter.tracks = list;
                            adapter.notifyDataSetChanged();

                            offset = adapter.tracks.size();
                        } else {
                            if (recyclerView.getAdapter() == null
                            ||
                            !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                NoItemAdapter noItemAdapter = new NoItemAdapter();
                                noItemAdapter.emptyType = 15;
                                recyclerView.setAdapter(noItemAdapter);
                            }
                        }

                        loading = false;

                        break;
                    case 1:
                        // Unlike route 0, this path does not hide the overlay, which onLoadMore
                        // never shows.
                        rspData = (GenericRsp<ArrayList<TrackUser>>) bundle.getData();
                        list = rspData.getData();

                        // An empty page keeps the list and offset as they are and only clears
                        // loading.
                        if (list != null && list.size() > 0) {
                            adapter.addTracks(list);
                            adapter.notifyDataSetChanged();

                            offset = adapter.tracks.size();
                        }
                        loading = false;
                        break;
                }
            } else if (bundle != null && bundle.getTag().equals("act_track_me_list")) {
                // Any failed reply for this screen hides the overlay and clears loading, so both
                // the first load and paging can be tried again.
                loadingOverlay.hide();
                loading = false;
            }
        }
    };

    private TrackAdapter.UserClickListener profileListener = new TrackAdapter.UserClickListener() {
        @Override
        public void onUserClick(String uid) {
            Intent viewUserIntent = new Intent(act_track_me_list.this, FragmentViewActivity.class);
            viewUserIntent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
            viewUserIntent.putExtra("uid", uid);
            startActivity(viewUserIntent);
        }
    };
}
