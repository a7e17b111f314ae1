/*
 * Removes a discount row when its close control is clicked, notifies the adapter, then refreshes
 * the fragment's add button so it reappears once the list is below its limit.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.view.View;

final class DiscountRemoveClickListener implements View.OnClickListener {
    final DiscountSelectFragment.DiscountAdapter adapter;
    final View itemView;

    DiscountRemoveClickListener(
            DiscountSelectFragment.DiscountAdapter adapter,
            View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View view) {
        DiscountSelectFragment.DiscountViewHolder holder = (DiscountSelectFragment.DiscountViewHolder) itemView.getTag();
        adapter.fragment.discounts.remove(holder.getAdapterPosition());
        adapter.fragment.discounts.trimToSize();

        adapter.notifyItemRemoved(holder.getAdapterPosition());
        adapter.fragment.updateAddButton();
    }
}
