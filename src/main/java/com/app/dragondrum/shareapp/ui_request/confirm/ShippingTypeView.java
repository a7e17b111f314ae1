/*
 * Shows how a contract is delivered and returned: the send type and return type are each used as a
 * key into ShippingText to get the text to show. For item type 4 the whole return row is hidden
 * and only the delivery method is shown.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class ShippingTypeView extends BaseLayoutHolder {

    private TextView shippingType, returnType;
    private LinearLayout returnLayout;

    public ShippingTypeView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_shipping_type;
    }

    @Override
    protected void initViews(View view) {
        shippingType = (TextView) view.findViewById(R.id.ShippingType);
        returnLayout = (LinearLayout) view.findViewById(R.id.ReturnLayout);
        returnType = (TextView) view.findViewById(R.id.ReturnType);
    }

    @Override
    protected void bindData(Object object) {
        ContractRequest request = (ContractRequest) object;

        // The delivery text comes from deliveryMethodNames, keyed by the contract's send type,
        // while the return text further down comes from deliveryMethodLabels.
        shippingType.setText(ShippingText.deliveryMethodNames
                .get(request.mContract.getSend_type()));

        // Type 4 hides the return row and leaves returnType unset; every other type shows the row
        // and refreshes its text on each bind.
        if (CommonUtil.parseItemType(request.mContract.getType()) == 4) {
            // 不顯示退貨方式
            returnLayout.setVisibility(View.GONE);

        } else {
            // 其他 展示退貨方式
            returnLayout.setVisibility(View.VISIBLE);

            returnType.setText(ShippingText.deliveryMethodLabels
                    .get(request.mContract.getReturn_type()));
        }
    }
}
