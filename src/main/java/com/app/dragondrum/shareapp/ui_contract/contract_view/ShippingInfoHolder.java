/*
 * Shows how a contract's item is sent and, for most item types, how it comes back, by mapping the
 * contract's send and return type codes to labels from ShippingText. The return row is hidden for
 * one item type, so its visibility is set on every bind.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;

public final class ShippingInfoHolder extends BaseLayoutHolder {

    private TextView       shippingType;
    private TextView       returnType;
    private RelativeLayout returnLayout;





    public ShippingInfoHolder(Context context) {
        super(context);
    }





    @Override
    protected final int getLayoutId() {
        return R.layout.frg_contract_view_shipping_info;
    }





    @Override
    protected final void initViews(View v) {
        shippingType = v.findViewById(R.id.ShippingType);
        returnLayout = v.findViewById(R.id.ReturnLayout);
        returnType = v.findViewById(R.id.ReturnType);
    }





    @Override
    protected final void bindData(Object data) {
        Contract contract = (Contract) data;

        // The send type code is looked up in deliveryMethodNames, while the return row below looks
        // it up in deliveryMethodLabels, a separate map.
        shippingType.setText(ShippingText.deliveryMethodNames.get(contract.getSend_type()));

        // item type 4 has no return shipping
        if (CommonUtil.parseItemType(contract.getType()) == 4) {
            returnLayout.setVisibility(View.GONE);
        } else {
            // Both branches set visibility, so a reused holder doesn't keep the row hidden from an
            // earlier contract.
            returnLayout.setVisibility(View.VISIBLE);
            returnType.setText(ShippingText.deliveryMethodLabels.get(contract.getReturn_type()));
        }

    }
}
