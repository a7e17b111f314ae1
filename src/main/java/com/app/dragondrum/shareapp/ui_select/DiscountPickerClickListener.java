/*
 * Opens the selection activity to pick a discount row's threshold number. It stores the row in the
 * fragment's selectedIndex so that the fragment's onActivityResult can write the picked number
 * back. The chosen request code is sent both as the "args" extra and as the result request code.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.dragondrum.shareapp.R;

import java.util.ArrayList;

final class DiscountPickerClickListener implements View.OnClickListener {
    final DiscountSelectFragment.DiscountAdapter adapter;
    final View itemView;

    DiscountPickerClickListener(
            DiscountSelectFragment.DiscountAdapter adapter,
            View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View view) {
        DiscountSelectFragment.DiscountViewHolder holder = (DiscountSelectFragment.DiscountViewHolder) itemView.getTag();
        // This must be set before the activity starts, because onActivityResult reads it to know
        // which entry to update.
        adapter.fragment.selectedIndex = holder.getAdapterPosition();

        Intent in = new Intent(adapter.fragment.getContext(), act_select.class);

        // Only a charge type of "month" switches to the month request; null or any other type
        // keeps the single request.
        int gotoQueryCode = DiscountSelectFragment.QUERY_REQ_SINGLE; // 預設成天
        if (adapter.fragment.chargeType != null) {
            switch (adapter.fragment.chargeType) {
                case "month":
                    gotoQueryCode = DiscountSelectFragment.QUERY_REQ_MONTH;
                    break;
            }
        }

        in.putExtra("args", gotoQueryCode);
        in.putExtra("SelectedNumber", adapter.fragment.discounts.get(adapter.fragment.selectedIndex).getParam());

        // Collects the params of every other row, e.g. params 3, 5, 7 with row 1 selected give a
        // SkipList of [3, 7].
        int index = adapter.fragment.selectedIndex;
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < adapter.fragment.discounts.size(); ++i) {
            if (i != index) {
                list.add(adapter.fragment.discounts.get(i).getParam());
            }
        }
        in.putExtra("SkipList", list);
        adapter.fragment.startActivityForResult(in, gotoQueryCode);
        ((Activity)adapter.fragment.callbacks).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
    }
}
