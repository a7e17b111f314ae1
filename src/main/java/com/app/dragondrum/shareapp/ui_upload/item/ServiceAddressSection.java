/*
 * Shows the item's service address type row and forwards taps to a ServiceAddressListener. A null
 * or empty type clears the hint. Otherwise CommonUtil.joinMappedCharsThree turns the type string
 * into the displayed text, shown in the accent color. LocationSection checks this same assign
 * address type for "0" to choose its display and its callback.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class ServiceAddressSection extends BaseLayoutHolder {
    public interface ServiceAddressListener {
        void onServiceAddressClick();
    }

    private TextHintHolder addressHolder;
    ServiceAddressListener listener;

    public ServiceAddressSection(Context context, ServiceAddressListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_service_type;
    }

    @Override
    protected void initViews(View rootView) {
        addressHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderServiceType);
        addressHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onServiceAddressClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // Null is checked before equals, so a missing type is treated the same as an empty one.
        if (item.getAssign_address_type() == null || item.getAssign_address_type().equals("")) {
            addressHolder.setHint(null);
        } else {
            // The conversion of the type string is done entirely by CommonUtil; this class only
            // displays the result.
            addressHolder.setHintWithColor(CommonUtil.joinMappedCharsThree(item.getAssign_address_type()), 0xFF31ABBA);
        }
    }
}
