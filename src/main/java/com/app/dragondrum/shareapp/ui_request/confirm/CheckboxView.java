/*
 * Shows a confirmation checkbox row and reports its state to a CheckChangeListener. The click
 * handler on the whole inflated view flips the checked flag, swaps the icon and passes the new
 * state on. bindData redraws the icon from that flag, so the state outlives a rebind. For item
 * type 4 it instead hides the row and reports true at once.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class CheckboxView extends BaseLayoutHolder {
    CheckChangeListener listener;
    ImageView checkIcon;
    /**
     * Starts unchecked, and only a click on the view changes it.
     */
    boolean checked = false;
    private LinearLayout layout;
    private TextView checkText;

    public interface CheckChangeListener {
        /**
         * The argument is the new checked state, not a flag for whether it changed.
         */
        void onCheckChanged(boolean changed);
    }

    public CheckboxView(Context context, CheckChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_checkbox;
    }

    @Override
    protected final void initViews(View view) {
        layout = (LinearLayout) view.findViewById(R.id.CheckboxLayout);
        checkIcon = (ImageView) view.findViewById(R.id.CheckBoxIcon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                checked = !checked;
                if (checked) {
                    checkIcon.setImageResource(R.drawable.icon_checkbox_2);
                } else {
                    checkIcon.setImageResource(R.drawable.icon_checkbox_1);
                }
                // The listener is called without a null check, so the constructor must be given a
                // non-null one.
                listener.onCheckChanged(checked);
            }
        });
        checkText = (TextView) view.findViewById(R.id.CheckText);
    }

    @Override
    protected final void bindData(Object obj) {
        ContractRequest contractRequest = (ContractRequest) obj;
        if (CommonUtil.parseItemType(contractRequest.mContract.getType()) == 4) {
            layout.setVisibility(View.GONE);
            listener.onCheckChanged(true);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // icon_checkbox_2 marks the checked state and icon_checkbox_1 the unchecked one, matching
        // the click handler.
        if (checked) {
            checkIcon.setImageResource(R.drawable.icon_checkbox_2);
        } else {
            checkIcon.setImageResource(R.drawable.icon_checkbox_1);
        }
        checkText.setText("我已確認以上的預訂資訊");
    }
}
