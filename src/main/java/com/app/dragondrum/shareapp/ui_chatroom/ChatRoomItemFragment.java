/*
 * Shows one user's items as a checkable list and records which ones are checked. onCreate reads
 * the "uid" argument, adds it to the request tag and builds an ItemAdapter with that tag.
 * onCreateView sets up the RecyclerView and sends a GET for that user's items on route 0.
 * resultReceiver accepts only broadcasts with the matching tag and HTTP 200, then either shows a
 * NoItemAdapter placeholder for an empty list or fills ItemListAdapter. Checked items live in
 * selectedItems, keyed by pid, which the row and checkbox listeners write and every bind reads.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatRoomItemFragment extends cus_fragment {
    private ItemAdapter apiClient;
    private String uid;
    /**
     * onCreate appends "_" plus the uid, so uid "42" gives "frg_chat_room_item_target_items_42"
     * and only responses to this instance's request pass the tag check.
     */
    private String targetItemsTag = "frg_chat_room_item_target_items";
    private application_variable appVariable;
    private BaseCallback callbacks;
    private ItemListAdapter itemAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Keyed by pid, so checking the same item twice leaves one entry. The LinkedHashMap keeps
     * entries in the order they were checked.
     */
    Map<Long, SimpleItem> selectedItems = new LinkedHashMap<>();

    /**
     * Rows come from items, which resultReceiver replaces as a whole list before calling
     * notifyDataSetChanged.
     */
    final class ItemListAdapter extends RecyclerView.Adapter {
        List<SimpleItem> items = new ArrayList<>();
        private Context context;

        public ItemListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            ImageView image;
            public View itemView;
            TextView name;
            TextView price;
            TextView createDate;

            ItemViewHolder(View itemParam) {
                super(itemParam);
                itemView = itemParam;
                checkBox = (CheckBox) itemParam.findViewById(R.id.checkBox);
                image = (ImageView) itemParam.findViewById(R.id.img);
                name = (TextView) itemParam.findViewById(R.id.name);
                price = (TextView) itemParam.findViewById(R.id.price);
                createDate = (TextView) itemParam.findViewById(R.id.create_date);
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
            final ItemViewHolder holder = (ItemViewHolder) rawHolder;
            final ItemViewHolder viewHolder = holder;
            SimpleItem item = items.get(position);

            // Holders are recycled, so the listeners read the item from the checkbox tag rather
            // than capturing it. The tag is set first so that every later step in this bind sees
            // the new item.
            viewHolder.checkBox.setTag(item);

            // Tapping anywhere on the row flips the checkbox. setChecked also fires the change
            // listener below, and both write the same state for the same pid.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleItem item = (SimpleItem) viewHolder.checkBox.getTag();

                    if (viewHolder.checkBox.isChecked()) {
                        viewHolder.checkBox.setChecked(false);
                        selectedItems.remove(item.getPid());
                    } else {
                        viewHolder.checkBox.setChecked(true);
                        selectedItems.put(item.getPid(), item);
                    }
                }
            });

            // The listener is replaced before the checked state is restored, so a recycled view's
            // old listener never sees the restore. The new listener reads the already-updated tag
            // and writes back the state the map already holds.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    SimpleItem item = (SimpleItem) viewHolder.checkBox.getTag();

                    if (isChecked) {
                        selectedItems.put(item.getPid(), item);
                    } else {
                        selectedItems.remove(item.getPid());
                    }
                }
            });

            // Recycled checkboxes keep their last state, so every bind resets the check from
            // selectedItems.
            if (selectedItems.containsKey(item.getPid())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            //getImg
            Glide.with(getContext()).load(item.getImg1()).into(holder.image);

            holder.name.setText(item.getPname());
            // Shows the currency code, then " $ ", then the price formatted by
            // CommonUtil.priceFormat.
            holder.price.setText(item.getCurrency() + " $ " + CommonUtil.priceFormat.format(item.getPrice()));
            // longValue unboxes create_time, so a null create_time throws here.
            holder.createDate.setText(CommonUtil.formatDate(item.getCreate_time().longValue()));
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View viewx = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_chat_room_item_target_items, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(viewx);
            viewx.setTag(viewHolder);
            return viewHolder;
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Serializable result = intent.getSerializableExtra("ResultParams");
            if (result != null) {
                ResultParams responseResult = (ResultParams) result;

                // Responses with another tag or a non-200 code are ignored.
                if (responseResult.getTag().equals(targetItemsTag) && responseResult.getHttp_response_code() == 200) {
                    // Route 0 matches the route passed to get2 in onCreateView; any other route
                    // falls to default and does nothing.
                    switch (responseResult.getRoute()) {
                        default: {
                            break;
                        }
                        case 0: {
                            GenericRsp rsp = ((GenericRsp) responseResult.getData());

                            List<SimpleItem> items = (List) rsp.getData();

                            // A null or empty result shows the placeholder adapter instead of a
                            // blank list.
                            if (items == null || items.size() == 0) {
                                // A NoItemAdapter is built only when one is not already shown, so
                                // repeated empty results do not replace it.
                                if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                    NoItemAdapter noItemAdapter = new NoItemAdapter();

                                    noItemAdapter.emptyType = 4;
                                    recyclerView.setAdapter(noItemAdapter);
                                }
                            } else {
                                // Brings back itemAdapter when the placeholder was showing before.
                                if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof ItemListAdapter)) {
                                    recyclerView.setAdapter(itemAdapter);
                                }

                                // selectedItems is not cleared, so checks survive a reload for
                                // items whose pid comes back.
                                itemAdapter.items = items;
                                itemAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The activity is cast to BaseCallback, and a failed cast is rethrown with a fixed
            // message.
            this.callbacks = (BaseCallback) getActivity();
            this.appVariable = (application_variable) getActivity().getApplicationContext();
            IntentFilter resultFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");

            registerResultReceiver(resultFilter);

            // The fragment needs a "uid" argument; the tag and the request path both depend on it.
            uid = getArguments().getString("uid");
            targetItemsTag = targetItemsTag + "_" + uid;
            apiClient = new ItemAdapter((AppCompatActivity) getActivity(), targetItemsTag);

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.recycler_view, null);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so the layout only hosts the list.
        swipeRefresh.setEnabled(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        itemAdapter = new ItemListAdapter(this.getActivity());
        recyclerView.setAdapter(itemAdapter);

        // Route 0 is the value resultReceiver switches on.
        Integer route = 0;
        Map<String, String> pathParams = new HashMap<>();
        // Pairs the "{uid}" placeholder in the path with this user's id.
        pathParams.put("{uid}", uid);
        apiClient.get2("client/item/get_item_by_user/{uid}", route, pathParams, SimpleItem.class);

        return rootView;
    }

    /**
     * onStop unregisters the receiver, so it is registered again here to get results while
     * started.
     */
    public void onStart() {
        IntentFilter resultFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");

        registerResultReceiver(resultFilter);

        super.onStart();
    }

    private void registerResultReceiver(IntentFilter resultFilter) {
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, resultFilter);
    }

    /**
     * Unregisters the receiver registered through registerResultReceiver, so no results are
     * handled while stopped.
     */
    public void onStop() {
        getActivity().unregisterReceiver(resultReceiver);
        super.onStop();
    }
}
