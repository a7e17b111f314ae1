/*
 * Shows a single-choice list of delivery methods and reports the chosen method keys back to the
 * host activity. onCreate reads the page id, an "Option" string whose characters are delivery
 * keys, and a "Type" string of keys that start selected; when Option is missing or empty it is
 * filled with the keys of DeliveryMethods.storeDeliveryLabels. onCreateView turns each option
 * character that is a known key into a ShippingItem, and the adapter draws one row per item. A row
 * click leaves only that row selected, redraws the list and calls submitSelection, which sends the
 * selected keys to the host under "Type".
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.DeliveryMethods;
import com.app.dragondrum.shareapp.object.cus_fragment;

import java.util.ArrayList;
import java.util.Map;

public final class RequestShippingTypeFragment extends cus_fragment {
    /*
     Activity callback that this Fragment requires.
    */
    private BaseCallback host;

    /* data */
    ArrayList<ShippingItem> items;

    /* page id, passed back to the host activity with results. */
    private int page;

    /* selected shipping types */
    private String type;

    /**
     * Delivery keys offered as rows, one character per key. It is set in onCreate and read one
     * character at a time in onCreateView.
     */
    private String option;

    /**
     * get the arguments and fill data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The hosting activity must implement BaseCallback; if it does not, the cast fails and
            // is rethrown with the message below.
            host = (BaseCallback) getActivity();
            // getArguments() must return a bundle here. When "page" is absent, the field's current
            // value is kept, which is 0 for a new instance.
            page = getArguments().getInt("page", page);
            option = getArguments().getString("Option", "");
            // An absent or empty Option means every delivery method, so the map's keys are
            // appended in its iteration order. Only single-character keys can later match a row,
            // because onCreateView compares one character at a time.
            if (option == null || option.equals("")) {
                for (Map.Entry<String, String> label : DeliveryMethods.storeDeliveryLabels.entrySet()) {
                    option += label.getKey();
                }
            }
            // Keys that start selected. For example, "AC" would preselect the rows whose keys are
            // "A" and "C"; an empty string preselects none.
            type = getArguments().getString("Type", "");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    /**
     * connecting xml to view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_select_request_shipping_type, null);

        // build the list data from the option characters.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        int i = 0;
        this.items = new ArrayList<>();
        // Each character becomes a row only if it is a key of storeDeliveryLabels. Unknown
        // characters are skipped, and a repeated character yields a repeated row.
        while (i < option.length()) {
            String optionChar = option.substring(i, i + 1);
            if (DeliveryMethods.storeDeliveryLabels.containsKey(optionChar)) {
                ShippingItem item = new ShippingItem();
                item.key = optionChar;
                // A row starts selected when its key occurs anywhere in type, so several rows can
                // start selected until the first click.
                item.selected = !type.equals("") && type.contains(optionChar);
                this.items.add(item);
            }
            i++;
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // assign layout manager to your recycler view.
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reads this.items, so the list must be filled before the adapter is attached.
        recyclerView.setAdapter(new RequestShippingAdapter());
        return view;
    }

    /**
     * Concatenates the keys of the selected rows in list order and passes them to the host under
     * "Type" with this page id and code 0. If no row is selected, an empty string is sent.
     */
    public void submitSelection() {
        String selectedType = "";
        for (int i = 0; i < items.size(); i++) {
            selectedType += items.get(i).selected ? items.get(i).key : "";
        }
        Bundle info = new Bundle();
        info.putString("Type", selectedType);
        host.onResult(page, 0, info);
    }

    final class RequestShippingAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        // this method is called by layout manager to create views for each of the items.
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_holder_send_type, parent, false);
            ShippingViewHolder vh = new ShippingViewHolder(view);
            // set tag for event
            vh.rootView.setTag(vh);
            // add events for this view holder
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder was stored as the row view's tag when it was created, so a reused
                    // view still leads to its current holder and adapter position.
                    ShippingViewHolder viewHolder = (ShippingViewHolder) v.getTag();
                    for (int i = 0; i < items.size(); i++) {
                        // Clears every other row, including any preselected from Type, so after a
                        // click at most one row is selected.
                        items.get(i).selected = i == viewHolder.getAdapterPosition();
                    }
                    // refresh all rows through the adapter's observers
                    notifyDataSetChanged();
                    // The result is reported on every click; the host gets the new single key at
                    // once.
                    submitSelection();
                }
            });

            return vh;
        }

        @Override
        // this method is called by layout manager to assign data to each row.
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ShippingViewHolder viewHolder = (ShippingViewHolder) holder;
            ShippingItem item = items.get(position);
            // change list item content
            viewHolder.titleView.setText(DeliveryMethods.storeDeliveryLabels.get(item.key));
            // This screen never shows the hint line that the shared row layout provides.
            viewHolder.hintView.setVisibility(View.GONE);
            if (items.get(position).selected) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One list row: the delivery key from option and whether it is currently selected.
     */
    final class ShippingItem {
        public String key;
        public boolean selected = false;
    }

    final class ShippingViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView hintView;
        ImageView selectedIcon;
        SwitchCompat typeSwitch;
        View rootView;

        ShippingViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) rootView.findViewById(R.id.Text);
            hintView = (TextView) rootView.findViewById(R.id.Hint);
            selectedIcon = (ImageView) rootView.findViewById(R.id.Selected);
            typeSwitch = (SwitchCompat) rootView.findViewById(R.id.TypeSwitch);
        }
    }

}
