/*
 * Shows the rental charge types from RentalChargeText.rentalChargeLabels as a single-choice list
 * and tracks which one is selected. onCreate reads the page id and the current key from
 * "calculate_charge_type". onCreateView builds one SpaceChargeItem per label, marks the row whose
 * key matches as selected and records its index in selectedPosition. A row click makes that row
 * the only selected one, updates selectedPosition and rebinds every row so the check icon follows
 * the selection. The choice is held in the items' selected flags and in selectedPosition.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.RentalChargeText;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.MessageDialog;

import java.util.ArrayList;
import java.util.Map;

public final class SpaceChargeTypeFragment extends cus_fragment {
    /*
     Activity callback that this Fragment requires.
    */
    BaseCallback host;
    
    /**
     * Index in items of the selected row; it stays null until a row matches the argument key or is
     * clicked.
     */
    Integer selectedPosition = null;

    /* data */
    ArrayList<SpaceChargeItem> items;

    /* page id, passed back to the host activity with results. */
    int page;

    /**
     * Adapter attached in onCreateView; the click listener refreshes rows through it.
     */
    private RecyclerView.Adapter adapter;

    String chargeType;

    private String chargeTypeArg;

    /**
     * get the arguments and fill data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            host = (BaseCallback) getActivity();
            page = getArguments().getInt("page", this.page);
            // getString without a default returns null when the key is absent, so no row starts
            // selected in that case.
            chargeTypeArg = getArguments().getString("calculate_charge_type");
            chargeType = chargeTypeArg;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    /**
     * connecting xml to view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_select_space_charge_type, null);

        // 開啟空間計費方式說明視窗
        TextView spaceChargeTypeInfo = (TextView) view.findViewById(R.id.SpaceChargeTypeInfo);
        // Opens a MessageDialog whose body is HTML taken from the SpaceChargeTypeInfo string
        // resource.
        spaceChargeTypeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(SpaceChargeTypeFragment.this.getActivity(),
                        "空間計費方式", null)
                        .setContentHtml(SpaceChargeTypeFragment.this.getContext().getString(R.string.SpaceChargeTypeInfo))
                        .show();
            }
        });

        // build the list data from the charge labels.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.items = new ArrayList<>();
        // One row per rental charge label, in the map's iteration order, so row positions follow
        // that order.
        for (Map.Entry<String, String> label : RentalChargeText.rentalChargeLabels.entrySet()) {
            SpaceChargeItem item = new SpaceChargeItem();
            item.key = label.getKey();
            item.selected = item.key.equals(chargeTypeArg);
            if (item.selected) {
                // items.size() before the add is the index this item is about to get, so
                // selectedPosition equals the row's position.
                this.selectedPosition = this.items.size();
            }
            this.items.add(item);
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // assign layout manager to your recycler view.
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false); // disable change animations
        // Change animations are off, so the per-row refreshes after a click redraw rows without a
        // crossfade.
        adapter = new SpaceChargeAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    final class SpaceChargeAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        // this method is called by layout manager to create views for each of the items.
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_holder_space_charge_type, parent, false);
            SpaceChargeViewHolder vh = new SpaceChargeViewHolder(view);
            // set tag for event
            vh.rootView.setTag(vh);
            // add events for this view holder
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder was stored as the row view's tag, so a reused view still gives
                    // its current adapter position.
                    SpaceChargeViewHolder viewHolder = (SpaceChargeViewHolder) v.getTag();
                    // Set before the loop so the index always names the row that was clicked last.
                    selectedPosition = viewHolder.getAdapterPosition();
                    for (int i = 0; i < items.size(); i++) {
                        // Every row is cleared except the clicked one and then rebound, which
                        // moves the check icon to the clicked row.
                        items.get(i).selected = i == viewHolder.getAdapterPosition();
                        notifyItemChanged(i);
                    }
                }
            });

            return vh;
        }

        @Override
        // this method is called by layout manager to assign data to each row.
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SpaceChargeViewHolder viewHolder = (SpaceChargeViewHolder) holder;
            SpaceChargeItem item = items.get(position);
            // change list item content
            viewHolder.titleView.setText(RentalChargeText.rentalChargeLabels.get(item.key));
            // This screen never shows the hint line of the row layout.
            viewHolder.hintView.setVisibility(View.GONE);
            // selected
            if (item.selected) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One list row: the rental charge key and whether it is currently selected.
     */
    final class SpaceChargeItem {
        public String key;
        public boolean selected = false;
    }

    /**
     * Holds the title, hint and check icon views found once per row layout, so binding needs no
     * repeated lookups.
     */
    final class SpaceChargeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView hintView;
        ImageView selectedIcon;
        View rootView;

        SpaceChargeViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) rootView.findViewById(R.id.Text);
            hintView = (TextView) rootView.findViewById(R.id.Hint);
            selectedIcon = (ImageView) rootView.findViewById(R.id.Selected);
        }
    }
}
