/*
 * Renders contract rows whose computed stage is 7 using the service waiting-to-go layout. Row
 * content comes entirely from the base bindViewHolder; this delegate adds no buttons, listeners or
 * per-row state of its own.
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

public final class ContractWaitingToGoDelegate extends ContractAdapter {
	public ContractWaitingToGoDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_service_waiting_to_go, parent, false);

		return new WaitingToGoViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		items.get(position);
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		// The row is claimed by ContractStatusHelper's computed stage, not by the raw contract
		// stage.
		if (stage == 7) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This holder has no fields of its own; the layout is bound through the base
	 * ContractViewHolder.
	 */
	private static final class WaitingToGoViewHolder extends ContractViewHolder {

		private WaitingToGoViewHolder(View view) {
			super(view);
		}
	}
}
