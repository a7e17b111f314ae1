/*
 * Renders contract rows whose computed stage is 4 and shows a shipping panel to the owner only.
 * isForViewType claims a row through ContractStatusHelper, and createViewHolder inflates the
 * shipment layout. bindViewHolder runs the base binding first, then picks the panel's note, button
 * label and click action from the raw contract stage and the send type. Each button click puts the
 * contract id as a string in a Bundle and passes it to act_contract_list.onResult with its own
 * request code, so the hosting activity must be an act_contract_list.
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

public final class ContractMaterialShipmentDelegate extends ContractAdapter {
	public ContractMaterialShipmentDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_material_shipment, parent, false);

		return new MaterialShipmentViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		MaterialShipmentViewHolder viewHolder = (MaterialShipmentViewHolder) holder;
		final Contract contract = items.get(position);

		// Non-owners return here with the panel hidden, so the stage and send type are never read
		// for them.
		if (!contract.isOwner()) {
			viewHolder.shippingLayout.setVisibility(View.GONE);
			return;
		}

		// This switch reads the raw contract stage, not the computed stage that claimed the row.
		// Only raw stage 5 shows the panel; every other value hides it.
		switch (contract.getContractstage()) {
			case 5:
				viewHolder.shippingLayout.setVisibility(View.VISIBLE);
				viewHolder.shippingNote.setText("買家已經付款囉！請盡快出貨！");
				// Send types "0" and "1" share one action, request code 6, and "2" uses request
				// code 15. Any other value sets no label or listener, so a recycled holder keeps
				// the ones from its previous binding.
				switch (contract.getSend_type()) {
					case "0":
					case "1":
						viewHolder.shippingButton.setText("安排出貨");
						viewHolder.shippingButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Bundle bundle = new Bundle();
								bundle.putString("cid", Long.toString(contract.getCid()));
								((act_contract_list) activity).onResult(0, 6, bundle);
							}
						});
						break;
					case "2":
						viewHolder.shippingButton.setText("寄件代碼");
						viewHolder.shippingButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Bundle bundle = new Bundle();
								bundle.putString("cid", Long.toString(contract.getCid()));
								((act_contract_list) activity).onResult(0, 15, bundle);
							}
						});
						break;
				}
				// The camera button is hidden only on this raw-stage-5 path; the default branch
				// leaves it untouched.
				viewHolder.cameraButton.setVisibility(View.GONE);
				break;
			default:
				viewHolder.shippingLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		if (stage == 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The views are looked up once from the inflated layout and reused on every rebind of this
	 * holder.
	 */
	private static final class MaterialShipmentViewHolder extends ContractViewHolder {
		LinearLayout shippingLayout;
		TextView shippingNote;
		TextView shippingButton;
		TextView cameraButton;

		private MaterialShipmentViewHolder(View view) {
			super(view);
			shippingLayout = (LinearLayout) view.findViewById(R.id.ShippingLayout);
			shippingNote = (TextView) view.findViewById(R.id.ShippingNote);
			shippingButton = (TextView) view.findViewById(R.id.Shipping);
			cameraButton = (TextView) view.findViewById(R.id.Camera);
		}
	}
}
