/*
 * Shows an item's ship-before-start day count in a tappable hint row and forwards each tap to the
 * listener given at construction. initViews must run before bindData, because bindData writes to
 * the hint view that initViews looks up.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class ShippingDaysHolder extends BaseLayoutHolder
{
	public interface ShippingDaysListener { void onDaysClick(); }
	private TextHintHolder hintView;

	ShippingDaysListener listener;

	public ShippingDaysHolder(Context context, ShippingDaysListener l)
	{
		super(context);
		listener = l;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frg_upload_item_view_item_shipping_days;
	}

	@Override
	protected void initViews(View view)
	{
		hintView = (TextHintHolder) view.findViewById(R.id.TextHintHolderShippingDays);
		hintView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				listener.onDaysClick();
			}
		});
	}

	@Override
	protected void bindData(Object data)
	{
		Item item = (Item)data;
		// A positive count shows with a day suffix in a fixed colour, for example 3 becomes "3天";
		// zero or a negative count clears the hint by passing null.
		if (item.getShip_before_start_days()>0) hintView.setHintWithColor(item.getShip_before_start_days() + "天", -13521990);
		else hintView.setHint(null);
	}
}
