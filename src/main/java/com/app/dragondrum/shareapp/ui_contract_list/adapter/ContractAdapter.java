/*
 * Binds the fields common to every contract row, seen from the current user's side: when isOwner
 * is true the lessee's name and avatar are shown, otherwise the owner's. Subclasses inflate a
 * stage-specific layout whose holder extends ContractViewHolder. They call this bindViewHolder
 * first for the shared fields, then bind their own controls. Each click is reported to the hosting
 * act_contract_list through onResult, with an action code and a Bundle. isForViewType here accepts
 * every position; subclasses narrow it to one stage.
 */
package com.app.dragondrum.shareapp.ui_contract_list.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adapter.delegate.AdapterDelegate;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.ContractViewHolder;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;
import com.bumptech.glide.Glide;

import java.util.List;

public class ContractAdapter extends AdapterDelegate<List<Contract>> {
    /**
     * Kept for click handlers, which cast it to act_contract_list. Any other Activity subclass
     * fails with ClassCastException on the first click.
     */
    protected Activity activity;
    /**
     * Application context, used for Glide loads and for resource strings in this class and its
     * subclasses.
     */
    protected Context context;
    /**
     * Taken from the activity and used by every createViewHolder to inflate rows without attaching
     * them to the parent.
     */
    protected LayoutInflater inflater;

    public ContractAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
        context = activity.getApplicationContext();
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder
    createViewHolder(ViewGroup parent) {
        return new ContractViewHolder(
                inflater.inflate(
                        R.layout.view_holder_contract_base,
                        parent,
                        false
                )
        );
    }

    @Override
    public void
    bindViewHolder(List<Contract> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Safe because each createViewHolder shown returns ContractViewHolder or one of its
        // subclasses.
        ContractViewHolder vh = (ContractViewHolder) holder;

        final Contract contract = items.get(position);

        // The listener is replaced on every bind, so a recycled row reports the contract it now
        // shows. It sends action code 1 with cid as a decimal string, for example cid 42 becomes
        // "42".
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("cid", Long.toString(contract.getCid()));
                ((act_contract_list)activity).onResult(0, 1, bundle);
            }
        });

        // Highlight contracts the current user has not read yet
        if(contract.isOwner()) {
            // Both branches always set a color, so a recycled row never keeps the tint of an
            // earlier unread contract. Unread rows get 0xFFFFF2E9 and read rows get opaque white.
            vh.itemView.setBackgroundColor(!contract.getOwner_read() ? 0xFFFFF2E9 : 0xFFFFFFFF);
        }
        else {
            vh.itemView.setBackgroundColor(!contract.getLessee_read() ? 0xFFFFF2E9 : 0xFFFFFFFF);
        }

        // Shows the counterpart's nickname: an owner sees the lessee, a lessee sees the owner.
        String user_name = contract.isOwner() ? contract.getLessee_nick_name() : contract.getOwner_nick_name();
        vh.userName.setText(user_name);

        // Shows icon_user while loading and crops the counterpart's avatar to a circle.
        Glide.with(context)
                .load(contract.isOwner() ? contract.getLessee_img() : contract.getOwner_img())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)})
                .placeholder(R.drawable.icon_user)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)})
                .dontAnimate().into(vh.userImage);

        String stage_muted = ContractStatusHelper.getTitle(context, contract);
        vh.contractStageDescription.setText(stage_muted);

        vh.productName.setText(contract.getPname());

        // Load the small thumbnail variant of the product image
        Glide.with(context)
                .load(contract.getImg1().replace(".jpg", "s.jpg"))
                .placeholder(R.drawable.err_pic).dontAnimate().into(
                vh.productImage);

        String strContractNo = contract.getCid_no();
        vh.contractNo.setText(strContractNo);

        // Item type 4 hides both dates. The else branch makes them visible again so a recycled row
        // that was type 4 still shows dates.
        if (CommonUtil.parseItemType(contract.getType()) == 4) {
            vh.startTime.setVisibility(View.GONE);
            vh.endTime.setVisibility(View.GONE);
        } else {
            vh.startTime.setVisibility(View.VISIBLE);
            vh.endTime.setVisibility(View.VISIBLE);
            vh.startTime.setText("開始 " + CommonUtil.formatDate(contract.getLeasestart()));
            vh.endTime.setText("結束 " + CommonUtil.formatDate(contract.getLeaseend()));
        }

        int nItemId = CommonUtil.parseItemType(contract.getType());
        // The usage text comes from DiscountUtil, built from item type, charge type, unit count
        // and the lease start and end.
        String unit = DiscountUtil.describeUsage(
                nItemId,
                contract.getCalculate_charge_type(),
                contract.getUnit(),
                contract.getLeasestart(),
                contract.getLeaseend());
        vh.totalUnit.setText(unit);

        // Joins the currency, the literal " $" and the fee formatted by CommonUtil.priceFormat.
        String totalPrice = contract.getCurrency() + " $" + CommonUtil.priceFormat.format(contract.getLesseepayfee());
        vh.totalPrice.setText(totalPrice);
    }

    @Override
    public boolean isForViewType(List<Contract> items, int position) {
        // Matches every position, so this class accepts any contract regardless of stage.
        return true;
    }
}
