/*
 * Edits an Item's rent price and deposit and, depending on its top category, its optional minimum
 * lease days, day-based discounts and overdue rate. The Item arrives as the "data" extra. Price
 * and deposit live in fields, child act_select screens write the optional settings onto the Item,
 * and updateUi redraws everything from that state after each change. Save checks the amounts and
 * discounts and returns them as extras with RESULT_OK; backing out after confirmation returns
 * RESULT_CANCELED.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.RentPricingTypes;
import com.app.dragondrum.shareapp.enums.ItemDiscountType;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_select.act_select;

import java.util.ArrayList;

public class act_upload_price extends AppCompatActivity
{
	/**
	 * These mirror the two input fields. Every listener reads the fields into them first, because
	 * updateUi writes them back into the fields.
	 */
	private int price = 0;
	private int deposit = 0;
	private Item item;

	/* 欄位可以隱藏 */
	private boolean discountVisible = true;
	/**
	 * All three flags start true, and onCreate clears them by top category before setting up the
	 * views.
	 */
	private boolean overdueVisible = true;
	private boolean minDaysVisible = true;

	private TextView optionText;
	private TextEditHolder priceEditHolder;
	private TextEditHolder depositEditHolder;
	private LinearLayout minDaysLayout;
	private TextHintHolder minDaysHint;
	private LinearLayout discountLayout;
	private TextHintHolder discountHint;
	private LinearLayout overdueLayout;
	private TextHintHolder overdueHint;
	private application_variable appState;

	private OnClickListener backClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			// Leaving goes through a confirm dialog; only accepting it cancels and finishes the
			// screen.
			ConfirmDialog2 dialog = new ConfirmDialog2 (act_upload_price.this, "放棄保存訊息", "返回上一頁，無法保存輸入的資料", new ConfirmDialog2.OnAcceptListener()
			{
				public final void onAccept()
				{
					setResult(RESULT_CANCELED);
					finish();
					overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
				}
			});
			dialog.acceptText = "確定不儲存";
			dialog.cancelText = "取消此動作";
			dialog.show();
		}
	};

	/**
	 * 驗證上方的input是否正常
	 * @param price 租金
	 * @param deposit 押金
	 * @return 若字串為空的，表示沒問題，否則字串有提示訊息在後面。
	 */
	public static String validatePriceInput(int price, int deposit)
	{
		// An empty result means the input is valid. Each failed check adds one newline-terminated
		// message.
		String errmsg = "";

		if (price <= 0)
		{
			errmsg += "價格未填寫\n";
		}

		if (price < 100 && price > 0)
		{
			// Prepended so the too-low message comes first. A price in 1 to 99 is never also
			// unset, so at most one of the two price messages appears.
			errmsg = "價格不能小於$100\n" + errmsg;
		}

		// 0 is allowed and means no deposit; 1 to 99 are rejected.
		if (deposit < 100 && deposit != 0)
		{
			errmsg += "押金最低設定為$0或$100\n";
		}

		// With both amounts taken from the 9-digit fields, the sum stays under 2,000,000,000 and
		// fits in an int. Price 90000 with deposit 20000 sums to 110000 and gets only this
		// message.
		if (price + deposit > 99999)
		{
			errmsg += "單筆商品(租金 + 押金)不可超過 $ 99,999 NTD\n";
		}

		// trim drops the last newline. Price 50 with deposit 30 yields
		// "價格不能小於$100\n押金最低設定為$0或$100".
		return errmsg.trim();
	}

	private OnClickListener saveClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			// The field text is parsed into price and deposit before validation, which runs on the
			// parsed values.
			price = CommonUtil.parseIntSafe(priceEditHolder.getEditTextString());
			deposit = CommonUtil.parseIntSafe(depositEditHolder.getEditTextString());

			String errmsg = validatePriceInput(price, deposit);

			if (!errmsg.equals(""))
			{
				new ConfirmDialog(act_upload_price.this, "好像有問題", errmsg, null).setIcon(R.drawable.topbar_icon_appeal).setAcceptText("我知道了").show();
			}
			else
			{
				// Discount checks run only after the amounts pass, and they compare against the
				// newly entered price.
				if (item.getDiscounts() != null && item.getDiscounts().size() > 0)
				{
					/* 確認優惠價是否不低於物品原價，或指定天數是否不大於最少租借天數 */
					for (int i = 0; i < item.getDiscounts().size(); i++)
					{
						// The loop stops at the first offending discount, so at most one extra
						// message is added. A discount equal to the price fails: with price 500, a
						// discount of 500 is rejected and 499 passes.
						if (item.getDiscounts().get(i).getDiscount() >= price)
						{
							errmsg += "\n優惠價不可超過物品原價";
							break;
						}
						else if (item.getMin_lease_days() > 0 &&
								item.getDiscounts().get(i).getType().equals(ItemDiscountType.GREATER_OR_EQUAL_TO_N_DAY) &&
								item.getMin_lease_days() >= item.getDiscounts().get(i).getParam())
						{
							// Applies only when a minimum is set and the discount is a
							// at-least-N-days type. A minimum of 3 with N = 3 is rejected, while N
							// = 4 passes.
							errmsg += "\n優惠指定天數不可小於最小租借天數";
							break;
						}
					}
				}

				if (!errmsg.equals(""))
				{
					new ConfirmDialog(act_upload_price.this, "好像有問題", errmsg, null).setIcon(R.drawable.topbar_icon_appeal).setAcceptText("我知道了").show();
				}
				else
				{
					Intent intent = new Intent();

					// These are the keys the caller reads back. Discounts, minimum days and
					// overdue rate come from the Item as the child screens left it.
					intent.putExtra("pprice", price);
					intent.putExtra("pdeposit", deposit);
					intent.putExtra("min_lease_days", item.getMin_lease_days());
					intent.putExtra("DiscountList", item.getDiscounts());
					intent.putExtra("OverduePolicyPercent", item.getOverdue_rate());

					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
				}
			}
		}
	};

	/* 設定指定天數優惠 */
	private OnClickListener discountClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			// Typed amounts are captured before leaving, because the return path calls updateUi,
			// which refills the fields from these variables.
			price = CommonUtil.parseIntSafe(priceEditHolder.getEditTextString());
			deposit = CommonUtil.parseIntSafe(depositEditHolder.getEditTextString());

			Intent intent = new Intent(act_upload_price.this, act_select.class);
			intent.putExtra("args", 126);
			intent.putExtra("DiscountList", item.getDiscounts());
			intent.putExtra("OriginalPrice", price);
			// The flag is true only for top category "2".
			intent.putExtra("isSingleDiscount", item.getTop_category().equals(Integer.toString(2)));
			intent.putExtra("calculate_charge_type", item.getCalculate_charge_type());
			startActivityForResult(intent, 126);
			overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
		}
	};

	/* 設定最少天數 */
	private OnClickListener minDaysClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			price = CommonUtil.parseIntSafe(priceEditHolder.getEditTextString());
			deposit = CommonUtil.parseIntSafe(depositEditHolder.getEditTextString());

			Intent intent = new Intent(act_upload_price.this, act_select.class);
			intent.putExtra("args", 135);
			intent.putExtra("SelectedNumber", item.getMin_lease_days());
			startActivityForResult(intent, 135);
			overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
		}
	};

	/* 設定逾期金 */
	private OnClickListener overdueClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			price = CommonUtil.parseIntSafe(priceEditHolder.getEditTextString());
			deposit = CommonUtil.parseIntSafe(depositEditHolder.getEditTextString());

			// The selector is given the deposit, so it is refused while the deposit is 0.
			if (deposit == 0)
			{
				new ConfirmDialog(act_upload_price.this, "好像有問題", "還未設定押金喔", null).setIcon(R.drawable.topbar_icon_appeal).setAcceptText("我知道了").show();
			}
			else
			{
				Intent intent = new Intent(act_upload_price.this, act_select.class);
				intent.putExtra("args", 132);
				intent.putExtra("OverduePolicyPercent", item.getOverdue_rate());
				intent.putExtra("Deposit", deposit);
				startActivityForResult(intent, 132);
				overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
			}
		}
	};

	/* 透過變數更新顯示的ui */
	private void updateUi()
	{
		// Zero is shown as no text rather than "0".
		priceEditHolder.setEditText(price > 0 ? Integer.toString(price) : null);
		depositEditHolder.setEditText(deposit > 0 ? Integer.toString(deposit) : null);

		if (item.getMin_lease_days() > 0)
		{
			minDaysHint.setHintWithColor("最少租借" + item.getMin_lease_days() + "天", 0xFF31ABBA);
		}
		else
		{
			minDaysHint.setHint(null);
		}

		// A hidden discount row is only kept hidden here; its hint is not updated.
		if (discountVisible)
		{
			if (item.getDiscounts() != null && item.getDiscounts().size() > 0)
			{
				discountHint.setHintWithColor("編輯", 0xFF31ABBA);
			}
			else
			{
				discountHint.setHint(null);
			}
		}
		else
		{
			discountLayout.setVisibility(LinearLayout.GONE);
		}

		// The overdue hint is updated even when its row is hidden.
		if (item.getOverdue_rate() > 0)
		{
			overdueHint.setHintWithColor("編輯", 0xFF31ABBA);
		}
		else
		{
			overdueHint.setHint(null);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes match the args sent to act_select. A cancelled selector leaves the Item
		// untouched; each OK result writes one setting and redraws.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 126:
					item.setDiscounts((ArrayList<ItemDiscount>) intent.getSerializableExtra("DiscountList"));
					updateUi();
					break;
				case 132:
					item.setOverdue_rate(intent.getIntExtra("OverduePolicyPercent", 0));
					updateUi();
					break;
				case 135:
					item.setMin_lease_days(intent.getIntExtra("SelectedNumber", 0));
					updateUi();
					break;
			}
		}
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.act_upload_price);
		appState = ((application_variable)this.getApplication());
		appState.ensureReady();
		// The Item extra is required, and price and deposit start from its stored values.
		item = (Item)getIntent().getSerializableExtra("data");
		price = item.getPrice();
		deposit = item.getDeposit();

		/* 進行優惠設定是否顯示 */
		if (Integer.valueOf(item.getTop_category()) == 2)
		{
			// Top category 2 hides discounts when the charge type is "day" or "count"; other
			// charge types keep them.
			switch (item.getCalculate_charge_type())
			{
				case "day":
				case "count":
					discountVisible = false;
					break;
			}
		}

		/* 最小租借天數 */
		if (!item.getTop_category().equals(Integer.toString(1)))
		{
			// Minimum days, and below it the overdue rate, apply only to top category "1".
			minDaysVisible = false;
		}

		/* 逾期金 */
		if (!item.getTop_category().equals(Integer.toString(1)))
		{
			overdueVisible = false;
		}

		((AdjustableImageView)findViewById(R.id.icon_back)).setOnClickListener(backClickListener);
		((TextView)findViewById(R.id.save)).setOnClickListener(saveClickListener);

		priceEditHolder = (TextEditHolder)findViewById(R.id.TextEditHolderPrice);
		priceEditHolder.useNumericInput();
		priceEditHolder.setPrefix("NTD$");
		// Nine digits keep any entry within int range.
		priceEditHolder.setMaxLength(9);

		if (price == 0)
		{
			// An empty price gets focus so the user starts there.
			priceEditHolder.editText.requestFocus();
		}

		TextView hintText = (TextView)findViewById(R.id.Hint);
		switch (Integer.valueOf(item.getTop_category()))
		{
			case 1: /* 物品 */
				String text = "一天價格不可低於$100";

				SpannableString spannable = new SpannableString(text);
				// The spans run from index 4 to the end, so 一天價格 keeps normal style and the rest
				// is shrunk to 90% and greyed.
				spannable.setSpan(new RelativeSizeSpan(0.9F), 4, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(0xFFAFAFAF), 4, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				priceEditHolder.setText(spannable);
				hintText.setText("合理的價格有助於成交機率");
				break;
			case 2: /* 服務 */
			case 3: /* 空間 */
				// For services and spaces the hint names the charge type, looked up in
				// RentPricingTypes.pricingTypes.
				hintText.setText("計費方式：" + RentPricingTypes.pricingTypes.get(item.getCalculate_charge_type()));
				hintText.setTextColor(ActivityCompat.getColor(this, R.color.greeny_blue2));
				break;
		}

		depositEditHolder = (TextEditHolder)findViewById(R.id.TextEditHolderDeposit);
		depositEditHolder.useNumericInput();
		depositEditHolder.setPrefix("NTD$");
		depositEditHolder.setMaxLength(9);
		minDaysLayout = (LinearLayout)findViewById(R.id.MinDaysLayout);

		if (!minDaysVisible)
		{
			minDaysLayout.setVisibility(LinearLayout.GONE);
		}

		optionText = (TextView)findViewById(R.id.OptionText);

		/* 如果都不用顯示就隱藏可選項目 */
		if (minDaysVisible == false && discountVisible == false && overdueVisible == false)
		{
			// The options heading is hidden only when all three optional rows are hidden.
			optionText.setVisibility(TextView.GONE);
		}

		minDaysHint = (TextHintHolder)findViewById(R.id.TextHintHolderMinDays);
		minDaysHint.setOnClickListener(minDaysClickListener);
		discountLayout = (LinearLayout)findViewById(R.id.DiscountLayout);
		discountHint = (TextHintHolder)findViewById(R.id.TextHintHolderDiscount);

		if (!discountVisible)
		{
			discountLayout.setVisibility(LinearLayout.GONE);
		}

		discountHint.setOnClickListener(discountClickListener);
		overdueLayout = (LinearLayout)findViewById(R.id.OverdueLayout);
		overdueHint = (TextHintHolder)findViewById(R.id.TextHintHolderOverdue);

		if (!overdueVisible)
		{
			overdueLayout.setVisibility(LinearLayout.GONE);
		}

		overdueHint.setOnClickListener(overdueClickListener);
		// Runs once the views are wired, filling fields and hints from the Item's starting values.
		updateUi();
	}
}
