/*
 * Lists the current user's own listings for one category and listing type, loads further pages as
 * the user scrolls, and lets the user select listings and take them down. Every request goes
 * through httpAdapter tagged with this instance's requestTag. Answers come back as broadcasts, and
 * responseReceiver keeps only those carrying the same tag, then branches on the route number: 0
 * replaces the list, 1 appends a page, and 2 confirms a take-down and reloads. The receiver is
 * registered in onStart and removed in onStop, so answers are handled only while the fragment is
 * started. The receiver, the click listeners and the adapter's binding code all share the editMode
 * and canLoadMore flags and the adapter's items and selectedIds.
 */
package com.app.dragondrum.shareapp.fragment.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.ItemSortColumn;
import com.app.dragondrum.shareapp.enums.SortType;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.req.ItemSort;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * my item page fragment
 */
public class MyItemFragment extends cus_fragment {

    /**
     * Pairs the category id and listing type sent with each search; ITEM and SECOND_HAND both use
     * category "1" and differ only in type.
     */
    public enum RequestType {
        ITEM("1", def_type_sell_item.LEASE),
        SERVICE("2", def_type_sell_item.LEASE),
        SPACE("3", def_type_sell_item.LEASE),
        SECOND_HAND("1", def_type_sell_item.USED_ITEM);

        private String category_id;
        private def_type_sell_item type;

        RequestType(String category_id, def_type_sell_item type) {
            this.category_id = category_id;
            this.type = type;
        }

        public final String getCategory_id() {
            return category_id;
        }

        public final def_type_sell_item getType() {
            return type;
        }
    }

    private static final String TAG = MyItemFragment.class.getSimpleName();

    /**
     * Random for each instance, so the receiver ignores responses meant for other fragments
     * listening on the same broadcast action.
     */
    private String requestTag = UUID.randomUUID().toString();

    private RecyclerView recyclerView;

    private String uid;

    /**
     * Passed as the last argument of every search call and never changed here, so it stays 0.
     */
    private int offset = 0;
    /**
     * Guards against a second page request while one is pending: it is cleared before each request
     * and set again only when a full reload arrives or a page adds rows.
     */
    private boolean canLoadMore = true;

    private boolean editMode = false;
    private RelativeLayout editBar;
    private TextView itemCountView;
    private TextView actionButton;

    private LinearLayout deleteLayout;
    private RequestType requestType;
    private ItemAdapter itemAdapter;

    private int imageSize;

    /**
     * Every search asks for listings sorted by time, newest first.
     */
    private ItemSort sortOrder = new ItemSort(ItemSortColumn.time, SortType.desc);

