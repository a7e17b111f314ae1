/*
 * Shows the items found for one category in a two-column grid under a full-width header. Above the
 * grid sits a horizontal strip of that category's subcategories, and the screen also supports
 * pull-to-refresh, paged loading and favorite toggling on each item. The search state lives in
 * filterHolder: loadItems turns it into a request to client/item/search, and responseReceiver
 * handles the answer, matched by the "frg_search_category" tag and by route, 0 for a fresh search
 * and 1 for a further page. isLoading and refreshPending keep one search request in flight, and
 * filterHolder.EndIndex carries the paging offset from each response to the next request. The
 * filter screen and the category picker write back into filterHolder through onActivityResult,
 * which then restarts the search.
 */
package com.app.dragondrum.shareapp.ui_search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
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

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ImageView.UpRoundImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.FilterHolder;
import com.app.dragondrum.shareapp.object.SearchCategoryFilterHolder;
import com.app.dragondrum.shareapp.object.act_base_search;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.public_fc.EndlessScrollListener;
import com.app.dragondrum.shareapp.public_fc.HideOnScrollListener;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.req.CityArea;
import com.app.dragondrum.shareapp.req.ItemSort;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_filter_condition.act_filter_condition;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.app.dragondrum.shareapp.ui_select.act_select_all_category;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnRefreshListener so the SwipeRefreshLayout pull gesture lands in onRefresh.
 */
