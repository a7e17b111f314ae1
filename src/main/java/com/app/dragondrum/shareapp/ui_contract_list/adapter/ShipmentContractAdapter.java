/*
 * Renders contracts at stage 3 with the shipment layout. Only the owner can see a shipping panel,
 * and only while the raw contract stage is 5. There the send_type chooses the ship button's label
 * and action. The camera button is shown and wired in the same branch, and every action sends the
 * contract's cid to act_contract_list.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.List;

public final class ShipmentContractAdapter extends ContractAdapter {

    public ShipmentContractAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Holds the shipping panel, its note, the shipping button and the camera button from
     * view_holder_contract_material_shipment.
     */
    private static final class ShipmentViewHolder extends ContractViewHolder {
        LinearLayout shippingLayout;
        TextView shippingNote;
        TextView shippingButton;
        TextView cameraButton;

        private ShipmentViewHolder(View view) {
            super(view);

            shippingLayout = (LinearLayout) view.findViewById(R.id.ShippingLayout);
            shippingNote = (TextView) view.findViewById(R.id.ShippingNote);
            shippingButton = (TextView) view.findViewById(R.id.Shipping);
            cameraButton = (TextView) view.findViewById(R.id.Camera);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ShipmentViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_material_shipment,
                        parent,
                        false
                )
        );
    }

    @Override
    public final void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Shared fields are bound first, then the shipping panel.
        super.bindViewHolder(items, position, holder, payloads);

        ShipmentViewHolder vh = (ShipmentViewHolder) holder;

        final Contract contract = items.get(position);

        // Lessees never see the shipping panel.
        if(!contract.isOwner()) {
            vh.shippingLayout.setVisibility(View.GONE);
        }
        else {
            // For the owner the panel appears only at contract stage 5. The {ship_date}
            // placeholder in ContractTip_Shipping_Note is replaced with the formatted lease start.
            if(contract.getContractstage() == 5) {
                vh.shippingLayout.setVisibility(View.VISIBLE);
                vh.shippingNote.setText(
                        context.getResources().getString(R.string.ContractTip_Shipping_Note)
                                .replace("{ship_date}", CommonUtil.formatDate(contract.getLeasestart())));

                // "0" and "1" share one label and action code 6, while "2" uses another label and
                // code 15. Any other value sets neither text nor listener. send_type must not be
                // null, because a switch on a null String throws NullPointerException.
                switch(contract.getSend_type()) {
                    case "0":
                    case "1":
                        vh.shippingButton.setText("安排出貨");
                        vh.shippingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("cid", Long.toString(contract.getCid()));
                                ((act_contract_list)activity).onResult(0, 6, bundle);
                            }
                        });
                        break;
                    case "2":
                        vh.shippingButton.setText("寄件代碼");
                        vh.shippingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("cid", Long.toString(contract.getCid()));
                                ((act_contract_list)activity).onResult(0, 15, bundle);
                            }
                        });
                        break;
                }

                // The camera button is made visible and sends action code 5 only in this owner,
                // stage 5 branch.
                vh.cameraButton.setVisibility(View.VISIBLE);
                vh.cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", Long.toString(contract.getCid()));
                        ((act_contract_list)activity).onResult(0, 5, bundle);
                    }
                });
            }
            else {
                vh.shippingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean isForViewType(List<Contract> items, int position) {
        // Chosen by getStage returning 3, while the panel is driven by the raw getContractstage
        // value.
        return ContractStatusHelper.getStage(context, items.get(position)) == 3;
    }
}
