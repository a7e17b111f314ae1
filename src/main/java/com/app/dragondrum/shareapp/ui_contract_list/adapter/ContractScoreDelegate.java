/*
 * Renders contract rows whose computed stage is 11 or 14 and lets the viewer rate the other party
 * or view a rating already given. bindViewHolder checks the counterpart's score: the lessee's when
 * the viewer is the owner, and the owner's otherwise. A zero score selects the prompting note and
 * the first button label; a nonzero score clears the note and uses the second label. The button's
 * click repeats that test to choose request code 11 or 12 and packs the counterpart's details into
 * a Bundle for act_contract_list.onResult.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;

import java.util.List;

public final class ContractScoreDelegate extends ContractAdapter {
	public ContractScoreDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.view_holder_contract_score, parent, false);

		return new ScoreViewHolder(view);
	}

	@Override
	public void bindViewHolder(List<Contract> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
		super.bindViewHolder(items, position, holder, payloads);
		ScoreViewHolder viewHolder = (ScoreViewHolder) holder;
		final Contract contract = items.get(position);
		String scoreNote = "";
		String score = "";
		// A score of zero counts as not yet rated. The note is reset to an empty string in the
		// other case, so a recycled holder drops an old prompt.
		if (contract.isOwner()) {
			if (contract.getLesseescore() == 0) {
				scoreNote = context.getString(R.string.ContractTip_Score);
				score = context.getString(R.string.ContractTip_Score_Button_1);
			} else {
				scoreNote = "";
				score = context.getString(R.string.ContractTip_Score_Button_2);
			}
		} else {
			if (contract.getOwnerscore() == 0) {
				scoreNote = context.getString(R.string.ContractTip_Score);
				score = context.getString(R.string.ContractTip_Score_Button_1);
			} else {
				scoreNote = "";
				score = context.getString(R.string.ContractTip_Score_Button_2);
			}
		}
		viewHolder.scoreNote.setText(scoreNote);
		viewHolder.score.setText(score);
		viewHolder.score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The default 11 is for an unrated counterpart. For example, an owner viewing a
				// lessee score of 0 sends 11, and any nonzero score switches the code to 12.
				int type = 11;
				Bundle bundle = new Bundle();
				bundle.putString("cid", Long.toString(contract.getCid()));
				if (contract.isOwner()) {
					if (contract.getLesseescore() != 0) {
						type = 12;
					}
					// Every value describes the counterpart, not the viewer: name, picture, score,
					// uid and comment come from the lessee here and from the owner in the else
					// branch. Ids are sent as strings and the score as a double.
					bundle.putString("pid", Long.toString(contract.getPid()));
					bundle.putString("cid", Long.toString(contract.getCid()));
					bundle.putString("name", contract.getLessee_nick_name());
					bundle.putString("picture", contract.getLessee_img());
					bundle.putDouble("score", contract.getLesseescore());
					bundle.putString("uid", contract.getLesseeuid());
					bundle.putString("comment", contract.getLessee_comment());
				} else {
					if (contract.getOwnerscore() != 0) {
						type = 12;
					}
					bundle.putString("pid", Long.toString(contract.getPid()));
					bundle.putString("cid", Long.toString(contract.getCid()));
					bundle.putString("name", contract.getOwner_nick_name());
					bundle.putString("picture", contract.getOwner_img());
					bundle.putDouble("score", contract.getOwnerscore());
					bundle.putString("uid", contract.getOwneruid());
					bundle.putString("comment", contract.getOwner_comment());
				}
				((act_contract_list) activity).onResult(0, type, bundle);
			}
		});
	}

	@Override
	public boolean isForViewType(List<Contract> items, int position) {
		Contract contract = items.get(position);
		int stage = ContractStatusHelper.getStage(context, contract);
		// Two computed stages map to this one view type.
		if(stage == 11 || stage == 14) {
			return true;
		} else {
			return false;
		}
	}

	private static final class ScoreViewHolder extends ContractViewHolder {
		TextView scoreNote;
		TextView score;

		private ScoreViewHolder(View view) {
			super(view);
			scoreNote = (TextView) view.findViewById(R.id.ScoreNote);
			score = (TextView) view.findViewById(R.id.Score);
		}
	}
}
