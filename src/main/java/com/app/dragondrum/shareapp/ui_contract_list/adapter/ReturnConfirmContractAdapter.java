/*
 * Renders contracts at stage 10 with the return-confirmation layout. The owner sees one panel and
 * the lessee another, switched on isOwner. Listeners for the copy button, the return-confirm
 * button and the camera icon are set on every bind, whichever panel is showing. The return-confirm
 * button reports to act_contract_list only after the user accepts a ConfirmDialog2.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.List;

public final class ReturnConfirmContractAdapter extends ContractAdapter {

    public ReturnConfirmContractAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Holds two alternative panels, owner and lessee, plus the camera icon, all looked up in
     * view_holder_contract_material_return_confirm.
     */
    private static final class ReturnConfirmViewHolder extends ContractViewHolder {
        LinearLayout ownerConfirmLayout;
        TextView ownerConfirmNote;
        TextView copyButton;

        LinearLayout lesseeConfirmLayout;
        TextView lesseeConfirmNote;
        TextView returningConfirmButton;
        ImageView cameraIcon;

        private ReturnConfirmViewHolder(View view) {
            super(view);

            ownerConfirmLayout = (LinearLayout) view.findViewById(R.id.OwnerConfirmLayout);
            ownerConfirmNote = (TextView) view.findViewById(R.id.OwnerConfirmNote);
            copyButton = (TextView) view.findViewById(R.id.Copy);

            lesseeConfirmLayout = (LinearLayout) view.findViewById(R.id.LesseeConfirmLayout);
            lesseeConfirmNote = (TextView) view.findViewById(R.id.LesseeConfirmNote);
            returningConfirmButton = (TextView) view.findViewById(R.id.ReturningConfirm);
            cameraIcon = (ImageView) view.findViewById(R.id.Camera);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ReturnConfirmViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_material_return_confirm,
                        parent,
                        false
                )
        );
    }

    @Override
    public final void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Shared fields are bound first, then this stage's panels.
        super.bindViewHolder(items, position, holder, payloads);

        ReturnConfirmViewHolder vh = (ReturnConfirmViewHolder) holder;

        final Contract contract = items.get(position);

        // Exactly one panel is visible. Both are set explicitly so a recycled row switching
        // between owner and lessee shows the right one.
        if(contract.isOwner()) {
            vh.ownerConfirmLayout.setVisibility(View.VISIBLE);
            vh.lesseeConfirmLayout.setVisibility(View.GONE);
        }
        else {
            vh.lesseeConfirmLayout.setVisibility(View.VISIBLE);
            vh.ownerConfirmLayout.setVisibility(View.GONE);
        }

        // Loaded from the context on each bind and placed in the lessee panel's note.
        String strConfirmNote = context.getString(
                R.string.ContractTip_Lessee_ReturnConfirm_Note_1);

        // INVISIBLE hides the copy button but keeps its space in the layout, unlike GONE.
        vh.copyButton.setVisibility(View.INVISIBLE);
        vh.lesseeConfirmNote.setText(strConfirmNote);

        vh.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fixed text under the "text" key with action code 13.
                String keyword = "0806449";
                Bundle bundle = new Bundle();
                bundle.putString("text", keyword);
                ((act_contract_list)activity).onResult(0, 13, bundle);
            }
        });

        // Clicking only opens a ConfirmDialog2 showing ContractTip_Owner_ReturnConfirm_Alert.
        // Action code 9 with the cid is sent only from onAccept, so nothing is reported unless the
        // user accepts.
        vh.returningConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog2(
                        activity, null, context.getString(R.string.ContractTip_Owner_ReturnConfirm_Alert), new ConfirmDialog2.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", Long.toString(contract.getCid()));
                        ((act_contract_list)activity).onResult(0, 9, bundle);
                    }
                }).show();
            }
        });

        // Sends action code 5 with the cid, the same code the camera buttons in the shipment and
        // return adapters use.
        vh.cameraIcon.setOnClickListener(new View.OnClickListener() {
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
        // This delegate is chosen only for items whose stage is 10.
        return ContractStatusHelper.getStage(context, items.get(position)) == 10;
    }
}
