/*
 * Shows a two-column staggered grid of wish cards and loads it page by page through WishListApi.
 * Results come back as broadcasts that are kept only when their tag matches getTagName(): route 0
 * replaces the list (or swaps in an empty-state adapter), and route 1 appends the next page. The
 * next-page request is fired from onBindViewHolder when the last card binds, gated by the shared
 * hasMore flag. Every reload clears that flag first and only a non-empty result sets it again, so
 * at most one next-page request is pending. The category and filter screens feed categoryId and
 * cityAreas, which every search sends. The receiver is registered in onResume and unregistered in
 * onPause, so results that arrive while paused are not handled here.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.WishListApi;
import com.app.dragondrum.shareapp.callback.FragmentListener;
import com.app.dragondrum.shareapp.object.FilterHolder;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.object.wish_list;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.HideOnScrollListener;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.req.CityArea;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Wish;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_filter_condition.act_filter_condition;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_select.act_select_all_category;
import com.app.dragondrum.shareapp.ui_wish.act_view_wish;
import com.app.dragondrum.shareapp.ui_wish.act_wish;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so that pulling the swipe layout reloads the first page through
 * onRefresh.
 */
public final class frg_home_wish extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stays null until the filter screen first returns, so earlier searches pass null for the area
     * list. Afterwards the same list is cleared and refilled in place.
     */
    ArrayList<CityArea> cityAreas;
    WishAdapter wishAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout title_layout;
    private TextView title_text;
    private AdjustableImageView title_back;

    private LinearLayout categoryFilter;
    private TextView category;
    private ImageView filterCondition;
    RelativeLayout filterBar;

    /**
     * Read from the "RequestType" argument in onCreate. UI_MAIN keeps the filter bar and upload
     * button and issues no search in onCreateView. MY_PROFILE shows the title bar and hides
     * filtering and upload. VIEW_USER hides upload and disables pull-to-refresh.
     */
    public enum RequestType {UI_MAIN, MY_PROFILE, VIEW_USER}

    // Interface
    private FragmentListener activityCallback;
    /**
     * 流動刷新
     */
    private SwipeRefreshLayout aSwipeRefreshLayout;

    private LinearLayout uploadButton;
    private FloatingActionButton goTop;

    // Service
    WishListApi apiRequester;

    // Data
    private boolean loggedIn;
    private application_variable appVariable;
    private RequestType requestType;
    /**
     * Set from the "uid" argument only for MY_PROFILE and VIEW_USER, so UI_MAIN searches pass
     * null.
     */
    String userId;

    /**
     * Null means no category filter; every search sends it as a string or null.
     */
    Integer categoryId = null;
    int pageSize = 10;
    /**
     * Gap unit in pixels, derived in onCreate from the width left over by two cards. It is used
     * for the card margins and the list's side padding.
     */
    private int blockId;
    private com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog loadingView;
    private Bitmap placeHolderBitmap;
    private int icon_height;
    /**
     * Paging gate shared by the binder, the receiver and every reload. It is cleared before each
     * first-page search and when a next-page request is sent, and set true only by the receiver
     * when a page actually adds items.
     */
    private boolean hasMore = true;
    private boolean useCurrentLocation = false;



    /**
     * Passed to the filter screen as its starting state and updated from that screen's result
     * under request code 32.
     */
    FilterHolder filterHolder = new FilterHolder();
    @Override
    public void onRefresh() {
        // The spinner is switched off only in the receiver's route 0 branch.
        aSwipeRefreshLayout.setRefreshing(true);
        // The leading 0 here, and the 1 used in onBindViewHolder, line up with the receiver's
        // route 0 (replace) and route 1 (append) branches. Offset 0 and pageSize request the first
        // page.
        apiRequester.searchWishes(0, null, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, 0, pageSize);
    }

    public frg_home_wish() {

    }

    @Override
    public String getTagName() {
        return "frg_home_wish";
    }

    /**
     * Request codes: 33 category picker, 32 filter screen, 47 wish detail, 0 new wish. Request 1
     * (login) has no case, so coming back from login only refreshes loggedIn in onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Data 可能為 Null, 請自行判斷
        if (resultCode == Activity.RESULT_OK) {
            // Extras are read only when an Intent came back.
            Bundle aBundle = null;
            if (data != null) {
                aBundle = data.getExtras();
            }

            switch (requestCode) {
                case 33: {
                    // A CategoryId of 0 or less becomes null, which means no category filter.
                    // getInt also returns 0 for a missing key.
                    categoryId = aBundle.getInt("CategoryId") > 0 ? aBundle.getInt("CategoryId") : null;
                    category.setText(aBundle.getString("CategoryName"));
                    // Cleared so that binding the old cards cannot start a next-page request while
                    // the first page reloads.
                    hasMore = false;
                    apiRequester.searchWishes(0, null, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, 0, pageSize);
                    break;
                }
                case 32: {
                    filterHolder.setCity(data.getStringArrayListExtra("City"));
                    filterHolder.setFilterCurrentLocation(data.getBooleanExtra("filterCurrentLocation", false));
                    useCurrentLocation = data.getBooleanExtra("filterCurrentLocation", false);
                    // Shows the selected icon variant whenever the holder reports a modified
                    // filter.
                    filterCondition.setImageResource(filterHolder.getIsModified() ? R.drawable.icon_item_filter_select : R.drawable.icon_item_filter);
                    if (cityAreas == null)
                        cityAreas = new ArrayList<>();
                    // Rebuilt from scratch so that earlier selections never carry over.
                    cityAreas.clear();
                    cityAreas.trimToSize();

                    // Update area, city
                    if (useCurrentLocation) {
                        CityArea aCityArea = new CityArea();
                        aCityArea.setArea(AccountPrefs.getInstance().getArea(getContext()));
                        aCityArea.setCity(AccountPrefs.getInstance().getCity(getContext()));

                        cityAreas.add(aCityArea);
                    }
                    for (int i = 0; i < filterHolder.getCity().size(); i++) {
                        CityArea aCityArea = new CityArea();
                        aCityArea.setCity(filterHolder.getCity().get(i));

                        cityAreas.add(aCityArea);
                    }

                    hasMore = false;
                    apiRequester.searchWishes(0, null, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, 0, pageSize);
                    break;
                }
                // After viewing a wish (47) or posting one (0), an OK result reloads the first
                // page with the current filters.
                case 47: {
                    hasMore = false;
                    apiRequester.searchWishes(0, null, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, 0, pageSize);
                    break;
                }
                case 0: {
                    hasMore = false;
                    apiRequester.searchWishes(0, null, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, 0, pageSize);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data
        appVariable = (application_variable) getActivity().getApplication();
        // The host activity must implement FragmentListener and be an AppCompatActivity; otherwise
        // these casts throw ClassCastException.
        activityCallback = (FragmentListener) getActivity();
        // Paired with hideFragment in onDestroy.
        activityCallback.showFragment(this);

        loggedIn = AccountPrefs.getInstance().isLoggedIn(getActivity().getApplicationContext());

        // Requests are tagged with getTagName(), which is the tag the receiver checks on each
        // result.
        apiRequester = new WishListApi((android.support.v7.app.AppCompatActivity) getActivity(), getTagName());

        Bundle bundle = getArguments();
        // The arguments must carry "RequestType"; without them, this line or the equals call below
        // throws a NullPointerException.
        requestType = (RequestType) bundle.getSerializable("RequestType");
        if (requestType.equals(RequestType.MY_PROFILE) || requestType.equals(RequestType.VIEW_USER)) {
            userId = bundle.getString("uid");
        }


        loadingView = new com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog(getActivity());

        // Item sizes derived from the screen width
        ScreenInfo.getInstance(getActivity());
        screenWidth = ServiceCounters.getFirstCount(getActivity());
        // Each card takes 46% of the width and blockId splits the remainder into six gaps: two
        // outer list paddings plus left and right margins on both cards. For example, 1080 gives a
        // width of 496, a remainder of 88 and blockId 14.
        this_item_width = (int) (screenWidth * 0.46f);
        icon_height = (int) (screenWidth * 0.46f);
        blockId = (screenWidth - this_item_width - this_item_width) / 6;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent; the returned view becomes the fragment's root.
        View v = inflater.inflate(R.layout.frg_home_wish, null);
        viewCreated = true;

        title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        title_layout.setVisibility(View.GONE);
        categoryFilter = (LinearLayout) v.findViewById(R.id.CategoryFilter);
        categoryFilter.setOnClickListener(categoryClickListener);
        category = (TextView) v.findViewById(R.id.Category);
        // Default label until the category picker returns a name.
        category.setText("全部分類");
        filterBar = (RelativeLayout) v.findViewById(R.id.filter);
        filterCondition = (ImageView) v.findViewById(R.id.FilterCondition);
        ((LinearLayout) v.findViewById(R.id.FilterLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), act_filter_condition.class);
                // Opens the filter screen with source 5 and the current holder; its result arrives
                // under code 32.
                intent.putExtra("FilterFrom", 5);
                intent.putExtra("FilterHolder", filterHolder);
                startActivityForResult(intent, 32);
            }
        });
        aSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.frg_home_news_container);
        aSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        wishAdapter = new WishAdapter();
        mRecyclerView.setAdapter(wishAdapter);
        // Kept in a field because the receiver switches back to it after an empty result has
        // installed a LinearLayoutManager.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                // Slides the filter bar up by its own height while scrolling down and back to 0 on
                // the way up.
                filterBar.animate().translationY(-filterBar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }

            @Override
            public void onShow() {
                filterBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        });

        goTop = (FloatingActionButton) v.findViewById(R.id.goTop);
        goTop.setOnClickListener(goTopClickListener);
        goTop.setSize(FloatingActionButton.SIZE_MINI);
        // Starts hidden; onBindViewHolder shows it once cards past the tenth position bind.
        goTop.setVisibility(View.GONE);

        // 上傳願望
        uploadButton = (LinearLayout) v.findViewById(R.id.upload_wish);
        uploadButton.setOnClickListener(uploadClickListener);

        // Placeholder
        ScreenInfo aScreenInfo = ScreenInfo.getInstance(getActivity());
        // The placeholder is scaled to a square one eighth of the width value. The source is
        // recycled only when createScaledBitmap returned a new bitmap, because it returns the
        // source itself when the size already matches.
        int iconWidth = ServiceCounters.getFirstCount(getActivity()) / 8;
        Bitmap aWithoutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user);
        placeHolderBitmap = Bitmap.createScaledBitmap(aWithoutBitmap, iconWidth, iconWidth, false);
        if (aWithoutBitmap != placeHolderBitmap) aWithoutBitmap.recycle();

        // Init UI
        if (requestType.equals(RequestType.MY_PROFILE)) {
            title_layout.setVisibility(View.VISIBLE);
            title_back = (AdjustableImageView) v.findViewById(R.id.title_back);
            title_back.setOnClickListener(backClickListener);
            title_text = (TextView) v.findViewById(R.id.title_text);
            title_text.setText("許願紙條");
            filterBar.setVisibility(View.GONE);
            title_layout.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
        } else //view others
            if (requestType.equals(RequestType.VIEW_USER)) {
                uploadButton.setVisibility(View.GONE);
                aSwipeRefreshLayout.setEnabled(false);
            }

        // Captured before any result, because the empty-state branch zeroes the padding and the
        // receiver restores this top value when items come back.
        listPadding = mRecyclerView.getPaddingTop();

        // Load
        hasMore = false; // To prevent API Call at scroll

        // Only the profile modes load immediately, with the user id, no category and no areas.
        if (!requestType.equals(RequestType.UI_MAIN)) {
            apiRequester.searchWishes(0, null, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, 0, pageSize);

        }

        return v;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), act_select_all_category.class);
            intent.putExtra("is_show_all_btn", true);
            intent.putExtra("is_show_top_level_category", true);
            // May be null when no category has been chosen.
            intent.putExtra("selected_cat_id", categoryId);
            intent.putExtra("SelectMode", 2);
            // The picker's result comes back under code 33.
            startActivityForResult(intent, 33);
            getActivity().overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
        }
    };

    @Override
    public void onDestroy() {
        activityCallback.hideFragment(this);
        super.onDestroy();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume; results broadcast while paused are not
        // delivered to this receiver.
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);

        // Re-read on every resume so that the upload button opens the wish editor right after a
        // login.
        loggedIn = AccountPrefs.getInstance().isLoggedIn(getActivity().getApplicationContext());

        super.onResume();

    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            // Broadcasts with no ResultParams, another tag or a non-200 code are ignored.
            ResultParams aResultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (aResultParams != null) {
                if (aResultParams.getTag().equals(getTagName())) {
                    if (aResultParams.getHttp_response_code() == 200) {

                        switch (aResultParams.getRoute()) {
                            case 0: {
                                // Unchecked cast: the payload is assumed to be a GenericRsp
                                // holding a list of Wish.
                                GenericRsp<List<Wish>> result = (GenericRsp<List<Wish>>)aResultParams.getData();
                                List<Wish> wishes = result.getData();
                                List<wish_list> _wishes = new ArrayList<>();

                                if (wishes!=null && wishes.size() > 0) {
                                    for (Wish c: wishes) {
                                        _wishes.add(new wish_list(c));
                                    }

                                    // Update lists
                                    mRecyclerView.setPadding(blockId, listPadding, blockId, 0);
                                    if (mRecyclerView.getAdapter() == null || !(mRecyclerView.getAdapter() instanceof WishAdapter)) {
                                        mRecyclerView.setAdapter(wishAdapter);
                                    }
                                    mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                                    wishAdapter.wishes = _wishes;
                                    wishAdapter.notifyDataSetChanged();
                                    hasMore = true;
                                } else {
                                    // An empty or null page replaces the grid with a single-column
                                    // empty-state adapter. emptyType is 12 for UI_MAIN and 16
                                    // otherwise, and a new adapter is built only if one is not
                                    // already installed. hasMore stays false.
                                    mRecyclerView.setPadding(0, 0, 0, 0);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    if (mRecyclerView.getAdapter() == null || !(mRecyclerView.getAdapter() instanceof NoItemAdapter)) {
                                        NoItemAdapter aNoItemAdapter = new NoItemAdapter();
                                        if (requestType == RequestType.UI_MAIN) aNoItemAdapter.emptyType = 12;
                                        else aNoItemAdapter.emptyType = 16;

                                        mRecyclerView.setAdapter(aNoItemAdapter);
                                    }
                                }

                                aSwipeRefreshLayout.setRefreshing(false);
                                break;
                            }
                            case 1: {
                                // The count before appending decides whether paging stays open: an
                                // empty next page leaves hasMore false and ends loading.
                                int preSize = wishAdapter.getItemCount();

                                GenericRsp<List<Wish>> result = (GenericRsp<List<Wish>>)aResultParams.getData();
                                List<Wish> wishes = result.getData();
                                List<wish_list> _wishes = new ArrayList<>();

                                if (wishes != null && wishes.size() > 0) {
                                    for (Wish c: wishes) {
                                        _wishes.add(new wish_list(c));
                                    }

                                    // Appends to the same list the adapter holds, so the notify
                                    // below shows the new cards.
                                    wishAdapter.wishes.addAll(_wishes);
                                }

                                if (wishAdapter.getItemCount() > preSize)
                                    hasMore = true;

                                wishAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    int listPadding;
    /***
     * 上傳願望
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Signed-out users are sent to the login screen under code 1 instead of the wish
            // editor.
            if (loggedIn) {
                intent = new Intent(getActivity(), act_wish.class);
                startActivityForResult(intent, 0);
            } else {
                intent = new Intent(getActivity(), act_login.class);
                startActivityForResult(intent, 1);
            }
        }
    };

    // Go Top View
    private View.OnClickListener goTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRecyclerView.scrollToPosition(0);
        }
    };

    private View.OnClickListener wishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the wish_list stored on the card in onBindViewHolder.
            wish_list c = (wish_list) v.getTag();
            Intent intent = new Intent(getActivity(), act_view_wish.class);
            intent.putExtra("wish", c);
            // Code 47 makes onActivityResult reload the list when the detail screen returns OK.
            startActivityForResult(intent, 47);
            getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    /**
     * Binds wish_list items to staggered cards. Binding also drives paging and the go-top button.
     */
    private class WishAdapter extends RecyclerView.Adapter<WishViewHolder> {
        /**
         * Remembers the last go-top state so that visibility changes only when a card crosses the
         * position threshold.
         */
        private boolean fabVisible;
        List<wish_list> wishes;

        WishAdapter() {
            wishes = new ArrayList<>();
        }

        @Override
        public WishViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_staggered_grid, parent, false);
            WishViewHolder vh = new WishViewHolder(v);
            // One shared listener serves every card, which reads its item from the view's tag.
            vh.cardRoot.setOnClickListener(wishClickListener);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vh.cardView.getLayoutParams();
            param.width = this_item_width;
            // Each card gets blockId margins on both sides and twice blockId on top; with the
            // list's side padding this uses the six gaps computed in onCreate.
            param.setMargins(blockId, blockId * 2, blockId, 0);
            vh.cardView.setLayoutParams(param);

            // The image box is square, because icon_height uses the same 46% as the card width.
            vh.icon_img.getLayoutParams().height = icon_height;
            vh.icon_img.getLayoutParams().width = this_item_width;

            return vh;
        }

        @Override
        public void onBindViewHolder(final WishViewHolder holder, int i) {
            wish_list ci = wishes.get(i);

            holder.cardRoot.setTag(ci);

            // Cards without a picture URL (null or blank) hide the image box instead of showing an
            // empty square.
            if (ci.picture != null && !ci.picture.trim().equals("")) {
                Glide.with(getContext())
                    .load(ci.picture)
                    .placeholder(R.drawable.loading_animation)
                    .into(holder.icon_img);
                holder.icon_img.setVisibility(View.VISIBLE);
            } else {
                holder.icon_img.setVisibility(View.GONE);
            }

            holder.text_name.setText(ci.pname);
            holder.text_desc.setText(ci.description);
            // Built as currency, " $ ", then the price formatted by CommonUtil.priceFormat.
            holder.text_price.setText(ci.expcurrency + " $ " + CommonUtil.priceFormat.format(ci.expprice));

            Glide.with(getContext())
                .load(ci.user_img)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(getActivity())})
                .placeholder(R.drawable.icon_user)
                .into(holder.user_img);

            holder.user_name.setText(ci.user_name);


            // Binding the last position while paging is open requests the next page from offset
            // wishes.size(), passing the last item's id. For example, with 10 cards, binding
            // position 9 asks for items from offset 10.
            if (hasMore && i + 1 == wishes.size()) {
                hasMore = false; // Prevent multi API call

                apiRequester.searchWishes(1, ci.id, userId, null, categoryId != null ? categoryId.toString() : null, cityAreas, wishes.size(), pageSize);
            }

            // Show the go-top button once the list is scrolled past the first items
            if (fabVisible && i < 10) {
                fabVisible = false;
                goTop.setVisibility(View.GONE);
            } else if (!fabVisible && i > 10) {
                fabVisible = true;
                goTop.setVisibility(View.VISIBLE);
            }
            ((View) goTop.getParent()).setVisibility(goTop.getVisibility()); // its word 前往上方 with it
        }


        @Override
        public int getItemCount() {
            // Backed directly by the list that the receiver replaces or appends to.
            return wishes.size();
        }
    }

    /**
     * Caches the views of one wish_staggered_grid card; the root view doubles as the click target.
     */
    private class WishViewHolder extends RecyclerView.ViewHolder {
        View cardRoot;
        CardView cardView;
        ImageView icon_img;
        TextView text_name;
        TextView text_desc;
        TextView text_price;
        ImageView user_img;
        TextView user_name;
        LinearLayout send_msg_btn;

        public WishViewHolder(View itemView) {
            super(itemView);
            cardRoot = itemView;
            cardView = (CardView) itemView.findViewById(R.id.cardView);

            icon_img = (ImageView) itemView.findViewById(R.id.img);
            text_name = (TextView) itemView.findViewById(R.id.name);
            text_desc = (TextView) itemView.findViewById(R.id.desc);
            text_price = (TextView) itemView.findViewById(R.id.price);

            user_img = (ImageView) itemView.findViewById(R.id.user_img);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            send_msg_btn = (LinearLayout) itemView.findViewById(R.id.btn_send_msg);
        }
    }

    /**
     * Set true when onCreateView inflates the layout.
     */
    boolean viewCreated = false;
    private int screenWidth;
    /**
     * Card width in pixels, set in onCreate and applied to each new card and its image.
     */
    private int this_item_width;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    boolean initialized = false;
}
