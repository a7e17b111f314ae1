/*
 * Shows the advance-reservation-days row and forwards taps to a SpaceListener. bindData always
 * sets a hint in the accent color. A positive day count is placed inside a fixed sentence; for
 * example, 3 gives "請於3天前預約". Zero or a negative count shows a fixed text instead.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class SpaceSection extends BaseLayoutHolder {
    public interface SpaceListener {
        void onSpaceClick();
    }

    private TextHintHolder spaceHolder;
    SpaceListener listener;

    public SpaceSection(Context context, SpaceListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_reservation_days;
    }

    @Override
    protected void initViews(View rootView) {
        spaceHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderReservationDays);
        spaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpaceClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // Negative values take the same branch as zero.
        if (item.getAdvance_reservation_days() > 0) {
            spaceHolder.setHintWithColor("請於" + item.getAdvance_reservation_days() + "天前預約", 0xFF31ABBA);
        } else {
            spaceHolder.setHintWithColor("不須提前預約", 0xFF31ABBA);
        }
    }
}
