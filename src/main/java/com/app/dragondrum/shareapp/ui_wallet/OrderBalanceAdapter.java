/*
 * RecyclerView adapter that lists wallet balance entries, one row per OrderBalance, with date,
 * description, signed amount and remark. onCreateViewHolder inflates a row and caches its text
 * views in BalanceViewHolder; onBindViewHolder fills them from the entry at that position. Each
 * amount's sign picks both the +/- prefix and the colour shared by the amount and remark texts.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.OrderBalance;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

import java.util.ArrayList;

public final class OrderBalanceAdapter extends RecyclerView.Adapter
{
	ArrayList<OrderBalance> balances = new ArrayList<>();
	/**
	 * Row cap: 0 or less means no cap; with 20 entries and maxCount 5, getItemCount reports 5.
	 */
	int maxCount = 0;
	private Context context;

	public OrderBalanceAdapter(ArrayList<OrderBalance> balances, Context context)
	{
		this.balances = balances;
		this.context = context;
	}

	@Override
	public int getItemCount()
	{
		int count = 0;
		// A null list is treated as empty, so the list shows no rows instead of failing.
		if (balances == null) count = 0;
		else count = balances.size();
		if (maxCount > 0 && count > maxCount) return maxCount;
		return count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_order_balance, viewGroup, false);
		return new BalanceViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
	{
		BalanceViewHolder balanceViewHolder = (BalanceViewHolder)viewHolder;
		OrderBalance obj = balances.get(i);
		balanceViewHolder.dateView.setText(CommonUtil.formatDate(obj.create_time));
		// "CID" entries are labelled as an order number and "RW" entries as an event bonus; any
		// other type shows args_no with no label.
		switch (obj.args_type)
		{
			case "CID":
				balanceViewHolder.descView.setText("訂單編號：" + obj.args_no);
				break;
			case "RW":
				balanceViewHolder.descView.setText("活動獎金：" + obj.args_no);
				break;
			default:
				balanceViewHolder.descView.setText(obj.args_no);
				break;
		}
		String amountString;
		int color;
		// Zero counts as incoming and gets the plus sign and the positive colour.
		if (obj.amount >= 0)
		{
			amountString = "＋";
			color = ActivityCompat.getColor(context, R.color.greeny_blue2);
		}
		else
		{
			amountString = "－";
			color = ActivityCompat.getColor(context, R.color.notify_red);
		}
		balanceViewHolder.amountView.setTextColor(color);
		balanceViewHolder.remarkView.setTextColor(color);
		// The sign comes from the prefix, so the formatter gets the absolute value: an amount of
		// -150 shows as "－NTD$" followed by 150 formatted.
		balanceViewHolder.amountView.setText(amountString + "NTD$" + CommonUtil.priceFormat.format(Math.abs(obj.amount)));
		balanceViewHolder.remarkView.setText(obj.remark);
	}

	/**
	 * Holds one row's child views so binding does not search the layout each time a row is reused.
	 */
	final class BalanceViewHolder extends RecyclerView.ViewHolder
	{
		View itemView;
		TextView dateView;
		TextView amountView;
		TextView descView;
		TextView remarkView;

		BalanceViewHolder(View view)
		{
			super(view);

			// content view
			itemView = view;

			// child views
			dateView = (TextView) itemView.findViewById(R.id.Date);
			amountView = (TextView) itemView.findViewById(R.id.Amount);
			descView = (TextView) itemView.findViewById(R.id.Desc_1);
			remarkView = (TextView) itemView.findViewById(R.id.Desc_2);
		}
	}
}
