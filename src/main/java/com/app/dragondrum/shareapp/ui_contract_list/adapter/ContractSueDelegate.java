/*
 * Renders contract rows whose computed stage is 13. It inflates the sue layout and, on each bind,
 * colours the base holder's stage description with notify_red. All other row content comes from
 * the base bindViewHolder, which runs first.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;

import java.util.List;

public final class ContractSueDelegate extends ContractAdapter {
	public ContractSueDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_sue, parent, false);

		return new SueViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		SueViewHolder viewHolder = (SueViewHolder) holder;
		items.get(position);
		// This runs after the base binding, so the red colour is applied last to
		// contractStageDescription on every bind.
		viewHolder.contractStageDescription.setTextColor(ContextCompat.getColor(context, R.color.notify_red));
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		// Only computed stage 13 claims the row.
		if (stage == 13) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This holder has no fields of its own and uses the views bound by the base
	 * ContractViewHolder.
	 */
	private static final class SueViewHolder extends ContractViewHolder {
		private SueViewHolder(View view) {
			super(view);
		}
	}
}
