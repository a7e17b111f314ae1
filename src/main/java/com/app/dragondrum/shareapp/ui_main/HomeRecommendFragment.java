/*
 * Builds the home recommendation screen, which has a timed banner carousel, a category grid and
 * four horizontal card rows: vendors plus three item groups, all filled from lists held on
 * application_variable. Pull-to-refresh calls navigate with route 1, which asks SyncApi for the
 * index. The reply arrives as a broadcast that networkReceiver matches by getTagName(), applies
 * through applySyncIndex and then pushes into the adapters via updateContent. A favorite tap in
 * ItemAdapter stores the tapped row in selectedGroupIndex and selectedItemIndex and sends an add
 * or remove request; the reply flips the item and updates GlobalState.intMap, which every bind
 * reads back to draw the heart. The receiver is registered in onResume and unregistered in
 * onPause, and the banner timer is started and stopped by the same pair.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ImageView.UpRoundImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SyncApi;
import com.app.dragondrum.shareapp.callback.FragmentListener;
import com.app.dragondrum.shareapp.categories.CategoryAdapter;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.banner;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.object.vendor;
import com.app.dragondrum.shareapp.public_fc.BorderedCircleCrop;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.rsp.SyncIndex;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class HomeRecommendFragment extends cus_fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Application instance, cast and set in onCreate; BannerPagerAdapter and BannerAutoScroller
     * read banners through it, while the rest of the code uses the static getters.
     */
    application_variable app;
    /**
     * Sends favorite add and remove requests tagged with getTagName(), so their replies reach
     * networkReceiver as routes 3 and 4.
     */
    FavoriteAdapter     apiAdapter;
    /**
     * Sends the sync-index request (route 1) and later applies the returned SyncIndex to the
     * shared application lists.
     */
    private SyncApi                httpAdapter;
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Host activity, set in onCreate; several places also cast it to act_main, so the host must be
     * both a FragmentListener and an act_main.
     */
    private FragmentListener activity;

    SwipeRefreshLayout refreshLayout;
    /**
     * Group index (equal to ItemAdapter.mode: 0, 1 or 2) and row of the last favorite tap;
     * networkReceiver reads both when the reply arrives, to find the item in getGoodItems() and to
     * pick the adapter to refresh.
     */
    int selectedGroupIndex;
    int selectedItemIndex;


    /**
     * Login state captured in onStart; favorite taps consult this cached value rather than
     * AccountPrefs.
     */
    boolean                isLoggedIn;
    private VendorAdapter  vendorAdapter;
    private ItemAdapter    materialAdapter;
    private ItemAdapter    serviceAdapter;
    private ItemAdapter    spaceAdapter;
    private CategoryAdapter gridAdapter;

    /**
     * Pixel sizes computed once in onCreateView from screenWidth and applied when view holders are
     * created; at a width of 1080, items are 432 px and the vendor card is 756 x 627 px.
     */
    private int itemWidth;
    private int itemHeight;
    private int vendorImageWidth;
    private int vendorImageHeight;
    private int screenWidth;
    private TextView vendorTitle, materialTitle, serviceTitle;
    private RecyclerView vendorRecycler, materialRecycler, serviceRecycler, spaceRecycler;
    //banner
    private ViewPager         bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Page the carousel is on; onPause writes it into the host activity's intent extras and
     * onResume reads it back, so the position survives a pause.
     */
    private int         bannerIndex     = 0;
    private TabLayout   tabDots;
    /**
     * The four timer fields are created together in startBannerTimer and nulled together in
     * stopBannerTimer; a null bannerTimer means auto-scroll is off.
     */
    private Timer       bannerTimer;
    private Handler     bannerHandler;
    private Runnable    bannerRunnable;
    private TimerTask   bannerTimerTask;

    /**
     * A tap on the all-categories title goes through navigate route 5, which hands a bundle to the
     * host.
     */
    private View.OnClickListener allCategoriesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigate(Bundle.EMPTY, 5);
        }
    };

    /**
     * Receives every HttpAdapterService broadcast, including ones meant for other fragments. Those
     * are skipped by comparing tags, and a broadcast without ResultParams is ignored. A non-200
     * reply shows a network-error toast, and a 200 reply with a non-success code shows that code's
     * message; both paths stop the refresh spinner.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams;
            GenericRsp rsp;

            resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams == null) return;
            if (resultParams.getTag().equals(getTagName()) == false) return;


            if (resultParams.getHttp_response_code().equals(200)) {

                // The payload is cast to GenericRsp only after the HTTP 200 check.
                rsp = (GenericRsp) resultParams.getData();
                if(rsp.getError().getErrorCode()== APIErrorCode.Success)
                {
                    switch (resultParams.getRoute()){

                        // Sync reply: the SyncIndex is applied before the adapters are notified,
                        // so banner pages, the grid and updateContent all read the new lists.
                        case 1:
                            SyncIndex syncIndex = (SyncIndex) rsp.getData();
                            httpAdapter.applySyncIndex(syncIndex);
                            bannerAdapter.notifyDataSetChanged();
                            gridAdapter.notifyDataSetChanged();
                            updateContent();
                            refreshLayout.setRefreshing(false);
                            break;

                        // Add-favorite confirmed: the flag flips, the count rises (4 becomes 5)
                        // and the pid is put into GlobalState.intMap under an int key. The map
                        // entry is what persists, because onBindViewHolder clears in_my_favorite
                        // on each bind and sets it only for pids in the map.
                        case 3:

                            application_variable.getGoodItems().get(selectedGroupIndex)
                                    .getItem().get(selectedItemIndex).setIn_my_favorite(
                                    !application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                            selectedItemIndex).getIn_my_favorite());

                            application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                    selectedItemIndex).setFavorite_count(
                                    application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                            selectedItemIndex).getFavorite_count() + 1);
                            //加入我的最愛
                            GlobalState.intMap.put(
                                    (int) application_variable.getGoodItems().get(selectedGroupIndex).getItem().get
                                            (selectedItemIndex).getPid(), 0);

                            refreshLayout.setRefreshing(false);
                            refreshLayout.destroyDrawingCache();
                            refreshLayout.clearAnimation();
                            // Only the row holding the tapped item is redrawn; the group index
                            // maps 0 to material, 1 to service and 2 to space.
                            switch(selectedGroupIndex){
                                case 0:
                                    materialAdapter.notifyItemChanged(selectedItemIndex);
                                    break;
                                case 1:
                                    serviceAdapter.notifyItemChanged(selectedItemIndex);
                                    break;
                                case 2:
                                    spaceAdapter.notifyItemChanged(selectedItemIndex);
                                    break;
                            }
                            //Analytics Event

                            AnalyticsTracker.sendEvent(
                                    tracker,
                                    "我的最愛",
                                    "最新好物->加入我的最愛");

                            break;

                        // Remove-favorite confirmed: this mirrors route 3. The pid leaves intMap,
                        // the flag flips back and the count drops (5 becomes 4).
                        case 4:

                            //移除我的最愛
                            GlobalState.intMap.remove(
                                    (int) application_variable.getGoodItems().get(selectedGroupIndex).getItem().get
                                            (selectedItemIndex).getPid());

                            application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                    selectedItemIndex).setIn_my_favorite(
                                    !application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                            selectedItemIndex).getIn_my_favorite());

                            application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                    selectedItemIndex).setFavorite_count(
                                    application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(
                                            selectedItemIndex).getFavorite_count() - 1);

                            refreshLayout.setRefreshing(false);
                            refreshLayout.destroyDrawingCache();
                            refreshLayout.clearAnimation();
                            switch(selectedGroupIndex){
                                case 0:
                                    materialAdapter.notifyItemChanged(selectedItemIndex);
                                    break;
                                case 1:
                                    serviceAdapter.notifyItemChanged(selectedItemIndex);
                                    break;
                                case 2:
                                    spaceAdapter.notifyItemChanged(selectedItemIndex);
                                    break;
                            }
                            //Analytics Event
                            AnalyticsTracker.sendEvent(
                                    tracker,
                                    "我的最愛",
                                    "最新好物->移除我的最愛");

                            break;

                    }
                }
                else
                {
                    // The server rejected the request: the spinner stops and the message carried
                    // by the error code is shown.
                    refreshLayout.setRefreshing(false);
                    CommonUtil.showToast(getActivity(),rsp.getError().getErrorCode().getMessage());
                }


            } else {
                // Any HTTP status other than 200 ends here, without reading the payload.
                refreshLayout.setRefreshing(false);
                CommonUtil.showToast(getActivity(), "網路錯誤");
            }
        }
    };


    /**
     * Dispatches by route: 1 requests a sync (its reply is handled as route 1 in networkReceiver),
     * 5 sends the host a bundle with ACTIVITY 31 through onResult, and 8 opens the user profile
     * for args' "uid". Other routes do nothing. Any exception, such as a failed cast of the host,
     * is caught; the host is told through onStatusChanged2(false), a toast is shown and the stack
     * trace is logged under the fragment tag.
     */
    void navigate(Bundle args, int route) {
        Intent intent;
        Bundle data;
        JSONObject request;

        new StringBuilder("route : ").append(route).append(", 0");
        try {
            request = new JSONObject();
            switch (route) {

                case 1:
                    httpAdapter.getSyncIndex(1);
                    break;

                case 5:
                    data = new Bundle();
                    data.putInt("ACTIVITY", 31);
                    activity.onResult(0, 0, data);
                    break;

                case 8:
                    //load user profile
                    intent = new Intent(
                            (act_main) activity, FragmentViewActivity.class);

                    intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
                    intent.putExtra("uid", args.getString("uid"));
                    startActivity(intent);
                    break;

            }

        } catch (Exception e) {
            activity.onStatusChanged2(false);
            CommonUtil.showToast(getActivity().getApplicationContext(), "系統錯誤");
            Log.e(getTagName(), Log.getStackTraceString(e));
        }
    }

    /**
     * With no good items, every row (the vendor row included) gets a NoItemAdapter. Otherwise
     * indexes 0 to 2 of getGoodItems() are read directly, so a non-empty list must hold at least
     * three groups. The adapters' list fields are pointed at the lists the getters return, and
     * each row is then either given its real adapter or notified.
     */
    private void updateContent() {

        if (application_variable.getGoodItems().size() == 0) {

            vendorRecycler.setAdapter(new NoItemAdapter());
            materialRecycler.setAdapter(new NoItemAdapter());
            serviceRecycler.setAdapter(new NoItemAdapter());
            spaceRecycler.setAdapter(new NoItemAdapter());
        } else {

            /*Title*/
            vendorTitle.setText(application_variable.getGoodItems().get(0).getItemTitle());
            materialTitle.setText(application_variable.getGoodItems().get(1).getItemTitle());
            serviceTitle.setText(application_variable.getGoodItems().get(2).getItemTitle());

            vendorAdapter.vendors = application_variable.getVendors();
            materialAdapter.items = application_variable.getGoodItems().get(0).getItem();
            serviceAdapter.items = application_variable.getGoodItems().get(1).getItem();
            spaceAdapter.items = application_variable.getGoodItems().get(2).getItem();
            // A row still holding NoItemAdapter is on its first fill, so the real adapter is
            // installed, which binds from scratch; a row already holding it only needs a data-set
            // notification.
            if (vendorRecycler.getAdapter() instanceof NoItemAdapter) {
                vendorRecycler.setAdapter(vendorAdapter);
            } else {
                vendorAdapter.notifyDataSetChanged();
            }

            if (materialRecycler.getAdapter() instanceof NoItemAdapter) {
                materialRecycler.setAdapter(materialAdapter);
            } else {
                materialAdapter.notifyDataSetChanged();
            }

            if (serviceRecycler.getAdapter() instanceof NoItemAdapter) {
                serviceRecycler.setAdapter(serviceAdapter);
            } else {
                serviceAdapter.notifyDataSetChanged();
            }
            if (spaceRecycler.getAdapter() instanceof NoItemAdapter) {
                spaceRecycler.setAdapter(spaceAdapter);
            } else {
                spaceAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Does nothing when there are no banners or when the timer is already running, so repeated
     * calls from onResume and from page settling never stack timers. The Timer runs on its own
     * thread, so its task only posts BannerAutoScroller to bannerHandler; that Handler is built on
     * the calling main thread, so page flips run on the UI thread. The first tick comes after 5 s,
     * then one every 5 s.
     */
    private void startBannerTimer() {

        if (application_variable.getBanners().size() > 0) {
            if (bannerTimer == null) {
                bannerHandler = new Handler();
                bannerRunnable = new BannerAutoScroller();
                final Handler handler = bannerHandler;
                final Runnable runnable = bannerRunnable;
                bannerTimer = new Timer();
                bannerTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(runnable);
                    }
                };
                bannerTimer.schedule(bannerTimerTask, 5000, 5000);
            }
        }
    }

    /**
     * cancel stops future runs and purge drops the cancelled task. removeCallbacks discards a flip
     * that was posted but has not run yet, so no page changes after the stop. Nulling bannerTimer
     * lets startBannerTimer arm again.
     */
    private void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer.purge();
            bannerTimer = null;
            bannerHandler.removeCallbacks(bannerRunnable);
            bannerHandler = null;
            bannerRunnable = null;
            bannerTimerTask = null;
        }
    }


    /**
     * Horizontal spacing between the cards of a row; the first and last card get a wider outer margin.
     */
    public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {


        /**
         * The first card gets a dp_15 left margin, middle cards a left margin of 10 raw pixels,
         * and the last card 10 px left plus dp_15 right. With a single card the position-0 branch
         * is taken first, so it gets only the left margin.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                outRect.top = 0;
                outRect.left = (int) getResources().getDimension(R.dimen.dp_15);
                outRect.right = 0;
            } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.top = 0;
                outRect.left = 10;
                outRect.right = (int) getResources().getDimension(R.dimen.dp_15);
            } else {
                outRect.top = 0;
                outRect.left = 10;
                outRect.right = 0;
            }
        }
    }


    /**
     * A swipe-down starts a sync; the spinner keeps turning until networkReceiver stops it on the
     * reply.
     */
    @Override
    public void onRefresh() {

        navigate(Bundle.EMPTY, 1);
    }






    /**
     * Binds vendor cards from vendors, a list that updateContent repoints on each data change.
     */
    public final class VendorAdapter extends RecyclerView.Adapter

    {
        private Context context;
        ArrayList<vendor> vendors;

        VendorAdapter(Context activity) {

            this.context = activity;
            vendors = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return vendors.size();
        }

        public final class VendorViewHolder
                extends RecyclerView.ViewHolder {

            View rootView;
            ImageView vendorImage;
            TextView vendorName;
            TextView vendorDescription;
            ImageView itemImage1;
            ImageView itemImage2;
            ImageView itemImage3;
            RelativeLayout vendorLayout;
            LinearLayout   contentLayout;

            public VendorViewHolder(View v) {
                super(v);
                rootView = v;
                vendorLayout = (RelativeLayout) rootView.findViewById(R.id.vendor_RelativeLayout);
                contentLayout = (LinearLayout)rootView.findViewById(R.id.ContentLinearLayout);
                vendorImage = (ImageView) rootView.findViewById(R.id.VendorImg);
                vendorName = (TextView) rootView.findViewById(R.id.VendorName);
                vendorDescription = (TextView) rootView.findViewById(R.id.VendorDes);
                itemImage1 = (ImageView) rootView.findViewById(R.id.VendorItemImg1);
                itemImage2 = (ImageView) rootView.findViewById(R.id.VendorItemImg2);
                itemImage3 = (ImageView) rootView.findViewById(R.id.VendorItemImg3);
            }

        }

        /**
         * Example at a vendor card width of 756: the avatar is 203 px square (756 × 0.269), and
         * the outer layout is 627 + 101 = 728 px tall, which leaves room for the half-overlapping
         * avatar.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_good_vendor, parent, false);
            VendorViewHolder VH = new VendorViewHolder(v);

            int vendorImageSize = (int)(vendorImageWidth * 0.269f);
            VH.vendorLayout.getLayoutParams().height = vendorImageHeight+ (vendorImageSize/2);
            VH.contentLayout.getLayoutParams().width =vendorImageWidth;
            VH.contentLayout.getLayoutParams().height = vendorImageHeight;
            VH.vendorImage.getLayoutParams().width = vendorImageSize;
            VH.vendorImage.getLayoutParams().height = vendorImageSize;
            return VH;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VendorViewHolder vendorHolder = (VendorViewHolder) holder;
            final vendor v = vendors.get(position);

            vendorHolder.vendorName.setText(v.name);
            vendorHolder.vendorDescription.setText(v.autobiography);
            Glide.with(context)
                    .load(v.img)
                    .placeholder(R.drawable.icon_user).dontAnimate()
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new BorderedCircleCrop(getContext())})
                    .into(vendorHolder.vendorImage);

            // Holders are recycled with their old images and listeners, so each of the three slots
            // is reset to a plain layout_image with no listener. Glide.clear cancels a pending
            // load that could land after the reset; a vendor with fewer than three items then
            // shows blanks in the rest.
            ImageView selectedImageView=null;
            for (ImageView slot : new ImageView[]{vendorHolder.itemImage1, vendorHolder.itemImage2, vendorHolder.itemImage3})
            {
                Glide.clear(slot);
                slot.setImageResource(R.drawable.layout_image);
                slot.setOnClickListener(null);
            }
            // Fills at most three slots, item i into slot i. Thumbnails come from replacing ".jpg"
            // with "s.jpg" ("a/b.jpg" becomes "a/bs.jpg"), which changes every occurrence. Each
            // filled slot opens that item's description.
            for ( int i=0 ; i< v.items.size() && i < 3 ; i++)
            {
                String url = v.items.get(i).getImg1();

                switch (i)
                {
                    case 0:
                        selectedImageView=vendorHolder.itemImage1 ;
                        break;
                    case 1:
                        selectedImageView=vendorHolder.itemImage2 ;
                        break;
                    case 2:
                        selectedImageView=vendorHolder.itemImage3 ;
                        break;
                    default:
                        selectedImageView = vendorHolder.itemImage1;
                        break;

                }
                Glide.with(context)
                        .load(url.replace(".jpg", "s.jpg"))
                        .placeholder(R.drawable.err_pic)
                        .dontAnimate()
                        .into(selectedImageView);
                selectedImageView.setOnClickListener(new ItemClickListener(v.items.get(i).getPid(),
                        v.items.get(i).getImg1()));

            }



            // The vendor is looked up by adapter position at tap time, so the uid matches the card
            // as currently laid out.
            vendorHolder.vendorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("uid", vendors.get(vendorHolder.getAdapterPosition()).uid);
                    navigate(args, 8);
                }
            });
        }
    }

    /**
     * mode is the group index (0, 1 or 2) that a favorite tap stores into selectedGroupIndex; it
     * must match the getGoodItems() group that updateContent assigns to items.
     */
    public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private Context context;
        ArrayList<SimpleItem> items;
        int mode;

        ItemAdapter(Context activity, int mode) {

            this.context = activity;
            items = new ArrayList<>();
            this.mode = mode;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class ItemViewHolder
                extends RecyclerView.ViewHolder {

            public View rootView;
            public ImageView image;
            public TextView pname;
            public TextView pprice ;
            public ImageView ownerImage ;
            public TextView ownerName ;
            public TextView favoriteCount ;
            public ImageView favoriteImage ;
            public LinearLayout   favoriteLayout ;
            public LinearLayout  ownerLayout ;
            public CardView cardView;
            public UpRoundImageView  squareImage;

            public ItemViewHolder(View v) {
                super(v);
                rootView = v;
                image = (ImageView) rootView.findViewById(R.id.Image);
                pname = (TextView)rootView.findViewById(R.id.pname);
                pprice = (TextView)rootView.findViewById(R.id.pprice);
                ownerImage = (ImageView) rootView.findViewById(R.id.owner_img);
                ownerName = (TextView)rootView.findViewById(R.id.owner_name);
                favoriteCount = (TextView)rootView.findViewById(R.id.favorite_count);
                favoriteImage = (ImageView)rootView.findViewById(R.id.FavoriteImg);
                favoriteLayout = (LinearLayout) rootView.findViewById(R.id.FavoriteLayout);
                ownerLayout = (LinearLayout)rootView.findViewById(R.id.OwnerLayout);
                cardView =(CardView)rootView.findViewById(R.id.cardView);
                squareImage =(UpRoundImageView) rootView.findViewById(R.id.ImageSquare);
            }

        }

        /**
         * Every card's image is fixed at itemWidth × itemHeight, both 0.4 of the screen width (432
         * px at 1080), and the owner name stays hidden on all cards.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_item, parent, false);
            final ItemViewHolder itemHolder = new ItemViewHolder(v);
            itemHolder.image.getLayoutParams().height = itemHeight;
            itemHolder.image.getLayoutParams().width  = itemWidth;
            itemHolder.ownerName.setVisibility(View.GONE);

            return itemHolder;
        }

        @Override
        public void onBindViewHolder(ItemAdapter.ItemViewHolder holder, int position) {

            final ItemViewHolder itemHolder = holder;
            final SimpleItem item = items.get(position);

            // The favorite flag is recomputed on each bind: it is cleared, then set only when the
            // user is logged in and the pid, cast to int, is a key of GlobalState.intMap. This is
            // how favorite replies and the notifies in onResume show the current state.
            item.setIn_my_favorite(false);
            if (AccountPrefs.getInstance().isLoggedIn(context.getApplicationContext())
                    && GlobalState.intMap.get((int) item.getPid()) != null) {
                item.setIn_my_favorite(true);
            }

            itemHolder.pname.setText(item.getPname());
            itemHolder.pprice.setText(item.getCurrency() + " $ " + String.format(Locale.getDefault(), "%d", item.getPrice()));

            itemHolder.pprice.setText(DiscountUtil.formatUnitPrice(item.getCurrency(), item.getPrice(),
                    item.getTop_category(), item.getCalculate_charge_type()));

            itemHolder.ownerName.setText(item.getOwner_name());

            // A zero count is hidden; any other count is shown as a number.
            if( item.getFavorite_count().intValue() == 0)
            {
                itemHolder.favoriteCount.setVisibility(View.GONE);
            }
            else
            {
                itemHolder.favoriteCount.setVisibility(View.VISIBLE);
                itemHolder.favoriteCount.setText(String.format(Locale.getDefault(), "%d", item.getFavorite_count()));
            }

            itemHolder.favoriteCount.setText(String.format(Locale.getDefault(), "%d", item.getFavorite_count()));

            // The same thumbnail goes into both the rounded square image and the plain image,
            // requested at half the screen width (540 × 540 at 1080).
            Glide.with(context)
                    .load(item.getImg1().replace(".jpg", "s.jpg"))
                    .dontAnimate()
                    .override(screenWidth/2, screenWidth/2)
                    .into(itemHolder.squareImage);

            Glide.with(getContext())
                    .load(item.getImg1().replace(".jpg", "s.jpg"))
                    .placeholder(R.drawable.err_pic).dontAnimate()
                    .override(screenWidth/2, screenWidth/2)
                    .into(itemHolder.image);

            Glide.with(getContext())
                            .load(item.getOwner_img())
                            .placeholder(R.drawable.icon_user)
                            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(getContext())})
                            .dontAnimate()
                            .into(itemHolder.ownerImage);



            // The filled or empty heart follows the flag set at the start of this bind.
            Glide.with(getContext())
                        .load(item.getIn_my_favorite() ? R.drawable.icon_shop_fav_s : R.drawable.icon_shop_fav_n)
                        .into(itemHolder.favoriteImage);



            // When logged in, the tap records the row and group for networkReceiver and refuses
            // the user's own items. It then sends add (route 3) or remove (route 4) based on the
            // current flag, with the pid read from the global group list at the same index. When
            // logged out, the tap opens login with request code 1; isLoggedIn is read again only
            // in onStart.
            itemHolder.favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn) {

                        selectedItemIndex = itemHolder.getAdapterPosition();
                        selectedGroupIndex = mode;

                        if(GlobalState.userProfile.uid.equals(items.get(selectedItemIndex).getUid()))
                        {
                            CommonUtil.showToast(com.facebook.FacebookSdk.getApplicationContext(),"不可將自己的商品加入我的最愛");
                            return;
                        }


                        if (!items.get(selectedItemIndex).getIn_my_favorite())
                            apiAdapter.addFavorite(
                                    3,GlobalState.userProfile.uid,
                                    application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(selectedItemIndex).getPid() );
                        else
                            apiAdapter.removeFavorite(
                                    4,GlobalState.userProfile.uid,
                                    application_variable.getGoodItems().get(selectedGroupIndex).getItem().get(selectedItemIndex).getPid() );
                    } else {
                        Intent intent = new Intent(getActivity(), act_login.class);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            // The pid and image are captured when the card is bound, so a tap opens the item that
            // was bound here.
            itemHolder.rootView.setOnClickListener(new ItemClickListener(
                    items.get(itemHolder.getAdapterPosition()).getPid(),
                    items.get(itemHolder.getAdapterPosition()).getImg1())
            );

            // Reads the owner uid at tap time and opens that profile through navigate route 8.
            itemHolder.ownerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("uid", items.get(itemHolder.getAdapterPosition()).getUid());
                    navigate(args, 8);
                }
            });
        }
    }

    /**
     * Opens the item description with pid and img1 under request code 2. overridePendingTransition
     * is called after the start so the slide applies to that transition.
     */
    private final class ItemClickListener implements View.OnClickListener {


        private long pid;
        private String img;

        ItemClickListener(long pid, String img) {
            this.pid = pid;
            this.img = img;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), act_description.class);
            intent.putExtra("pid", pid);
            intent.putExtra("img1", img);
            startActivityForResult(intent, 2);
            getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    }



    /**
     * Sends the host a category id and name with ACTIVITY 34 through act_main.onResult, so the
     * host must be an act_main; the three see-all links pass ids 1, 2 and 3.
     */
    private final class CategoryClickListener implements View.OnClickListener {

        String categoryName;
        int categoryId;

        CategoryClickListener( int categoryId,String categoryName) {
            this.categoryId =  categoryId;
            this.categoryName = categoryName;
        }

        @Override
        public void onClick(View v) {
            Bundle data = new Bundle();
            data.putInt("CategoryId", categoryId);
            data.putString("CategoryName", categoryName);
            data.putInt("ACTIVITY", 34);
            ((act_main) getActivity()).onResult(0, 0, data);
        }

    }

    /**
     * Action 0 sends the host url and name with mode 5 and ACTIVITY 13; action 1 opens the profile
     * whose uid is arg; action 2 opens the description with arg parsed as the pid. For action 2,
     * arg must be a decimal int string, or Integer.valueOf throws NumberFormatException out of
     * onClick. Other actions do nothing.
     */
    private final class BannerClickListener implements View.OnClickListener {

        int action;
        String arg;
        String name;

        BannerClickListener(int action, String arg, String name) {
            this.action = action;
            this.arg = arg;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            Bundle data;


            switch (action) {
                case 0:
                    data = new Bundle();
                    data.putInt("mode", 5);
                    data.putString("url", arg);
                    data.putString("name", name);
                    data.putInt("ACTIVITY", 13);
                    activity.onResult(0, 0, data);
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(),
                            FragmentViewActivity.class);
                    intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
                    intent.putExtra("uid", arg);
                    startActivity(intent);
                    break;
                case 2:

                    intent = new Intent(getActivity(), act_description.class);
                    intent.putExtra("pid",Integer.valueOf(arg).longValue());
                    startActivity(intent);
                    break;
            }
        }
    }


    /**
     * Makes one page per app.getBanners() entry; the count is re-read on every query, so a sync
     * that changes the list is picked up on notifyDataSetChanged.
     */
    private final class BannerPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;

        BannerPagerAdapter(Context activity) {
            this.context = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated, loaded with its banner image and given a listener built from
            // that banner's action, arg and name before being added to the pager.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            banner item = app.getBanners().get(position);
            View view = inflater.inflate(R.layout.viewpage_banner, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.bannerImageView);
            Glide.with(context).load(item.getUrl()).into(imageView);
            view.setOnClickListener(new BannerClickListener(item.getAction(), item.getArg(), item.getName()));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return app.getBanners().size();
        }
        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, since a page's
         * view cannot tell whether its banner changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Advances bannerIndex by one and wraps from the last page to 0; with three banners it goes 0,
     * 1, 2, 0. bannerIndex changes before setCurrentItem, so onPageSelected need not track
     * auto-scroll.
     */
    private final class BannerAutoScroller implements Runnable {

        @Override
        public void run() {
           if(bannerIndex==app.getBanners().size()-1)
            {
                bannerIndex=0;
                bannerPager.setCurrentItem(bannerIndex, true);
                new StringBuilder("setCurrentItem ").append(bannerIndex);
            }
            else {
                bannerPager.setCurrentItem(++bannerIndex, true);
                new StringBuilder("setCurrentItem ").append(bannerIndex);
            }
        }
    }

    /**
     * The int given to onPageScrollStateChanged is ViewPager's scroll state: 0 idle, 1 dragging, 2
     * settling. Dragging stops the timer so auto-scroll cannot fight the finger, and settling
     * restarts it. When auto-scroll itself settles, the start guard prevents a second timer.
     */
    private final class BannerPageListener implements ViewPager.OnPageChangeListener {

        int currentPosition;
        boolean userScrolling;

        @Override
        public void onPageScrollStateChanged(int newPosition) {

            if (currentPosition != newPosition) {
                switch (newPosition) {
                    case 1:
                        stopBannerTimer();
                        break;
                    case 2:
                        startBannerTimer();
                        break;
                }
            }

            // Dragging followed by settling marks a user swipe, and settling followed by idle ends
            // it.
            if (currentPosition == 1 && newPosition == 2) {
                /**User trigers scrolling*/
                userScrolling = true;
            } else if (currentPosition == 2 && newPosition == 0) {
                userScrolling = false;
            }
            currentPosition = newPosition;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        /**
         * Only a user swipe copies the selected page into bannerIndex, so the next timer tick
         * continues from the page the user left.
         */
        @Override
        public void onPageSelected(int state) {
            if (userScrolling) {
                bannerIndex = state;
            }
        }
    }


    /**
     * Tag passed to both API adapters and matched against each broadcast in networkReceiver.
     */
    @Override
    public String getTagName() {
        return "frg_home_recommend";
    }

    /**
     * ensureReady runs before the adapters and the tracker are taken from the application. The
     * host must implement FragmentListener, and showFragment here pairs with hideFragment in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        app = (application_variable) getActivity().getApplication();
        app.ensureReady();
        apiAdapter    = new FavoriteAdapter(getActivity(),getTagName());
        httpAdapter = new SyncApi(getActivity(),getTagName());
        tracker = app.getTracker();
        activity = (FragmentListener) getActivity();
        activity.showFragment(this);
    }

    /**
     * Derives all sizes from screenWidth. The banner keeps a 375:210 ratio with integer division:
     * 1080 × 210 / 375 = 604 px. Every row starts on NoItemAdapter, and the closing updateContent
     * fills them from data already loaded.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        int bannerHeight;

        View rootView = inflater.inflate(R.layout.frg_home_recommend, null);


        ScreenInfo.getInstance(getActivity());
        screenWidth = ServiceCounters.getFirstCount(getActivity());
        itemWidth = (int) ( screenWidth * 0.4f);
        itemHeight = (int) ( screenWidth * 0.4f);

        vendorImageWidth = (int) (screenWidth*0.70f);
        vendorImageHeight = (int)((float)vendorImageWidth * 0.83);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.frg_home_news_container);
        refreshLayout.setOnRefreshListener(this);
        bannerHeight = screenWidth * 210 / 375;


        bannerPager = (ViewPager)rootView.findViewById(R.id.bannerViewPager);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        layoutParams.height = bannerHeight;
        bannerPager.setLayoutParams(layoutParams);
        bannerAdapter = new BannerPagerAdapter(getActivity());
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.addOnPageChangeListener(new BannerPageListener());
        // While a finger is down or moving on the banner, pull-to-refresh is disabled so a
        // horizontal swipe is not taken as a refresh; it is re-enabled on lift. Returning false
        // still lets the pager handle the event.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        tabDots = (TabLayout) rootView.findViewById(R.id.tabDots);
        // The dot tabs follow the pager's pages.
        tabDots.setupWithViewPager(bannerPager, false);
        bannerPager.setCurrentItem(bannerIndex);
        /*category*/
        //set categories
        TextView title = (TextView)rootView.findViewById(R.id.all_categories);
        title.setOnClickListener(allCategoriesListener);
        RecyclerView gridView;
        gridView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        gridView.setHasFixedSize(true);
        // The grid has three columns and nested scrolling is off, so it scrolls with the outer
        // page instead of on its own.
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        /*create an Object for Adapter*/
        gridAdapter = new CategoryAdapter(getActivity(), app.getCategories());

        gridView.setAdapter(gridAdapter);

        gridView.setNestedScrollingEnabled(false);
        gridView.setFocusable(false);
        /** Initialize Vendor recyclerView*/
        vendorRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_Vendor);
        vendorRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager((act_main)activity, LinearLayoutManager.HORIZONTAL, false);
        vendorRecycler.setLayoutManager(layoutManager1);
        // Change animations are off, so a favorite's notifyItemChanged redraws the card in place
        // without a crossfade.
        vendorRecycler.getItemAnimator().setChangeDuration(0);
        vendorRecycler.addItemDecoration(new ItemSpacingDecoration());
        ((SimpleItemAnimator) vendorRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        vendorAdapter = new VendorAdapter((act_main)activity);
        vendorRecycler.setAdapter(new NoItemAdapter());

        vendorTitle = (TextView)rootView.findViewById(R.id.TitleMaterial);
        TextView vendorLookAll = (TextView)rootView.findViewById(R.id.LookAllMaterial);
        vendorLookAll.setOnClickListener(new CategoryClickListener( 1,"全部物品"));


        /** Initialize Material recyclerView*/
        materialRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_Material);
        materialRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager((act_main)activity, LinearLayoutManager.HORIZONTAL, false);
        materialRecycler.setLayoutManager(layoutManager2);
        materialRecycler.getItemAnimator().setChangeDuration(0);
        materialRecycler.addItemDecoration(new ItemSpacingDecoration());
        ((SimpleItemAnimator) materialRecycler.getItemAnimator()).setSupportsChangeAnimations(false); //셀 변결처리

        /*create an Object for Adapter*/
        materialAdapter = new ItemAdapter((act_main)activity,0);
        materialRecycler.setAdapter(new NoItemAdapter());



        materialTitle = (TextView)rootView.findViewById(R.id.TitleService);
        TextView serviceLookAll = (TextView)rootView.findViewById(R.id.LookAllService);
        serviceLookAll.setOnClickListener(new CategoryClickListener( 2,"全部服務"));


        /** Initialize Service recyclerView*/
        serviceRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_Service);
        serviceRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager((act_main)activity, LinearLayoutManager.HORIZONTAL, false);
        serviceRecycler.setLayoutManager(layoutManager3);
        serviceRecycler.getItemAnimator().setChangeDuration(0);
        serviceRecycler.addItemDecoration(new ItemSpacingDecoration());
        ((SimpleItemAnimator) serviceRecycler.getItemAnimator()).setSupportsChangeAnimations(false); //셀 변결처리

        serviceAdapter = new ItemAdapter((act_main)activity,1);
        serviceRecycler.setAdapter(new NoItemAdapter());


        serviceTitle = (TextView)rootView.findViewById(R.id.TitleSpace);
        TextView spaceLookAll = (TextView)rootView.findViewById(R.id.LookAllSpace);
        spaceLookAll.setOnClickListener(new CategoryClickListener( 3,"全部空間"));

        /** Initialize Space recyclerView*/
        spaceRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_Space);
        spaceRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager((act_main)activity, LinearLayoutManager.HORIZONTAL, false);
        spaceRecycler.setLayoutManager(layoutManager4);
        spaceRecycler.getItemAnimator().setChangeDuration(0);
        spaceRecycler.addItemDecoration(new ItemSpacingDecoration());
        ((SimpleItemAnimator) spaceRecycler.getItemAnimator()).setSupportsChangeAnimations(false); //셀 변결처리

        spaceAdapter = new ItemAdapter((act_main)activity,2);
        spaceRecycler.setAdapter(new NoItemAdapter());

        updateContent();

        return rootView;
    }

    @Override
    public void onDestroy(){
        activity.hideFragment(this);
        super.onDestroy();
    }


    /**
     * The receiver is removed first, so no reply touches views while paused. The banner index is
     * saved to the host intent, the spinner is stopped and the timer is stopped so no tick fires
     * while hidden.
     */
    @Override
    public void onPause() {

        getActivity().unregisterReceiver(networkReceiver);
        super.onPause();
        getActivity().getIntent().putExtra("CurrentBannerPagerIndex", bannerIndex);
        if( refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
        stopBannerTimer();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {

    }

    /**
     * Registers the receiver, restores the saved banner index and notifies the three item rows, so
     * favorites changed on the description or login screens are re-read from intMap during bind.
     * It then restarts the carousel.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter;

        intentFilter = new IntentFilter(
                "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), networkReceiver, intentFilter);


        if (getActivity().getIntent().hasExtra("CurrentBannerPagerIndex")){
            bannerIndex = getActivity().getIntent().getIntExtra("CurrentBannerPagerIndex", 0);
        }

        refreshLayout.setRefreshing(false );
        materialAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        spaceAdapter.notifyDataSetChanged();
        startBannerTimer();
    }

    /**
     * Caches the login state that favorite taps use; it is read again each time the fragment
     * starts, for example after returning from login.
     */
    @Override
    public void onStart() {
        isLoggedIn = AccountPrefs.getInstance().isLoggedIn(com.facebook.FacebookSdk.getApplicationContext());
        super.onStart();
    }
}
