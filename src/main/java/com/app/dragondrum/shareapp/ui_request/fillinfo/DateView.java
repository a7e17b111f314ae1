/*
 * Fills the date row of the request form. The row is tappable, forwarding to DateListener, unless
 * the item is type 2 with a "fix" charge type, whose dates cannot be chosen. The title and the
 * empty-state text depend on item type. A chosen range is shown as one date or as "start - end",
 * with a hint counting months or days depending on the charge type.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;

public final class DateView extends BaseLayoutHolder {

    public interface DateListener {
        void onDateClick();
    }

    private TextView title;
    private TextHintHolder dateHolder;

    DateListener listener;

    public DateView(Context context, DateListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_date;
    }

    @Override
    protected void initViews(View view) {
        title = (TextView) view.findViewById(R.id.Title);
        dateHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderDate);
    }

    @Override
    protected void bindData(Object object) {
        ContractRequest request = (ContractRequest) object;


        // Fixed-price service items (type 2 with charge type "fix") get no click listener and no
        // arrow, so the date cannot be changed; every other case forwards the tap to the listener.
        if (CommonUtil.parseItemType(request.mContract.getType()) == 2 &&
                request.mItem.getCalculate_charge_type().toString().equals("fix")) {
            // 一口價 日期固定 不可選擇
            dateHolder.setOnClickListener(null);
            dateHolder.setArrowHidden(true);

        } else {
            dateHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDateClick();
                }
            });
        }
        String titleString = "";
        String emptyHintString = "";
        // Only types 2 and 3 get a title and an empty-state prompt; any other type leaves both as
        // empty strings.
        switch (CommonUtil.parseItemType(request.mContract.getType())) {
            case 2:
                titleString = "服務日期";
                emptyHintString = "請選擇服務日期";
                break;
            case 3:
                titleString = "使用日期";
                emptyHintString = "請選擇使用日期";
                break;
        }

        title.setText(titleString);

        // A start or end of 0 means no date has been chosen yet, so the prompt goes in the main
        // text and the hint is cleared.
        if (request.mContract.getLeasestart() == 0 || request.mContract.getLeaseend() == 0) {
            dateHolder.setText(emptyHintString);
            dateHolder.setHint("");

        } else {

            String dateString1 = CommonUtil.formatDate(request.mContract.getLeasestart());
            String dateString2 = CommonUtil.formatDate(request.mContract.getLeaseend());

            // A start and end that format to the same string show a single date; otherwise the
            // range is shown in dark grey as "start - end".
            if (dateString1.equals(dateString2)) {
                dateHolder.setText(dateString1);
            } else {
                dateHolder.setTextWithColor(dateString1 + " - " + dateString2, 0xFF444444);
            }

            // Charge type "month" counts whole months with DateUtil.monthsBetween, e.g. "共3個月";
            // any other charge type counts days, e.g. "共5天", both in the accent colour.
            if (request.mItem.getCalculate_charge_type().equals("month")) {
                dateHolder.setHintWithColor("共" + DateUtil.monthsBetween(
                        request.mContract.getLeasestart(), request.mContract.getLeaseend()) + "個月", 0xFF31ABBA
                );
            } else {
                dateHolder.setHintWithColor("共" + DateUtil.daysBetween(
                        request.mContract.getLeasestart(), request.mContract.getLeaseend()) + "天", 0xFF31ABBA
                );
            }
        }
    }
}
