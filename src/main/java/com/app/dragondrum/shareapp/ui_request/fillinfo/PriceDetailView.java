/*
 * Computes and shows the price breakdown of a request: the list total, deposit, discount, coupon
 * and grand total. A discount plan is picked for the lease dates, and its value replaces the unit
 * price. The list and discounted totals are both worked out by DiscountUtil.discountAmount from
 * the same inputs, and their difference is shown as the discount. Binding also writes the grand
 * total back into the contract through setTotalfee, so this view has to be bound before anything
 * reads that fee.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;

public final class PriceDetailView extends BaseLayoutHolder {

    private TextView priceDesc, price, deposit, shippingFee,
            discountText, discountAmount, couponName, couponAmount, totalPrice;
    private RelativeLayout depositLayout, discountLayout, couponLayout;

    public PriceDetailView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_price_detail;
    }

    @Override
    protected void initViews(View view) {
        priceDesc = (TextView) view.findViewById(R.id.PriceDesc);
        price = (TextView) view.findViewById(R.id.Price);
        depositLayout = (RelativeLayout) view.findViewById(R.id.DepositLayout);
        deposit = (TextView) view.findViewById(R.id.Deposit);
        shippingFee = (TextView) view.findViewById(R.id.ShippingFee);
        discountLayout = (RelativeLayout) view.findViewById(R.id.DiscountLayout);
        discountText = (TextView) view.findViewById(R.id.DiscountText);
        discountAmount = (TextView) view.findViewById(R.id.DiscountAmount);
        couponLayout = (RelativeLayout) view.findViewById(R.id.CouponLayout);
        couponName = (TextView) view.findViewById(R.id.CouponName);
        couponAmount = (TextView) view.findViewById(R.id.CouponAmount);
        totalPrice = (TextView) view.findViewById(R.id.TotalPrice);
    }

    @Override
    protected void bindData(Object object) {
        ContractRequest request = (ContractRequest) object;

        // 折扣方案
        ItemDiscount discount = DiscountUtil.pickDiscount(request.mItem.getDiscounts(),
                request.mContract.getLeasestart(), request.mContract.getLeaseend());

        // It stays 0 when no plan is found, which selects the undiscounted branch below.
        int discountVal = 0;
        if (discount != null) {
            int param = discount.getParam();
            discountVal = discount.getDiscount();
        }

        // 計算單價
        int unitPriceAfter;
        // A positive discount value becomes the new unit price outright rather than being
        // subtracted, e.g. a price of 500 with a plan value of 400 gives a unit price of 400.
        if (discountVal > 0) {
            unitPriceAfter = discountVal;

            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(DiscountUtil.discountLabel(
                    discount.getType(), discount.getParam()));
        } else {
            unitPriceAfter = request.mItem.getPrice();

            discountLayout.setVisibility(View.GONE);
        }

        // 計算總價
        int totalPriceBefore = DiscountUtil.discountAmount(
                CommonUtil.parseItemType(request.mContract.getType()),
                request.mItem.getCalculate_charge_type(), request.mItem.getPrice(),
                request.mContract.getUnit(), request.mContract.getLeasestart(), request.mContract.getLeaseend()
        );
        int totalPriceDiscount = DiscountUtil.discountAmount(
                CommonUtil.parseItemType(request.mContract.getType()),
                request.mItem.getCalculate_charge_type(), unitPriceAfter,
                request.mContract.getUnit(), request.mContract.getLeasestart(), request.mContract.getLeaseend()
        );

        // 價格描述
        priceDesc.setText(DiscountUtil.describePrice(
                CommonUtil.parseItemType(request.mContract.getType()),
                request.mItem.getCalculate_charge_type(),
                request.mItem.getCurrency(), request.mItem.getPrice(),
                request.mContract.getUnit(), request.mContract.getLeasestart(), request.mContract.getLeaseend()));

        // 顯示商品價格
        price.setText(request.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(totalPriceBefore));

        // 顯示押金
        if (CommonUtil.parseItemType(request.mContract.getType()) == 4) {
            // 不顯示押金
            depositLayout.setVisibility(View.GONE);

        } else {
            // 其他 顯示押金
            depositLayout.setVisibility(View.VISIBLE);

            deposit.setText(request.mItem.getCurrency() +
                    " $" + CommonUtil.priceFormat.format(request.mItem.getDeposit()));
        }

        // 顯示折扣
        discountAmount.setText(request.mItem.getCurrency() +
                " $" + CommonUtil.priceFormat.format(totalPriceBefore - totalPriceDiscount));

        // 優惠券
        int couponVal = 0;
        // The same rule as on the coupon row applies: a coupon counts only when present and its id
        // is above 0.
        if (request.mContract.getCoupon() != null && request.mContract.getCoupon().getId() > 0) {

            couponLayout.setVisibility(View.VISIBLE);
            couponName.setText("使用優惠券折抵");
            couponAmount.setText(request.mItem.getCurrency() +
                    " $" + CommonUtil.priceFormat.format(
                    request.mContract.getCoupon().getAmount()));

            // The amount is converted with intValue so it can enter the integer total below.
            couponVal = request.mContract.getCoupon().getAmount().intValue();

        } else {
            couponLayout.setVisibility(View.GONE);
        }

        // 總共
        // 商品付款金額加上押金，再抵扣掉優惠券折扣
        totalPrice.setText(request.mItem.getCurrency() +
                " $" + CommonUtil.priceFormat.format(
                totalPriceDiscount + request.mItem.getDeposit() - couponVal));

        // The same figure is stored on the contract, so binding this view changes the request that
        // later steps submit.
        request.mContract.setTotalfee(totalPriceDiscount + request.mItem.getDeposit() - couponVal);
    }
}
