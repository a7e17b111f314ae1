/*
 * Renders contract rows whose computed stage is 6, giving each party a help link and the buyer a
 * receipt confirmation. bindViewHolder sets the help text by role. It shows the confirm button
 * only to a non-owner whose contract has reached raw stage 6 or later and has not been marked
 * received. That button sends the contract id as a string to act_contract_list.onResult with
 * request code 14. Tapping the help text starts act_web with the extra "mode" set to 1.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.app.dragondrum.shareapp.ui_web.act_web;

import java.util.List;

public final class ContractSecondhandShippingDelegate extends ContractAdapter {
	public ContractSecondhandShippingDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_secondhand_shipping, parent, false);

		return new SecondhandShippingViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		SecondhandShippingViewHolder viewHolder = (SecondhandShippingViewHolder) holder;
		final Contract contract = items.get(position);

		// Owners never get the confirm button, whatever the stage.
		if (contract.isOwner()) {
			viewHolder.infoText.setText("買家未收貨？");
			viewHolder.confirmButton.setVisibility(View.GONE);
		} else {
			viewHolder.infoText.setText("未收到貨？");
			// For example, raw stage 6 with lessee_receive false shows the button. Raw stage 5, or
			// any stage once receipt is recorded, hides it.
			if (contract.getContractstage() >= 6 && !contract.getLessee_receive()) {
				viewHolder.confirmButton.setVisibility(View.VISIBLE);
				viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putString("cid", Long.toString(contract.getCid()));
						((act_contract_list) activity).onResult(0, 14, bundle);
					}
				});
			} else {
				viewHolder.confirmButton.setVisibility(View.GONE);
			}
		}
		// The help listener is set for both roles on every bind, so it works whichever branch ran
		// above.
		viewHolder.infoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, act_web.class);
				intent.putExtra("mode",1);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		if (stage == 6) {
			return true;
		} else {
			return false;
		}
	}

	private static final class SecondhandShippingViewHolder extends ContractViewHolder {
		LinearLayout confirmLayout;
		TextView note;
		TextView confirmButton;
		TextView infoText;
		private SecondhandShippingViewHolder(View view) {
			super(view);
			confirmLayout = (LinearLayout) view.findViewById(R.id.ConfirmLayout);
			note = (TextView) view.findViewById(R.id.Note);
			confirmButton = (TextView) view.findViewById(R.id.Confirm);
			infoText = (TextView) view.findViewById(R.id.Info);
		}
	}
}
