/*
 * Lists the items found for the current user's uid under one listing kind, lets the user check
 * one, and returns its pid to the caller. onCreate reads the RequestType extra and issues the
 * first search on route 0. The receiver, filtered by the act_select_upload_item tag, fills
 * ItemListAdapter. Binding the last row asks for the next page on route 1 while hasMore allows it,
 * and each appended page decides whether paging goes on. selectedIndex is shared by the click
 * listener, the binder and the next-step button, so at most one row is checked.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.ItemSortColumn;
import com.app.dragondrum.shareapp.enums.SortType;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.req.ItemSort;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class act_select_upload_item extends android.support.v7.app.AppCompatActivity {
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            ResultParams serializable = (ResultParams) intent.getSerializableExtra("ResultParams");
            // The broadcast action is shared by several screens, so only results carrying this
            // screen's tag are handled.
            if (serializable != null && serializable.getTag().equals("act_select_upload_item") ) {
                // A response is used only if it is both HTTP 200 and an API Success code. Other
                // API codes show their message as a toast, and a non-200 status shows a
                // network-error toast.
                if(serializable.getHttp_response_code().equals(200)){
                    ArrayList arrayList;
                    GenericRsp genericRsp = (GenericRsp) serializable.getData();
                    if(genericRsp.getError().getErrorCode().equals(APIErrorCode.Success)){
                        // Route 0 is the first page sent from onCreate; route 1 is the next page
                        // sent from onBindViewHolder.
                        switch (serializable.getRoute()) {
                            case 0:
                                act_select_upload_item.this.itemAdapter.items.clear();
                                if (genericRsp.getData() != null) {
                                    arrayList = (ArrayList) genericRsp.getData();
                                } else {
                                    arrayList = null;
                                }
                                // Null or empty first-page data switches to the NoItemAdapter and
                                // hides the hint and count (GONE is 8).
                                if (arrayList == null || arrayList.size() <= 0) {
                                    if (act_select_upload_item.this.recyclerView.getAdapter() == null || !(act_select_upload_item.this.recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                        NoItemAdapter noItemAdapter = new NoItemAdapter();
                                        noItemAdapter.emptyType = 21;
                                        act_select_upload_item.this.recyclerView.setAdapter(noItemAdapter);
                                        act_select_upload_item.this.hintText.setVisibility(8);
                                        act_select_upload_item.this.countText.setVisibility(8);
                                    }
                                } else {
                                    if (act_select_upload_item.this.recyclerView.getAdapter() == null || !(act_select_upload_item.this.recyclerView.getAdapter() instanceof ItemListAdapter)) {
                                        act_select_upload_item.this.recyclerView.setAdapter(act_select_upload_item.this.itemAdapter);
                                    }
                                    // The first page replaces the list outright and the count text
                                    // shows the number of items, e.g. 12 items gives "共12項商品".
                                    act_select_upload_item.this.itemAdapter.items = arrayList;
                                    act_select_upload_item.this.itemAdapter.notifyDataSetChanged();
                                    act_select_upload_item.this.hintText.setVisibility(0);
                                    act_select_upload_item.this.countText.setVisibility(0);
                                    act_select_upload_item.this.countText.setText("共" + arrayList.size() + "項商品");
                                }
                                // hasMore turns true only after the first page arrives, so binding
                                // the last row can then request the next page.
                                act_select_upload_item.this.hasMore = true;
                                return;
                            case 1:
                                if (genericRsp.getData() != null) {
                                    arrayList = (ArrayList) genericRsp.getData();
                                    // The size before appending is kept so we can tell whether
                                    // this page added anything.
                                    int size = act_select_upload_item.this.itemAdapter.items.size();
                                    if (arrayList.size() > 0) {
                                        act_select_upload_item.this.itemAdapter.items.addAll(arrayList);
                                    }
                                    // Paging continues only if the list grew. An empty page leaves
                                    // hasMore false, so no further request is made.
                                    if (act_select_upload_item.this.itemAdapter.items.size() > size) {
                                        act_select_upload_item.this.hasMore = true;
                                    }
                                    act_select_upload_item.this.itemAdapter.notifyDataSetChanged();
                                    act_select_upload_item.this.countText.setText("共" + act_select_upload_item.this.itemAdapter.items.size() + "項商品");
                                    return;
                                }
                                // A next page with null data doesn't touch hasMore, so paging
                                // stops.
                                return;
                            default:
                                return;
                        }

                    }
                    else{
                        CommonUtil.showToast(act_select_upload_item.this,genericRsp.getError().getErrorCode().getMessage());
                    }


                }
                else{
                    CommonUtil.showToast(act_select_upload_item.this,"網路錯誤");
                }
            }
        }
    };
    private ItemAdapter apiClient;

    private int screenWidth;
    private RecyclerView recyclerView;
    /**
     * Searches are sorted by the time column in descending order.
     */
    private ItemSort sort = new ItemSort(ItemSortColumn.time, SortType.desc);
    private String userId;
    private TextView countText;
    private TextView hintText;
    private TextView nextStepButton;
    /**
     * Gates the load-more request. It is set false while a request is in flight, so repeated binds
     * of the last row don't send duplicates.
     */
    private boolean hasMore = true;
    private int pageOffset = 0;
    ItemListAdapter itemAdapter;
    /**
     * -1 means no item is checked. Changes come only from itemClickListener.
     */
    int selectedIndex = -1;
    private int itemType;
    /**
     * Comes from the "RequestType" intent extra and supplies the type and category id for every
     * search.
     */
    private act_select_upload_item.RequestType requestType ;


    /**
     * Shared by each row's root and checkbox, and both carry the holder as their tag. It moves the
     * selection and refreshes the old and new rows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            ItemViewHolder itemViewHolder=(ItemViewHolder)view.getTag();
            int lastIndex = selectedIndex;
            selectedIndex = itemViewHolder.getAdapterPosition();
            itemAdapter.notifyItemChanged(lastIndex);
            itemAdapter.notifyItemChanged(selectedIndex);
            // The next-step button only gets a listener after the first selection, so tapping it
            // before then does nothing. Each tap replaces the listener with an equivalent one.
            act_select_upload_item.this.nextStepButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    long j;
                    // Returns the chosen item's pid with RESULT_OK, or 0 if selectedIndex is
                    // negative.
                    if (act_select_upload_item.this.selectedIndex >= 0) {
                        j = ((SimpleItem) itemAdapter.items.get(act_select_upload_item.this.selectedIndex)).getPid();
                    } else {
                        j = 0;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("pid", j);
                    act_select_upload_item.this.setResult(-1, intent);
                    act_select_upload_item.this.finish();
                }
            });
            // Recolours the next-step button once an item is chosen.
            act_select_upload_item.this.nextStepButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(act_select_upload_item.this.getApplicationContext(), R.color.greeny_blue2));
        }
    };

    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView image;
        TextView nameText;
        TextView priceText;
        View root;

        public ItemViewHolder(View v) {
            super(v);
            this.root = v;
            this.image = (ImageView) v.findViewById(R.id.img);
            this.nameText = (TextView) v.findViewById(R.id.item_name);
            this.priceText = (TextView) v.findViewById(R.id.item_price);
            this.checkBox = (CheckBox) v.findViewById(R.id.check);
        }
    }

    final class ItemListAdapter extends RecyclerView.Adapter {
        ArrayList<SimpleItem> items = new ArrayList();

        private ItemListAdapter() {
        }

        public final int getItemCount() {
            return this.items.size();
        }

        /**
         * The holder is tagged on both clickable views so itemClickListener can find the row from
         * whichever view was tapped.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_item_list, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(inflate);
            itemViewHolder.root.setTag(itemViewHolder);
            itemViewHolder.checkBox.setTag(itemViewHolder);
            return itemViewHolder;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            SimpleItem simpleItem = (SimpleItem) this.items.get(position);
            // Images are resized to half of screenWidth on each side, e.g. 1080 gives 540x540.
            Glide.with(act_select_upload_item.this.getApplicationContext()).load(simpleItem.getImg1()).override(act_select_upload_item.this.screenWidth / 2, act_select_upload_item.this.screenWidth / 2).placeholder((int) R.drawable.err_pic).into(itemViewHolder.image);
            itemViewHolder.nameText.setText(simpleItem.getPname());
            // The price label puts the currency before a dollar sign, e.g. currency "TWD" and
            // price 100 give "價格 TWD$100".
            itemViewHolder.priceText.setText("價格 " + simpleItem.getCurrency() + "$" + simpleItem.getPrice());
            // The checkbox is reset on every bind because holders are reused between rows.
            itemViewHolder.checkBox.setChecked(act_select_upload_item.this.selectedIndex == position);
            itemViewHolder.root.setOnClickListener(itemClickListener);
            itemViewHolder.checkBox.setOnClickListener(itemClickListener);
            //load more
            if (act_select_upload_item.this.hasMore && position + 1 == this.items.size()) {
                act_select_upload_item.this.hasMore = false;
                // Route 1 is the next page, and the current item count is passed along with
                // pageOffset.
                apiClient.searchItems(Integer.valueOf(1),requestType.getType(),null,userId,
                        requestType.getCategory_id(),null,null,null,null,sort,items.size(),pageOffset);

            }

        }

    }

    @Override
    public void onCreate(Bundle person) {
        super.onCreate(person);
        setContentView(R.layout.act_select_upload_item);
        apiClient = new ItemAdapter(this, "act_select_upload_item");

        // The uid from the stored profile is sent with every search.
        userId = UserProfileStore.loadUserProfile(getApplication()).uid;
        // The caller must supply a RequestType extra, because the first search dereferences it.
        requestType=(RequestType)getIntent().getSerializableExtra("RequestType");
        itemType=getIntent().getIntExtra("CurrentItemType", 0);
        ScreenInfo.getInstance(this);
        screenWidth = ServiceCounters.getFirstCount(this);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                act_select_upload_item.this.finish();
                act_select_upload_item.this.setResult(0);
                act_select_upload_item.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });
        TextView title=(TextView)findViewById(R.id.title);
        String current="";
        // Values 1 to 4 choose the title text. Any other CurrentItemType leaves the title empty.
        switch(itemType){
            case 1:
                current="出租物品";
                break;
            case 2:
                current="分享服務";
                break;
            case 3:
                current="分享空間";
                break;
            case 4:
                current="出清二手";
                break;
        }
        title.setText(current);
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter = new ItemListAdapter();
        recyclerView.setAdapter(itemAdapter);
        // A zero change duration stops the checkbox rows from cross-fading when the selection
        // moves.
        recyclerView.getItemAnimator().setChangeDuration(0);
        countText = (TextView) findViewById(R.id.ItemCount);
        hintText = (TextView) findViewById(R.id.hint);
        nextStepButton = (TextView) findViewById(R.id.NextStep);


        // Holds off load-more until the first page arrives; the route 0 handler sets hasMore back
        // to true.
        this.hasMore = false;
        apiClient.searchItems(Integer.valueOf(0),requestType.getType(),null,userId,
                requestType.getCategory_id(),null,null,null,null,sort,0,pageOffset);

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The receiver listens only between onStart and onStop, so a page that arrives while stopped
     * is dropped and hasMore stays false.
     */
    public void onStart() {
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, this.receiver, intentFilter);
        super.onStart();
    }

    public void onStop() {
        unregisterReceiver(this.receiver);
        super.onStop();
    }

    /**
     * Each value pairs a category id with a listing type for searchItems. ITEM and SECOND_HAND
     * share id "1" but differ in type.
     */
    public enum RequestType {

        ITEM("1", def_type_sell_item.LEASE),

        SERVICE("2", def_type_sell_item.LEASE),
        SPACE("3", def_type_sell_item.LEASE),
        SECOND_HAND("1", def_type_sell_item.USED_ITEM);


        private String category_id;

        private def_type_sell_item type;


        private RequestType(String category_id, def_type_sell_item type) {
            this.category_id = category_id;
            this.type = type;
        }

        public final String getCategory_id() {
            return this.category_id;
        }

        public final def_type_sell_item getType() {
            return this.type;
        }
    }

}
