/*
 * Renders contracts at stage 5 with the shipment-confirmation layout. A confirm panel appears for
 * the owner or the lessee depending on the raw contract stage and whether the lessee has received
 * the item. The note text and confirm action differ by role. Every action goes back to
 * act_contract_list with the contract's cid.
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
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.List;

public final class ShipmentConfirmContractAdapter extends ContractAdapter {

    public ShipmentConfirmContractAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Holds the confirm panel, its note, the confirm button and the camera button from
     * view_holder_contract_material_shipment_confirm.
     */
    private static final class ShipmentConfirmViewHolder extends ContractViewHolder {
        LinearLayout confirmLayout;
        TextView confirmNote;
        TextView confirmButton;
        TextView cameraButton;

        private ShipmentConfirmViewHolder(View view) {
            super(view);

            confirmLayout = (LinearLayout) view.findViewById(R.id.ConfirmLayout);
            confirmNote = (TextView) view.findViewById(R.id.Note);
            confirmButton = (TextView) view.findViewById(R.id.Confirm);
            cameraButton = (TextView) view.findViewById(R.id.Camera);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ShipmentConfirmViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_material_shipment_confirm,
                        parent,
                        false
                )
        );
    }

    @Override
    public final void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Shared fields are bound first, then the confirm panel.
        super.bindViewHolder(items, position, holder, payloads);

        ShipmentConfirmViewHolder vh = (ShipmentConfirmViewHolder) holder;

        final Contract contract = items.get(position);

        // The owner sees the panel only at contract stage 10. The lessee sees it at stage 6 or 7
        // while getLessee_receive is false. For example, a lessee at stage 7 who has already
        // received the item gets GONE.
        if(contract.isOwner()) {
            if (contract.getContractstage() == 10) {
                vh.confirmLayout.setVisibility(View.VISIBLE);
            } else {
                vh.confirmLayout.setVisibility(View.GONE);
            }
        }
        else {
            if( contract.getContractstage() >= 6 &&
                    contract.getContractstage() <= 7 &&
                    !contract.getLessee_receive()
            )
                vh.confirmLayout.setVisibility(View.VISIBLE);
            else
                vh.confirmLayout.setVisibility(View.GONE);
        }

        String strConfirmNote;

        // The listener is set for both roles even when the panel is hidden. The owner's button
        // sends action code 9, the lessee's sends code 7.
        if(contract.isOwner()) {
            strConfirmNote = "建議請先檢查物品完整性並拍照留存紀錄";
            vh.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", Long.toString(contract.getCid()));
                    ((act_contract_list)activity).onResult(0, 9, bundle);
                }
            });
        }
        else {
            strConfirmNote = "收到貨請點選確認收貨";
            vh.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", Long.toString(contract.getCid()));
                    ((act_contract_list)activity).onResult(0, 7, bundle);
                }
            });
        }

        // Every branch above assigns the note, so it is always set.
        vh.confirmNote.setText(strConfirmNote);

        // Sends action code 5 with the cid regardless of role.
        vh.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("cid", Long.toString(contract.getCid()));
                ((act_contract_list)activity).onResult(0, 5, bundle);
            }
        });
    }

    @Override
    public final boolean isForViewType(List<Contract> items, int position) {
        // Chosen by getStage returning 5, while panel visibility uses the raw getContractstage
        // value.
        return ContractStatusHelper.getStage(context, items.get(position)) == 5;
    }
}
