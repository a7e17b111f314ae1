/*
 * Shows the coupon row of the request form: a tap anywhere on the row is passed on to the
 * CouponListener, and bindData fills the row with the applied coupon's amount or clears it when no
 * coupon is applied.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class CouponView extends BaseLayoutHolder {

    public interface CouponListener {
        void onCouponClick();
    }

    private TextHintHolder couponHolder;

    CouponListener listener;

    public CouponView(Context context, CouponListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_coupon;
    }

    @Override
    protected void initViews(View view) {
        couponHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderCoupon);

        // The click listener is set on the inflated root view, so tapping anywhere in the row
        // counts, not only the text holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCouponClick();
            }
        });
    }

    @Override
    protected void bindData(Object object) {
        ContractRequest request = (ContractRequest) object;

        // 折扣券
        if (request.mContract.getCoupon() != null &&
                request.mContract.getCoupon().getId() > 0) {
            // The amount is formatted with the shared price format and followed by "元折價券", drawn
            // in the accent colour 0xFF31ABBA.
            couponHolder.setTextWithColor(
                    CommonUtil.priceFormat.format(request.mContract.getCoupon().getAmount()) + "元折價券",
                    0xFF31ABBA
            );

        } else {
            // Clearing the text leaves the holder showing its own hint, so a coupon removed
            // between binds no longer appears.
            couponHolder.setText(null);
        }
    }
}