    private com.app.dragondrum.shareapp.api_adapter.ItemAdapter httpAdapter;
    //Handles API responses tagged with this fragment's request tag
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra or a different tag means the broadcast belongs to another request,
            // so it is dropped.
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams != null && resultParams.getTag().equals(MyItemFragment.this.requestTag)) {
                if (resultParams.getHttp_response_code().equals(200)) {
                    GenericRsp<List<SimpleItem>> baseRsp = (GenericRsp<List<SimpleItem>>) resultParams.getData();
                    // Only a 200 answer with a Success error code reaches the route switch; other
                    // API codes show their message in a toast, and non-200 answers show a
                    // network-error toast.
                    if (baseRsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                        switch (resultParams.getRoute()) {
                            // Route 0 is a full reload: old rows and selections are cleared first,
                            // so a reload after a take-down cannot keep the ids of removed
                            // listings.
                            case 0:
                                itemAdapter.items.clear();
                                itemAdapter.selectedIds.clear();

                                List<SimpleItem> simpleItems = baseRsp.getData() != null ? baseRsp.getData() : null;
                                if (simpleItems != null && simpleItems.size() > 0) {
                                    // An earlier empty answer may have swapped in the empty-state
                                    // adapter, so the item adapter is put back before its rows are
                                    // replaced.
                                    if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof ItemAdapter)) {
                                        recyclerView.setAdapter(itemAdapter);
                                    }
                                    itemAdapter.items = simpleItems;
                                    itemAdapter.notifyDataSetChanged();
                                    // Shows the total as "共N項商品"; the edit bar appears only when
                                    // there is something to edit.
                                    itemCountView.setText("共" + simpleItems.size() + "項商品");
                                    editBar.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty answer swaps in a NoItemAdapter once and hides the
                                    // edit bar; repeated empty answers keep the same adapter.
                                    if (recyclerView.getAdapter() == null ||
                                            !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                        NoItemAdapter noItemAdapter = new NoItemAdapter();
                                        noItemAdapter.emptyType = 7;
                                        recyclerView.setAdapter(noItemAdapter);
                                    }
                                    editBar.setVisibility(View.GONE);
                                }
                                // Paging is turned back on even for an empty list, but no rows are
                                // bound then, so no page request follows.
                                canLoadMore = true;
                                break;
                            // Route 1 is the next page; for example, with 20 rows and 10 new ones
                            // the count becomes 30 and paging stays on, while 0 new rows leave
                            // canLoadMore false, which stops paging until the next reload.
                            case 1:
                                if (baseRsp.getData() != null) {
                                    List<SimpleItem> items = baseRsp.getData();
                                    int prevCount = itemAdapter.getItemCount();
                                    if (items.size() > 0)
                                        itemAdapter.items.addAll(items);
                                    if (itemAdapter.getItemCount() > prevCount) canLoadMore = true;
                                    itemAdapter.notifyDataSetChanged();
                                    itemCountView.setText("共" + itemAdapter.getItemCount() + "項商品");
                                }
                                break;
                            // Route 2 means the take-down succeeded: edit mode ends, selections
                            // are cleared and a route-0 reload starts from position 0, with paging
                            // off until that reload arrives.
                            case 2:
                                CommonUtil.showToast(getActivity(), "下架成功");
                                editMode = false;
                                canLoadMore = false;
                                itemAdapter.selectedIds.clear();
                                httpAdapter.searchItems(0, requestType.getType(), null, uid, requestType.getCategory_id(), null, null, null, null, sortOrder, 0, offset);
                                itemAdapter.notifyDataSetChanged();
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("下架");
                                actionButton.setOnClickListener(enterEditListener);
                                // Puts the header back in its non-edit state: the take-down button
                                // shows again and the delete bar is hidden.
                                deleteLayout.setVisibility(View.INVISIBLE);
                                recyclerView.scrollToPosition(0);
                                break;
                            default:
                                break;
                        }
                    } else {
                        CommonUtil.showToast(getActivity(), baseRsp.getError().getErrorCode().getMessage());
                    }
                } else {
                    CommonUtil.showToast(getActivity(), "網路錯誤");
                }
            }
        }
    };

    /**
     * Enters edit mode; the rebind shows a checkbox on each row and makes row taps toggle it. The
     * button becomes a cancel button wired to exitEditListener, and the two listeners keep
     * swapping each other in.
     */
    private View.OnClickListener enterEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editMode = true;
            itemAdapter.notifyDataSetChanged();
            actionButton.setText("取消");
            actionButton.setOnClickListener(exitEditListener);
        }
    };

    /**
     * Leaves edit mode; the rebind hides the checkboxes and makes row taps open the detail screen
     * again.
     */
    private View.OnClickListener exitEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editMode = false;
            itemAdapter.notifyDataSetChanged();
            actionButton.setText("下架");
            actionButton.setOnClickListener(enterEditListener);
        }
    };

    /**
     * Asks for confirmation, then posts the user id and every selected listing id to the take-down
     * endpoint under route 2, which the receiver handles once the server answers.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ConfirmDialog2(getActivity(), null, "確定要下架這些商品?", new ConfirmDialog2.OnAcceptListener() {
                @Override
                public void onAccept() {
                    List<Long> ids = new ArrayList<>();
                    ids.addAll(itemAdapter.selectedIds.keySet());
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("uid", uid);
                    paramMap.put("pids", ids);
                    httpAdapter.postJson("client/item/remove_items", 2, paramMap, null);
                }
            }).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.httpAdapter = new com.app.dragondrum.shareapp.api_adapter.ItemAdapter(getActivity(), requestTag);
        //UserProfile
        uid = UserProfileStore.loadUserProfile(getActivity().getApplication()).uid;
        // The "RequestType" argument must be set, because every search reads its category and
        // type.
        requestType = (RequestType) getArguments().getSerializable("RequestType");
        ScreenInfo.getInstance(getActivity());
        // Half of imageSize is used as the thumbnail size in onBindViewHolder.
        imageSize = ServiceCounters.getFirstCount(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frg_my_item, null);

        editBar = (RelativeLayout) rootView.findViewById(R.id.edit_bar);
        itemCountView = (TextView) rootView.findViewById(R.id.ItemCount);

        actionButton = (TextView) rootView.findViewById(R.id.txt_cancel);
        actionButton.setText("下架");
        actionButton.setOnClickListener(this.enterEditListener);

        deleteLayout = (LinearLayout) rootView.findViewById(R.id.DeleteLayout);
        deleteLayout.setOnClickListener(this.deleteClickListener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);

        // The first load is sent 100 ms later on the main thread as a route-0 search from position
        // 0; canLoadMore is cleared first so binding cannot ask for a page while this reload is
        // pending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canLoadMore = false;
                httpAdapter.searchItems(0, requestType.getType(), null, uid, requestType.getCategory_id(), null, null, null, null, sortOrder, 0, offset);
            }
        }, 100);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Listens on the action the HTTP service broadcasts on; the tag check in onReceive narrows
        // this to this fragment's requests.
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), responseReceiver, intentFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(responseReceiver);
        super.onStop();
    }

    /**
     * Binds the user's listings; selectedIds serves as a set of listing ids, and its values are
     * always null.
     */
    private final class ItemAdapter extends RecyclerView.Adapter {

        List<SimpleItem> items = new ArrayList<>();
        Map<Long, Object> selectedIds = new HashMap<>();

        /**
         * Attached only in edit mode; checking the first row shows the delete bar and hides the
         * header button, and unchecking the last one brings them back.
         */
        private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The pid was stored in the checkbox tag during binding.
                Long pid = (Long) compoundButton.getTag();

                if (b) {
                    selectedIds.put(pid, null);
                    deleteLayout.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.INVISIBLE);
                } else {
                    selectedIds.remove(pid);
                    if (selectedIds.size() == 0) {
                        deleteLayout.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        private View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's tag is its view holder, set in onCreateViewHolder; flipping the
                // checkbox lets checkListener update the selection.
                ItemViewHolder itemViewHolder = ((ItemViewHolder) view.getTag());
                itemViewHolder.checkBox.setChecked(!itemViewHolder.checkBox.isChecked());
            }
        };

        private View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemViewHolder itemViewHolder = ((ItemViewHolder) view.getTag());
                // getAdapterPosition gives the holder's current position, so a row that has moved
                // still opens the listing it shows.
                SimpleItem simpleItem = items.get(itemViewHolder.getAdapterPosition());
                Intent intent = new Intent(MyItemFragment.this.getContext(), act_description.class);
                intent.putExtra("pid", simpleItem.getPid());
                intent.putExtra("img1", simpleItem.getImg1());
                MyItemFragment.this.startActivity(intent);
            }
        };

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_item_list, viewGroup, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            vh.rowView.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final ItemViewHolder itemViewHolder = (MyItemFragment.ItemViewHolder) viewHolder;
            final SimpleItem simpleItem = this.items.get(i);
            Glide.with(getContext()).load(simpleItem.getImg1())
                    .override(imageSize / 2, imageSize / 2)
                    .error(R.drawable.err_pic)
                    .into(itemViewHolder.thumbnail);
            itemViewHolder.nameView.setText(simpleItem.getPname());
            itemViewHolder.priceView.setText("價格 " + simpleItem.getCurrency() + "$" + simpleItem.getPrice());
            // The tag is set before setChecked, so a listener still attached from an earlier bind
            // of this holder records the right pid.
            itemViewHolder.checkBox.setTag(Long.valueOf(simpleItem.getPid()));

            // Restores the check state from selectedIds, because holders are reused for other
            // rows.
            if (selectedIds.containsKey(simpleItem.getPid())) {
                itemViewHolder.checkBox.setChecked(true);
            } else {
                itemViewHolder.checkBox.setChecked(false);
            }

            // In edit mode the checkbox and a row tap select the listing; otherwise the listener
            // is removed and a tap opens the detail screen.
            if (editMode) {
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                itemViewHolder.checkBox.setOnCheckedChangeListener(this.checkListener);
                itemViewHolder.rowView.setOnClickListener(toggleListener);
            } else {
                itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
                itemViewHolder.checkBox.setOnCheckedChangeListener(null);
                itemViewHolder.rowView.setOnClickListener(detailListener);
            }

            itemViewHolder.timeView.setText(CommonUtil.formatDate(simpleItem.getCreate_time().longValue()));

            // Binding the last row asks for the next page starting at the current row count, for
            // example start 20 when 20 rows are shown; canLoadMore is cleared first so rebinding
            // the same row cannot send a duplicate request.
            if (canLoadMore && i + 1 == this.items.size()) {
                canLoadMore = false;
                httpAdapter.searchItems(1, requestType.getType(), null, uid, requestType.getCategory_id(), null, null, null, null, sortOrder, this.items.size(), offset);
            }
        }
    }

    /**
     * Holds the views of one view_holder_item_list row, found once when the holder is created.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        ImageView thumbnail;
        TextView nameView;
        TextView priceView;
        TextView timeView;
        CheckBox checkBox;

        public ItemViewHolder(View v) {
            super(v);
            this.rowView = v;
            this.thumbnail = (ImageView) v.findViewById(R.id.img);
            this.nameView = (TextView) v.findViewById(R.id.item_name);
            this.priceView = (TextView) v.findViewById(R.id.item_price);
            this.timeView = (TextView) v.findViewById(R.id.create_time);
            this.checkBox = (CheckBox) v.findViewById(R.id.check);
        }

    }
}
