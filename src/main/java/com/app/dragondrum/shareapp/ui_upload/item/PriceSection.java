/*
 * Edits the item's price in a text field and reports each non-blank value as an int. initViews
 * configures the field once, with numeric input, a fixed prefix and a nine-character limit, and it
 * installs the change listener. bindData only writes the current price back into the field.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class PriceSection extends BaseLayoutHolder {
    public interface PriceListener {
        void onPriceChanged(int price);
    }

    private TextEditHolder priceHolder;
    PriceListener listener;

    public PriceSection(Context context, PriceListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_directly_price;
    }

    @Override
    protected void initViews(View rootView) {
        priceHolder = (TextEditHolder) rootView.findViewById(R.id.TextEditHolderPrice);
        priceHolder.useNumericInput();
        priceHolder.setPrefix("NTD$");
        // Nine digits reach at most 999999999, which fits in an int.
        priceHolder.setMaxLength(9);
        priceHolder.setListener(new TextEditHolder.TextChangeListener() {
            @Override
            public void onTextChanged2(String value) {
                // Blank values are skipped, so clearing the field sends no callback instead of
                // reporting 0.
                if (!CommonUtil.isBlank(value)) {
                    listener.onPriceChanged(Integer.valueOf(value));
                }
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // A price of zero or below is shown as an empty field (null) rather than "0".
        priceHolder.setEditText(item.getPrice() > 0 ? Integer.toString(item.getPrice()) : null);
    }
}
