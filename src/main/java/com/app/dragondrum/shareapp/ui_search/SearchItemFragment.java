/*
 * Shows a paged, pull-to-refresh list of items matching a search keyword, and lets the user add or
 * remove each item as a favorite. Requests go out through the item requester and the favorite
 * requester, each tagged with searchTag and a route number (0 first page, 1 next page, 2 add
 * favorite, 3 remove favorite). Results come back as broadcasts to resultReceiver, which is
 * registered only between onStart and onStop and acts according to that route. The loading flag
 * keeps list requests from overlapping, and selectedPosition tells the favorite responses which
 * row was tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.definition.ResultMessages;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class SearchItemFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to both requesters and compared in resultReceiver, so that only broadcasts answering
     * this fragment's own requests are handled.
     */
    private String searchTag = "frg_search_item";
    /**
     * Rows per request; the next-page offset is the number of rows already loaded, so with 10 the
     * offsets run 0, 10, 20.
     */
    private int pageSize = 10;

    /**
     * Not assigned anywhere in this class; whatever it holds when a request is made is sent as the
     * search text.
     */
    String keyword;

    /**
     * True while a list request is outstanding, so refresh, resume and scroll-to-end do not send
     * overlapping requests; resultReceiver clears it when a matching broadcast arrives, and onStop
     * clears it too.
     */
    private boolean loading = false;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingDialog progressView;

    private ItemAdapter adapter;
    private com.app.dragondrum.shareapp.api_adapter.ItemAdapter listRequester;
    FavoriteAdapter favoriteRequester;
    /**
     * Adapter position of the row whose favorite icon was last tapped; routes 2 and 3 look up the
     * item here when the response arrives, so it must still point to the same row by then.
     */
    int selectedPosition = -1;

    /**
     * Read once in onStart and used for favorite taps, while onBindViewHolder asks AccountPrefs
     * afresh on each bind.
     */
    boolean loggedIn;
    /**
     * Filled in onCreate; half of it sets the width and height that thumbnails are loaded at.
     */
    private int screenWidth = 0;

    /**
     * One listener shared by all rows; it reads the SimpleItem that onBindViewHolder stored as the
     * row's tag and passes its pid and img1 to the description screen.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SimpleItem item = (SimpleItem) view.getTag();
            Intent intent = new Intent(getContext(), act_description.class);
            intent.putExtra("pid", item.getPid());
            intent.putExtra("img1", item.getImg1());

            startActivity(intent);
        }
    };

    @Override
    public void onRefresh() {
        // Route 0 with offset 0 reloads the first page; a swipe made while a request is pending is
        // ignored, and the spinner is stopped when that request's broadcast arrives.
        if (!loading) {
            loading = true;
            listRequester.getItemByName(0, keyword, 0, pageSize);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressView = new LoadingDialog(getActivity());
        // Both requesters are built with searchTag, which is how their broadcasts get matched in
        // resultReceiver.
        listRequester = new com.app.dragondrum.shareapp.api_adapter.ItemAdapter(getActivity(), searchTag);
        favoriteRequester = new FavoriteAdapter(getActivity(), searchTag);

        ScreenInfo.getInstance((Activity) getContext());
        screenWidth = ServiceCounters.getFirstCount((Activity) getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frg_search_result, null);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // The list starts with ItemAdapter; resultReceiver swaps in NoItemAdapter when a first
        // page comes back empty, and swaps back when one has rows.
        adapter = new ItemAdapter();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return rootView;

    }

    @Override
    public void onResume() {
        // Every resume reloads the first page unless a request is still pending.
        if (!loading) {
            loading = true;
            listRequester.getItemByName(0, keyword,0, pageSize);
        }
        super.onResume();


    }

    @Override
    public void onStart() {
        AccountPrefs.getInstance();
        loggedIn = AccountPrefs.isLoggedIn(com.facebook.FacebookSdk.getApplicationContext());
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Results arrive only while registered; because onStop unregisters, a response landing
        // after stop is never delivered, and clearing loading there lets the next resume request
        // again.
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
     * Holds the loaded rows in items; the receiver appends to or clears this list and then calls
     * notifyDataSetChanged.
     */
    public final class ItemAdapter extends RecyclerView.Adapter {

        ArrayList<SimpleItem> items = new ArrayList<>();

        final class ItemViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView imageView;
            TextView nameView;
            TextView descriptionView;

            TextView priceView;
            RelativeLayout favoriteLayout;
            ImageView favoriteImage;

            ItemViewHolder(View view) {
                super(view);
                this.rootView = view;
                imageView = (ImageView) view.findViewById(R.id.Image);
                nameView = (TextView) view.findViewById(R.id.Name);
                descriptionView = (TextView) view.findViewById(R.id.Description);
                priceView = (TextView) view.findViewById(R.id.Price);
                favoriteLayout = (RelativeLayout) view.findViewById(R.id.FavoriteImgLayout);
                favoriteImage = (ImageView) view.findViewById(R.id.FavoriteImg);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_result_item, parent, false);
            ItemViewHolder vh = new ItemViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder h = (ItemViewHolder) holder;
            final SimpleItem item = items.get(position);
            h.rootView.setTag(item);
            h.rootView.setOnClickListener(itemClickListener);

            // The favorite button carries its holder rather than a fixed position, so the click
            // reads getAdapterPosition at tap time.
            h.favoriteLayout.setTag(h);

            // Loads a variant of the image by replacing each ".jpg" with "s.jpg", so "p/12.jpg"
            // becomes "p/12s.jpg"; err_pic shows until it loads.
            Glide.with(getContext()).load(items.get(position).getImg1().replace(".jpg", "s.jpg")).placeholder(R.drawable.err_pic)
                    .override(screenWidth/2, screenWidth/2)
                    .into(h.imageView);
            h.nameView.setText(item.getPname());
            h.descriptionView.setText(item.getPdes());
            h.priceView.setText(item.getCurrency() + " $" + CommonUtil.priceFormat.format(item.getPrice()));
            // The flag is worked out again on every bind from the shared GlobalState.intMap, so
            // changes made elsewhere show up the next time the row is drawn.
            item.setIn_my_favorite(false);

            AccountPrefs.getInstance();
            if (AccountPrefs.isLoggedIn(getContext())) {
                // The pid is cast to an int key; only the presence of the key counts, since routes
                // 2 and 3 store 0 or remove it.
                if (GlobalState.intMap.get((int) item.getPid()) != null) {
                    item.setIn_my_favorite(true);

                }
            }

            Glide.with(getContext())
                    .load(item.getIn_my_favorite() ? R.drawable.icon_shop_fav_s : R.drawable.icon_shop_fav_n)
                    .into(h.favoriteImage);

            h.favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-in taps send route 3 to remove or route 2 to add, based on the item's
                    // current flag; the icon only changes once resultReceiver handles the reply.
                    if (loggedIn) {
                        ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
                        selectedPosition = viewHolder.getAdapterPosition();
                        SimpleItem item = items.get(viewHolder.getAdapterPosition());
                        boolean inMyFavorite = item.getIn_my_favorite();
                        Long pid = item.getPid();
                        if (inMyFavorite) {
                            favoriteRequester.removeFavorite(3, GlobalState.userProfile.uid, pid);
                        } else {
                            favoriteRequester.addFavorite(2, GlobalState.userProfile.uid, pid);
                        }
                    } else {
                        Intent loginActivity = new Intent(getActivity(), act_login.class);
                        // Without a login, the tap opens the login screen instead, with request
                        // code 1.
                        startActivityForResult(loginActivity, 1);
                    }

                }
            });


            // Binding the last row starts a route 1 request whose offset is the current row count;
            // with 10 rows, row 9 asks for offset 10. An empty next page adds nothing, so later
            // binds of the last row can ask again.
            if (position + 1 == items.size() && !loading) {
                loading = true;
                listRequester.getItemByName(1, keyword, adapter.items.size(), pageSize);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
            // Broadcasts without ResultParams or with another tag are ignored and leave loading as
            // it is.
            if (params != null && params.getTag().equals(searchTag)) {
                if (params.getHttp_response_code() == 200) {
                    switch (params.getRoute()) {
                        // The list is cleared first; then either ItemAdapter is reattached and
                        // filled, or, for a null or empty result, a NoItemAdapter with emptyType 7
                        // is set unless one is already showing.
                        case 0: // first page of results
                            adapter.items.clear();
                            adapter.notifyDataSetChanged();

                            GenericRsp<ArrayList<SimpleItem>> result = (GenericRsp<ArrayList<SimpleItem>>) params.getData();
                            ArrayList<SimpleItem> tmp = result.getData();
                            if (tmp != null && tmp.size() > 0) {
                                if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof ItemAdapter)) {
                                    recyclerView.setAdapter(adapter);
                                }
                                adapter.items.addAll(tmp);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                    NoItemAdapter n = new NoItemAdapter();
                                    n.emptyType = 7;
                                    recyclerView.setAdapter(n);
                                }
                            }
                            break;
                        // Rows are appended to the end of the list; a null or empty page changes
                        // nothing.
                        case 1: // next page of results
                            result = (GenericRsp<ArrayList<SimpleItem>>) params.getData();
                            tmp = result.getData();
                            if (tmp != null && tmp.size() > 0) {
                                adapter.items.addAll(tmp);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 2: // added to favorites
                            GenericRsp<Integer> addResult = (GenericRsp<Integer>) params.getData();
                            if (addResult.getError().getCode() == 0) {
                                // An error code of 0 means success: the pid goes into intMap and
                                // the flag is set; any other code shows the message mapped to that
                                // code, and the list is redrawn in both cases.
                                GlobalState.intMap.put((int) adapter.items.get(selectedPosition).getPid(), 0);
                                adapter.items.get(selectedPosition).setIn_my_favorite(true);
                            } else {
                                CommonUtil.showToast(getContext(), ResultMessages.messages.get(addResult.getError().getCode()));
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 3: // removed from favorites
                            GenericRsp<Integer> removeResult = (GenericRsp<Integer>) params.getData();
                            if (removeResult.getError().getCode() == 0) {
                                // The key is boxed as an Integer, so remove takes out the key
                                // instead of the element at an index.
                                GlobalState.intMap.remove(Integer.valueOf((int) adapter.items.get(selectedPosition).getPid()));
                                adapter.items.get(selectedPosition).setIn_my_favorite(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                CommonUtil.showToast(getContext(), ResultMessages.messages.get(removeResult.getError().getCode()));
                                adapter.notifyDataSetChanged();
                            }

                            break;
                    }
                }
                // Reached for any matching broadcast, including ones with a status other than 200,
                // so a failed request still unblocks the next one and stops the refresh spinner.
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        }
    };
}
