/*
 * Renders contracts at stage 9 with the return layout. A return panel appears only for the lessee,
 * and only at particular raw contract stages. The return button's label and action depend on the
 * contract's return_type. The camera button always reports action code 5. Every action goes back
 * to act_contract_list with the contract's cid.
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
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.List;

public final class ReturnContractAdapter extends ContractAdapter {

    public ReturnContractAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Holds the return panel, its note, the camera button and the return button from
     * view_holder_contract_material_return.
     */
    private static final class ReturnViewHolder extends ContractViewHolder {
        LinearLayout returningLayout;
        TextView returningNote;
        TextView cameraButton;
        TextView returningButton;

        private ReturnViewHolder(View view) {
            super(view);

            returningLayout = (LinearLayout) view.findViewById(R.id.ReturningLayout);
            returningNote = (TextView) view.findViewById(R.id.ReturningNote);
            cameraButton = (TextView) view.findViewById(R.id.Camera);
            returningButton = (TextView) view.findViewById(R.id.Returning);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ReturnViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_material_return,
                        parent,
                        false
                )
        );
    }

    @Override
    public final void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Shared fields are bound first, then the return panel.
        super.bindViewHolder(items, position, holder, payloads);

        ReturnViewHolder vh = (ReturnViewHolder) holder;

        final Contract contract = items.get(position);

        // Owners never see the panel. A lessee sees it when getContractstage is 9, or when it is 8
        // and DateUtil.isSameDay is true for the lease end. For example, stage 8 with isSameDay
        // false hides it.
        if(!contract.isOwner()) {
            if (contract.getContractstage() == 9 ||
                    (contract.getContractstage() == 8 &&
                    DateUtil.isSameDay(contract.getLeaseend()))) {
                vh.returningLayout.setVisibility(View.VISIBLE);
                // The {return_date} placeholder in ContractTip_Return_Note is replaced with the
                // formatted lease end.
                vh.returningNote.setText(
                        context.getResources().getString(R.string.ContractTip_Return_Note)
                                .replace("{return_date}", CommonUtil.formatDate(
                                        contract.getLeaseend())));
            } else {
                vh.returningLayout.setVisibility(View.GONE);
            }
        }
        else {
            vh.returningLayout.setVisibility(View.GONE);
        }

        // Maps return_type to a branch number. It must not be null, because a switch on a null
        // String throws NullPointerException.
        int nResourceId = 0;
        String strReturnType = contract.getReturn_type();
        switch(strReturnType) {
            case "0":
                nResourceId = 0;
                break;
            case "1":
                nResourceId = 1;
                break;
            case "2":
                nResourceId = 2;
                break;
            // Unknown values map to -1, which clears the return button's text and listener.
            default:
                nResourceId = -1;
                break;
        }

        // "0" and "1" share one label and action code 8. For example, return_type "1" becomes 1,
        // falls into case 0, and sends code 8. "2" uses a different label and code 16.
        switch(nResourceId) {
            case 0:
            case 1:
                vh.returningButton.setText("確認寄還");
                vh.returningButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", Long.toString(contract.getCid()));
                        ((act_contract_list)activity).onResult(0, 8, bundle);
                    }
                });
                break;
            case 2:
                vh.returningButton.setText("寄件代碼");
                vh.returningButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", Long.toString(contract.getCid()));
                        ((act_contract_list)activity).onResult(0, 16, bundle);
                    }
                });
                break;
            case -1:
                // Clearing keeps a recycled button from showing text or firing for a previous
                // contract.
                vh.returningButton.setText("");
                vh.returningButton.setOnClickListener(null);
                break;
        }

        // Attached even when the return panel is hidden, and sends action code 5 with the cid.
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
        // Chosen by getStage returning 9, while the panel above is driven by the raw
        // getContractstage value.
        return ContractStatusHelper.getStage(context, items.get(position)) == 9;
    }
}
