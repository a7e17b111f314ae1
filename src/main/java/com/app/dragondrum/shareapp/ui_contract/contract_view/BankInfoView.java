/*
 * Shows one hint field for bank information. The field reads as a required-field warning until
 * both a non-empty value is set and markFilled has been called; after that it shows the value on a
 * white background. setValue and markFilled each store their piece of state and redraw through
 * refresh, and bindData redraws with the state held so far. Because refresh draws into hintView,
 * which initViews assigns, initViews must run before any of these calls. A tap on the field is
 * forwarded to the supplied listener.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;

public final class BankInfoView extends BaseLayoutHolder {
    private TextHintHolder hintView;
    OnBankInfoClickListener listener;

    private String value;
    /**
     * Nothing in this class clears this flag once markFilled sets it, so only the value check can
     * bring the warning back. An empty or null value after markFilled shows the warning again.
     */
    private boolean filled = false;
    private Context context2;

    public BankInfoView(Context context, OnBankInfoClickListener mListener) {
        super(context);
        context2 = context;
        listener = mListener;
    }

    public void setValue(String text) {
        value = text;
        refresh();
    }

    public void markFilled() {
        filled = true;
        refresh();
    }

    private void refresh() {
        if (filled && value!=null && !value.equals("")) {
            hintView.setHintWithColor(value, 0xFF31ABBA);
            hintView.setBackgroundColor(ActivityCompat.getColor(context2,R.color.white));
        } else {
            hintView.setHintWithColor("必填", 0xFFF87878);
            hintView.setBackgroundColor(ActivityCompat.getColor(context2,R.color.WarningBackgroundRed));
        }
    }

    @Override protected int getLayoutId () { return R.layout.frg_contract_view_bank_info; }

    @Override protected void initViews (View v) {
        hintView = (TextHintHolder) v.findViewById(R.id.TextHintHolderBankInfo);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onHintClick();
            }
        });
    }

    public interface OnBankInfoClickListener {
        void onHintClick();
    }

    @Override
    protected void bindData (Object o) {
        refresh();
    }
}
