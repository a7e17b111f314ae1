/*
 * Renders a checkbox row whose checked state lives in the checked field. A tap anywhere on the
 * root view flips that field, swaps the icon between two drawables and reports the new value.
 * bindData resets the field and the icon from the item, and sets the label texts according to
 * CommonUtil's sell code. The click handler and bindData both update the field and the icon
 * together, which keeps the two in step.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class CopyFromSection extends BaseLayoutHolder {
    public interface CopyListener {
        void onCopyChecked(boolean checked);
    }

    ImageView checkIcon;
    private TextView checkText;
    private TextView checkDescText;
    CopyListener listener;
    /**
     * Starts unchecked; each bind overwrites it from the item.
     */
    boolean checked = false;

    public CopyFromSection(Context context, CopyListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_description_view_copy_checkbox;
    }

    @Override
    protected void initViews(View rootView) {
        checkIcon = (ImageView) rootView.findViewById(R.id.CheckBoxIcon);
        // The whole row is the click target, not only the icon.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip happens before the callback, so the listener gets the new state; for
                // example, false becomes true and true is reported.
                checked = !checked;
                if (checked) {
                    checkIcon.setImageResource(R.drawable.icon_checkbox_2);
                } else {
                    checkIcon.setImageResource(R.drawable.icon_checkbox_1);
                }
                listener.onCopyChecked(checked);
            }
        });
        checkText = (TextView) rootView.findViewById(R.id.CheckText);
        checkDescText = (TextView) rootView.findViewById(R.id.CheckDescText);
    }

    @Override
    protected void bindData(Object data) {
        Item item = (Item) data;
        // The icon and the checked field both follow item.isGoingToCopy(), so the next click
        // toggles from the bound state.
        checked = item.isGoingToCopy();
        if (checked) {
            checkIcon.setImageResource(R.drawable.icon_checkbox_2);
        } else {
            checkIcon.setImageResource(R.drawable.icon_checkbox_1);
        }

        // Only sell codes 1 and 4 set text, each with its own fixed title and description. Any
        // other code leaves both text views as they were.
        switch (CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType())) {
            case 1:
                checkText.setText("同時出售租借商品");
                checkDescText.setText("提交租借資訊後，將可以繼續編輯物品的出售資訊喔！");
                break;
            case 4:
                checkText.setText("同時出租二手商品");
                checkDescText.setText("提交二手資訊後，將可以繼續編輯物品的出租資訊喔！");
                break;
        }
    }
}
