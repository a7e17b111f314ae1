/*
 * Renders contract rows whose computed stage is 8 and lets both parties confirm the end of the
 * deal. bindViewHolder shows the end panel for raw stages 8 to 10. It chooses the note text and
 * button visibility from two timestamps, the owner's receive time and the lessee's send time, and
 * from whether the viewer is the owner. The end button always gets a listener that opens a
 * ConfirmDialog2. Only acceptance reaches act_contract_list.onResult, with request code 10, the
 * contract id as a string and the parsed item type.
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
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.List;

public final class ContractOngoingDelegate extends ContractAdapter {
	public ContractOngoingDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_service_ongoing, parent, false);

		return new OngoingViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		OngoingViewHolder viewHolder = (OngoingViewHolder) holder;
		final Contract contract = items.get(position);
		switch (contract.getContractstage()) {
			case 8:
			case 9:
			case 10:
				// A zero in both timestamps means neither side has confirmed yet, so both parties
				// see the button and the default note from string resources.
				viewHolder.endContractLayout.setVisibility(View.VISIBLE);
				if ((contract.getOwner_receive_time() == 0) && (contract.getLessee_send_time() == 0)) {
					viewHolder.endContractLayout.setVisibility(View.VISIBLE);
					viewHolder.endContractButton.setVisibility(View.VISIBLE);
					viewHolder.endContractNote.setText(context.getResources().getString(R.string.ContractTip_Ongoing_Note));
				} else if (contract.getOwner_receive_time() > 0) { //已有一方確認結束，等待另一方確認
					if (contract.isOwner()) {
						// INVISIBLE hides the button but keeps its space in the layout. The owner
						// has already confirmed, so only the lessee is prompted.
						viewHolder.endContractButton.setVisibility(View.INVISIBLE);
						viewHolder.endContractNote.setText("您已確認結束，待對方確認後即表示交易完成！");
					} else {
						viewHolder.endContractButton.setVisibility(View.VISIBLE);
						viewHolder.endContractNote.setText("對方已確認結束，請您盡快確認！");
					}
				} else if (contract.getLessee_send_time() > 0) { //已有一方確認結束，等待另一方確認
					// Mirror of the branch above: a set lessee send time marks the lessee as
					// confirmed, so the owner is prompted and the lessee waits.
					if (contract.isOwner()) {
						viewHolder.endContractButton.setVisibility(View.VISIBLE);
						viewHolder.endContractNote.setText("對方已確認結束，請您盡快確認！");
					} else {
						viewHolder.endContractButton.setVisibility(View.INVISIBLE);
						viewHolder.endContractNote.setText("您已確認結束，待對方確認後即表示交易完成！");
					}
				}
				break;
			default:
				viewHolder.endContractLayout.setVisibility(View.GONE);
				break;
		}
		// The listener is attached for every stage, including rows whose panel is hidden.
		// Replacing it on each bind keeps the captured contract current when a holder is recycled.
		viewHolder.endContractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ConfirmDialog2(activity, "確認結束?", "雙方必須點擊確認結束才算完成交易", new ConfirmDialog2.OnAcceptListener() {
					@Override
					public void onAccept() {
						Bundle bundle = new Bundle();
						bundle.putString("cid", Long.toString(contract.getCid()));
						bundle.putInt("ItemType", CommonUtil.parseItemType(contract.getType()));
						((act_contract_list) activity).onResult(0, 10, bundle);
					}
				}).show();
			}
		});
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		if (stage == 8) {
			return true;
		} else {
			return false;
		}
	}

	private static final class OngoingViewHolder extends ContractViewHolder {
		LinearLayout endContractLayout;
		TextView endContractNote;
		TextView endContractButton;

		private OngoingViewHolder(View view) {
			super(view);
			endContractLayout = (LinearLayout) view.findViewById(R.id.EndContractLayout);
			endContractNote = (TextView) view.findViewById(R.id.EndContractNote);
			endContractButton = (TextView) view.findViewById(R.id.EndContract);
		}
	}
}
