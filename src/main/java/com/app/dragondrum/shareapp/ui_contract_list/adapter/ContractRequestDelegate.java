/*
 * Renders contract rows whose computed stage is 1, with separate panels for the owner and for the
 * other party. bindViewHolder shows one panel and hides the other, then sets the detail button and
 * deadline note, or the lessee panel, from the raw contract stage. Two listeners hand off to
 * act_contract_list.onResult. The edit button sends request code 2 with cid and pid as longs, and
 * the detail button sends request code 1 with cid as a string. The edit path can stop early with a
 * message dialog instead of calling onResult.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.Date;
import java.util.List;

public final class ContractRequestDelegate extends ContractAdapter {
	public ContractRequestDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_request, parent, false);

		return new RequestViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		RequestViewHolder viewHolder = (RequestViewHolder) holder;
		final Contract contract = items.get(position);
		if (contract.isOwner()) {
			viewHolder.lesseeLayout.setVisibility(View.GONE);
			viewHolder.ownerLayout.setVisibility(View.VISIBLE);
			// This branches on the raw contract stage, not the computed stage used in
			// isForViewType. Raw stages other than 1 and 3 change no visibility here, so a reused
			// holder keeps the state from its previous binding.
			switch(contract.getContractstage()) {
				case 1:
					viewHolder.lookDetailButton.setVisibility(View.VISIBLE);
					viewHolder.ownerNoteLayout.setVisibility(View.VISIBLE);
					// The note uses the lease start, formatted by CommonUtil.formatDate, as the
					// deadline for accepting the request.
					viewHolder.ownerNote.setText("請在" + CommonUtil.formatDate(contract.getLeasestart()) + "前點選「預訂詳情」同意預訂，逾時將自動取消。");
					break;
				case 3:
					viewHolder.lookDetailButton.setVisibility(View.INVISIBLE);
					viewHolder.ownerNoteLayout.setVisibility(View.GONE);
					break;
			}
		} else {
			// For the other party the owner panel is always hidden. The lessee panel shows at raw
			// stage 3 and is hidden at raw stage 1.
			viewHolder.ownerLayout.setVisibility(View.GONE);
			switch(contract.getContractstage()) {
				case 1:
					viewHolder.lesseeLayout.setVisibility(View.GONE);
					break;
				case 3:
					viewHolder.lesseeLayout.setVisibility(View.VISIBLE);
					break;
			}
		}
		viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The early stop applies only when the item type parses to 2 and the charge type
				// is "fix". A zero lease start or lease end also skips it.
				int itemType = CommonUtil.parseItemType(contract.getType());
				if (itemType == 2) {
					String chargeeType = contract.getCalculate_charge_type();
					if (chargeeType.equals("fix")) {
						Date today = new Date();
						// Both sides are cut to the day, so a lease that starts today still
						// passes. With a lease start on day D, a tap on day D compares equal and
						// proceeds; a tap on day D+1 shows the dialog and returns without calling
						// onResult.
						if (contract.getLeasestart() != 0 && contract.getLeaseend() != 0 &&
								DateUtil.truncateToDay(today).compareTo(DateUtil.truncateMillisToDay(contract.getLeasestart())) > 0) {
							new MessageDialog2((Activity) context, null, "服務已經開始，此預訂單將會自動取消。").show();
							return;
						}
					}
				}

				Bundle bundle = new Bundle();
				// These ids are put as longs, unlike the string cid the detail button and the
				// other delegates send, so the receiver has to read them with getLong.
				bundle.putLong("cid", contract.getCid());
				bundle.putLong("pid", contract.getPid());
				((act_contract_list) activity).onResult(0, 2, bundle);
			}
		});
		viewHolder.lookDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("cid", Long.toString(contract.getCid()));
				((act_contract_list) activity).onResult(0, 1, bundle);
			}
		});
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		if (stage == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The holder keeps both the owner and lessee panels, so one inflated layout serves either
	 * party.
	 */
	private static final class RequestViewHolder extends ContractViewHolder {
		LinearLayout lesseeLayout;
		TextView lesseeNote;
		TextView editButton;
		LinearLayout ownerLayout;
		RelativeLayout ownerNoteLayout;
		TextView ownerNote;
		TextView lookDetailButton;

		private RequestViewHolder(View view) {
			super(view);
			lesseeLayout = (LinearLayout) view.findViewById(R.id.LesseeLayout);
			lesseeNote = (TextView) view.findViewById(R.id.LesseeNote);
			editButton = (TextView) view.findViewById(R.id.Edit);
			ownerLayout = (LinearLayout) view.findViewById(R.id.OwnerLayout);
			ownerNoteLayout = (RelativeLayout) view.findViewById(R.id.OwnerNoteLayout);
			ownerNote = (TextView) view.findViewById(R.id.OwnerNote);
			lookDetailButton = (TextView) view.findViewById(R.id.LookDetail);
		}
	}
}
