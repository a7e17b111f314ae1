/*
 * Builds the price breakdown of a contract request: base amount, deposit, discount, coupon, total,
 * payment method and an optional remark. bindData picks a discount for the lease period through
 * DiscountUtil.pickDiscount. It then works out the amount twice with DiscountUtil.discountAmount,
 * once at the item price and once at the chosen unit price, and shows their difference as the
 * discount. The total adds the deposit and subtracts any coupon. The remark row waits for layout,
 * and if the laid-out text does not match the note, a tap opens the full text in act_text_detail.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.PaymentMethods;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;
import com.app.dragondrum.shareapp.ui_text_detail.act_text_detail;

public final class PriceDetailView extends BaseLayoutHolder {
    private TextView priceDescText;
    private TextView priceText;
    private RelativeLayout depositLayout;
    private TextView depositText;
    private TextView shippingFeeText;
    private RelativeLayout discountLayout;
    private TextView discountText;
    private TextView discountAmountText;
    private RelativeLayout couponLayout;
    private TextView couponNameText;
    private TextView couponAmountText;
    private TextView totalPriceText;
    private TextView paymentTypeText;
    RelativeLayout remarksLayout;
    TextView remarksText;
    TextView readMoreText;

    public PriceDetailView(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_price_detail;
    }

    @Override
    protected final void initViews(View view) {
        priceDescText = (TextView) view.findViewById(R.id.PriceDesc);
        priceText = (TextView) view.findViewById(R.id.Price);
        depositLayout = (RelativeLayout) view.findViewById(R.id.DepositLayout);
        depositText = (TextView) view.findViewById(R.id.Deposit);
        shippingFeeText = (TextView) view.findViewById(R.id.ShippingFee);
        discountLayout = (RelativeLayout) view.findViewById(R.id.DiscountLayout);
        discountText = (TextView) view.findViewById(R.id.DiscountText);
        discountAmountText = (TextView) view.findViewById(R.id.DiscountAmount);
        couponLayout = (RelativeLayout) view.findViewById(R.id.CouponLayout);
        couponNameText = (TextView) view.findViewById(R.id.CouponName);
        couponAmountText = (TextView) view.findViewById(R.id.CouponAmount);
        totalPriceText = (TextView) view.findViewById(R.id.TotalPrice);
        paymentTypeText = (TextView) view.findViewById(R.id.PaymentType);
        remarksLayout = (RelativeLayout) view.findViewById(R.id.RemarksLayout);
        remarksText = (TextView) view.findViewById(R.id.Remarks);
        readMoreText = (TextView) view.findViewById(R.id.ReadMore);
    }

    @Override
    protected final void bindData(Object obj) {
        // Holds the unit price used for the discounted amount: the discount's value if positive,
        // else the item's own price.
        int price;
        final ContractRequest contractRequest = (ContractRequest) obj;
        ItemDiscount discount = DiscountUtil.pickDiscount(contractRequest.mItem.getDiscounts(), contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend());
        if (discount != null) {
            discount.getParam();
            price = discount.getDiscount();
        } else {
            price = 0;
        }
        // A discount whose value is 0 or less counts as none. The row hides and the item price is
        // used, so the two amounts below come out equal and the discount line shows 0.
        if (price > 0) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(DiscountUtil.discountLabel(discount.getType(), discount.getParam()));
        } else {
            discountLayout.setVisibility(View.GONE);
            price = contractRequest.mItem.getPrice();
        }
        // Both calls share every argument except the unit price. For example, with 1500 at the
        // item price and 1200 at the discounted one, the discount line below shows 300.
        int originAmount = DiscountUtil.discountAmount(CommonUtil.parseItemType(contractRequest.mContract.getType()), contractRequest.mItem.getCalculate_charge_type(), contractRequest.mItem.getPrice(), contractRequest.mContract.getUnit(), contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend());
        int discountedAmount = DiscountUtil.discountAmount(CommonUtil.parseItemType(contractRequest.mContract.getType()), contractRequest.mItem.getCalculate_charge_type(), price, contractRequest.mContract.getUnit(), contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend());
        // The description uses the undiscounted item price, as in ItemInfoView.
        priceDescText.setText(DiscountUtil.describePrice(CommonUtil.parseItemType(contractRequest.mContract.getType()), contractRequest.mItem.getCalculate_charge_type(), contractRequest.mItem.getCurrency(), contractRequest.mItem.getPrice(), contractRequest.mContract.getUnit(), contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend()));
        priceText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(originAmount));
        if (CommonUtil.parseItemType(contractRequest.mContract.getType()) == 4) {
            depositLayout.setVisibility(View.GONE);
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            depositText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(contractRequest.mItem.getDeposit()));
        }
        // Shown as a positive number: the original amount minus the discounted amount.
        discountAmountText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(originAmount - discountedAmount));
        int couponDeduction = 0;
        // No coupon, or a coupon with an id of 0 or less, means no row and no deduction.
        if (contractRequest.mContract.getCoupon() == null || contractRequest.mContract.getCoupon().getId() <= 0) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            couponNameText.setText("使用優惠券折抵");
            couponAmountText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(contractRequest.mContract.getCoupon().getAmount()));
            // intValue drops any fraction of the coupon amount before it is subtracted from the
            // total.
            couponDeduction = contractRequest.mContract.getCoupon().getAmount().intValue();
        }
        // The total is deposit plus discounted amount minus coupon. For example, deposit 500,
        // discounted amount 1200 and coupon 100 give 1600.
        totalPriceText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(contractRequest.mItem.getDeposit() + discountedAmount - couponDeduction));
        // The contract's payment type is used as an Integer key into PaymentMethods.methods.
        paymentTypeText.setText(PaymentMethods.methods.get(Integer.valueOf(contractRequest.mContract.getPaymenttype())));
        // A null or empty note hides the remark row and ends the bind before any layout listener
        // is added.
        if (contractRequest.mContract.getNote() == null || contractRequest.mContract.getNote().equals("")) {
            remarksLayout.setVisibility(View.GONE);
            return;
        }
        remarksLayout.setVisibility(View.VISIBLE);
        // The listener is added before the text is set, so it sees the layout pass that follows
        // the new text. It removes itself after its first run, so it fires once per bind.
        remarksLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // If the laid-out text differs from the note, as when the view shortens it, the
                // read-more label shows and the row opens the full note. Otherwise any earlier tap
                // handler is cleared.
                if (!remarksText.getLayout().getText().toString().equals(contractRequest.mContract.getNote())) {
                    readMoreText.setVisibility(View.VISIBLE);
                    remarksLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The note travels in a Bundle under "data", with its text as
                            // "content" and a fixed heading as "sub_title". context must be an
                            // Activity for the transition cast below.
                            Intent intent = new Intent(context, act_text_detail.class);
                            Bundle bn = new Bundle();
                            bn.putString("sub_title", "商品敘述");
                            bn.putString("content", contractRequest.mContract.getNote());
                            intent.putExtra("data", bn);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
                        }
                    });
                } else {
                    remarksLayout.setOnClickListener(null);
                    readMoreText.setVisibility(View.GONE);
                }
                remarksLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        remarksText.setText(contractRequest.mContract.getNote());
    }
}
