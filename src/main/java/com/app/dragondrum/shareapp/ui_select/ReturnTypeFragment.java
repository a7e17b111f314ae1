/*
 * Shows one switch row per return method, built from the delivery-method label map and the item's
 * saved return option, and writes the chosen codes back into the item. Switch changes reach
 * returnTypes through ReturnTypeCheckListener. Taps on a row's input area go through
 * ReturnTypeClickListener to a picker screen, whose result comes back to onActivityResult and
 * refreshes that row. Each code is one character and the saved option is their concatenation, so
 * "12" means the rows for codes "1" and "2" are both on. finishWithResult reads the list that
 * onCreateView builds, so it must run after the view exists.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

import java.util.ArrayList;
import java.util.Map;

public final class ReturnTypeFragment extends cus_fragment {
    /**
     * The host activity, cast in onCreate; it also serves as the Context for colours and as the
     * Activity for screen transitions.
     */
    BaseCallback callbacks;
    /**
     * Read from the arguments and passed back unchanged as the first argument of
     * callbacks.onResult.
     */
    private int page;
    private String returnTypeCodes;
    ArrayList<ReturnTypeItem> returnTypes;
    private Item item;
    private RecyclerView.Adapter adapter;
    /**
     * The row of the last tapped input area, set by ReturnTypeClickListener; while it is null, a
     * picker result refreshes the whole list.
     */
    Integer selectedPosition = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the item and the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 110: // return address picked
                    // The bind for code "1" shows the address only when city, area and address are
                    // all non-blank, so all three are stored.
                    item.setReturn_city(data.getStringExtra("city"));
                    item.setReturn_area(data.getStringExtra("area"));
                    item.setReturn_address(data.getStringExtra("address"));
                    if (selectedPosition != null) {
                        adapter.notifyItemChanged(selectedPosition);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 50: // store picked
                    // The bind for code "2" checks only the store id, so a result without StoreId
                    // still shows the prompt.
                    item.setReceive_711_store_id(data.getStringExtra("StoreId"));
                    item.setReceive_711_store_name(data.getStringExtra("StoreName"));
                    item.setReceive_711_store_address(data.getStringExtra("StoreAddress"));
                    if (selectedPosition != null) {
                        adapter.notifyItemChanged(selectedPosition);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only ClassCastException is caught and rethrown with a message.
        try {
            callbacks = (BaseCallback) getActivity();
            Bundle arg = getArguments();
            page = arg.getInt("page", page);
            // Each key is appended, and onCreateView splits the string back into one row per
            // character, so row order follows the map's iteration order.
            for (Map.Entry<String, String> type: ShippingText.deliveryMethodLabels.entrySet()) {
                this.returnTypeCodes += type.getKey();
            }
            // The item is changed in place by the picker results and by finishWithResult, then
            // returned under the same "Item" key.
            item = (Item) arg.getSerializable("Item");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_select_upload_return_type, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        this.returnTypes = new ArrayList<>();
        // Each character is looked up in the label map, and a character that is not a key produces
        // no row.
        for (int i = 0; i < this.returnTypeCodes.length(); i++) {
            String typeCode = returnTypeCodes.substring(i, i + 1);
            if (ShippingText.deliveryMethodLabels.containsKey(typeCode)) {
                ReturnTypeItem returnTypeItem = new ReturnTypeItem();
                returnTypeItem.code = typeCode;
                // A blank saved option leaves every row off; otherwise a row is on when its code
                // appears anywhere in the option, e.g. option "2" turns on only the row for code
                // "2".
                returnTypeItem.selected = !CommonUtil.isBlank(item.getReturn_option())? item.getReturn_option().contains(typeCode): false;
                returnTypes.add(returnTypeItem);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReturnTypeAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Joins the selected codes in row order, e.g. rows "0", "1", "2" with the last two on give
     * "12". It stores the result as the item's return option and hands the item to the host with
     * page.
     */
    public void finishWithResult() {
        Bundle bundle = new Bundle();
        String value = "";
        for (int i = 0; i < returnTypes.size(); i++) {
            if (returnTypes.get(i).selected) {
                value += returnTypes.get(i).code;
            }
        }
        item.setReturn_option(value);
        bundle.putSerializable("Item", item);
        callbacks.onResult(page, 0, bundle);
    }

    /**
     * Binds each ReturnTypeItem to a row: title and hint come from the shipping text maps by code,
     * the switch shows selected, and the expandable area shows either the picked address or store,
     * or a prompt.
     */
    final class ReturnTypeAdapter extends RecyclerView.Adapter {
        // Owning fragment, read by the listeners of this adapter
        final ReturnTypeFragment fragment = ReturnTypeFragment.this;
        // Set while binding so the switch listener ignores programmatic changes
        boolean binding;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_upload_return_type, viewGroup, false);
            ReturnTypeViewHolder viewHolder =  new ReturnTypeViewHolder(v);
            // Starts collapsed without animation; each bind sets the final expanded state.
            viewHolder.expandableLayout.setExpanded(false, false);
            // The tags let the shared listeners get from the clicked view back to the holder, and
            // from there to the row position.
            viewHolder.switchView.setTag(viewHolder);
            viewHolder.inputHolder.setTag(viewHolder);

            // Created once per holder rather than per bind, because the listener reads the
            // position from the tag on every change.
            viewHolder.switchView.setOnCheckedChangeListener(new ReturnTypeCheckListener(this));

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ReturnTypeViewHolder viewHolder1;
            viewHolder1 = (ReturnTypeViewHolder) viewHolder;
            ReturnTypeItem returnTypeItem = returnTypes.get(position);
            viewHolder1.titleView.setText(ShippingText.deliveryMethodLabels.get(returnTypeItem.code));
            viewHolder1.hintView.setText(ShippingText.receiverReturnHints.get(returnTypeItem.code));
            // Raised only around setChecked so that ReturnTypeCheckListener ignores the change
            // this bind causes.
            this.binding = true;
            viewHolder1.switchView.setChecked(returnTypeItem.selected);
            this.binding = false;

            switch (returnTypeItem.code) {
                // Code "0" has no extra input, so its input area is hidden.
                case "0": {
                    viewHolder1.expandableLayout.setVisibility(View.GONE);
                    break;
                }
                case "1": {
                    viewHolder1.expandableLayout.setVisibility(View.VISIBLE);
                    if (!CommonUtil.isBlank(item.getReturn_city()) && !CommonUtil.isBlank(item.getReturn_area()) && !CommonUtil.isBlank(item.getReturn_address())) {
                        // City, area and address are joined with no separator.
                        String inputInfo = item.getReturn_city() + item.getReturn_area() + item.getReturn_address();
                        viewHolder1.inputHolder.setTextWithColor(inputInfo, android.support.v4.app.ActivityCompat.getColor((Context) callbacks, R.color.greeny_blue2));
                        viewHolder1.inputHolder.setBackgroundColor(Color.WHITE);
                        viewHolder1.inputHolder.setIconHidden(true);
                    } else {
                        // No address yet, so the code's prompt is shown with placeholder colours
                        // and the icon.
                        viewHolder1.inputHolder.setTextWithColor(ShippingText.addressPrompts.get(returnTypeItem.code), 0xffafafaf);
                        viewHolder1.inputHolder.setBackgroundColor(0xfffff8f8);
                        viewHolder1.inputHolder.setIconHidden(false);
                    }
                    break;
                }
                case "2": {
                    viewHolder1.expandableLayout.setVisibility(View.VISIBLE);
                    if (!CommonUtil.isBlank(item.getReceive_711_store_id())) {
                        // Shown as store name and id, with the address on a second line.
                        String inputInfo = item.getReceive_711_store_name() + " " + item.getReceive_711_store_id() + "\n" + item.getReceive_711_store_address();
                        viewHolder1.inputHolder.setTextWithColor(inputInfo, android.support.v4.app.ActivityCompat.getColor((Context) callbacks, R.color.greeny_blue2));
                        viewHolder1.inputHolder.setBackgroundColor(Color.WHITE);
                        viewHolder1.inputHolder.setIconHidden(true);
                    } else {
                        viewHolder1.inputHolder.setTextWithColor(ShippingText.addressPrompts.get(returnTypeItem.code), 0xffafafaf);
                        viewHolder1.inputHolder.setBackgroundColor(0xfffff8f8);
                        viewHolder1.inputHolder.setIconHidden(false);
                    }
                    break;
                }
            }


            // Expansion follows selected without animation; because the check listener calls
            // notifyItemChanged, toggling a switch rebinds the row and opens or closes its area.
            viewHolder1.expandableLayout.setExpanded(returnTypeItem.selected, false);
            // Replaced on every bind because the listener keeps the ReturnTypeItem that the row
            // shows now.
            viewHolder1.inputHolder.setOnClickListener(new ReturnTypeClickListener(this, returnTypeItem));
        }

        @Override
        public int getItemCount() {
            return returnTypes.size();
        }
    }

    final class ReturnTypeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView hintView;
        SwitchCompat switchView;
        ExpandableLayout expandableLayout;
        TextHintHolder inputHolder;

        ReturnTypeViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.titleView = (TextView) this.rootView.findViewById(R.id.Text);
            this.hintView = (TextView) this.rootView.findViewById(R.id.Hint);
            this.switchView = (SwitchCompat) this.rootView.findViewById(R.id.TypeSwitch);
            this.expandableLayout = (ExpandableLayout) view.findViewById(R.id.ExpandableLayout);
            this.inputHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderReturnInfo);
        }
    }

    /**
     * The state of one row: code is a one-character key of the delivery-method label map, and
     * selected mirrors the switch.
     */
    final class ReturnTypeItem {
        public String code;
        public boolean selected = false;
    }
}
