/*
 * Lists the signed-in user's favorite products in a swipe-to-refresh list and opens a product's
 * description screen when one is tapped. onResume and pull-to-refresh request the favorites.
 * Results come back as broadcasts, which the receiver filters by the "frg_favorite" tag before
 * storing the returned list in items and calling refreshView. refreshView switches the
 * RecyclerView between an empty-state adapter and the inner FavoriteAdapter. That adapter reads
 * items straight from the fragment, so replacing the field is enough for it to see new data. The
 * receiver is registered in onStart and unregistered in onStop.
 */
package com.app.dragondrum.shareapp.ui_main;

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

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.FragmentListener;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class FavoriteFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {

    private FavoriteAdapter adapter;
    private com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter apiClient;
    private application_variable appVars;
    /**
     * Re-read in onResume, so a login made on another screen takes effect when the fragment comes
     * back.
     */
    private boolean loggedIn;
    private int pageIndex;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView noteView;
    private FragmentListener callbacks;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    /**
     * Shared with the inner adapter, and replaced as a whole rather than mutated when a route-0
     * result arrives.
     */
    ArrayList<SimpleItem> items = new ArrayList<>();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams != null && resultParams.getTag().equals("frg_favorite")) {
                // A non-200 response shows a network-error toast. A 200 response with a
                // non-success API error code shows that code's message instead. In both cases
                // items and the refresh indicator are left as they were.
                if (resultParams.getHttp_response_code().equals(Integer.valueOf(200))) {
                    GenericRsp genericRsp = (GenericRsp) resultParams.getData();
                    if (genericRsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                        switch (resultParams.getRoute()) {
                            case 0:
                                // The response list replaces items entirely; a null or empty list
                                // sends refreshView to the empty-state adapter.
                                items = (ArrayList) genericRsp.getData();
                                refreshView();
                                refreshLayout.setRefreshing(false);
                                FragmentListener listener = FavoriteFragment.this.callbacks;
                                break;
                            default:
                                break;
                        }
                    } else {
                        CommonUtil.showToast(FavoriteFragment.this.getActivity(), genericRsp.getError().getErrorCode().getMessage());
                    }
                } else {
                    CommonUtil.showToast(FavoriteFragment.this.getActivity(), "網路錯誤");
                }
            }
        }
    };

    /**
     * Chooses what the list shows from the current items. Each branch swaps adapters only when a
     * different kind is attached, so repeated calls don't reset the list. The non-empty branch
     * also notifies the adapter and updates the count line; for example, three items give a note
     * containing 3.
     */
    private void refreshView() {
        // A null list counts as empty, so the FavoriteAdapter is replaced by the empty-state
        // adapter and its count is never taken from a null list.
        if (items == null || items.size() == 0) {
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                NoItemAdapter adapter = new NoItemAdapter();
                adapter.emptyType = 17;
                recyclerView.setAdapter(adapter);
            }
            // The count note is hidden while the list is empty.
            noteView.setVisibility(View.GONE);
        } else {
            // The instanceof check refers to the inner FavoriteAdapter class, not to the API
            // client type with the same simple name, which this class always writes fully
            // qualified.
            if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof FavoriteAdapter)) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            noteView.setVisibility(View.VISIBLE);
            noteView.setText("共有" + adapter.getItemCount() + "個商品");
        }
    }

    @Override
    public final String getTagName() {
        return "frg_favorite";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A ClassCastException anywhere in this block, including the cast of the host activity
            // to FragmentListener, is rethrown with a fixed message. onDestroy relies on the
            // callbacks reference set here.
            this.callbacks = (FragmentListener) getActivity();
            // Keeps the current pageIndex (0 for a new fragment) when the arguments carry no
            // "page" entry.
            this.pageIndex = getArguments().getInt("page", this.pageIndex);
            this.appVars = (application_variable) getActivity().getApplication();
            this.appVars.ensureReady();
            this.apiClient = new com.app.dragondrum.shareapp.api_adapter.FavoriteAdapter(getActivity(), "frg_favorite");
            this.analyticsTracker = this.appVars.getTracker();

            this.loggedIn = AccountPrefs.getInstance().isLoggedIn(getActivity().getApplicationContext());
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. On first creation items is still empty, so the
        // empty-state adapter shows until the first result arrives.
        View frgView = inflater.inflate(R.layout.frg_favorite_list, null);
        adapter = new FavoriteAdapter(getActivity());
        recyclerView = (RecyclerView) frgView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = (SwipeRefreshLayout) frgView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        noteView = (TextView) frgView.findViewById(R.id.string_note);
        refreshView();
        return frgView;
    }

    @Override
    public final void onDestroy() {
        // Notifies the host activity through FragmentListener before the fragment is torn down.
        this.callbacks.hideFragment(this);
        super.onDestroy();
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), this.receiver, intentFilter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.loggedIn = AccountPrefs.getInstance().isLoggedIn(getActivity().getApplicationContext());
        // Favorites are fetched only when the user is signed in; otherwise the list keeps whatever
        // it already shows.
        if (this.loggedIn) {
            this.apiClient.fetchMyFavorites(Integer.valueOf(0), UserProfileStore.loadUserProfile(getActivity().getApplication()).uid);
        }
    }

    @Override
    public final void onStop() {
        // Pairs with the registration in onStart. The refresh spinner is stopped here because
        // results arriving after this point are no longer received.
        getActivity().unregisterReceiver(this.receiver);
        this.refreshLayout.setRefreshing(false);
        super.onStop();
    }

    @Override
    public final void onRefresh() {
        // Unlike onResume, this request does not check the login state first.
        this.apiClient.fetchMyFavorites(Integer.valueOf(0), UserProfileStore.loadUserProfile(getActivity().getApplication()).uid);
    }

    /**
     * Binds each entry of the fragment's items to a row showing an image, a name and a price. Its
     * count follows items.size(), so it must only be attached while items is non-null, which
     * refreshView ensures.
     */
    final class FavoriteAdapter extends RecyclerView.Adapter {
        private Context context;

        final class FavoriteHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView;
            TextView priceView;

            FavoriteHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.img);
                this.nameView = (TextView) itemView.findViewById(R.id.name);
                this.priceView = (TextView) itemView.findViewById(R.id.price);
            }
        }

        FavoriteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            return FavoriteFragment.this.items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_favorite, parent, false);
            FavoriteHolder holder = new FavoriteHolder(view);
            // The holder is stored as the view's tag so that the click listener can read the row's
            // adapter position at click time rather than at creation time.
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    FavoriteHolder holder = (FavoriteHolder) v.getTag();
                    Intent intent = new Intent(FavoriteFragment.this.getActivity(), act_description.class);
                    intent.putExtra("pid", ((SimpleItem) FavoriteFragment.this.items.get(holder.getAdapterPosition())).getPid());
                    intent.putExtra("img1", ((SimpleItem) FavoriteFragment.this.items.get(holder.getAdapterPosition())).getImg1());
                    // Opens the description screen with the product id and its first image, using
                    // request code 2.
                    FavoriteFragment.this.startActivityForResult(intent, 2);
                }
            });
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FavoriteHolder h = (FavoriteHolder) holder;
            // Images load as bitmaps with no animation, and err_pic is shown while loading.
            Glide.with(this.context).load(((SimpleItem) FavoriteFragment.this.items.get(position)).getImg1()).asBitmap().dontAnimate().placeholder(R.drawable.err_pic).into(h.imageView);
            h.nameView.setText(((SimpleItem) FavoriteFragment.this.items.get(position)).getPname());
            // The price is formatted with CommonUtil.priceFormat and placed after a fixed prefix.
            h.priceView.setText("分享價 NTD $" + CommonUtil.priceFormat.format(((SimpleItem) FavoriteFragment.this.items.get(position)).getPrice()));
        }
    }
}
