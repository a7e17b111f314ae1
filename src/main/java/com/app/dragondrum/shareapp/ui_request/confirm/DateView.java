/*
 * Shows the lease dates of a contract and their length. The title depends on the parsed item type.
 * The date text collapses to one date when start and end format the same, and the length is
 * counted in days unless the item charges by the month.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;

public final class DateView extends BaseLayoutHolder {
    private TextView titleText;
    private TextView daysText;
    private TextView dateText;

    public DateView(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_date;
    }

    @Override
    protected final void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.Title);
        daysText = (TextView) view.findViewById(R.id.LesseeDays);
        dateText = (TextView) view.findViewById(R.id.LesseeDate);
    }

    @Override
    protected final void bindData(Object obj) {
        ContractRequest contractRequest = (ContractRequest) obj;
        // Types 1 and 3 share one title and type 2 has its own. Any other type keeps whatever
        // title the layout or a previous bind set.
        switch (CommonUtil.parseItemType(contractRequest.mContract.getType())) {
            case 1:
                titleText.setText("使用日期");
                break;
            case 2:
                titleText.setText("服務日期");
                break;
            case 3:
                titleText.setText("使用日期");
                break;
        }
        String startDate = CommonUtil.formatDate(contractRequest.mContract.getLeasestart());
        String endDate = CommonUtil.formatDate(contractRequest.mContract.getLeaseend());
        // The dates are compared after formatting, so two raw values that format to the same day
        // show as a single date.
        if (startDate.equals(endDate)) {
            dateText.setText(startDate);
        } else {
            dateText.setText("開始 " + startDate + " - 結束 " + endDate);
        }
        // A null charge type counts as non-monthly, so only the exact value "month" switches the
        // count to DateUtil.monthsBetween.
        if (contractRequest.mItem.getCalculate_charge_type() == null || !contractRequest.mItem.getCalculate_charge_type().equals("month")) {
            daysText.setText("共" + DateUtil.daysBetween(contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend()) + "天");
            return;
        }
        daysText.setText("共" + DateUtil.monthsBetween(contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend()) + "個月");
    }
}
