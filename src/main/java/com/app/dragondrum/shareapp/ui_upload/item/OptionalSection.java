/*
 * Shows the rules row for an Item and forwards taps to an OptionalListener. It uses the same
 * layout and view id as CancelPolicySection but binds from getRules(). A null or empty list clears
 * the hint, and any rule shows a fixed edit hint. The title and subtitle are fixed strings,
 * written on every bind.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class OptionalSection extends BaseLayoutHolder {
    public interface OptionalListener {
        void onOptionalClick();
    }

    private TextHintHolder optionalHolder;
    OptionalListener listener;

    public OptionalSection(Context context, OptionalListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_rules;
    }

    @Override
    protected void initViews(View rootView) {
        optionalHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderRules);
        optionalHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionalClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // The null check short-circuits, so size() is never called on a null list.
        if (item.getRules() == null || item.getRules().size() == 0) {
            optionalHolder.setHint(null);
        } else {
            // Only the presence of rules matters here; their number is not shown.
            optionalHolder.setHintWithColor("編輯", 0xFF31ABBA);
        }
        optionalHolder.setTextWithColor("建立守則", 0xFF444444);
        optionalHolder.setText2WithColor("在預訂前同意您的守則", 0xFF818181);
    }
}
