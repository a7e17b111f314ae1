/*
 * Fills the address section of a confirmation screen from a ContractRequest, choosing what to show
 * by the numeric item type that CommonUtil.parseItemType reads from the contract. Type 2 takes its
 * label from DeliveryMethods.storeDeliveryLabelsCopy and picks one of two address sources by the
 * contract's service location type. Type 3 hides the label and shows the item's assigned area. Any
 * other type leaves the views as they were.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.DeliveryMethods;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class AddressView extends BaseLayoutHolder {
    private TextView serviceTypeText;
    private TextView addressText;
    private TextView addressHintText;

    public AddressView(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_address;
    }

    /**
     * bindData writes to the three fields found here, so they must be set before any bind.
     */
    @Override
    protected final void initViews(View view) {
        serviceTypeText = (TextView) view.findViewById(R.id.ServiceType);
        addressText = (TextView) view.findViewById(R.id.Address);
        addressHintText = (TextView) view.findViewById(R.id.AddressHint);
    }

    @Override
    protected final void bindData(Object obj) {
        ContractRequest contractRequest = (ContractRequest) obj;
        switch (CommonUtil.parseItemType(contractRequest.mContract.getType())) {
            case 2:
                serviceTypeText.setText(DeliveryMethods.storeDeliveryLabelsCopy.get(contractRequest.mContract.getService_location_type()));
                // A switch on a String throws NullPointerException when the value is null, so type
                // 2 needs a service location type.
                switch (contractRequest.mContract.getService_location_type()) {
                    case "0":
                        // City and area are joined with no separator, e.g. "CityA" and "AreaB"
                        // give "CityAAreaB". The hint row is shown with this item-side address and
                        // hidden with the contract's own address.
                        addressText.setText(contractRequest.mItem.getAssign_city() + contractRequest.mItem.getAssign_area());
                        addressHintText.setVisibility(View.VISIBLE);
                        return;
                    case "1":
                        addressText.setText(contractRequest.mContract.getService_city() + contractRequest.mContract.getService_area() + contractRequest.mContract.getService_address());
                        addressHintText.setVisibility(View.GONE);
                        return;
                    default:
                        return;
                }
            case 3:
                serviceTypeText.setVisibility(View.GONE);
                addressText.setText(contractRequest.mItem.getAssign_city() + contractRequest.mItem.getAssign_area());
                addressHintText.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }
}
