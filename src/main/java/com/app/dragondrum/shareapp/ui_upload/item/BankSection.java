/*
 * Shows the bank-info row and forwards taps on it to a BankListener. Its state lives in the public
 * fields bankInfo and enabled, which callers set before calling refresh(). bindData ignores its
 * argument and just calls refresh. refresh writes to bankInfoView, so initViews must have run
 * before it.
 */
package com.app.dragondrum.shareapp.ui_upload.item;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;

public final class BankSection extends BaseLayoutHolder {
    public interface BankListener {
        void onBankClick();
    }

    private TextHintHolder bankInfoView;
    BankListener listener;
    /**
     * The text shown once the row is enabled; null and empty both count as missing.
     */
    public String bankInfo;
    /**
     * Starts false, so until a caller sets it to true the row shows the required-state warning
     * whatever bankInfo holds.
     */
    public boolean enabled = false;
    private Context context;

    public BankSection(Context context, BankListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_contract_view_bank_info;
    }

    @Override
    protected void initViews(View rootView) {
        bankInfoView = (TextHintHolder) rootView.findViewById(R.id.TextHintHolderBankInfo);
        bankInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBankClick();
            }
        });
    }

    public void refresh() {
        // Disabled, null or empty each select the warning look; for example, enabled=true with
        // bankInfo "" still warns. The null check comes before equals so a null value cannot throw
        // here.
        if (!enabled || bankInfo == null || bankInfo.equals("")) {
            bankInfoView.setHintWithColor("必填", 0xFFF87878);
            bankInfoView.setBackgroundColor(ActivityCompat.getColor(context, R.color.WarningBackgroundRed));
        } else {
            // Otherwise the stored text itself becomes the hint, on a white background.
            bankInfoView.setHintWithColor(bankInfo, 0xFF31ABBA);
            bankInfoView.setBackgroundColor(ActivityCompat.getColor(context, R.color.white));
        }
    }

    @Override
    protected void bindData(Object data) {
        refresh();
    }
}
