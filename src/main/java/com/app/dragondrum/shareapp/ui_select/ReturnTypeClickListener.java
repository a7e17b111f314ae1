/*
 * Handles a tap on a return-type row's input area. It records the row's position and opens a
 * picker screen chosen by the row's code, and the fragment's onActivityResult reads the picker's
 * result under the same request code.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.ui_logistics.act_choose_union_store;

final class ReturnTypeClickListener implements View.OnClickListener {
    final ReturnTypeFragment.ReturnTypeAdapter adapter;
    final ReturnTypeFragment.ReturnTypeItem item;

    ReturnTypeClickListener(ReturnTypeFragment.ReturnTypeAdapter adapter, ReturnTypeFragment.ReturnTypeItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public final void onClick(View view) {
        ReturnTypeFragment.ReturnTypeViewHolder holder = (ReturnTypeFragment.ReturnTypeViewHolder)view.getTag();
        // Stored so that onActivityResult can refresh just this row instead of the whole list.
        this.adapter.fragment.selectedPosition = holder.getAdapterPosition();
        Intent intent;
        // Codes other than "1" and "2" open nothing, although the position is still recorded.
        switch (this.item.code) {
            case "1":
                intent =  new Intent(adapter.fragment.getContext(), act_select.class);
                // Request code 110 is the one onActivityResult matches to copy city, area and
                // address into the item.
                intent.putExtra("args", 110);
                this.adapter.fragment.startActivityForResult(intent, 110);
                ((Activity)adapter.fragment.callbacks).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                break;
            case "2":
                intent = new Intent(adapter.fragment.getContext(), act_choose_union_store.class);
                intent.putExtra("uid", GlobalState.userProfile.uid);
                // Request code 50 is matched in onActivityResult to copy the store id, name and
                // address.
                this.adapter.fragment.startActivityForResult(intent, 50);
                ((Activity)adapter.fragment.callbacks).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }

    }
}
