/*
 * Shows one page of a user's comments with pull-to-refresh and endless scrolling; page 0 calls
 * getOwnerComments and page 1 calls getLesseeComments. Requests go through UserApi with a per-page
 * tag, and results come back as broadcasts that resultReceiver filters by that tag and by HTTP 200
 * before appending them to the list shared with CommentAdapter. offset counts the comments
 * received so far and is sent as the start of the next request; reload resets both offset and the
 * list. The receiver is registered only between onStart and onStop.
 */
package com.app.dragondrum.shareapp.ui_contract_comment;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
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

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.EndlessScrollListener;
import com.app.dragondrum.shareapp.rsp.ContractComment;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;

import java.util.ArrayList;

public final class CommentListFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {

    UserApi httpAdapter;
    /**
     * onCreate adds the page number to this tag, so each page's fragment accepts only its own
     * results even though both listen for the same broadcast action.
     */
    private String pageTag = "frg_contract_comment_page";

    /**
     * 0 requests owner comments and 1 requests lessee comments; any other value sends no request.
     */
    int page;
    String uid;
    /**
     * Number of comments received since the last reload, used as the start of the next page
     * request.
     */
    public int offset = 0;

    // view
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView       recyclerView;
    private EndlessScrollListener  scrollListener;
    private CommentAdapter     adapter;
    private com.app.dragondrum.shareapp.ui_main.NoItemAdapter   loadingAdapter;

    private ArrayList<ContractComment> comments = new ArrayList<ContractComment>();

    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // page defaults to 0 when the argument is missing.
            page = getArguments().getInt("page", 0);
            uid = getArguments().getString("uid");
            pageTag = pageTag + "_" + page;
            httpAdapter = new UserApi(getActivity(), pageTag);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_contract_comment, null);

        // view
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Change animations take no time, so notifyDataSetChanged redraws rows without a
        // cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new CommentAdapter(comments, getContext());
        recyclerView.setAdapter(adapter);

        // The scroll listener gets the same list the adapter shows. When it asks for more, the
        // request uses the current offset and the page's route, the same as reload.
        scrollListener = new EndlessScrollListener(layoutManager, comments) {
            @Override
            public void onLoadMore() {
                switch (page) {
                    case 0:
                        httpAdapter.getOwnerComments(0, uid, offset);
                        break;
                    case 1:
                        httpAdapter.getLesseeComments(0, uid, offset);
                        break;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The first page is requested while the view is created, before onStart registers the
        // receiver, so its result is handled only if it arrives after registration.
        reload();



        return view;
    }





    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered in onStart and unregistered in onStop, so each onStart is matched by
        // one onStop.
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }





    @Override
    public void onStop() {
        // Stops the spinner here because replies that arrive after unregistering are not handled
        // and won't stop it.
        refreshLayout.setRefreshing(false);
        getActivity().unregisterReceiver(resultReceiver);
        super.onStop();
    }





    /**
     * The order matters: offset, the scroll listener and the shared list are reset and the change
     * announced before the request, so the reply appends to an empty list starting at offset 0.
     */
    private void reload() {
        offset = 0;
        scrollListener.reset();
        comments.clear();
        comments.trimToSize();
        adapter.notifyDataSetChanged();
        switch (page) {
            case 0:
                httpAdapter.getOwnerComments(0, uid, offset);
                break;
            case 1:
                httpAdapter.getLesseeComments(0, uid, offset);
                break;
        }
    }





    @Override
    public void onRefresh() {
        reload();
    }





    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams result = (ResultParams) intent.getSerializableExtra("ResultParams");

            if (result == null) {
                return;
            }

            // Only results carrying this fragment's tag are handled; the other page's fragment
            // receives the same broadcasts.
            if (!result.getTag().equals(pageTag)) {
                return;
            }

            // Non-200 responses are dropped without stopping the refresh spinner.
            if (result.getHttp_response_code() != 200) {
                return;
            }

            // The route selects the case; routes 0 and 1 are handled the same way.
            switch (result.getRoute()) {

                case 0: {
                    // process result
                    ArrayList<ContractComment> list = null;
                    // A trailing null is a loading row, removed before appending so new comments
                    // don't land after it. notifyItemRemoved gets the new size, which equals the
                    // old last index: five entries with a null at index 4 become four, and index 4
                    // is announced.
                    if (adapter.comments.size() > 0 && adapter.comments.get(adapter.comments.size() - 1) == null) {
                        adapter.comments.remove(adapter.comments.size() - 1);
                        adapter.notifyItemRemoved(adapter.comments.size());
                    }
                    list = ((GenericRsp<ArrayList<ContractComment>>) result.getData()).getData();
                    // A missing data list counts as an empty page, so offset stays the same.
                    list = (list == null) ? new ArrayList<ContractComment>() : list;
                    comments.addAll(list);
                    offset += list.size();

                    // If the whole list is still empty, an empty-state adapter replaces the
                    // comments adapter; a later non-empty result swaps the comments adapter back
                    // in.
                    if (comments.size() == 0) {
                        if (loadingAdapter == null) {
                            loadingAdapter = new NoItemAdapter();
                            // Created once and reused across reloads.
                            loadingAdapter.emptyType = 10;
                        }
                        recyclerView.setAdapter(loadingAdapter);
                    } else {
                        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof NoItemAdapter) {
                            recyclerView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    break;
                }

                // The same steps as route 0: remove the loading row, append, advance offset, then
                // swap adapters and stop the spinner.
                case 1: {
                    // process result
                    ArrayList<ContractComment> list = null;
                    if (adapter.comments.size() > 0 && adapter.comments.get(adapter.comments.size() - 1) == null) {
                        adapter.comments.remove(adapter.comments.size() - 1);
                        adapter.notifyItemRemoved(adapter.comments.size());
                    }
                    list = ((GenericRsp<ArrayList<ContractComment>>) result.getData()).getData();
                    list = (list == null) ? new ArrayList<ContractComment>() : list;
                    comments.addAll(list);
                    offset += list.size();

                    if (comments.size() == 0) {
                        if (loadingAdapter == null) {
                            loadingAdapter = new NoItemAdapter();
                            loadingAdapter.emptyType = 10;
                        }
                        recyclerView.setAdapter(loadingAdapter);
                    } else {
                        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof NoItemAdapter) {
                            recyclerView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    break;
                }

                default:
                    break;
            }
        }
    };

}
