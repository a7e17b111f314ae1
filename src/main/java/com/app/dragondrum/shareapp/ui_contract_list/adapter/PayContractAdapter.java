/*
 * Renders contracts at stage 2 with the payment layout. Below the shared fields it adds a payment
 * panel that only the lessee sees. The note, button label and click action follow the contract's
 * payment type. The button hands the whole serialized Contract, rather than only its cid, back to
 * act_contract_list.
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

public final class PayContractAdapter extends ContractAdapter {

    public PayContractAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Adds the payment panel, its note and its button, looked up by id in
     * view_holder_contract_pay.
     */
    private static final class PayViewHolder extends ContractViewHolder {
        LinearLayout payLayout;
        TextView payNote;
        TextView payButton;

        private PayViewHolder(View view) {
            super(view);

            payLayout = (LinearLayout) view.findViewById(R.id.PayLayout);
            payNote = (TextView) view.findViewById(R.id.PayNote);
            payButton = (TextView) view.findViewById(R.id.Pay);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new PayViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_pay,
                        parent,
                        false
                )
        );
    }

    @Override
    public final void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Must run first: it binds the shared fields and sets the row's click listener before this
        // class adds its own.
        super.bindViewHolder(items, position, holder, payloads);

        PayViewHolder vh = (PayViewHolder) holder;

        final Contract contract = items.get(position);

        // Visibility is set in both branches because holders are reused between owner and lessee
        // rows.
        if(contract.isOwner()) {
            vh.payLayout.setVisibility(View.GONE);
        }
        else {
            vh.payLayout.setVisibility(View.VISIBLE);
        }

        String strPayNote;
        String strPayButton;

        // Payment type 1 uses the "_2" strings and action code 4. Payment type 4 uses the "_1"
        // strings and action code 3.
        switch(contract.getPaymenttype()) {
            case 1:
                // For item type 4 the note is a fixed string. Otherwise the {pay_day} placeholder
                // in ContractTip_Pay_Note_2 is replaced with the formatted lease start.
                strPayNote = (CommonUtil.parseItemType(contract.getType()) == 4) ?
                        "請在3天內完成付款，逾時將自動取消訂單" :
                        context.getResources().getString(R.string.ContractTip_Pay_Note_2).replace(
                                "{pay_day}", CommonUtil.formatDate(contract.getLeasestart()));
                strPayButton = context.getResources().getString(
                        R.string.ContractTip_Pay_Button_2);
                // Sends action code 4 with the Contract itself stored under the "Contract" key.
                vh.payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Contract", contract);
                        ((act_contract_list)activity).onResult(0, 4, bundle);
                    }
                });
                break;
            case 4:
                // Same rule as case 1: item type 4 gets the fixed note, otherwise {pay_day} is
                // filled into ContractTip_Pay_Note_1.
                strPayNote = (CommonUtil.parseItemType(contract.getType()) == 4) ?
                        "請在3天內完成付款，逾時將自動取消訂單" :
                        context.getResources().getString(R.string.ContractTip_Pay_Note_1).replace(
                                "{pay_day}", CommonUtil.formatDate(contract.getLeasestart()));
                strPayButton = context.getResources().getString(
                        R.string.ContractTip_Pay_Button_1);
                // Sends action code 3 with the Contract stored under "Contract".
                vh.payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Contract", contract);
                        ((act_contract_list)activity).onResult(0, 3, bundle);
                    }
                });
                break;
            // Any other payment type gets an empty note and label, and the button's listener is
            // cleared.
            default:
                strPayNote = "";
                strPayButton = "";
                // Clearing stops a recycled button from still firing the listener set for a
                // different contract.
                vh.payButton.setOnClickListener(null);
                break;
        }

        // Note and label are set after the switch because every branch assigns both.
        vh.payNote.setText(strPayNote);
        vh.payButton.setText(strPayButton);
    }


    @Override
    public final boolean isForViewType(List<Contract> items, int position) {
        // This delegate is chosen only for items whose stage is 2.
        return ContractStatusHelper.getStage(context, items.get(position)) == 2;
    }
}
