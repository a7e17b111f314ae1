/*
 * Shows one category of listings (chosen by the "ItemType" argument) as a two-column grid that
 * pages in more results as the user scrolls. Requests go out through ItemAdapter and
 * FavoriteAdapter under this fragment's tag, and results come back as broadcasts that
 * itemsReceiver matches by that tag. Route 0 replaces the list and route 1 appends a page, with
 * filterHolder.EndIndex tracking the next offset. The isLoading flag keeps only one list request
 * in flight. Filter and category screens return through onActivityResult, which rebuilds the query
 * and reloads from offset zero.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.FragmentListener;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.object.FilterHolder;
import com.app.dragondrum.shareapp.object.ItemFilterHolder;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.EndlessScrollListener;
import com.app.dragondrum.shareapp.public_fc.HideOnScrollListener;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.req.CityArea;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_filter_condition.act_filter_condition;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_select.act_select_all_category;

import java.util.ArrayList;

public final class ItemListFragment extends cus_fragment implements
        SwipeRefreshLayout.OnRefreshListener {


    /**
     * Base tag that onCreate suffixes with the item type, e.g. itemType 2 gives "frg_home_item_2",
     * so several instances of this fragment do not consume each other's API broadcasts.
     */
    private String tagName = "frg_home_item";
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private application_variable application;
    private int imageWidth;
    private int imageHeight;
    private int itemPadding;
    /**
     * The hosting activity, cast in onCreate; it is told when this fragment is shown and hidden.
     */
    private FragmentListener host;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ProductListAdapter itemAdapter;
    /**
     * The loaded listings in display order; onItemClick, onFavoriteClick and onOwnerClick index
     * into this list by the clicked position.
     */
    private ArrayList<SimpleItem> items = new ArrayList<>();
    private int screenWidth;
    private ItemAdapter itemListApi;
    private FavoriteAdapter favoriteApi;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True from the moment a route 0 or route 1 request is sent until its broadcast arrives,
     * success or failure; reloadItems and onLoadMore skip sending while it is set.
     */
    boolean isLoading = false;
    boolean viewCreated = false;
    private NoItemAdapter emptyAdapter;
    /**
     * Layout-manager scroll state restored from a saved bundle; it is applied once, after the
     * first non-empty route 0 result, and then cleared.
     */
    private Parcelable savedLayoutState;
    /**
     * Item count saved before recreation; a positive value makes the next loadItems request that
     * many items instead of filterHolder.number, and it then falls back to -1.
     */
    private int pendingEndIndex = -1;
    private EndlessScrollListener scrollListener;
    boolean isAttached = false;
    private FloatingActionButton goTopButton;
    private boolean isLoggedIn;
    private ImageView filterIcon;
    private TextView categoryText;
    private int itemType;
    /**
     * Current query: category, price range, shipment type, cities, sort order, plus the
     * StartIndex/EndIndex paging offsets.
     */
    private ItemFilterHolder filterHolder;
    /**
     * Cached result of filterHolder.getIsModified(), refreshed in updateFilterIcon.
     */
    private boolean filterModified;

    RelativeLayout filterBar;
    TextView loadingText;

    /**
     * 收到Item資料
     */
    private BroadcastReceiver itemsReceiver = new BroadcastReceiver() {
        // Broadcasts from other fragments share the same action, so anything without ResultParams
        // or with another tag is ignored. On a non-200 response only the list routes 0 and 1 clear
        // the loading state; favorite routes 2 and 3 fail silently. Successful favorite routes
        // reach the default branch and change nothing, because the row was already updated
        // optimistically.
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams results = (ResultParams) intent
                    .getSerializableExtra("ResultParams");

            if (results == null
                    || !results.getTag().equals(tagName)) {
                return;
            }
            if (results.getHttp_response_code() != 200) {
                // Resetting isLoading here is what lets the next pull-to-refresh or scroll trigger
                // a new request after a failed one.
                if (results.getRoute() == 0 || results.getRoute() == 1) {
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    loadingText.setVisibility(View.GONE);
                }
                return;
            }
            switch (results.getRoute()) {
                // Route 0 is a full reload: the response list replaces the field, so the paging
                // offset restarts from its size.
                case 0: {
                    String _TAG = tagName;
                    isLoading = false;
                    ArrayList<SimpleItem> items = ((GenericRsp<ArrayList<SimpleItem>>) results
                            .getData()).getData();
                    // A null payload is treated as an empty page so the empty-state branch below
                    // is taken.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                     ItemListFragment.this.items = items;
                    // With no results the grid is swapped for a linear layout and the "no item"
                    // adapter. Adapters are only reassigned when the type differs, to avoid
                    // resetting the view on every reload.
                    if (items.size() <= 0) {
                        recyclerView.setLayoutManager(linearLayoutManager);
                        if (recyclerView.getAdapter() == null
                                || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                            recyclerView.setAdapter(emptyAdapter);
                        }
                    } else {
                        if (recyclerView.getAdapter() == null
                                || !(recyclerView.getAdapter() instanceof ProductListAdapter)) {
                            recyclerView.setAdapter(itemAdapter);
                        }
                        // The grid manager is restored because an earlier empty result may have
                        // left the linear one in place.
                        recyclerView.setLayoutManager(gridLayoutManager);

                        // The adapter must be given the new list object because the field was
                        // replaced; route 1 later appends to this same object and relies on the
                        // adapter seeing it.
                        itemAdapter.items = ItemListFragment.this.items;
                        itemAdapter.notifyDataSetChanged();
                        // Restoring here, after the data is present, lets the saved scroll
                        // position land on real rows; doing it before loading would have nothing
                        // to scroll to.
                        if (savedLayoutState != null) {
                            recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
                            savedLayoutState = null;
                        }

                        // The next page starts after the items already held, e.g. 20 items loaded
                        // gives EndIndex 20.
                        filterHolder.EndIndex = ItemListFragment.this.items.size();
                    }

                    refreshLayout.setRefreshing(false);
                    loadingText.setVisibility(View.GONE);
                }
                break;
                // Route 1 is a scroll-triggered page; an empty or null page appends nothing and
                // leaves EndIndex unchanged.
                case 1: {
                    isLoading = false;
                    ArrayList<SimpleItem> items = ((GenericRsp<ArrayList<SimpleItem>>) results
                            .getData()).getData();
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    ItemListFragment.this.items.addAll(items);
                    itemAdapter.notifyDataSetChanged();

                    filterHolder.EndIndex = ItemListFragment.this.items.size();
                    loadingText.setVisibility(View.GONE);
                }
                break;
                default: {

                }
                break;
            }
        }
    };


    /**
     * 在目前的位置取得現在該Item的size
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The grid has two spans: view type 1 fills the full width and view type 2 takes one
            // column, giving two listings per row. Any other type returns 0.
            switch (itemAdapter.getItemViewType(position)) {
                case 1:
                    return 2;
                case 2:
                    return 1;
            }
            return 0;
        }
    };
    /**
     * Opens the filter screen with the current filterHolder; the result comes back under request
     * code 32. Types 1 to 3 pass their own number as FilterFrom, while type 4 (second-hand) reuses
     * filter mode 1.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), act_filter_condition.class);

            switch (itemType) {
                case 1:
                    intent.putExtra("FilterFrom", 1);
                    break;
                case 2:
                    intent.putExtra("FilterFrom", 2);
                    break;
                case 3:
                    intent.putExtra("FilterFrom", 3);
                    break;
                case 4:
                    intent.putExtra("FilterFrom", 1);
                    break;
            }

            intent.putExtra("FilterHolder", filterHolder);
            startActivityForResult(intent, 32);
        }
    };
    /**
     * Opens category selection with the current category preselected; the choice comes back under
     * request code 33.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //導到商品分類選擇頁
            Intent intent = new Intent(getActivity(), act_select_all_category.class);
            intent.putExtra("is_show_top_level_category", true);
            intent.putExtra("selected_cat_id", filterHolder.CategoryId);
            intent.putExtra("SelectMode", 1);
            startActivityForResult(intent, 33);
            getActivity().overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
        }
    };
    private View.OnClickListener goTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recyclerView.smoothScrollToPosition(0);
        }
    };
    /**
     * Callbacks from the product adapter; positions passed in are indices into items.
     */
    private ProductListAdapter.ProductClickListener itemClickListener = new ProductListAdapter.ProductClickListener() {
        @Override
        public void onTopVisibilityChanged(boolean visible) {
            // The button's parent is given the same visibility, so the whole go-to-top control
            // appears and disappears together.
            if (visible) {
                goTopButton.setVisibility(View.VISIBLE);
            } else {
                goTopButton.setVisibility(View.GONE);
            }
            ((View) goTopButton.getParent()).setVisibility(goTopButton.getVisibility()); // its word 前往上方 with it
        }

        @Override
        public void onItemClick(int pos) {
            Intent intent = new Intent(getActivity(), act_description.class);
            intent.putExtra("pid", items.get(pos).getPid());
            intent.putExtra("img1", items.get(pos)
                    .getImg1());
            startActivityForResult(intent, 2);
            getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }

        @Override
        public void onFavoriteClick(int pos) {
            // isLoggedIn is refreshed in onStart, so it reflects the state after returning from
            // the login screen.
            if (isLoggedIn) {
                // Users may not favorite their own listing; the check compares against the uid in
                // GlobalState.userProfile.
                if (GlobalState.userProfile.uid.equals(items.get(pos).getUid())) {
                    CommonUtil.showToast(getContext(), "不可將自己的商品加入我的最愛");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", (int) items.get(pos).getPid());
                    // The count and the in-favorite flag are changed locally before the server
                    // replies (route 2 adds, route 3 removes), and the pid is recorded in or
                    // dropped from GlobalState.intMap. E.g. a listing with 5 favorites not yet in
                    // the user's list becomes 6 and flagged.
                    if (!items.get(pos).getIn_my_favorite()) {
                        items.get(pos).setFavorite_count(items.get(pos).getFavorite_count() + 1);
                        GlobalState.intMap.put((int) items.get(pos).getPid(), 0);
                        favoriteApi.addFavorite(2, GlobalState.userProfile.uid, items.get(pos).getPid());
                    } else {
                        items.get(pos).setFavorite_count(items.get(pos).getFavorite_count() - 1);
                        GlobalState.intMap.remove((int) items.get(pos).getPid());
                        favoriteApi.removeFavorite(3, GlobalState.userProfile.uid, items.get(pos).getPid());
                    }
                    items.get(pos).setIn_my_favorite(!items.get(pos).getIn_my_favorite());
                    // The adapter position is one more than the index into items, so the
                    // notification uses pos + 1.
                    itemAdapter.notifyItemChanged(pos + 1);
                }
            } else {
                // Guests are sent to the login screen instead of being allowed to favorite.
                Intent intent = new Intent(getActivity(), act_login.class);
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onOwnerClick(int pos) {
            Intent intent = new Intent((act_main) host, FragmentViewActivity.class);
            intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
            intent.putExtra("uid", items.get(pos).getUid());
            startActivity(intent);
        }
    };

    /**
     * 觸發去加載其他Item
     */
    final void loadItems(int route) {
        // City filters are built with the current-location area first, when that option is on,
        // followed by each city chosen in the filter.
        ArrayList<CityArea> cityAreas = new ArrayList<>();

        if (filterHolder.isFilterCurrentLocation()) {
            CityArea city = new CityArea();
            AccountPrefs.getInstance();
            city.setArea(AccountPrefs.getArea(getContext()));
            AccountPrefs.getInstance();
            city.setCity(AccountPrefs.getCity(getContext()));
            cityAreas.add(city);
        }
        for (int i = 0; i < filterHolder.getCity().size(); i++) {
            CityArea city = new CityArea();
            city.setCity(filterHolder.getCity().get(i));
            cityAreas.add(city);
        }

        // Types 1, 2 and 3 all query the LEASE listing type and differ only in the category inside
        // filterHolder; type 4 queries USED_ITEM. The request starts at filterHolder.EndIndex and
        // asks for pendingEndIndex items when positive, else filterHolder.number. E.g. after
        // restoring with 37 items shown, the first reload asks for 37 from offset 0.
        switch (itemType) {
            case 1:
            case 2:
            case 3:

                itemListApi.searchItems(route, def_type_sell_item.LEASE,
                        UserProfileStore.loadUserProfile(getActivity().getApplication()).uid,
                        null, Integer.toString(filterHolder.CategoryId), filterHolder.getEndPrice(),
                        filterHolder.getStartPrice(), filterHolder.getShipmentType(), cityAreas, filterHolder.getItemSort(), filterHolder.EndIndex,
                        pendingEndIndex > 0 ? pendingEndIndex : filterHolder.number);
                break;
            case 4:
                itemListApi.searchItems(route, def_type_sell_item.USED_ITEM,
                        UserProfileStore.loadUserProfile(getActivity().getApplication()).uid,
                        null, Integer.toString(filterHolder.CategoryId), filterHolder.getEndPrice(),
                        filterHolder.getStartPrice(), filterHolder.getShipmentType(), cityAreas, filterHolder.getItemSort(), filterHolder.EndIndex,
                        pendingEndIndex > 0 ? pendingEndIndex : filterHolder.number);
                break;
        }

        // Cleared so only the first request after a restore uses the saved count.
        pendingEndIndex = -1;
    }

    @Override
    public final void onRefresh() {
        reloadItems();
    }

    /**
     * Starts over from offset zero: the endless-scroll listener is reset and reattached, the
     * paging indices are zeroed, and the header labels are refreshed before a route 0 request. A
     * reload asked for while a request is in flight is dropped.
     */
    final void reloadItems() {
        scrollListener.reset();
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        filterHolder.StartIndex = 0;
        filterHolder.EndIndex = 0;
        updateCategoryTitle();
        updateFilterIcon();
        if (!isLoading) {
            isLoading = true;
            loadItems(0);
        }
    }

    @Override
    public final String getTagName() {
        return tagName;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens or results without data leave the current query untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 32:
                    // The filter screen returns a FilterHolder whose values are copied into the
                    // existing ItemFilterHolder, which keeps this fragment's type-specific setup.
                    FilterHolder holder = data.getParcelableExtra("filterHolder");
                    filterHolder.setFilterHolder(holder);
                    reloadItems();
                    break;
                case 33:
                    // A missing CategoryId yields 0, which updateCategoryTitle treats as a named
                    // category and shows CategoryName.
                    filterHolder.CategoryId = data.getIntExtra("CategoryId", 0);
                    filterHolder.CategoryName = data.getStringExtra("CategoryName");
                    reloadItems();
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 以下需要進行初始化
         */
        application = (application_variable) getActivity().getApplication();
        application.ensureReady();
        analyticsTracker = application.getTracker();
        host = (FragmentListener) getActivity();
        host.showFragment(this);
        // Without an "ItemType" argument the fragment behaves as type 1. getArguments() must not
        // be null here.
        itemType = getArguments().getInt("ItemType", 1);
        tagName += "_" + itemType;

        // Type 4 starts in category 1 like type 1; updateCategoryTitle then shows the second-hand
        // label because itemType is not 1.
        switch (itemType) {
            case 1:
                filterHolder = new ItemFilterHolder(1, "全部物品");
                break;
            case 2:
                filterHolder = new ItemFilterHolder(2, "全部服務");
                break;
            case 3:
                filterHolder = new ItemFilterHolder(3, "全部空間");
                break;
            case 4:
                filterHolder = new ItemFilterHolder(1, "全部二手");
                break;
        }

        // Both API adapters carry the suffixed tag, which is what itemsReceiver filters on.
        itemListApi = new ItemAdapter(getActivity(), tagName);
        favoriteApi = new FavoriteAdapter(getActivity(), tagName);
        /**
         * 設定好  Cell 寬度、高度
         * 因為會根據 screen size 去做設定
         */
        ScreenInfo.getInstance(getActivity());
        // Each image cell is 46% of this width on both axes, e.g. 1080 gives 496 by 496 after
        // truncation.
        screenWidth = ServiceCounters.getFirstCount(getActivity());
        imageWidth = (int) (screenWidth * 0.46f);
        imageHeight = (int) (screenWidth * 0.46f);

        /**
         * 註冊 API 結果的接收器
         */
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered here rather than in onCreateView so results keep arriving for the life of the
        // fragment; it is unregistered in onDestroy.
        CommonUtil.registerAppReceiver(getActivity(), itemsReceiver, filter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;

        View view = inflater.inflate(R.layout.frg_home_second_hand, null);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.frg_home_news_container);
        refreshLayout.setOnRefreshListener(this);
        loadingText = (TextView) view.findViewById(R.id.Loading);
        loadingText.setVisibility(View.GONE);

        /*
        * 設定 no_item
        * */
        emptyAdapter = new NoItemAdapter();
        // Which empty-state layout the NoItemAdapter shows is decided by this value.
        emptyAdapter.emptyType = 17;

        filterBar = (RelativeLayout) view.findViewById(R.id.filter);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Two spans match the spanSizeLookup above; the linear manager is kept ready for the empty
        // state.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(gridLayoutManager);
        // Change animations are off so notifyItemChanged after a favorite toggle redraws the row
        // in place without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Calculate Padding
        itemPadding = (screenWidth - imageWidth - imageWidth) / 6;
        // The space left after two images is split into sixths; e.g. (1080 - 496 - 496) / 6 = 14
        // pixels on each side of the list.
        recyclerView.setPadding(itemPadding, 0, itemPadding, 0);

        /**
         * 商品列表Adapter
         */
        itemAdapter = new ProductListAdapter(getActivity(), items, imageHeight, imageWidth, itemPadding);
        itemAdapter.listener = itemClickListener;
        recyclerView.setAdapter(itemAdapter);
        // Slides the filter bar up by its own height while scrolling down and back to 0 when
        // scrolling up.
        recyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                filterBar.animate().translationY(-filterBar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }

            @Override
            public void onShow() {
                filterBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        });

        // Scrolling near the end asks for a route 1 page, unless a request is already running.
        scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    isLoading = true;
                    loadItems(1);
                }
            }
        };
        goTopButton = (FloatingActionButton) view.findViewById(R.id.goTop);
        goTopButton.setOnClickListener(goTopClickListener);
        goTopButton.setSize(FloatingActionButton.SIZE_MINI);
        filterIcon = (ImageView) view.findViewById(R.id.FilterCondition);
        LinearLayout filterLayout = (LinearLayout) view.findViewById(R.id.FilterLayout);
        filterLayout.setOnClickListener(filterClickListener);
        LinearLayout categoryLayout = (LinearLayout) view.findViewById(R.id.CategoryFilter);
        categoryLayout.setOnClickListener(categoryClickListener);
        categoryText = (TextView) view.findViewById(R.id.Category);
        // Sets the category label from the initial filterHolder; the list itself is first fetched
        // through a reload, not here.
        updateCategoryTitle();
        return view;
    }

    @Override
    public final void onDestroy() {
        // The host is told first so it can stop treating this fragment as shown before the
        // receiver is removed.
        host.hideFragment(this);
        getActivity().unregisterReceiver(itemsReceiver);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // onPause can run before onCreateView has built the view, hence the null check.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public final void onReceiveResult(int requestCode, Bundle resultData) {
        // A result bundle without "route" counts as route 0 and also triggers a full reload.
        if (resultData != null && resultData.getInt("route", 0) == 0) {
            reloadItems();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        refreshLayout.setRefreshing(false);
        // Redraws all rows so changes made to the shared item objects while paused are visible.
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved count comes from whichever adapter is attached, so after an empty result it is
        // the no-item adapter's count.
        outState.putParcelable("LayoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
        outState.putInt("EndIndex", recyclerView.getAdapter().getItemCount());
        outState.putParcelable("filter", filterHolder);
    }

    @Override
    public final void onStart() {
        AccountPrefs.getInstance();
        // Read before super.onStart so the click listeners see the current login state.
        isLoggedIn = AccountPrefs.isLoggedIn(com.facebook.FacebookSdk.getApplicationContext());
        super.onStart();
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            savedLayoutState = savedInstanceState.getParcelable("LayoutManagerState");
            pendingEndIndex = savedInstanceState.getInt("EndIndex");
            // The restored holder replaces the one built in onCreate; the labels are only
            // refreshed when it was actually saved.
            filterHolder = savedInstanceState.getParcelable("filter");
            if (filterHolder != null) {
                updateCategoryTitle();
                updateFilterIcon();
            }
        }
    }

    /**
     * 決定現在filter是否有套用
     */
    private void updateFilterIcon() {
        // Shows the highlighted filter icon when the holder reports any change from its default
        // filter.
        filterModified = filterHolder.getIsModified();
        if (filterModified) {
            filterIcon.setImageResource(R.drawable.icon_item_filter_select);
        } else {
            filterIcon.setImageResource(R.drawable.icon_item_filter);
        }
    }

    /**
     * 現在category的名字
     */
    private void updateCategoryTitle() {
        // Category ids 1 to 3 are the top-level "all" categories and get fixed labels. Id 1 reads
        // as all items for type 1 and as all second-hand for any other type. Any other id shows
        // the stored CategoryName.
        switch (filterHolder.CategoryId) {
            case 1:
                if (itemType == 1) {
                    categoryText.setText("全部物品");
                } else {
                    categoryText.setText("全部二手");
                }
                break;
            case 2:
                categoryText.setText("全部服務");
                break;
            case 3:
                categoryText.setText("全部空間");
                break;
            default:
                categoryText.setText(filterHolder.CategoryName);
                break;
        }
    }
}
