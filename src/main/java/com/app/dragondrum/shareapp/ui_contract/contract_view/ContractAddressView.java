/*
 * Fills a contract's service-type and address rows according to the item type parsed from the
 * contract. Type 2 shows a delivery label and the service address. Type 3 hides the service-type
 * row and shows the space address. Other types leave the views as the layout or an earlier bind
 * set them. In both handled types, whether the street part is shown and whether the hint is hidden
 * depend on contract stage 4.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.DeliveryMethods;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;

public final class ContractAddressView extends BaseLayoutHolder {
    private TextView serviceTypeView;
    private TextView addressView;
    private TextView addressHintView;

    public ContractAddressView(Context context) {
        super(context);
    }

    @Override protected int getLayoutId () { return R.layout.frg_contract_view_address; }

    @Override protected void initViews (View v) {
        serviceTypeView = (TextView) v.findViewById(R.id.ServiceType);
        addressView = (TextView) v.findViewById(R.id.Address);
        addressHintView = (TextView) v.findViewById(R.id.AddressHint);
    }

    @Override
    protected void bindData (Object o) {
        Contract contract = (Contract) o;

        switch (CommonUtil.parseItemType(contract.getType())) {
            case 2:
                // Owners get their label from storeDeliveryLabels and everyone else from
                // storeDeliveryLabelsCopy. Both maps are keyed by the contract's service location
                // type.
                serviceTypeView.setText(contract.isOwner() ? DeliveryMethods.storeDeliveryLabels.get(contract.getService_location_type()) : DeliveryMethods.storeDeliveryLabelsCopy.get(contract.getService_location_type()));

                // From stage 4 upward the full address including the street is shown and the hint
                // is hidden. Below 4, for example at stage 3, only city plus area is shown and the
                // hint is visible.
                if (contract.getContractstage()>=4) {
                    addressView.setText(contract.getService_city() + contract.getService_area() + contract.getService_address());
                    addressHintView.setVisibility(View.GONE);
                } else {
                    addressView.setText(contract.getService_city() + contract.getService_area());
                    addressHintView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                serviceTypeView.setVisibility(View.GONE);

                if (contract.getContractstage()>=4) {
                    addressView.setText(contract.getSpace_city()+contract.getSpace_area()+contract.getSpace_address());
                    addressHintView.setVisibility(View.GONE);
                } else {
                    addressView.setText(contract.getSpace_city()+contract.getSpace_area());
                    addressHintView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
