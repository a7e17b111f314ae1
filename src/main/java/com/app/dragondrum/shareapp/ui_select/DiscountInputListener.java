/*
 * Writes the price typed into a discount row back into the fragment's discount list, using the
 * holder stored as the row view's tag to find the entry that the row currently shows.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;

final class DiscountInputListener implements TextEditHolder.TextChangeListener {
    final DiscountSelectFragment.DiscountAdapter adapter;
    final View itemView;

    DiscountInputListener(
            DiscountSelectFragment.DiscountAdapter adapter,
            View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onTextChanged2(String raw) {
        DiscountSelectFragment.DiscountViewHolder holder = (DiscountSelectFragment.DiscountViewHolder) itemView.getTag();
        // Null or empty text stores 0; any other text goes through Integer.parseInt, e.g. "250"
        // stores 250.
        adapter.fragment.discounts.get(holder.getAdapterPosition()).setDiscount(raw == null || raw.equals("") ? 0 : Integer.parseInt(raw));
    }
}
