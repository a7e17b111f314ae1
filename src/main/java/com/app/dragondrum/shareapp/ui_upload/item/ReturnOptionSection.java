/*
 * Summarizes the item's return options as an HTML hint and forwards taps to a ReturnListener. The
 * option string is read as a set of option characters. bindData fills the color and type
 * placeholders of a string resource and appends a warning when option "1" lacks a return address
 * or option "2" lacks a store id. The context is kept so that those string resources can be read.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class ReturnOptionSection extends BaseLayoutHolder {
    public interface ReturnListener {
        void onReturnClick();
    }

    private TextHintHolder returnHolder;
    ReturnListener listener;
    private Context context;

    public ReturnOptionSection(Context context, ReturnListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_upload_item_view_item_return_type;
    }

    @Override
    protected void initViews(View rootView) {
        returnHolder = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderReturnType);
        returnHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReturnClick();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // Returning early here means the later length() and contains() calls always see a
        // non-blank string.
        if (CommonUtil.isBlank(item.getReturn_option())) {
            returnHolder.setHint(null);
            return;
        }
        // warn when a chosen return option lacks its address or store
        String error = "";
        if (item.getReturn_option().length() > 0) {
            // Because of the else-if, only one warning is added; for example, "12" with both the
            // address and the store missing warns once. Both branches build the same text.
            if (item.getReturn_option().contains("1") && CommonUtil.isBlank(item.getReturn_address())) {
                // The "<br/>" prefix puts the alert on its own line in the HTML hint. Its
                // "{color}" placeholder is replaced by "#" plus the hex form of a fixed integer.
                error = "<br/>" + context.getString(R.string.ReturnTypeInfoAlert).replace("{color}", "#" + Integer.toHexString(16283768));
            } else if (item.getReturn_option().contains("2") && CommonUtil.isBlank(item.getReceive_711_store_id())) {
                error = "<br/>" + context.getString(R.string.ReturnTypeInfoAlert).replace("{color}", "#" + Integer.toHexString(16283768));
            }
        }
        // The hint is chosen by the number of option characters: one or two are mapped to labels
        // by CommonUtil.joinMappedCharsTwo, three use fixed text covering all three, and longer
        // strings clear the hint.
        switch (item.getReturn_option().length()) {
            case 0:
                returnHolder.setHint(null);
                return;
            case 1:
            case 2:
                returnHolder.setHintFromHtml(context.getString(R.string.ReturnTypeInfo).replace("{color}", "#" + Integer.toHexString(3255226)).replace("{Type}", CommonUtil.joinMappedCharsTwo(item.getReturn_option())) + error);
                return;
            case 3:
                returnHolder.setHintFromHtml(context.getString(R.string.ReturnTypeInfo).replace("{color}", "#" + Integer.toHexString(3255226)).replace("{Type}", "三者皆可") + error);
                return;
            default:
                returnHolder.setHint(null);
                return;
        }
    }
}