public final class CategorySearchFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced in onCreate by the holder passed in the arguments, then mutated in place by the
     * filter, category and subcategory flows, so CategoryId, CategoryName and the paging indices
     * describe the current search.
     */
    public SearchCategoryFilterHolder filterHolder = new SearchCategoryFilterHolder();
    private act_base_search baseSearchActivity;
    private ItemAdapter apiRequester;

    /**
     * Number of rows ahead of the items in the grid, the single header at position 0; every
     * conversion between adapter position and items index uses it, e.g. adapter position 3 is
     * items.get(2).
     */
    private int headerCount = 1;

    /**
     * Value from ServiceCounters.getFirstCount, from which the card size, the side padding and the
     * image load size are all derived.
     */
    private int screenWidth;
    private NoItemAdapter emptyAdapter;
    /**
     * Holds the ItemListAdapter built in onCreateView; spanSizeLookup also reads it, so it must be
     * set before the grid lays out.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Subcategories of filterHolder.CategoryId, reassigned by loadCategories and read live by
     * CategoryListAdapter and childCategoryClickListener.
     */
    private ArrayList<category> categories = new ArrayList<>();
    /**
     * Items shown in the grid: a fresh search replaces the list with the response's list, and a
     * further page appends to it.
     */
    private ArrayList<SimpleItem> items = new ArrayList<>();
    private int itemWidth;
    private int itemHeight;
    private int padding;
    /**
     * Whether goTopButton is shown now; onBindViewHolder flips it so visibility changes only when
     * the bound position crosses the threshold.
     */
    private boolean showGoTop;
    /**
     * Used whenever results exist; the response handler swaps it with linearLayoutManager when the
     * empty state is shown.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Login state cached each time the fragment starts and read by the favorite click handler;
     * card binding checks AccountPrefs directly instead.
     */
    private boolean isLoggedIn;

    private LoadingDialog loadingDialog;
    private application_variable appVariable;
    private Tracker tracker;

    public CategorySearchFragment() {
        // Required empty public constructor
    }

    /**
     * Empty: search results reach this fragment through responseReceiver.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

    }

    /**
     * Bar moved up by its own height in onHide and back to 0 in onShow of the
     * HideOnScrollListener.
     */
    RelativeLayout filterLayout;

    private FloatingActionButton goTopButton;
    private TextView categoryText;
    private ImageView filterIcon;
    /**
     * Copy of filterHolder.getIsModified() as last read by updateFilterIcon.
     */
    private boolean isModified;
    /**
     * Set by updateCategoryList; the grid header shows its divider only when the subcategory strip
     * is visible.
     */
    private boolean hasCategories;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Paging listener; refreshSearch resets it so a new search counts again from the top.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Runs before onCreateView and prepares what it needs. That includes the card size from the
     * screen value and the two request adapters. Both use the tag that responseReceiver filters
     * on. The filter holder comes from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appVariable = ((application_variable) getActivity().getApplication());
        appVariable.ensureReady();

        tracker = appVariable.getTracker();

        baseSearchActivity = (act_base_search) getActivity();

        ScreenInfo.getInstance(getActivity());
        screenWidth = ServiceCounters.getFirstCount(getActivity());

        // Each card takes 46% of the value and is square; e.g. 1080 gives (int) 496.8 = 496 for
        // both width and height, leaving 88 for gaps.
        itemWidth = (int) (screenWidth * 0.46f);
        itemHeight = (int) (screenWidth * 0.46f);
        loadingDialog = new LoadingDialog(getActivity());
        apiRequester = new ItemAdapter(getActivity(), "frg_search_category");
        // Same tag as apiRequester, so favorite responses also pass responseReceiver's tag check
        // and reach its error handling.
        favoriteApi = new FavoriteAdapter(getActivity(), "frg_search_category");

        // Overwrites the field initializer; the arguments must hold a "searchCategoryFilterHolder"
        // parcelable, otherwise filterHolder ends up null and later calls fail.
        filterHolder = getArguments().getParcelable("searchCategoryFilterHolder");
    }

    /**
     * Receives the filter screen (request 32) and the category picker (request 33), both launched
     * from this fragment; a cancelled or empty result leaves the search untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case 32:
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                    FilterHolder externalFilterHolder = imageReturnedIntent.getParcelableExtra("filterHolder");
                    // Merged into the existing holder through setFilterHolder instead of replacing
                    // the reference that the rest of the fragment uses.
                    filterHolder.setFilterHolder(externalFilterHolder);
                    // The icon shows the new modified state; refreshSearch then resets paging and
                    // reloads from index 0.
                    updateFilterIcon();
                    refreshSearch();
                }
                break;

            case 33:
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

                    // Select Category Done
                    filterHolder.CategoryId = imageReturnedIntent.getIntExtra("CategoryId", 0);
                    filterHolder.CategoryName = imageReturnedIntent.getStringExtra("CategoryName");
                    // Subcategories must be reloaded for the new CategoryId before
                    // updateCategoryList rebuilds the strip; a category with none hides the strip.
                    loadCategories();
                    updateCategoryList(getView());
                    updateCategoryText();
                    updateFilterIcon();
                    refreshSearch();
                }
                break;
        }
    }

    /**
     * Builds the search request from filterHolder and posts it. responseRoute comes back with the
     * result, so responseReceiver can tell a fresh search (0) from a further page (1). Callers set
     * isLoading before calling this.
     */
    private void loadItems(int responseRoute)
    {
        ArrayList<CityArea> locations = new ArrayList<>();
        // With the current-location flag on, the saved city and area lead the list; e.g. that flag
        // plus two chosen cities gives three entries, the last two with only the city set.
        if (filterHolder.isFilterCurrentLocation()){
            CityArea cityArea = new CityArea();
            cityArea.setArea(AccountPrefs.getInstance().getArea(getContext()));
            cityArea.setCity(AccountPrefs.getInstance().getCity(getContext()));
            locations.add(cityArea);
        }

        for (int i =0; i<filterHolder.getCity().size(); i++){
            CityArea cityAreaRaw = new CityArea();
            cityAreaRaw.setCity(filterHolder.getCity().get(i));
            locations.add(cityAreaRaw);
        }

        String uid = UserProfileStore.loadUserProfile(getActivity().getApplication()).uid;
        // The id is sent as text, e.g. 12 becomes "12".
        String categoryId = Integer.toString(filterHolder.CategoryId);
        Integer endPrice = filterHolder.getEndPrice();
        Integer startPrice = filterHolder.getStartPrice();
        String shipmentType = filterHolder.getShipmentType();
        ItemSort itemSort = filterHolder.getItemSort();
        // EndIndex is the count of items already held and is sent as the start index: 0 after
        // refreshSearch, and 20 for the next page after a first page of 20.
        int endIndex = filterHolder.EndIndex;
        int number = filterHolder.number;

        Map<String, Object> params = new HashMap<>();
        params.put("my_uid", uid);
        params.put("target_uid", null);
        params.put("category_id", categoryId);
        params.put("price_max", endPrice);
        params.put("price_min", startPrice);
        params.put("send_option", shipmentType);
        params.put("locations", locations);
        params.put("sort", itemSort);
        params.put("index", endIndex);
        params.put("size", number);

        // Nothing is returned here; the result is handled in responseReceiver, matched by this
        // adapter's tag and by the route.
        apiRequester.postJson("client/item/search", responseRoute, params, SimpleItem.class);
    }

    /**
     * Shows the horizontal subcategory strip when categories is non-empty and hides its container
     * otherwise, storing the outcome in hasCategories for the grid header. A new
     * CategoryListAdapter is set each time because the adapter reads the categories field, which
     * loadCategories reassigns. Needs the fragment's root view.
     */
    private void updateCategoryList(View rootView) {
        LinearLayout categoryListView = (LinearLayout) rootView.findViewById(R.id.CategoryRecyclerViewLayout);

        if(categories != null && categories.size() > 0) {
            hasCategories = true;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.CategoryRecyclerView);
            recyclerView.setHasFixedSize(true);
            android.support.v7.widget.LinearLayoutManager gridLayoutManager =
                    new android.support.v7.widget.LinearLayoutManager(getActivity(), android.support.v7.widget.LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(new CategoryListAdapter(getActivity()));
            // Nested scrolling is turned off so the strip's scrolling is not passed up to the
            // enclosing scroll handling.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            categoryListView.setVisibility(View.VISIBLE);
        } else {
            hasCategories = false;
            categoryListView.setVisibility(View.GONE);
        }
    }

    /**
     * In the two-column grid the header at position 0 spans both columns and each item one column;
     * e.g. positions 1 and 2 share the first item row.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {
            switch (adapter.getItemViewType(position)) {
                case ItemListAdapter.ITEM_VIEW_TYPE:
                    return 1;
                case ItemListAdapter.HEADER_VIEW_TYPE:
                    return 2;
            }
            return 0;
        }
    };

    /**
     * Reads the subcategories of filterHolder.CategoryId from CategoryDatabase; updateCategoryList
     * must follow for the strip to show them.
     */
    protected void loadCategories() {
        categories = CategoryDatabase.getSubCategories(
                filterHolder.CategoryId, false
        );
    }

    private View.OnClickListener goTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recyclerView.smoothScrollToPosition(0);
        }
    };

    /**
     * Opens the filter screen with the current holder; the choice returns to onActivityResult as
     * request 32.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), act_filter_condition.class);
            // Default of 4, overwritten below when the top-level category of CategoryId is 1, 2 or
            // 3; e.g. top level 2 sends 2, anything else keeps 4.
            intent.putExtra("FilterFrom", 4);
            intent.putExtra("FilterHolder", filterHolder);
            switch(CategoryDatabase.getTopLevelCategory(filterHolder.CategoryId)){
                case 1:
                    intent.putExtra("FilterFrom", 1);
                    break;
                case 2:
                    intent.putExtra("FilterFrom", 2);
                    break;
                case 3:
                   intent.putExtra("FilterFrom", 3);
                    break;
            }
            startActivityForResult(intent, 32);
        }
    };

    /**
     * Picks the selected or the plain filter icon from filterHolder.getIsModified(); needs
     * filterIcon from onCreateView.
     */
    protected void updateFilterIcon() {
        isModified = filterHolder.getIsModified();
        if (isModified){
            filterIcon.setImageResource(R.drawable.icon_item_filter_select);
        } else {
            filterIcon.setImageResource(R.drawable.icon_item_filter);
        }
    }

    protected void updateCategoryText() {
        categoryText.setText(filterHolder.CategoryName);
    }

    /**
     * Opens the full category picker with the current id preselected; the choice returns to
     * onActivityResult as request 33.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent goToCreateActivity = new Intent(getActivity(), act_select_all_category.class);
            goToCreateActivity.putExtra("is_show_top_level_category", true);
            goToCreateActivity.putExtra("selected_cat_id", filterHolder.CategoryId);
            goToCreateActivity.putExtra("SelectMode", 2);
            startActivityForResult(goToCreateActivity, 33);
            // Applied right after starting the picker so it slides in over this screen.
            getActivity().overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
        }
    };

    /**
     * Drills into a tapped subcategory: the current holder goes onto the activity's search
     * history, then the holder is reset and pointed at the subcategory, and a fresh search runs.
     * The view's tag, set in onCreateViewHolder, gives the view holder and so the tapped position.
     */
    private View.OnClickListener childCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ((act_base_search) getActivity()).pushStackSearchCategoryHistory(filterHolder);

                CategoryListAdapter.CategoryViewHolder holder = (CategoryListAdapter.CategoryViewHolder) v.getTag();

                filterHolder.refresh();

                filterHolder.CategoryId = categories.get(holder.getAdapterPosition()).getId();
                filterHolder.CategoryName = categories.get(holder.getAdapterPosition()).getName();
                // The strip itself is rebuilt when the route-0 response arrives, as the handler
                // reloads subcategories for the new id.
                refreshSearch();
                isModified = false;
            } catch (Exception ex) {
                new StringBuilder("ChildCategoryListClickListener Error : ").append(ex.toString());
            }
        }
    };

    /**
     * Pull-to-refresh runs a fresh search; a later route-0 response stops the spinner whether it
     * succeeds or fails.
     */
    @Override
    public void onRefresh() {
        refreshSearch();
    }

    /**
     * Resets paging, meaning the scroll listener and both indices, and updates the header text and
     * icon. It then starts a route-0 request. If a request is already in flight, it sets
     * refreshPending instead, and responseReceiver reruns this method when that request answers.
     * E.g. a pull while a page loads drops the page's result and searches again.
     */
    public void refreshSearch() {
        scrollListener.reset();
        filterHolder.StartIndex = 0;
        filterHolder.EndIndex = 0;
        updateCategoryText();
        updateFilterIcon();

        if(!isLoading) {
            isLoading = true;
            loadItems(0);
        } else {
            refreshPending = true;
        }
    }

    @Override
    public String getTagName() {
        // Same string as the request tag that responseReceiver filters on.
        return "frg_search_category";
    }

    private FavoriteAdapter favoriteApi;

    /**
     * Wires the result grid, the header and empty adapters, both scroll listeners and the filter
     * and category buttons. The grid starts with only its header row because items is still empty.
     * This method starts no request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.frg_search_category, null);
        isModified = false;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_home_news_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyAdapter = new NoItemAdapter();
        emptyAdapter.emptyType = 1;

        // Used only while the empty-state adapter is shown.
        linearLayoutManager = new LinearLayoutManager(getContext());

        filterLayout = (RelativeLayout) rootView.findViewById(R.id.filter);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // With change animations off, notifyItemChanged from the favorite toggle rebinds the card
        // in place without a fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // With 1080 and cards of 496, padding = (1080 - 992) / 6 = 14; the list adds 14 at each
        // side and each card 14 at each side, so a row uses 28 + 2 × (496 + 28) = 1076 of 1080.
        padding = (screenWidth - itemWidth - itemWidth) / 6;
        recyclerView.setPadding(padding, 0, padding, 0);

        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        adapter = new ItemListAdapter(getActivity());

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                filterLayout.animate().translationY(-filterLayout.getHeight())
                        .setInterpolator(new AccelerateInterpolator(2));
            }

            @Override
            public void onShow() {
                filterLayout.animate().translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2));
            }
        });

        // Asks for the next page only when no request is in flight; unlike refreshSearch, a
        // load-more that meets a busy request is skipped, not queued.
        scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore() {
                if(!isLoading) {
                    // Triggered only when new data needs to be appended to the list
                    isLoading = true;
                    // Route 1 makes responseReceiver append the page instead of replacing the
                    // list.
                    loadItems(1);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Mini button whose visibility is driven by onBindViewHolder.
        goTopButton = (FloatingActionButton) rootView.findViewById(R.id.goTop);
        goTopButton.setOnClickListener(goTopClickListener);
        goTopButton.setSize(FloatingActionButton.SIZE_MINI);
        filterIcon = (ImageView) rootView.findViewById(R.id.FilterCondition);

        LinearLayout filter = (LinearLayout) rootView.findViewById(R.id.FilterLayout);
        filter.setOnClickListener(filterClickListener);

        LinearLayout categoryFilter = (LinearLayout) rootView.findViewById(R.id.CategoryFilter);
        categoryFilter.setOnClickListener(categoryClickListener);

        categoryText = (TextView) rootView.findViewById(R.id.Category);
        // Initial label; updateCategoryText keeps it in step afterwards.
        categoryText.setText(filterHolder.CategoryName);

        return rootView;
    }


    /**
     * Caches the login state and registers responseReceiver for the broadcast action that carries
     * API results. It stays registered until onStop, so results sent while the fragment is stopped
     * do not reach it.
     */
    @Override
    public void onStart() {
        isLoggedIn = AccountPrefs.getInstance().isLoggedIn(com.facebook.FacebookSdk.getApplicationContext());
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), responseReceiver, filter);

        super.onStart();
    }

    /**
     * True from sending a search or page request until its route-0 or route-1 response arrives or
     * onStop runs; refreshSearch and onLoadMore check it before sending.
     */
    boolean isLoading = false;
    /**
     * Set when a refresh is asked for during a request; responseReceiver consumes it by discarding
     * that response and rerunning refreshSearch.
     */
    private boolean refreshPending = false;

    /**
     * Handles each API result broadcast, ignoring any without ResultParams or with another tag.
     * Routes 0 and 1 first clear isLoading and honour a pending refresh. Then, for any route, a
     * non-200 code or a non-success error code shows a toast and ends handling. Only successful
     * routes 0 and 1 change the list; any other route falls into the empty default case.
     */
    private BroadcastReceiver responseReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
                    if(params == null || !params.getTag().equals("frg_search_category"))
                        return;

                    if(params.getRoute() == 0 || params.getRoute() == 1) {
                        isLoading = false;
                        if(refreshPending) {
                            refreshPending = false;
                            refreshSearch();
                            return;
                        }
                    }

                    // Only a fresh search stops the pull-to-refresh spinner on failure; a failed
                    // page load leaves the list as it is.
                    if(params.getHttp_response_code() != 200) {
                        CommonUtil.showToast(getContext(), "網路錯誤");
                        if(params.getRoute() == 0)
                            swipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    GenericRsp rsp = (GenericRsp) params.getData();

                    if(!rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                        CommonUtil.showToast(getContext(), rsp.getError().getErrorCode().getMessage());
                        if(params.getRoute() == 0)
                            swipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    switch (params.getRoute()) {
                        case 0:
                            isLoading = false;

                            // A null data list counts as no results.
                            ArrayList<SimpleItem> items = (ArrayList<SimpleItem>) rsp.getData();

                            if(items == null)
                                items = new ArrayList<>();

                            // The field now points at the response's list, which the adapter reads
                            // through the field when notifyDataSetChanged rebinds.
                            CategorySearchFragment.this.items = items;

                            // Restores the grid and item adapter if the previous search showed the
                            // empty state; EndIndex becomes the count received, e.g. 20, which the
                            // next page request sends.
                            if (items.size() > 0) {
                                if(recyclerView.getAdapter() == null ||
                                        !(recyclerView.getAdapter() instanceof ItemListAdapter))
                                    recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(gridLayoutManager);

                                adapter.notifyDataSetChanged();
                                filterHolder.EndIndex = items.size();
                            } else {

                                // No results: the linear manager with the empty-state adapter, set
                                // only if not already in place; EndIndex stays at the 0 set by
                                // refreshSearch.
                                recyclerView.setLayoutManager(linearLayoutManager);
                                if(recyclerView.getAdapter() == null ||
                                        !(recyclerView.getAdapter() instanceof NoItemAdapter))
                                    recyclerView.setAdapter(emptyAdapter);
                            }

                            // Subcategories and header text are refreshed after each successful
                            // search, which is what updates the strip after a subcategory tap.
                            loadCategories();
                            updateCategoryList(getView());
                            updateFilterIcon();
                            updateCategoryText();

                            swipeRefreshLayout.setRefreshing(false);
                            break;
                        case 1:
                            isLoading = false;
                            // Appended to the current list; e.g. 20 held plus 20 received gives
                            // EndIndex 40, and an empty page leaves EndIndex unchanged.
                            ArrayList<SimpleItem> addPatchItems = (ArrayList<SimpleItem>)  ((GenericRsp) params.getData()).getData();

                            if(addPatchItems == null)
                                addPatchItems = new ArrayList<>();

                            CategorySearchFragment.this.items.addAll(addPatchItems);
                            adapter.notifyDataSetChanged();
                            filterHolder.EndIndex = CategorySearchFragment.this.items.size();

                            loadCategories();
                            updateCategoryList(getView());
                            updateFilterIcon();
                            updateCategoryText();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Opens the detail screen for the tapped card, taking the holder from the view tag and
     * subtracting headerCount; e.g. adapter position 3 opens items.get(2). Request code 2.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (items == null || items.size() == 0) return;
            ItemListAdapter.ItemViewHolder viewHolder = (ItemListAdapter.ItemViewHolder) v.getTag();
            Intent intent = new Intent(getActivity(), act_description.class);
            intent.putExtra("pid", items.get(viewHolder.getAdapterPosition() - headerCount).getPid());
            intent.putExtra("img1", items.get(viewHolder.getAdapterPosition() - headerCount).getImg1());
            startActivityForResult(intent, 2);
        }
    };

    /**
     * One chip per subcategory, reading the fragment's categories list directly; all chips share
     * childCategoryClickListener, which finds the position through the holder set as the view's
     * tag.
     */
    public final class CategoryListAdapter extends RecyclerView.Adapter {
        private Context context;

        public CategoryListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero chips.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_category2, parent, false);

            CategoryViewHolder holder = new CategoryViewHolder(v);
            v.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.categoryName.setText(categories.get(position).getName());
            categoryViewHolder.rootView.setOnClickListener(childCategoryClickListener);
        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView categoryName;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                categoryName = (TextView) itemView.findViewById(R.id.CategoryName);
            }
        }
    }

    /**
     * Header row at position 0, then one card per entry of items. Positions map to items by
     * subtracting headerCount. Cards are sized from itemWidth, itemHeight and padding.
     */
    public final class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private static final int HEADER_VIEW_TYPE = 1;
        public static final int ITEM_VIEW_TYPE = 2;

        ItemListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // E.g. 20 items give 21 rows; an empty list still gives the header row.
            return items.size() + headerCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case HEADER_VIEW_TYPE:
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_holder_item_filter_header, parent, false);

                    holder = new HeaderViewHolder(v);
                    v.setTag(holder);
                    break;
                case ITEM_VIEW_TYPE:
                    View v2 = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_holder_item, parent, false);

                    holder = new ItemViewHolder(v2);
                    v2.setTag(holder);

                    // Cards are itemWidth wide with padding at each side and twice padding above,
                    // and images are itemWidth by itemHeight. The owner area gets the holder as
                    // its tag so its click handler can find the position.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ItemViewHolder) holder).cardView.getLayoutParams();
                    params.width = itemWidth;
                    params.setMargins(padding, 2 * padding, padding, 0);
                    ((ItemViewHolder) holder).cardView.setLayoutParams(params);
                    ((ItemViewHolder) holder).ownerLayout.setTag(holder);
                    ((ItemViewHolder) holder).image.getLayoutParams().height = itemHeight;
                    ((ItemViewHolder) holder).image.getLayoutParams().width = itemWidth;
                    ((ItemViewHolder) holder).ownerName.setVisibility(View.INVISIBLE);

                    break;
                default:
                    View v3 = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_holder_item, parent, false);

                    holder = new ItemViewHolder(v3);
                    v3.setTag(holder);
            }

            return holder;
        }

        /**
         * Binds either the header's divider or an item card, then adjusts the go-top button from
         * the bound position.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case HEADER_VIEW_TYPE:
                    if(hasCategories)
                        ((HeaderViewHolder) holder).divider.setVisibility(View.VISIBLE);
                    else
                        ((HeaderViewHolder) holder).divider.setVisibility(View.GONE);
                    break;
                case ITEM_VIEW_TYPE:
                    SimpleItem item = items.get(position - headerCount);

                    // 避免每次 viewHolder 重生, 就重取一次是否為我的最愛
                    item.setIn_my_favorite(false);
                    // The favorite flag is recomputed from GlobalState.intMap, keyed by the pid
                    // cast to int; when logged out each card shows not-favorite.
                    if (AccountPrefs.getInstance().isLoggedIn(context.getApplicationContext())) {
                        /** check is already favorites **/
                        if (GlobalState.intMap.get((int) item.getPid()) != null) {
                            item.setIn_my_favorite(true);
                        }
                    }

                    ((ItemViewHolder) holder).nameText.setText(item.getPname());

                    ((ItemViewHolder) holder).priceText.setText(
                            DiscountUtil.formatUnitPrice(item.getCurrency(),
                                    item.getPrice(),
                                    item.getTop_category(),
                                    item.getCalculate_charge_type()));

                    ((ItemViewHolder) holder).ownerName.setText(item.getOwner_name());

                    // A zero count hides the number; otherwise it is printed with the default
                    // locale.
                    if (item.getFavorite_count() == 0) {
                        ((ItemViewHolder) holder).favoriteCountText.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder) holder).favoriteCountText.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).favoriteCountText.setText(String.format(Locale.getDefault(), "%d", item.getFavorite_count()));
                    }

                    // Both images load the same URL with every ".jpg" replaced by "s.jpg", e.g.
                    // "a/p.jpg" becomes "a/ps.jpg", decoded as a square of half the screen value.
                    Glide.with(context)
                            .load(item.getImg1().replace(".jpg", "s.jpg"))
                            .dontAnimate()
                            .override(screenWidth / 2, screenWidth / 2)
                            .into(((ItemViewHolder) holder).squareImage);

                    Glide.with(context)
                    .load(item.getImg1().replace(".jpg", "s.jpg"))
                    .placeholder(R.drawable.err_pic)
                    .dontAnimate()
                    .override(screenWidth / 2, screenWidth / 2)
                    .into(((ItemViewHolder) holder).image);

                    Glide.with(context)
                            .load(item.getOwner_img())
                            .placeholder(R.drawable.icon_user)
                            .transform(new CircleCrop(context))
                            .dontAnimate()
                            .into(((ItemViewHolder) holder).ownerImage);

                    // Resource chosen from the flag recomputed above.
                    Glide.with(context)
                            .load(Integer.valueOf(item.getIn_my_favorite() ? R.drawable.icon_shop_fav_s : R.drawable.icon_shop_fav_n))
                            .into(((ItemViewHolder) holder).favoriteIcon);

                    ((ItemViewHolder) holder).favoriteIcon.setOnClickListener(new View.OnClickListener() {
                        // Toggles the favorite at once: the count, GlobalState.intMap and the flag
                        // change locally before the API call is made. Users who are logged out by
                        // the cached flag are sent to the login screen.
                        @Override
                        public void onClick(View v) {
                            if (isLoggedIn) {
                                // Position read at click time, since the bound position can be
                                // stale after the list changes.
                                final int position = holder.getAdapterPosition() - headerCount;
                                String userUID = GlobalState.userProfile.uid;

                                // Own items are refused with a toast before anything changes.
                                if (userUID.equals(items.get(position).getUid())) {
                                    CommonUtil.showToast(getContext(), "不可將自己的商品加入我的最愛");
                                    return;
                                }

                                Bundle parameters = new Bundle();
                                parameters.putInt("pid", (int) (items.get(position).getPid()));

                                // Adding raises the count and enters the pid in intMap, e.g. 5
                                // becomes 6; removing lowers it and deletes the pid.
                                if (!items.get(position).getIn_my_favorite()) {
                                    items.get(position).setFavorite_count(items.get(position).getFavorite_count() + 1);
                                    GlobalState.intMap.put((int) items.get(position).getPid(), 0);

                                    /** call api add favorite and get **/
                                    favoriteApi.addFavorite(2, GlobalState.userProfile.uid, items.get(position).getPid());
                                } else {
                                    items.get(position).setFavorite_count(items.get(position).getFavorite_count() - 1);
                                    GlobalState.intMap.remove(Integer.valueOf((int) items.get(position).getPid()));

                                    /** call api remove favorite and get **/
                                    favoriteApi.removeFavorite(3, GlobalState.userProfile.uid, items.get(position).getPid());
                                }

                                // The flag flips after the branch, so the branch above reads the
                                // old value.
                                items.get(position).setIn_my_favorite(!items.get(position).getIn_my_favorite());
                                // Adding 1 turns the items index back into an adapter position
                                // past the header.
                                adapter.notifyItemChanged(position + 1);

                            } else {
                                Intent intent = new Intent(getActivity(), act_login.class);
                                startActivityForResult(intent, 1);
                            }
                        }
                    });

                    ((ItemViewHolder) holder).rootView.setOnClickListener(itemClickListener);

                    ((ItemViewHolder) holder).ownerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (items == null || items.size() == 0)
                                return;

                            // The holder comes from the owner area's tag, set in
                            // onCreateViewHolder.
                            int index = ((ItemViewHolder) v.getTag()).getAdapterPosition() - headerCount;
                            String uid = items.get(index).getUid();

                            Intent intent = new Intent(getActivity(), FragmentViewActivity.class);
                            intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
                            intent.putExtra("uid", uid);
                            startActivity(intent);
                        }
                    });
                    break;
            }

            // Shown once a row past position 10 is bound and hidden once a row before 10 is bound;
            // binding position 10 changes nothing. E.g. binding 11 while scrolling down shows it,
            // and binding 9 while scrolling up hides it.
            if (showGoTop && position < 10) {
                showGoTop = false;
                goTopButton.setVisibility(View.GONE);
            } else if (!showGoTop && position > 10) {
                showGoTop = true;
                goTopButton.setVisibility(View.VISIBLE);
            }
            ((View) goTopButton.getParent()).setVisibility(goTopButton.getVisibility()); // its word 前往上方 with it
        }


        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header.
            boolean isPositionHeader = position == 0;
            return isPositionHeader ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
        }

        /**
         * The divider is toggled from hasCategories on each bind.
         */
        final class HeaderViewHolder extends RecyclerView.ViewHolder {
            public View rootView;

            public View divider;

            HeaderViewHolder(View view) {
                super(view);
                rootView = view;
                divider = rootView.findViewById(R.id.view_2);
            }
        }

        public final class ItemViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public ImageView image;
            public TextView nameText;
            public TextView priceText;
            public LinearLayout ownerLayout;
            public ImageView ownerImage;
            public TextView ownerName;
            public TextView favoriteCountText;
            public ImageView favoriteIcon;
            public CardView cardView;

            public UpRoundImageView squareImage;

            public ItemViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                image = (ImageView) itemView.findViewById(R.id.Image);
                nameText = (TextView) itemView.findViewById(R.id.pname);
                priceText = (TextView) itemView.findViewById(R.id.pprice);
                ownerLayout = (LinearLayout) itemView.findViewById(R.id.OwnerLayout);
                ownerImage = (ImageView) itemView.findViewById(R.id.owner_img);
                ownerName = (TextView) itemView.findViewById(R.id.owner_name);
                favoriteCountText = (TextView) itemView.findViewById(R.id.favorite_count);
                favoriteIcon = (ImageView) itemView.findViewById(R.id.FavoriteImg);
                cardView = (CardView) itemView.findViewById(R.id.cardView);
                squareImage = (UpRoundImageView) itemView.findViewById(R.id.ImageSquare);
            }
        }
    }

    /**
     * Rebinding every row recomputes the favorite flags from GlobalState.intMap, so changes made
     * on other screens appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver and clears isLoading because results for a request still in flight
     * will no longer reach this fragment. That lets the next refreshSearch send a request, and the
     * spinner is stopped as well.
     */
    @Override
    public void onStop() {
        if(loadingDialog != null)
            loadingDialog.dismiss();

        getActivity().unregisterReceiver(responseReceiver);
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        super.onStop();
    }

}
