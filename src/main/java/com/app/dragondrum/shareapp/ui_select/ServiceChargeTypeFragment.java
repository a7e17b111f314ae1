/*
 * Lets the user pick one service pricing type from PriceTypeText.pricingLabels and edit the
 * details that type needs. onCreate reads the page id, the current type key, and its stored dates,
 * amount and reservation days from the arguments. onCreateView builds one ChargeTypeItem per
 * pricing label, seeding the "fix" row with dates and amount and the "count" and "day" rows with
 * reservation days. Clicking a row makes it the only selected and expanded row and records
 * selectedPosition. The fixed row's date field and the other rows' reservation-day field open
 * activities for a result, and onActivityResult writes the returned values into the item at
 * selectedPosition and redraws that row.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.customlayout.customView.InputStyle.AmountInput;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.PriceTypeText;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.MessageDialog;
import com.app.dragondrum.shareapp.ui_calendar.act_calendar;

import java.util.ArrayList;
import java.util.Map;

public final class ServiceChargeTypeFragment extends cus_fragment {
    /*
     Activity callback that this Fragment requires.
    */
    BaseCallback host;
    /**
     * Index in items of the selected row. It stays null until a row matches the argument key or is
     * clicked, and onActivityResult writes picker results to the item at this index.
     */
    Integer selectedPosition = null;

    /* data */
    ArrayList<ChargeTypeItem> items;

    /* page id, passed back to the host activity with results. */
    int page;

    /**
     * Kept as a field so onActivityResult can redraw a single row after a picker returns.
     */
    private RecyclerView.Adapter adapter;

    String chargeType;

    /**
     * Pricing key passed in as "calculate_charge_type". The row whose key equals it starts
     * selected; if the argument is absent this is null and no row matches.
     */
    private String chargeTypeArg;

    /**
     * Start of the stored fixed-price date range from "pstart"; 0 means no date has been chosen.
     */
    private long start;

    private long end;

    /**
     * Stored amount for the fixed type; 0 is treated as missing and replaced by 1 in onCreateView.
     */
    private int unit;

    /**
     * Stored advance reservation days for the "count" and "day" types; 0 is replaced by 1 in
     * onCreateView.
     */
    private int reservationDay;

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
            start = getArguments().getLong("pstart", 0);
            end = getArguments().getLong("pend", 0);
            unit = getArguments().getInt("unit", 0);
            reservationDay = getArguments().getInt("reservation_day", 0);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    /**
     * connecting xml to view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_select_service_charge_type, null);

        // 開啟服務計費方式說明視窗
        TextView serviceChargeTypeInfo = (TextView) view.findViewById(R.id.ServiceChargeTypeInfo);
        // Opens a MessageDialog whose body is HTML taken from the ServiceChargeTypeInfo string
        // resource.
        serviceChargeTypeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(ServiceChargeTypeFragment.this.getActivity(),
                        "服務計費方式", null)
                        .setContentHtml(ServiceChargeTypeFragment.this.getContext().getString(R.string.ServiceChargeTypeInfo))
                        .show();
            }
        });

        // build the list data from the pricing labels.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.items = new ArrayList<>();
        // One row per pricing label, in the map's iteration order, so row positions follow that
        // order.
        for (Map.Entry<String, String> label : PriceTypeText.pricingLabels.entrySet()) {
            ChargeTypeItem item = new ChargeTypeItem();
            item.key = label.getKey();
            item.selected = item.key.equals(chargeTypeArg);
            // The default branch comes first and changes nothing, so keys other than the three
            // cases keep the ChargeTypeItem field defaults.
            switch (item.key) {
                default:
                    break;
                case "fix":
                    item.startDate = start;
                    item.endDate = end;
                    // A unit of 0 counts as missing, so the amount starts at 1. For example, unit
                    // 0 gives 1 and unit 5 gives 5.
                    item.amount = unit == 0 ? 1 : unit; // default 1
                    item.reservationDays = 0;
                    break;
                case "count":
                case "day":
                    item.startDate = 0;
                    item.endDate = 0;
                    item.amount = 0;
                    // A stored 0 is replaced by 1 here, so a fresh row shows one day in advance
                    // rather than the no-advance text.
                    item.reservationDays = reservationDay == 0 ? 1 : reservationDay; // default 1
                    break;
            }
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
        // Kept in the adapter field for the per-row refreshes in onActivityResult.
        adapter = new ChargeTypeAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Shows a ConfirmDialog with the given title and message, the appeal icon and a fixed accept
     * label.
     */
    void showInfo(String title, String message) {
        new ConfirmDialog(getActivity(), title, message, null).
                setIcon(R.drawable.topbar_icon_appeal).
                setAcceptText("我知道了").show();
    }

    /**
     * 收集選單傳過來的資料
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是結束動作
        if (resultCode == Activity.RESULT_OK) {
            // Request code 4 comes from the calendar opened by the fixed row and 119 from
            // act_select opened by a reservation-day row. Only RESULT_OK results are applied, so a
            // cancelled picker leaves the item unchanged.
            switch (requestCode) {
                case 4:
                    // Missing extras default to 0, which onBindViewHolder shows as an unset date
                    // range.
                    long pstart = data.getLongExtra("pstart", 0);
                    long pend = data.getLongExtra("pend", 0);
                    // The result is written to the row at selectedPosition, so that index has to
                    // identify the row that opened the picker.
                    this.items.get(this.selectedPosition).startDate = pstart;
                    this.items.get(this.selectedPosition).endDate = pend;
                    this.adapter.notifyItemChanged(this.selectedPosition);
                    break;
                case 119:
                    // A returned 0 is stored as is and displayed as the no-advance text.
                    int reservationDays = data.getIntExtra("reservation_day", 0);
                    this.items.get(this.selectedPosition).reservationDays = reservationDays;
                    this.adapter.notifyItemChanged(this.selectedPosition);
                    break;
            }
        }
    }

    final class ChargeTypeAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        // this method is called by layout manager to create views for each of the items.
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ChargeTypeViewHolder vh;
            // The view type comes from getItemViewType(), which gives 1 only for the "fix" key. Every other key
            // gets the reservation-day layout.
            if (viewType == 1) {
                // The fixed-price row layout, carrying a date field and an amount input.
                final View view = inflater.inflate(R.layout.view_holder_service_charge_type_fixed, parent, false);
                vh = new FixedChargeViewHolder(view);
                // rootView is this same view, so this tag equals the one set below. The nested
                // listeners read it to find the row's current position at click time.
                view.setTag(vh);
                FixedChargeViewHolder fixedChargeViewHolder = (FixedChargeViewHolder) vh;
                fixedChargeViewHolder.dateHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder through the tag when clicked, so the dates come from
                        // the item at the row's current position, not the position it had when it
                        // was created.
                        FixedChargeViewHolder fixedChargeViewHolder = (FixedChargeViewHolder) view.getTag();
                        Intent i = new Intent(getContext(), act_calendar.class);
                        Bundle bundle = new Bundle();
                        // Passes the stored range so the calendar opens with the current dates; 0
                        // means none has been chosen.
                        bundle.putLong("pstart", items.get(fixedChargeViewHolder.getAdapterPosition()).startDate);
                        bundle.putLong("pend", items.get(fixedChargeViewHolder.getAdapterPosition()).endDate);
                        bundle.putInt("top_category", 2);
                        // 選取有效時間
                        bundle.putBoolean("select_available_date", true);
                        i.putExtra("data", bundle);
                        // Request code 4 is matched in onActivityResult, which stores the returned
                        // range.
                        startActivityForResult(i, 4);
                        ((Activity) getContext()).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                    }
                });

                // Amount edits are written straight to the item without a redraw. onBindViewHolder
                // later restores the value through setAmountWithMax with a cap of 99.
                fixedChargeViewHolder.amountInput.setListener(new AmountInput.AmountListener() {
                    @Override
                    public void onAmountChanged(int amount) {
                        FixedChargeViewHolder fixedChargeViewHolder = (FixedChargeViewHolder) view.getTag();
                        items.get(fixedChargeViewHolder.getAdapterPosition()).amount = amount;
                    }
                });
            } else {
                // Layout for every key other than "fix", carrying the reservation-day field.
                final View view = inflater.inflate(R.layout.view_holder_service_charge_type_other, parent, false);
                vh = new ReservationDayViewHolder(view);
                view.setTag(vh);
                ReservationDayViewHolder reservationDayViewHolder = (ReservationDayViewHolder) vh;
                // open reservation day selection.
                reservationDayViewHolder.reservationDayHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReservationDayViewHolder reservationDayViewHolder = (ReservationDayViewHolder) view.getTag();
                        Intent i = new Intent(getContext(), act_select.class);
                        // The "args" extra and the request code are both 119, matching the case
                        // that onActivityResult handles.
                        i.putExtra("args", 119);
                        i.putExtra("reservation_day", items.get(reservationDayViewHolder.getAdapterPosition()).reservationDays); // 原本的預約天數
                        startActivityForResult(i, 119);
                        ((Activity) getContext()).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                    }
                });
            }
            // set expanded or not
            vh.expandableLayout.setExpanded(false, false);
            // set tag for event
            vh.rootView.setTag(vh);
            // add events for this view holder
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChargeTypeViewHolder viewHolder = (ChargeTypeViewHolder) v.getTag();
                    // Records the clicked row before the loop, so later picker results go to this
                    // row.
                    selectedPosition = viewHolder.getAdapterPosition();
                    // Every row is rebound with notifyItemChanged, and onBindViewHolder sets each
                    // row's expansion from its selected flag, so only the clicked row ends up
                    // expanded.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).selected = i == viewHolder.getAdapterPosition();
                        viewHolder.expandableLayout.setExpanded(items.get(i).selected, false);
                        notifyItemChanged(i);
                    }
                }
            });

            return vh;
        }

        @Override
        // this method is called by layout manager to assign data to each row.
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChargeTypeViewHolder viewHolder = (ChargeTypeViewHolder) holder;
            ChargeTypeItem item = items.get(position);
            // change list item content
            viewHolder.titleView.setText(PriceTypeText.pricingLabels.get(item.key));
            // Unlike the other selection screens, this one shows each type's description from
            // pricingDescriptions as the hint.
            viewHolder.hintView.setVisibility(View.VISIBLE);
            viewHolder.hintView.setText(PriceTypeText.pricingDescriptions.get(item.key));
            // selected
            if (item.selected) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }
            // expanded
            viewHolder.expandableLayout.setExpanded(item.selected, false);
            // show layout by type.
            int type = getItemViewType(position);
            // Type 1 means the holder was created as a FixedChargeViewHolder, so the casts below
            // match the layout.
            if (type == 1) {
                // A range is shown only when both dates are nonzero, as formatted start and end
                // joined by "-" on a white background. Otherwise the hint is cleared and the field
                // gets a tinted background.
                if (item.startDate != 0 && item.endDate != 0) {
                    ((FixedChargeViewHolder) viewHolder).dateHolder.setBackgroundColor(Color.WHITE);
                    ((FixedChargeViewHolder) viewHolder).dateHolder.setHintWithColor(CommonUtil.formatDate(item.startDate) + "-"
                            + CommonUtil.formatDate(item.endDate), Color.DKGRAY);
                } else {
                    ((FixedChargeViewHolder) viewHolder).dateHolder.setBackgroundColor(0xfffff7f2);
                    ((FixedChargeViewHolder) viewHolder).dateHolder.setHint(null);
                }
                ((FixedChargeViewHolder) viewHolder).amountInput.setAmountWithMax(99, item.amount);
            } else {
                // 0 shows the no-advance text; otherwise the count is put into the text, so 3
                // gives "提前3天".
                if (item.reservationDays == 0) {
                    ((ReservationDayViewHolder) viewHolder).reservationDayHolder.setHintWithColor("不須提前預約", Color.DKGRAY);
                } else {
                    ((ReservationDayViewHolder) viewHolder).reservationDayHolder.setHintWithColor("提前" + item.reservationDays + "天", Color.DKGRAY);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // switch view holder layout depends on his value.
            return items.get(position).key.equals("fix") ? 1 : 2;
        }
    }

    /**
     * State of one pricing row. Only the fields for its own type are used: dates and amount for
     * "fix", reservation days for "count" and "day".
     */
    final class ChargeTypeItem {
        public String key;
        long startDate = 0;//For fixed
        long endDate = 0;//For fixed
        int amount = 1;//For fixed
        int reservationDays = 0;//For count and day
        public boolean selected = false;
    }

    /**
     * Holder fields shared by both row layouts, so each layout must contain the Text, Hint,
     * Selected and ExpandableLayout ids.
     */
    class ChargeTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView hintView;
        ImageView selectedIcon;
        ExpandableLayout expandableLayout;
        View rootView;

        ChargeTypeViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) rootView.findViewById(R.id.Text);
            hintView = (TextView) rootView.findViewById(R.id.Hint);
            selectedIcon = (ImageView) rootView.findViewById(R.id.Selected);
            expandableLayout = (ExpandableLayout) view.findViewById(R.id.ExpandableLayout);
        }
    }

    /**
     * Adds the date field and amount input found only in the fixed-price layout.
     */
    final class FixedChargeViewHolder extends ChargeTypeViewHolder {
        TextHintHolder dateHolder;
        AmountInput amountInput;

        FixedChargeViewHolder(View view) {
            super(view);
            dateHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderDate);
            amountInput = (AmountInput) view.findViewById(R.id.AmountInput);
        }
    }

    /**
     * Adds the reservation-day field found in the layout used for every key other than "fix".
     */
    final class ReservationDayViewHolder extends ChargeTypeViewHolder {
        TextHintHolder reservationDayHolder;

        ReservationDayViewHolder(View view) {
            super(view);
            reservationDayHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderReservationDay);
        }
    }
}
