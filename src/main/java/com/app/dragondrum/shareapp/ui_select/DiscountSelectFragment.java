/*
 * Lets the user edit a list of ItemDiscount entries taken from the fragment arguments, shown in a
 * RecyclerView whose rows are wired to the three package listener classes. onCreate reads the
 * arguments and sets the row limit, and onCreateView builds the switch, add button and list. The
 * row listeners and onActivityResult all change the shared discounts list and selectedIndex, then
 * notify the adapter. updateAddButton hides the add button at the limit, and normalizeDiscounts
 * strips incomplete entries and clears hasDiscount when nothing is left.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.enums.ItemDiscountType;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;

import java.util.ArrayList;

public final class DiscountSelectFragment extends cus_fragment {
    /**
     * Request codes for the selection activity; DiscountPickerClickListener picks one by charge
     * type, and onActivityResult treats both the same way.
     */
    static final int QUERY_REQ_SINGLE = 125;
    static final int QUERY_REQ_MONTH = 136;
    int page;
    com.app.dragondrum.shareapp.callback.BaseCallback callbacks;

    private LinearLayout mainLayout;
    /**
     * Mirrors the switch and decides whether mainLayout is shown; it starts true when the argument
     * list has entries.
     */
    boolean hasDiscount;
    private TextView addButton;
    ArrayList<ItemDiscount> discounts;

    /**
     * Row limit; onCreate replaces this default with 1 in single-discount mode and 3 otherwise.
     */
    private int maxDiscounts = 3;

    private RecyclerView.Adapter adapter;

    /**
     * Row whose threshold is being picked, set by DiscountPickerClickListener before it starts the
     * activity; null until then.
     */
    Integer selectedIndex = null;

    private int originalPrice;

    private boolean isSingleDiscount;

    String chargeType; // 該物品計算租度的方式

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case QUERY_REQ_SINGLE:
                case QUERY_REQ_MONTH: {
                    // A missing extra gives 0, which onBindViewHolder shows as the example hint;
                    // only the remembered row is redrawn.
                    int number = data.getIntExtra("SelectedNumber", 0);
                    discounts.get(selectedIndex).setParam(number);
                    adapter.notifyItemChanged(selectedIndex);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the host activity is not a BaseCallback, this cast throws, and the exception is
            // rethrown with a message.
            callbacks = (com.app.dragondrum.shareapp.callback.BaseCallback) getActivity();
            page = getArguments().getInt("page", page);
            discounts = (ArrayList<ItemDiscount>) getArguments().getSerializable("DiscountList");
            // A missing list becomes empty so the rest of the fragment can use discounts without
            // null checks.
            if (discounts == null)
                discounts = new ArrayList<>();
            hasDiscount = (discounts.size() > 0 ? true : false);
            isSingleDiscount = getArguments().getBoolean("isSingleDiscount", false);
            maxDiscounts = (isSingleDiscount ? 1 : 3);
            originalPrice = getArguments().getInt("OriginalPrice", 0);
            chargeType = getArguments().getString("calculate_charge_type");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_select_discount, null);

        mainLayout = (LinearLayout) view.findViewById(R.id.MainLayout);
        // Visibility follows hasDiscount as read in onCreate.
        updateMainLayout();

        TextView priceHint = (TextView) view.findViewById(R.id.PriceHint);
        // A price of 0, including a missing argument, shows the not-set message; otherwise the
        // price is formatted through CommonUtil.priceFormat.
        if (originalPrice == 0) {
            priceHint.setText("您尚未設定商品價格");
        } else {
            priceHint.setText("您設定的原價：NTD$" + CommonUtil.priceFormat.format(originalPrice));
        }

        SwitchCompat hasDiscountSwitch = (SwitchCompat) view.findViewById(R.id.hasDiscountSwitch);
        hasDiscountSwitch.setChecked(this.hasDiscount);
        hasDiscountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasDiscount = isChecked;
                updateMainLayout();
                // On any toggle with an empty list, the add button's listener runs so a first row
                // appears; that listener still respects maxDiscounts.
                if (discounts.size() == 0) {
                    addButton.callOnClick();
                }
            }
        });

        addButton = (TextView) view.findViewById(R.id.addDiscount);
        addButton.setOnClickListener(addClickListener);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new DiscountAdapter();
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is set, because the add listener calls
        // adapter.notifyItemInserted.
        if (isSingleDiscount && discounts.size() == 0) {
            addButton.callOnClick(); // 單次優惠只能有1個，為了防呆，一開始沒有時幫系統按一個
        }

        // Sets the add button's first visibility from the list size.
        updateAddButton();

        return view;
    }

    private void updateMainLayout() {
        mainLayout.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
    }

    /*
     * 依計費方式決定新增優惠的類型
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Adds nothing once the list holds maxDiscounts entries.
            if (discounts.size() < maxDiscounts) {
                ItemDiscount discount = new ItemDiscount();
                // A non-empty charge type other than the four listed skips setType entirely.
                if (chargeType != null && !chargeType.equals("")) {
                    switch (chargeType) {
                        case "count":
                            discount.setType(ItemDiscountType.GREATER_OR_EQUAL_TO_N_COUNT);
                            break;
                        case "day":
                            discount.setType(ItemDiscountType.GREATER_OR_EQUAL_TO_N_DAY);
                            break;
                        case "month":
                            discount.setType(ItemDiscountType.GREATER_OR_EQUAL_TO_N_MONTH);
                            break;
                        case "fix":
                            discount.setType(ItemDiscountType.FIX);
                            break;
                    }
                } else { // 沒有設定優惠類型，就預設為天
                    discount.setType(ItemDiscountType.GREATER_OR_EQUAL_TO_N_DAY);
                }
                discounts.add(discount);
                // The new entry is last, so its position is size minus 1, e.g. the second row
                // added is position 1.
                adapter.notifyItemInserted(discounts.size() - 1);
                updateAddButton();
            }
        }
    };

    void updateAddButton() {
        // With a limit of 1, one row already hides the button; with 3, the button shows for 0 to 2
        // rows.
        if (discounts.size() >= maxDiscounts) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks from the end so that removals do not shift the indices still to be checked. An entry
     * is dropped if it is null, if its param is 0 or less and its type is not FIX, or if its
     * discount is 0 or less. For example, a FIX entry with param 0 and discount 100 is kept. An
     * empty result turns hasDiscount off.
     */
    void normalizeDiscounts() {
        if (discounts == null) {
            discounts = new ArrayList<>();
        } else {
            for (int i = discounts.size() - 1; i >= 0; --i) {
                if (discounts.get(i) == null
                        || (discounts.get(i).getParam() <= 0 && !discounts.get(i).getType().equals(ItemDiscountType.FIX))
                        || discounts.get(i).getDiscount() <= 0) {
                    discounts.remove(i);
                    discounts.trimToSize();
                }
            }
        }
        discounts.trimToSize();
        if (discounts == null)
            discounts = new ArrayList<>();
        if (discounts.size() == 0)
            hasDiscount = false;
    }

    /**
     * onCreateViewHolder stores this holder as the row view's tag, which is how the listener
     * classes find the row's current adapter position.
     */
    final class DiscountViewHolder extends RecyclerView.ViewHolder {
        View root;
        LinearLayout closeLayout;
        TextHintHolder dayHint;
        TextEditHolder priceEdit;

        DiscountViewHolder(View view) {
            super(view);

            root = view;
            closeLayout = (LinearLayout) view.findViewById(R.id.CloseLayout);
            dayHint = (TextHintHolder) view.findViewById(R.id.TextHintHolderDay);
            priceEdit = (TextEditHolder) view.findViewById(R.id.TextEditHolderPrice);
        }
    }

    final class DiscountAdapter extends RecyclerView.Adapter {
        // Gives the item listeners access to the owning fragment
        final DiscountSelectFragment fragment = DiscountSelectFragment.this;

        @Override
        public int getItemCount() {
            return discounts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Single-discount mode inflates a separate row layout; both layouts must provide the
            // three ids that DiscountViewHolder looks up.
            if (isSingleDiscount) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_single_discount, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_discount, parent, false);
            }

            DiscountViewHolder viewHolder = new DiscountViewHolder(view);
            view.setTag(viewHolder);

            // DayHint
            viewHolder.dayHint.setOnClickListener(new DiscountPickerClickListener(this, view));

            // Setup PriceEdit
            viewHolder.priceEdit.setTag(viewHolder);
            viewHolder.priceEdit.useNumericInput();
            // Digit-only input of at most 9 characters stays below int range, since 999999999 is
            // less than 2147483647, so Integer.parseInt in DiscountInputListener can take it.
            viewHolder.priceEdit.setMaxLength(9);
            viewHolder.priceEdit.setPrefix("NTD$");
            viewHolder.priceEdit.setListener(new DiscountInputListener(this, view));

            // CloseLayout
            viewHolder.closeLayout.setTag(viewHolder);
            viewHolder.closeLayout.setOnClickListener(new DiscountRemoveClickListener(this, view));

            return viewHolder; // return the customVH
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DiscountViewHolder h = (DiscountViewHolder) holder;
            ItemDiscount discount = discounts.get(position);
            // A discount of 0 shows an empty field rather than "0".
            h.priceEdit.setEditText(discount.getDiscount() == 0 ? null : Integer.toString(discount.getDiscount()));

            String hint = "";
            String param = "";
            String dayText = "";

            // Reset to visible because a recycled row may have been hidden by a FIX entry.
            h.dayHint.setVisibility(View.VISIBLE);
            // Each type sets the example hint, the param text with its unit and the price label;
            // count and day use the same day unit. FIX hides the picker and leaves dayText empty.
            switch (discount.getType()) {
                case GREATER_OR_EQUAL_TO_N_COUNT:
                    hint = "如：5天";
                    param = discount.getParam() + "天";
                    h.priceEdit.setText("每件優惠價");
                    dayText = "租借天數";
                    break;
                case GREATER_OR_EQUAL_TO_N_DAY:
                    hint = "如：5天";
                    param = discount.getParam() + "天";
                    h.priceEdit.setText("每日優惠價");
                    dayText = "租借天數";
                    break;
                case GREATER_OR_EQUAL_TO_N_MONTH:
                    hint = "如：2個月";
                    param = discount.getParam() + "個月";
                    h.priceEdit.setText("每月優惠價");
                    dayText = "租借月數";
                    break;
                case FIX:
                    h.dayHint.setVisibility(View.GONE);
                    h.priceEdit.setText("只要預訂，每件優惠價");
                    break;
            }

            h.dayHint.setText(dayText);

            // A param of 0 shows the example hint; any other value is shown as text with the given
            // color value, e.g. param 5 on a day entry shows 5 followed by the day unit.
            if (discount.getParam() == 0) {
                h.dayHint.setHint(hint);
            } else {
                h.dayHint.setHintWithColor(param, -13521990);
            }
        }
    }
}
