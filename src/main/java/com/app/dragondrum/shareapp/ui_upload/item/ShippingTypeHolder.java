/*
 * Turns an item's send option string into an HTML hint on a tappable row and forwards taps to the
 * listener given at construction. The hint uses a template string whose {color} and {Type}
 * placeholders are filled in, and an alert line can be appended to it. initViews must run before
 * bindData, which writes to the looked-up hint view.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class ShippingTypeHolder extends BaseLayoutHolder
{
	public interface ShippingTypeListener { void onTypeClick(); }
	private TextHintHolder hintView;
	ShippingTypeListener listener;

	public ShippingTypeHolder(Context context, ShippingTypeListener l)
	{
		super(context);
		listener = l;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frg_upload_item_view_item_shipping_type;
	}

	@Override
	protected void initViews(View view)
	{
		hintView = (TextHintHolder) view.findViewById(R.id.TextHintHolderShippingType);
		hintView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				listener.onTypeClick();
			}
		});
	}

	@Override
	protected void bindData(Object data)
	{
		Item item = (Item)data;
		if (!CommonUtil.isBlank(item.getSend_option()))
		{
			String message = "";
			// An alert line is appended only when the option string contains the character "2" and
			// no return store id is set; Integer.toHexString(0xF87878) yields "f87878", giving
			// "#f87878" for the {color} placeholder.
			if (item.getSend_option().contains("2") && CommonUtil.isBlank(item.getReturn_711_store_id())) {
				message = "<br/>" + context.getString(R.string.ReturnTypeInfoAlert).replace("{color}", "#" + Integer.toHexString(0xF87878));
			}
			// The hint text depends on how many characters the option string has: one or two are
			// mapped by CommonUtil and joined, three show a fixed "all three" text, and any other
			// length clears the hint.
			switch (item.getSend_option().length())
			{
				case 1:
				case 2:
					String tmp0 = context.getString(R.string.ReturnTypeInfo);
					// The template colour becomes "#31abba" because toHexString drops no digits
					// for this value.
					tmp0 = tmp0.replace("{color}", "#" + Integer.toHexString(0x31ABBA));
					tmp0 = tmp0.replace("{Type}", CommonUtil.joinMappedCharsOne(item.getSend_option()));
					hintView.setHintFromHtml(tmp0 + message);
					break;
				case 3:
					String tmp1 = context.getString(R.string.ReturnTypeInfo);
					tmp1 = tmp1.replace("{color}", "#" + Integer.toHexString(0x31ABBA));
					tmp1 = tmp1.replace("{Type}", "三者皆可");
					hintView.setHintFromHtml(tmp1 + message);
					break;
				// Any other length, including zero, clears the hint and also drops any alert that
				// was built.
				case 0:
				default:
					hintView.setHint(null);
					break;
			}
		}
		else hintView.setHint(null);
	}
}
