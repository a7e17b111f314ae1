/*
 * Shows the product introduction row and forwards taps to a ProductNameListener. bindData changes
 * the title for sell code 4 and shows the product name as the hint only when both the name and the
 * description are present.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class ProductNameSection extends BaseLayoutHolder {
    public interface ProductNameListener {
        void onProductNameClick();
    }

    private TextHintHolder nameHolder;
    ProductNameListener listener;

    public ProductNameSection(Context context, ProductNameListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_introducing;
    }

    @Override
    protected void initViews(View rootView) {
        nameHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderItemIntroducing);
        nameHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductNameClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // Only sell code 4 changes the title; every other code keeps the title currently shown.
        switch (CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType())) {
            case 4:
                nameHolder.setText("二手商品介紹");
                break;
        }
        // Both fields are required; for example, a name with an empty description still clears the
        // hint.
        if (item.getPname() == null || item.getPname().equals("") || item.getPdes() == null || item.getPdes().equals("")) {
            nameHolder.setHint(null);
        } else {
            // Only the name is displayed, even though the description was also checked.
            nameHolder.setHintWithColor(item.getPname(), 0xFF31ABBA);
        }
    }
}
