/*
 * Shows an amount picker for an Item and passes every amount change on to the listener given at
 * construction. initViews looks up the AmountInput and a text view from the layout. bindData
 * relies on those lookups having run: it passes 99 and the item's unit to setAmountWithMax, then
 * installs an inner listener that forwards each value unchanged.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.AmountInput;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class AmountItemView extends BaseLayoutHolder {
    public interface AmountListener {
        void onAmountChanged(int amount);
    }

    private AmountInput amountInput;
    private TextView infoText;
    /**
     * Called from the picker's callback on every change, so it must be non-null before the user
     * first changes the amount.
     */
    AmountListener listener;

    public AmountItemView(Context context, AmountListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_amount;
    }

    @Override
    protected void initViews(View rootView) {
        amountInput = (AmountInput) rootView.findViewById(R.id.AmountInput);
        infoText = (TextView) rootView.findViewById(R.id.Text);
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        amountInput.setAmountWithMax(99, item.getUnit());
        // A new forwarding listener is created on each bind; it reads the listener field when a
        // change arrives, not when it is created.
        amountInput.setListener(new AmountInput.AmountListener() {
            @Override
            public void onAmountChanged(int amount) {
                listener.onAmountChanged(amount);
            }
        });
    }
}
