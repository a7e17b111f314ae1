/*
 * Shows a contract's lease start and end dates, the day count between them from
 * DateUtil.daysBetween, and a title chosen by parsed item type. Types 1 and 3 share one title and
 * type 2 has another. Any other type leaves the title as the layout or an earlier bind set it.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.rsp.Contract;

public final class ContractDateView extends BaseLayoutHolder {
    private TextView titleView;
    private TextView dateView;
    private TextView daysView;
    private Context context3;

    public ContractDateView(Context context) {
        super(context);
        context3 = context;
    }

    @Override protected int getLayoutId () { return R.layout.frg_contract_view_date; }

    @Override protected void initViews (View v) {
        titleView = (TextView) v.findViewById(R.id.Title);
        dateView = (TextView) v.findViewById(R.id.LesseeDate);
        daysView = (TextView) v.findViewById(R.id.LesseeDays);
    }

    @Override
    protected void bindData (Object o) {
        Contract contract = (Contract) o;

        final String startDate = CommonUtil.formatDate(contract.getLeasestart());
        final String endDate = CommonUtil.formatDate(contract.getLeaseend());
        // The count is shown exactly as daysBetween returns it: a result of 3 becomes the text
        // 共3天. Whether both end days are counted is decided by daysBetween.
        final long usageDays = DateUtil.daysBetween(contract.getLeasestart(), contract.getLeaseend());

        switch (CommonUtil.parseItemType(contract.getType())) {
            case 1:
                titleView.setText("使用日期");
                break;
            case 2:
                titleView.setText("服務日期");
                break;
            case 3:
                titleView.setText("使用日期");
                break;
        }

        dateView.setText("開始 " + startDate + " ~ 結束 " + endDate);
        daysView.setText("共" + usageDays + "天");
    }
}
