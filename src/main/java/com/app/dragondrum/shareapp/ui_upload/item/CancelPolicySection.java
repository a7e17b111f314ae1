/*
 * Shows the cancellation-policy row for an Item and forwards taps to a CancelPolicyListener. The
 * click handler is installed once in initViews. bindData then sets the hint from the item's cancel
 * policy list and writes two fixed text lines.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class CancelPolicySection extends BaseLayoutHolder {
    public interface CancelPolicyListener {
        void onCancelPolicyClick();
    }

    private TextHintHolder policyHolder;
    CancelPolicyListener listener;

    public CancelPolicySection(Context context, CancelPolicyListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_rules;
    }

    @Override
    protected void initViews(View rootView) {
        policyHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderRules);
        policyHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelPolicyClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // getCancel_policys() must return a list here, since size() is called on it directly. Any
        // entry shows a fixed edit hint in the accent color; an empty list clears the hint by
        // passing null.
        if (item.getCancel_policys().size() > 0) {
            policyHolder.setHintWithColor("編輯", 0xFF31ABBA);
        } else {
            policyHolder.setHint(null);
        }
        // The title and subtitle are fixed strings, written on every bind whatever the list holds.
        policyHolder.setTextWithColor("建立退訂政策", 0xFF444444);
        policyHolder.setText2WithColor("享用人訂單取消，您會收到部分押金", 0xFF818181);
    }
}
