/*
 * Shows the item's category row and forwards taps to a CategoryListener registered in initViews.
 * bindData either shows the chosen category in the accent color or, when none is set, shows an
 * example hint chosen by the item's top category code.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class CategorySection extends BaseLayoutHolder {
    public interface CategoryListener {
        void onCategoryClick();
    }

    private TextHintHolder categoryHolder;
    CategoryListener listener;

    public CategorySection(Context context, CategoryListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_category;
    }

    @Override
    protected void initViews(View rootView) {
        categoryHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderItemCategory);
        categoryHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // Null is checked before equals, so a missing category falls through to the example hint
        // just as an empty one does.
        if (item.getCategory() != null && !item.getCategory().equals("")) {
            categoryHolder.setHintWithColor(item.getCategory(), 0xFF31ABBA);
        } else {
            // The top category must parse as an integer here. Only codes 1, 2 and 3 set an
            // example; for instance, "2" selects the second example. Any other code makes no call,
            // so the hint keeps whatever it held before.
            switch (Integer.parseInt(item.getTop_category())) {
                case 1:
                    categoryHolder.setHint("如：相機>單眼");
                    break;
                case 2:
                    categoryHolder.setHint("如：寵物美容、教學");
                    break;
                case 3:
                    categoryHolder.setHint("如：工作室、倉庫");
                    break;
            }
        }
    }
}
