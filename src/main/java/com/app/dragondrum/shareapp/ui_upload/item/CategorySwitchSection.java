/*
 * Shows a price summary row and forwards taps to a CategorySwitchListener. bindData builds a
 * single hint string: the formatted price and deposit, then, on a second line, a label list. For
 * top categories 2 and 3 the list starts with a pricing-type label looked up by charge type. It
 * then adds fixed discount and overdue labels when the item has discounts or a positive overdue
 * rate. Items whose price is 0 or below show no hint.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.PriceTypeText;
import com.app.dragondrum.shareapp.definition.RentalChargeText;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class CategorySwitchSection extends BaseLayoutHolder {
    public interface CategorySwitchListener {
        void onCategorySwitchClick();
    }

    private TextHintHolder priceHolder;
    CategorySwitchListener listener;

    public CategorySwitchSection(Context context, CategorySwitchListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_price;
    }

    @Override
    protected void initViews(View rootView) {
        priceHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderPrice);
        priceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategorySwitchClick();
            }
        });
    }

    @Override
    protected void bindData(Object obj) {
        Item item = (Item) obj;
        if (item.getPrice() > 0) {
            String discount = "";
            String overdue = "";
            String chargeType = "";
            // A null discount list is checked first and treated like an empty one.
            if (item.getDiscounts() != null && item.getDiscounts().size() > 0) {
                discount = "自訂優惠價";
            }
            if (item.getOverdue_rate() > 0) {
                overdue = "自訂逾期金";
            }
            // join the non-empty labels with " / "
            chargeType = discount;
            // Trace: with discounts present and an overdue rate of 0, only the discount label
            // remains; with both, the result is "discount / overdue"; with only an overdue rate,
            // the overdue label stands alone.
            if (!overdue.equals("")) {
                if (!chargeType.equals("")) {
                    chargeType = chargeType + " / " + overdue;
                } else {
                    chargeType = overdue;
                }
            }
            String chargeTypeInfo = "";
            // The top category must be numeric. Category 2 takes its label from PriceTypeText and
            // category 3 from RentalChargeText, both keyed by getCalculate_charge_type(). Every
            // other code uses the joined labels alone.
            switch (Integer.valueOf(item.getTop_category())) {
                case 1:
                    chargeTypeInfo = chargeType;
                    break;
                case 2:
                    chargeTypeInfo = PriceTypeText.pricingLabels.get(item.getCalculate_charge_type());
                    if (!chargeType.equals("")) {
                        chargeTypeInfo = chargeTypeInfo + " / " + chargeType;
                    }
                    break;
                case 3:
                    chargeTypeInfo = RentalChargeText.rentalChargeLabels.get(item.getCalculate_charge_type());
                    if (!chargeType.equals("")) {
                        chargeTypeInfo = chargeTypeInfo + " / " + chargeType;
                    }
                    break;
                default:
                    chargeTypeInfo = chargeType;
                    break;
            }
            // A null or empty result adds nothing. Otherwise a leading newline puts the labels on
            // their own line below the price text.
            if (!(chargeTypeInfo == null || chargeTypeInfo.equals(""))) {
                chargeTypeInfo = "\n" + chargeTypeInfo;
            }
            // For example, category 1 with discounts gives the price part, then " / ", then the
            // deposit part, each amount formatted by CommonUtil.priceFormat, followed by a newline
            // and the discount label.
            priceHolder.setHintWithColor("價格 $ " + CommonUtil.priceFormat.format(item.getPrice()) + " / 押金 $ " + CommonUtil.priceFormat.format(item.getDeposit()) + chargeTypeInfo, 0xFF31ABBA);
        } else {
            // A price of zero or below clears the hint entirely, even if discounts or an overdue
            // rate are set.
            priceHolder.setHint(null);
        }
    }
}
