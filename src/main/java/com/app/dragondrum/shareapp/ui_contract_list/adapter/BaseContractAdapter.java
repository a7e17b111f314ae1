/*
 * Renders contracts whose stage from ContractStatusHelper.getStage is 12, using the base contract
 * layout. It adds no controls of its own, so each row shows only the fields that ContractAdapter
 * binds for every contract.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;

import java.util.List;

public final class BaseContractAdapter extends ContractAdapter {

    public BaseContractAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Adds no fields, so everything it holds comes from ContractViewHolder. That is why the
     * parent's cast in bindViewHolder succeeds.
     */
    private static final class BaseViewHolder extends ContractViewHolder {
        private BaseViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public final RecyclerView.ViewHolder
    createViewHolder(ViewGroup parent) {
        return new BaseViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_base,
                        parent,
                        false
                )
        );
    }

    @Override
    public final void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Delegates all binding to the parent, so changes to the shared fields in ContractAdapter
        // are the only thing that affects these rows.
        super.bindViewHolder(items, position, holder, payloads);
    }

    @Override
    public final boolean isForViewType(List<Contract> items, int position) {
        // This delegate is chosen only for stage 12. For example, an item whose stage is 2 goes to
        // PayContractAdapter instead.
        return ContractStatusHelper.getStage(context, items.get(position)) == 12;
    }
}
