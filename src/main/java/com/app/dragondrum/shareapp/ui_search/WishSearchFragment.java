/*
 * Shows wish search results for a keyword in a two-column staggered grid, with pull-to-refresh and
 * paging as the list scrolls. Each request goes out through WishListApi under requestTag. The
 * answer comes back as a broadcast carrying ResultParams, and the receiver keeps only results with
 * this tag. Route 0 replaces the list with a first page and route 1 appends a later page. The
 * loading flag is shared by the refresh, resume and bind paths and is cleared by the receiver, so
 * only one request runs at a time. The receiver is registered in onStart and unregistered in
 * onStop.
 */
package com.app.dragondrum.shareapp.ui_search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.WishListApi;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Wish;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.app.dragondrum.shareapp.ui_wish.act_view_wish;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class WishSearchFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {

    private BroadcastReceiver resultReceiver;
    /**
     * Passed to WishListApi and compared with each broadcast result's tag, so this fragment
     * ignores results meant for other screens that listen for the same action.
     */
    private String requestTag = "frg_search_wish";
    private WishAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private int itemWidth, itemHeight, screenWidth, itemMargin;
    private RecyclerView recyclerView;
    private WishListApi requester;
    /**
     * Item count for every request; the offset is 0 for the first page and the current list size
     * for each next page.
     */
    private int pageSize = 10;
    /**
     * Set before every searchWishes call and cleared when a result with this fragment's tag
     * arrives or when the fragment stops. While it is set, refresh, resume and end-of-list requests
     * are all skipped.
     */
    private boolean loading = false;
    /**
     * Read when each request is built, so a new value takes effect on the next refresh, resume or
     * page load.
     */
    String keyword;
    private SwipeRefreshLayout refreshLayout;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Wish set in onBindViewHolder, so a view only becomes clickable with a
            // valid tag once it has been bound.
            Wish clicked = (Wish) v.getTag();
            Intent goToWish = new Intent(getActivity(), act_view_wish.class);
            goToWish.putExtra("wish", clicked.getAsWishListObject());
            startActivity(goToWish);
            getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    @Override
    public void onRefresh() {
        // When a request is already running the swipe is ignored, but the spinner keeps turning
        // until the receiver or onStop turns it off.
        if (!loading) {
            loading = true;
            // Route 0 at offset 0 asks for the first page again, and the receiver replaces the
            // whole list with it.
            requester.searchWishes(0, null, null, keyword, null, null, 0, pageSize);
        }
    }

    public final class WishAdapter extends RecyclerView.Adapter<WishAdapter.WishViewHolder> {
        ArrayList<Wish> wishes;

        public WishAdapter() {
            wishes = new ArrayList<Wish>();
        }

        @Override
        public int getItemCount() {
            return wishes.size();
        }

        @Override
        public WishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Sizes are applied once per holder, because every cell uses the same width, height
            // and margins computed in onCreate.
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_staggered_grid, parent, false);
            WishViewHolder vh = new WishViewHolder(view);
            vh.root.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) vh.cardView.getLayoutParams();
            rootParams.width = itemWidth;
            // Each card gets itemMargin on both sides and twice that above, with no bottom margin,
            // so the gap between rows comes only from the top margin.
            rootParams.setMargins(itemMargin, itemMargin * 2, itemMargin, 0);
            vh.cardView.setLayoutParams(rootParams);
            vh.image.getLayoutParams().height = itemHeight;
            vh.image.getLayoutParams().width = itemWidth;
            return vh;
        }

        @Override
        public void onBindViewHolder(WishViewHolder holder, int position) {
            Wish wish = wishes.get(position);
            holder.root.setTag(wish);
            // Wishes without a picture collapse the image view, so their cards are shorter in the
            // staggered grid.
            if (!CommonUtil.isBlank(wish.getPicture())) {

                Glide.with(getContext()).load(wish.getPicture()).placeholder(R.drawable.loading_animation).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.nameText.setText(wish.getPname());
            holder.descText.setText(wish.getDescription());

            // Shows the currency, then " $", then the expected price run through
            // CommonUtil.priceFormat.
            holder.priceText.setText(wish.getExpcurrency() + " $" + CommonUtil.priceFormat.format(wish.getExpprice()));

            Glide.with(getContext()).load(wish.getUser_img()).transform(new CircleCrop(getActivity())).placeholder(R.drawable.icon_user).into(holder.userImage);
            holder.userNameText.setText(wish.getUser_name());

            // Reaching the last item loads the next page
            if ((position + 1) == wishes.size() && !loading) {
                loading = true;
                // The next page starts at the current list size; for example, after a first page
                // of 10, binding position 9 asks for 10 items from offset 10 on route 1.
                requester.searchWishes(1, null, null, keyword, null, null, adapter.wishes.size(), pageSize);
            }

        }

        final class WishViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, descText, priceText, userNameText;
            ImageView image, userImage;
            View root;
            LinearLayout sendMsgButton;
            CardView cardView;

            WishViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                cardView = (CardView) itemView.findViewById(R.id.cardView);
                image = (ImageView) itemView.findViewById(R.id.img);
                nameText = (TextView) itemView.findViewById(R.id.name);
                descText = (TextView) itemView.findViewById(R.id.desc);
                priceText = (TextView) itemView.findViewById(R.id.price);
                userImage = (ImageView) itemView.findViewById(R.id.user_img);
                userNameText = (TextView) itemView.findViewById(R.id.user_name);
                sendMsgButton = (LinearLayout) itemView.findViewById(R.id.btn_send_msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast with the HttpAdapterService action arrives here, so a result is
                // first checked for null and then for this fragment's tag.
                ResultParams result = (ResultParams) intent.getSerializableExtra("ResultParams");
                if (result != null) {
                    if (result.getTag().equals(requestTag)) {
                        switch (result.getRoute()) {
                            case 0:
                                // On a non-200 answer the current list is left as it is, but the
                                // spinner and the loading flag are still reset below.
                                if (result.getHttp_response_code() == 200) {
                                    // The old items are cleared only after a 200 answer, so a
                                    // failed refresh keeps the previous results on screen.
                                    adapter.wishes.clear();
                                    adapter.notifyDataSetChanged();

                                    ArrayList<Wish> list = (ArrayList<Wish>) ((GenericRsp) result.getData()).getData();
                                    if (list != null && list.size() > 0) {
                                        // The grid adapter and staggered layout are attached only
                                        // when something else is showing, such as the empty-state
                                        // adapter or no adapter before the first result.
                                        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof WishAdapter)) {
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(layoutManager);
                                        }
                                        adapter.wishes.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty or null first page swaps in a NoItemAdapter
                                        // with a linear layout, unless one is already showing.
                                        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                            NoItemAdapter emptyAdapter = new NoItemAdapter();
                                            emptyAdapter.emptyType = 12;
                                            recyclerView.setAdapter(emptyAdapter);
                                        }
                                    }
                                }
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                break;
                            case 1:
                                if (result.getHttp_response_code() == 200) {
                                    // A later page is only appended; an empty page adds nothing,
                                    // and the next request is made only when the last item is
                                    // bound again.
                                    ArrayList<Wish> addList = (ArrayList<Wish>) ((GenericRsp) result.getData()).getData();
                                    if (addList != null && addList.size() > 0) {
                                        adapter.wishes.addAll(addList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                break;
                            // Routes other than 0 and 1 only release the spinner and the loading
                            // flag.
                            default:
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                break;
                        }
                    }
                }
            }
        };
        requester = new WishListApi(getActivity(), requestTag);
        ScreenInfo.getInstance(getActivity());
        // The count from ServiceCounters.getFirstCount is used as the screen width for sizing the
        // grid cells.
        screenWidth = ServiceCounters.getFirstCount(getActivity());
        itemWidth = (int) ((float) screenWidth * 0.46f);
        itemHeight = (int) ((float) screenWidth * 0.46f);
        // The two cells take 92% of the width, and the remaining 8% is split into six margins. For
        // example, a width of 1080 gives cells of 496 and a margin of 88 / 6 = 14. That margin is
        // used as list padding on each side and as card margins, so 28 + 56 + 992 = 1076 fits in
        // 1080.
        itemMargin = (screenWidth - itemWidth - itemWidth) / 6;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frg_search_result, null);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new WishAdapter();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // The list starts with a linear layout and no adapter; the receiver installs the grid or
        // the empty-state adapter once the first result arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Side padding equals itemMargin, so it relies on the sizes worked out in onCreate, which
        // always runs before this method.
        recyclerView.setPadding(itemMargin, recyclerView.getPaddingTop(), itemMargin, 0);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered here and unregistered in onStop; the pairing must hold, or unregisterReceiver
        // fails for a receiver that was never registered.
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }

    @Override
    public void onResume() {
        // Every resume reloads the first page, which gives a fresh search each time the fragment
        // becomes visible.
        if (!loading) {
            loading = true;
            requester.searchWishes(0, null, null, keyword, null, null, 0, pageSize);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(resultReceiver);
        // A result that arrives after the receiver is unregistered is never seen, so the flag is
        // cleared here or the reload in the next onResume would be skipped.
        loading = false;
        refreshLayout.setRefreshing(false);
        super.onStop();
    }


}
