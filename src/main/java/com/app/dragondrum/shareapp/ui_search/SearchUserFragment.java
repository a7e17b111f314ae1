/*
 * Shows a paged, pull-to-refresh list of users matching a search keyword; tapping a user opens
 * their profile in FragmentViewActivity. Searches go out through UserApi tagged with searchTag,
 * using route 0 for the first page and 1 for later pages. resultReceiver, registered between
 * onStart and onStop, fills the UserAdapter or shows the empty view. The loading flag keeps only
 * one search in flight at a time.
 */
package com.app.dragondrum.shareapp.ui_search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.RangeBar.RangeStar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class SearchUserFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Given to UserApi and compared in resultReceiver, so that only replies to this fragment's
     * searches are handled.
     */
    private String searchTag = "frg_search_user";
    /**
     * Rows per search; the next page starts at the number of users already loaded, for example
     * offset 10 after one full page.
     */
    private int pageSize = 10;

    /**
     * Not assigned in this class; its value at request time is sent as the search text.
     */
    String keyword;
    /**
     * Set before each search and cleared when a matching broadcast arrives or in onStop, so
     * refresh, resume and scroll-to-end never overlap.
     */
    private boolean loading = false;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserAdapter adapter;
    private UserApi userSearchRequester;
    private int screenWidth = 0;

    /**
     * Shared by all rows; it reads the User stored as the row's tag and opens FragmentViewActivity
     * with VIEW_USER and that uid.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            User user = (User) view.getTag();
            Intent intent = new Intent(getContext(), FragmentViewActivity.class);
            intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
            intent.putExtra("uid", user.getUid());

            startActivity(intent);
        }
    };

    @Override
    public void onRefresh() {
        // A swipe made while a search is pending is ignored; the spinner is stopped when that
        // search's broadcast arrives.
        if (!loading) {
            loading = true;
            userSearchRequester.searchUsers(0, keyword, 0, pageSize);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        userSearchRequester = new UserApi(getActivity(), searchTag);

        ScreenInfo.getInstance((Activity) getContext());
        // Stored for later use; no view in this class reads it.
        screenWidth = ServiceCounters.getFirstCount((Activity) getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frg_search_result, null);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        adapter = new UserAdapter();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return rootView;

    }

    @Override
    public void onResume() {
        // Every resume re-runs the first-page search at offset 0 unless one is pending.
        if (!loading) {
            loading = true;
            userSearchRequester.searchUsers(0, keyword,0, pageSize);
        }
        super.onResume();


    }

    @Override
    public void onStart() {
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registration lasts until onStop, which also clears loading so a reply lost while stopped
        // does not block the next resume.
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, mStatusIntentFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(resultReceiver);
        loading = false;
        super.onStop();
    }

    /**
     * Holds the loaded users; the receiver fills users and calls notifyDataSetChanged.
     */
    public final class UserAdapter extends RecyclerView.Adapter {

        ArrayList<User> users = new ArrayList<>();

        final class UserViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView imageView;
            TextView nameView;
            TextView scoreView;
            TextView locationView;
            RangeStar creditBar;

            UserViewHolder(View view) {
                super(view);
                this.rootView = view;
                imageView = (ImageView) view.findViewById(R.id.Image);
                nameView = (TextView) view.findViewById(R.id.Name);
                scoreView = (TextView) view.findViewById(R.id.Score);
                locationView = (TextView) view.findViewById(R.id.Location);
                creditBar = (RangeStar) view.findViewById(R.id.UserCredit);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_result_user, parent, false);
            UserViewHolder vh = new UserViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserViewHolder h = (UserViewHolder) holder;
            User user = users.get(position);
            h.rootView.setTag(user);
            h.rootView.setOnClickListener(itemClickListener);

            // The profile picture is cropped to a circle, with icon_user shown until it loads.
            Glide.with(getContext()).load(users.get(position).getPicture()).placeholder(R.drawable.icon_user)
                    .transform(new CircleCrop(getContext()))
                    .into(h.imageView);
            h.nameView.setText(user.getName());
            // The credit is shown with one decimal, so 4.25 is shown as "4.2" or "4.3" according
            // to String.format rounding, and it also sets the star bar below.
            h.scoreView.setText(String.format("%.1f", user.getCredit()));
            // The location line is hidden unless both city and area are non-blank; the two are
            // joined with no separator.
            if (CommonUtil.isBlank(user.getCity()) || CommonUtil.isBlank(user.getArea())) {
                h.locationView.setVisibility(View.GONE);
            } else {
                h.locationView.setVisibility(View.VISIBLE);
                h.locationView.setText(user.getCity() + user.getArea());
            }

            h.creditBar.setScore(users.get(position).getCredit());

            // Binding the last row asks for the next page with route 1 and the current count as
            // offset; an empty reply adds nothing, so later binds can ask again.
            if (position + 1 == users.size() && !loading) {
                loading = true;
                userSearchRequester.searchUsers(1, keyword, adapter.users.size(), pageSize);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
            // Null params or another tag are ignored and leave loading set.
            if (params != null && params.getTag().equals(searchTag)) {
                if (params.getHttp_response_code() == 200) {
                    switch (params.getRoute()) {
                        // The list is cleared and then either refilled, with UserAdapter
                        // reattached if the empty view was showing, or replaced by a NoItemAdapter
                        // with emptyType 5 when the result is null or empty.
                        case 0: // first page of results
                            adapter.users.clear();
                            adapter.notifyDataSetChanged();

                            GenericRsp<ArrayList<User>> result = (GenericRsp<ArrayList<User>>) params.getData();
                            ArrayList<User> tmp = result.getData();
                            if (tmp != null && tmp.size() > 0) {
                                if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof UserAdapter)) {
                                    recyclerView.setAdapter(adapter);
                                }
                                adapter.users.addAll(tmp);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                    NoItemAdapter n = new NoItemAdapter();
                                    n.emptyType = 5;
                                    recyclerView.setAdapter(n);
                                }
                            }
                            break;
                        // Appends the next page; a null or empty page leaves the list as it is.
                        case 1: // next page of results
                            result = (GenericRsp<ArrayList<User>>) params.getData();
                            tmp = result.getData();
                            if (tmp != null && tmp.size() > 0) {
                                adapter.users.addAll(tmp);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
                // Runs for every matching broadcast, whatever its status, so a failed search still
                // stops the spinner and allows the next request.
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        }
    };
}
