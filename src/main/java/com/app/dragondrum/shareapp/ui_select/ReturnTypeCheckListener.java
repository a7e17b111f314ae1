/*
 * Keeps each return-type row's selected flag in step with its switch, then rebinds the row so its
 * expandable area follows the new state.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.widget.CompoundButton;

final class ReturnTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ReturnTypeFragment.ReturnTypeAdapter adapter;

    ReturnTypeCheckListener(ReturnTypeFragment.ReturnTypeAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The bind sets the switch in code with binding raised, so that change is skipped here
        // rather than written back or re-notified during the bind.
        if (!this.adapter.binding) {
            ReturnTypeFragment.ReturnTypeViewHolder holder = (ReturnTypeFragment.ReturnTypeViewHolder)button.getTag();
            ((ReturnTypeFragment.ReturnTypeItem)this.adapter.fragment.returnTypes.get(holder.getAdapterPosition())).selected = isChecked;
            this.adapter.notifyItemChanged(holder.getAdapterPosition());
        }

    }
}
