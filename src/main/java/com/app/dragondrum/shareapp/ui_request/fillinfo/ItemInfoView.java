/*
 * Shows the product summary at the top of the request form: name, a thumbnail loaded with Glide,
 * the unit price and, for every item type except 4, the deposit. All amounts are prefixed with the
 * item's currency and formatted with CommonUtil.priceFormat.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.bumptech.glide.Glide;

public final class ItemInfoView extends BaseLayoutHolder {

    private TextView productName, price, deposit, createDate;
    private LinearLayout depositLayout;
    private ImageView productImage;

    /**
     * Kept for Glide, which ties image loading to this context.
     */
    private Context context;

    public ItemInfoView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_item_info;
    }

    @Override
    protected void initViews(View view) {
        productName = (TextView) view.findViewById(R.id.ProductName);
        productImage = (ImageView) view.findViewById(R.id.ProductImage);
        price = (TextView) view.findViewById(R.id.Price);
        depositLayout = (LinearLayout) view.findViewById(R.id.DepositLayout);
        deposit = (TextView) view.findViewById(R.id.Deposit);
        createDate = (TextView) view.findViewById(R.id.CreateDate);
    }

    @Override
    protected void bindData(Object object) {

        // 商品資訊
        ContractRequest request = (ContractRequest) object;

        // The creation date is always hidden in this form.
        createDate.setVisibility(View.GONE);

        productName.setText(request.mItem.getPname());

        // 載入圖片
        Glide.with(context)
                .load(request.mItem.getImg1().replace(".jpg", "s.jpg"))
                .placeholder(R.drawable.err_pic)
                .dontAnimate()
                .into(productImage);

        // 價格
        price.setText(request.mItem.getCurrency() +
                " $" + CommonUtil.priceFormat.format(request.mItem.getPrice()));

        // Type 4 hides the deposit row; every other type shows it with the item's deposit.
        if (CommonUtil.parseItemType(request.mContract.getType())
                == 4) {
            // 不顯示押金
            depositLayout.setVisibility(View.GONE);

        } else {
            // 其他 顯示押金
            depositLayout.setVisibility(View.VISIBLE);
            deposit.setText(request.mItem.getCurrency() +
                    " $" + CommonUtil.priceFormat.format(request.mItem.getDeposit()));
        }
    }
}
