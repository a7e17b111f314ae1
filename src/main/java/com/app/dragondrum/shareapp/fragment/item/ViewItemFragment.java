/*
 * Shows one user's items in a two-column grid, loaded page by page from an item search API, with
 * category and filter screens that restart the search and a favorite toggle on each card. Requests
 * go out through searchApi and favoriteApi under one random requestTag. Results come back as
 * broadcasts that resultReceiver, registered in onStart and removed in onStop, matches by tag and
 * dispatches by route: 0 replaces the list, 1 appends a page, 2 and 3 confirm a favorite add or
 * remove. The hasMore flag is cleared before each search request and set again by its response, so
 * at most one page load is pending. The pending holder queues pair each favorite response with the
 * click that sent it, oldest first.
 */
package com.app.dragondrum.shareapp.fragment.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ImageView.UpRoundImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.ItemSortColumn;
import com.app.dragondrum.shareapp.enums.SortType;
import com.app.dragondrum.shareapp.object.FilterHolder;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.req.CityArea;
import com.app.dragondrum.shareapp.req.ItemSort;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_filter_condition.act_filter_condition;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.app.dragondrum.shareapp.ui_select.act_select_all_category;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ViewItemFragment extends cus_fragment {
    private final static String TAG = ViewItemFragment.class.getSimpleName();

    public enum RequestType  {
        MY_PROFILE, VIEW_USER
    }

    private com.app.dragondrum.shareapp.api_adapter.ItemAdapter searchApi;

    private RequestType requestType;
    private String currentUid;
    private String viewedUid;

    private LoadingDialog loadingDialog;
    /**
     * A fresh random tag per fragment instance lets the receiver ignore broadcasts carrying
     * results for other screens that use the same broadcast action.
     */
    private String requestTag = UUID.randomUUID().toString();
    private int pageIndex = 0;
    /**
     * These defaults are sent with every search until a filter result replaces them in
     * onActivityResult.
     */
    private Integer endPrice = 99999, startPrice = 100;
    private String shipmentType = null;
    private ArrayList<CityArea> cityAreas = null;
    private ItemSort sort = new ItemSort(ItemSortColumn.time, SortType.desc);
    private int pageSize = 10;
    /**
     * Guards the next-page request made in onBindViewHolder; while false, binding the last row
     * sends nothing.
     */
    private boolean hasMore = true;
    private FilterHolder filter = new FilterHolder();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    private LinearLayout categoryButton;
    private TextView categoryText;
    private ImageView filterButton;

    private int screenWidth;
    private int cardWidth;
    private int imageSize;
    private int itemPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentUid = UserProfileStore.loadUserProfile(getActivity().getApplication()).uid;

        Bundle bundle = getArguments();

        // The "RequestType" argument must be present; only VIEW_USER reads a "uid" argument, so
        // for MY_PROFILE viewedUid stays null in every search call.
        requestType = (RequestType)bundle.getSerializable("RequestType");
        if (requestType.equals(RequestType.VIEW_USER)) {
            viewedUid = bundle.getString("uid");
        }

        searchApi = new com.app.dragondrum.shareapp.api_adapter.ItemAdapter(getActivity(), requestTag);
        favoriteApi = new FavoriteAdapter(getActivity(), requestTag);
        loadingDialog = new LoadingDialog(getActivity());

        ScreenInfo.getInstance(getActivity());

        screenWidth = ServiceCounters.getFirstCount(getActivity());
        // Worked example with screenWidth 1080: cardWidth = (int)496.8 = 496 and itemPadding =
        // (1080 - 992) / 6 = 14. The RecyclerView padding (14 per side) plus two cards with 14
        // margin on each side gives 14 + 2 × (14 + 496 + 14) + 14 = 1076, which fits inside 1080.
        cardWidth = (int)(screenWidth * 0.46F);
        imageSize = (int)(screenWidth * 0.46F);
        itemPadding = (screenWidth - cardWidth - cardWidth) / 6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.filter_recycler_view, null);

        categoryButton = (LinearLayout)view.findViewById(R.id.filter_category_btn);
        categoryButton.setOnClickListener(categoryClickListener);
        categoryText = (TextView)view.findViewById(R.id.filter_category_txt);

        filterButton = (ImageView) view.findViewById(R.id.filter_condition_btn);
        LinearLayout filterLayout = (LinearLayout)view.findViewById(R.id.FilterLayout);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), act_filter_condition.class);
                intent.putExtra("FilterFrom", 6);
                intent.putExtra("FilterHolder", ViewItemFragment.this.filter);
                startActivityForResult(intent, 32);
            }
        });

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // Swipe-to-refresh is turned off here for every request type; the VIEW_USER check below
        // sets the same state again.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // Starts as a plain two-column grid; the first route-0 response may swap in a staggered
        // grid or a one-column empty view.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setPadding(itemPadding, 0, itemPadding, 0);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);


        if (requestType.equals(RequestType.VIEW_USER)) {
            refreshLayout.setEnabled(false);
        }

        // Callers can pass "needProgress" false to skip the loading dialog on the first load; it
        // defaults to true.
        boolean needProgress = getArguments().getBoolean("needProgress", true);
        if (needProgress) loadingDialog.show();

        // Cleared before the first page request so rows bound in the meantime cannot start a
        // next-page load; the route-0 response sets it again.
        hasMore = false;
        // Route 0 with offset 0 asks for the first page. A CategoryId of 0 means every category
        // and is sent as null.
        searchApi.searchItems(0, null, currentUid, viewedUid, filter.CategoryId == 0? null : Integer.toString(filter.CategoryId), endPrice, startPrice, shipmentType, cityAreas, sort, 0, pageSize);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Read on every start, so after the user returns from the login screen the favorite
        // buttons start sending requests.
        isLoggedIn = AccountPrefs.getInstance().isLoggedIn(com.facebook.FacebookSdk.getApplicationContext());

        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // The receiver is registered here and removed in onStop, so results that arrive while the
        // fragment is stopped are not delivered to it.
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);

        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(resultReceiver);

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled filter or category screen leaves the current
        // search untouched.
        if(resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }

            switch (requestCode) {
                case 32:
                    filter = data.getParcelableExtra("filterHolder");
                    // A missing filter result falls back to a default FilterHolder, which resets
                    // the filter icon and search values.
                    if (filter == null) {
                        filter = new FilterHolder();
                    }

                    // The filter icon shows the selected state only while the filter differs from
                    // its defaults.
                    if (filter.getIsModified()) {
                        filterButton.setImageResource(R.drawable.icon_item_filter_select);
                    } else {
                        filterButton.setImageResource(R.drawable.icon_item_filter);
                    }

                    startPrice = filter.getStartPrice();
                    endPrice = filter.getEndPrice();
                    sort = filter.getItemSort();
                    shipmentType = filter.getShipmentType();

                    // The area list is rebuilt on each filter result. "Current location" gives one
                    // CityArea from the saved city and area. Otherwise there is one entry per
                    // chosen city with a null area, and no chosen cities gives an empty list
                    // rather than null.
                    cityAreas = new ArrayList<>();
                    if (filter.isFilterCurrentLocation()) {
                        cityAreas.add(new CityArea(AccountPrefs.getInstance().getCity(getContext()), AccountPrefs.getInstance().getArea(getContext())));
                    } else {
                        for (int i = 0; i < filter.getCity().size(); i++) {
                            cityAreas.add(new CityArea(filter.getCity().get(i), null));
                        }
                    }

                    loadingDialog.show();

                    // Same restart as the first load: paging is blocked until route 0 answers,
                    // then the list is replaced.
                    hasMore = false;
                    searchApi.searchItems(0, null, currentUid, viewedUid, filter.CategoryId == 0? null : Integer.toString(filter.CategoryId), endPrice, startPrice, shipmentType, cityAreas, sort, 0, pageSize);
                    break;
                case 33:
                    // A missing CategoryId becomes 0, which the search sends as "all categories";
                    // the label shows the returned name.
                    filter.CategoryId = bundle.getInt("CategoryId", 0);
                    filter.CategoryName = bundle.getString("CategoryName");

                    categoryText.setText(filter.CategoryName);

                    loadingDialog.show();

                    hasMore = false;
                    searchApi.searchItems(0, null, currentUid, viewedUid, filter.CategoryId == 0? null : Integer.toString(filter.CategoryId), endPrice, startPrice, shipmentType, cityAreas, sort, 0, pageSize);
                    break;
            }
        }
    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), act_select_all_category.class);

            intent.putExtra("is_show_all_btn", true);
            intent.putExtra("is_show_top_level_category", true);
            // Passes the current category so the selection screen can mark it; the choice comes
            // back on request code 33.
            intent.putExtra("selected_cat_id", filter.CategoryId);
            intent.putExtra("SelectMode", 2);

            startActivityForResult(intent, 33);
        }
    };

    private BroadcastReceiver resultReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
                    if (resultParams != null) {
                        // Broadcasts with a null payload or another tag are ignored, so results
                        // meant for other screens do not change this list.
                        if (resultParams.getTag().equals(requestTag)) {
                            GenericRsp rsp = (GenericRsp) resultParams.getData();
                            // On any error code the dialog is dismissed and the code's message is
                            // shown, and no route is handled, so hasMore stays false.
                            if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                                // Routes: 0 first page, 1 next page, 2 favorite added, 3 favorite removed
                                switch(resultParams.getRoute()) {
                                    case 0:
                                        // Route 0 empties the list before deciding which adapter
                                        // to show.
                                        adapter.clear();

                                        List<SimpleItem> items = (List<SimpleItem>)rsp.getData();

                                        if (items != null && items.size() > 0) {
                                            // A non-empty page restores the item adapter with a
                                            // staggered grid only if the empty-state adapter had
                                            // replaced it; on the very first load the grid set in
                                            // onCreateView stays.
                                            if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof ItemAdapter)) {
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                                            }

                                            adapter.clear();
                                            adapter.addItems(items);
                                            adapter.notifyDataSetChanged();
                                        } else if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                            NoItemAdapter noItemAdapter = new NoItemAdapter();
                                            noItemAdapter.emptyType = 4;
                                            recyclerView.setAdapter(noItemAdapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                        }

                                        // Re-armed even for an empty page. With no rows nothing is
                                        // bound, so no next-page request can follow.
                                        hasMore = true;

                                        break;
                                    case 1:
                                        items = (List<SimpleItem>)rsp.getData();

                                        // The row count before appending tells whether this page
                                        // added anything.
                                        int prevItemCount = adapter.getItemCount();

                                        if (items != null) {
                                            if (items.size() > 0) {
                                                adapter.addItems(items);
                                            }
                                        }

                                        // Paging stops for good after a page that adds no rows,
                                        // because hasMore is left false. Example: 20 rows before,
                                        // 0 after appending, so no further request is made.
                                        if (adapter.getItemCount() > prevItemCount) {
                                            hasMore = true;
                                        }

                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 2:
                                        // Takes the oldest queued holder, so this relies on
                                        // favorite responses arriving in the order the clicks were
                                        // sent.
                                        if (adapter.pendingFavorites.size() > 0) {
                                            ItemViewHolder holder = adapter.pendingFavorites.get(0);
                                            adapter.pendingFavorites.remove(0);

                                            SimpleItem item = (SimpleItem)holder.rootView.getTag();

                                            // The SimpleItem held in the row's tag is the same
                                            // object stored in the adapter's map. Updating it, for
                                            // example a count of 4 becoming 5, keeps the new count
                                            // and state when the row is bound again.
                                            int count = item.getFavorite_count() + 1;
                                            holder.favoriteCountText.setText(String.valueOf(count));
                                            holder.favoriteCountText.setVisibility(View.VISIBLE);
                                            ((SimpleItem)holder.rootView.getTag()).setFavorite_count(count);

                                            holder.favoriteIcon.setImageResource(R.drawable.icon_shop_fav_s);
                                            // The click handler is swapped so the next tap on this
                                            // card sends a remove request.
                                            holder.favoriteLayout.setOnClickListener(unfavoriteClickListener);

                                            item.setIn_my_favorite(true);
                                        }
                                        break;
                                    case 3:
                                        // Mirror of route 2 for removals, from the unfavorite
                                        // queue.
                                        if (adapter.pendingUnfavorites.size() > 0) {
                                            ItemViewHolder holder = adapter.pendingUnfavorites.get(0);
                                            adapter.pendingUnfavorites.remove(0);

                                            SimpleItem item = (SimpleItem)holder.rootView.getTag();

                                            int count = item.getFavorite_count() - 1;
                                            // The count text is not hidden here even when it
                                            // reaches 0; onBindViewHolder hides it on the next
                                            // bind.
                                            holder.favoriteCountText.setText(String.valueOf(count));
                                            ((SimpleItem)holder.rootView.getTag()).setFavorite_count(count);

                                            holder.favoriteIcon.setImageResource(R.drawable.icon_shop_fav_n);
                                            holder.favoriteLayout.setOnClickListener(favoriteClickListener);

                                            item.setIn_my_favorite(false);
                                        }
                                        break;
                                }

                                loadingDialog.dismiss();
                            } else {
                                loadingDialog.dismiss();

                                CommonUtil.showToast(getActivity(), rsp.getError().getErrorCode().getMessage());
                            }
                        }
                    }
                }
            };

    /**
     * Caches the card's child views so binding does not search the view tree again.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        View rootView;

        UpRoundImageView itemImage;
        TextView nameText, priceText;

        TextView favoriteCountText;
        ImageView favoriteIcon;
        LinearLayout favoriteLayout;

        ImageView ownerImage;
        TextView ownerNameText;

        public ItemViewHolder(View view) {
            super(view);

            rootView = view;

            cardView = (CardView)view.findViewById(R.id.cardView);

            itemImage = (UpRoundImageView)view.findViewById(R.id.Image);
            nameText = (TextView)view.findViewById(R.id.pname);
            priceText = (TextView)view.findViewById(R.id.pprice);

            ownerImage = (ImageView)view.findViewById(R.id.owner_img);
            ownerNameText = (TextView)view.findViewById(R.id.owner_name);

            favoriteCountText = (TextView)view.findViewById(R.id.favorite_count);
            favoriteIcon = (ImageView)view.findViewById(R.id.FavoriteImg);
            favoriteLayout = (LinearLayout)view.findViewById(R.id.FavoriteLayout);
        }
    }

    private final class ItemAdapter extends RecyclerView.Adapter {
        /**
         * FIFO queues of holders whose add or remove requests are still waiting; routes 2 and 3
         * consume them.
         */
        public List<ItemViewHolder> pendingFavorites, pendingUnfavorites;

        /**
         * Rows are listed in arrival order by pid in itemIds, with the data looked up in
         * itemsById. A pid that arrives twice adds two rows, and both rows show the later copy.
         */
        private Map<Long, SimpleItem> itemsById = new HashMap<Long, SimpleItem>();
        private List<Long> itemIds = new ArrayList<Long>();

        private ItemAdapter() {
            pendingFavorites = new ArrayList<ItemViewHolder>();
            pendingUnfavorites = new ArrayList<ItemViewHolder>();
        }

        @Override
        public final int getItemCount() {
            return itemIds.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_item, parent, false);
            view.setOnClickListener(itemClickListener);

            ItemViewHolder viewHolder = new ItemViewHolder(view);

            // The owner name is hidden on every card; onBindViewHolder still sets its text.
            viewHolder.ownerNameText.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
            layoutParams.width = cardWidth;
            // The side margins match the RecyclerView padding from onCreate, and the top margin is
            // twice that to space the rows.
            layoutParams.setMargins(itemPadding, itemPadding * 2, itemPadding, 0);

            viewHolder.cardView.setLayoutParams(layoutParams);

            viewHolder.itemImage.getLayoutParams().height = imageSize;
            viewHolder.itemImage.getLayoutParams().width = cardWidth;

            return viewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            Long id = itemIds.get(i);
            SimpleItem item = itemsById.get(id);

            holder.rootView.setTag(item);

            Glide.with(getContext())
                    .load(item.getImg1().replace(".jpg", "s.jpg"))
                    .placeholder(R.drawable.err_pic)
                    .dontAnimate()
                    .override(screenWidth / 2, screenWidth / 2)
                    .into(holder.itemImage);

            holder.nameText.setText(item.getPname());
            holder.priceText.setText(DiscountUtil.formatUnitPrice(item.getCurrency(), item.getPrice().intValue(), item.getTop_category(), item.getCalculate_charge_type()));

            Glide.with(getContext())
                    .load(item.getOwner_img())
                    .placeholder(R.drawable.icon_user)
                    .transform(new BitmapTransformation[]{new CircleCrop(getContext())})
                    .into(holder.ownerImage);
            holder.ownerNameText.setText(item.getOwner_name());

            // Counts of zero or less hide the number entirely.
            if (item.getFavorite_count() <= 0) {
                holder.favoriteCountText.setVisibility(View.GONE);
            } else {
                holder.favoriteCountText.setVisibility(View.VISIBLE);
                holder.favoriteCountText.setText(item.getFavorite_count().toString());
            }

            // Only other users' items get a clickable favorite toggle; the user's own items just
            // show the unselected icon.
            if (!item.getUid().equals(currentUid)) {
                // The holder is tagged on both views so the shared click listeners can find the
                // row and its item.
                holder.favoriteIcon.setTag(holder);
                holder.favoriteLayout.setTag(holder);

                if (item.getIn_my_favorite()) {
                    holder.favoriteIcon.setImageResource(R.drawable.icon_shop_fav_s);
                    holder.favoriteLayout.setOnClickListener(unfavoriteClickListener);
                } else {
                    holder.favoriteIcon.setImageResource(R.drawable.icon_shop_fav_n);
                    holder.favoriteLayout.setOnClickListener(favoriteClickListener);
                }
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.icon_shop_fav_n);
            }

            // Reaching the last item loads the next page
            if (hasMore && i + 1 == itemIds.size()) {
                hasMore = false;
                searchApi.searchItems(1, null, currentUid, viewedUid, filter.CategoryId == 0? null : Integer.toString(filter.CategoryId), endPrice, startPrice, shipmentType, cityAreas, sort, itemIds.size(), pageSize);
            }
        }

        /**
         * Appends in list order; a null or empty list leaves the adapter unchanged.
         */
        public void addItems(List<SimpleItem> items) {
            if (items != null) {
                if (items.size() > 0) {
                    for (int i = 0, size = items.size(); i < size; i++) {
                        SimpleItem item = items.get(i);

                        itemsById.put(item.getPid(), item);
                        itemIds.add(item.getPid());
                    }
                }
            }
        }

        /**
         * The pending queues are emptied too, so a favorite response that arrives after a refresh
         * finds no holder and changes nothing.
         */
        public void clear() {
            itemsById.clear();
            itemIds.clear();

            pendingFavorites.clear();
            pendingUnfavorites.clear();
        }
    }

    /**
     * Opens the detail screen for the tapped card using the SimpleItem stored in its root tag by
     * onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SimpleItem item = (SimpleItem)view.getTag();

            Intent intent = new Intent(getContext(), act_description.class);
            intent.putExtra("pid", item.getPid());
            intent.putExtra("img1", item.getImg1());
            startActivity(intent);
        }
    };

    private boolean isLoggedIn;
    private FavoriteAdapter favoriteApi;

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoggedIn) {
                ItemViewHolder holder = (ItemViewHolder)v.getTag();
                // The holder is queued before the request is sent so that the route-2 response can
                // find the card to update.
                adapter.pendingFavorites.add(holder);

                Long pid = ((SimpleItem)holder.rootView.getTag()).getPid();

                // The 2 passed here is the route that resultReceiver's case 2 handles when the add
                // succeeds.
                favoriteApi.addFavorite(Integer.valueOf(2), currentUid, pid);
            } else {
                Intent intent = new Intent(getActivity(), act_login.class);
                // Users who are not logged in are sent to the login screen; onStart reads the
                // login state again when the fragment becomes visible.
                startActivityForResult(intent, 1);
            }
        }
    };

    private View.OnClickListener unfavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoggedIn) {
                ItemViewHolder holder = (ItemViewHolder)v.getTag();
                adapter.pendingUnfavorites.add(holder);

                Long pid = ((SimpleItem)holder.rootView.getTag()).getPid();

                // The 3 passed here is the route that resultReceiver's case 3 handles to undo the
                // favorite state on the card.
                favoriteApi.removeFavorite(Integer.valueOf(3), currentUid, pid);
            } else {
                Intent intent = new Intent(getActivity(), act_login.class);
                startActivityForResult(intent, 1);
            }
        }
    };
}
