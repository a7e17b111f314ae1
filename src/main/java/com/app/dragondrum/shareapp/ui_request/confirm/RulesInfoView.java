/*
 * Fills the confirmation screen's policy section from a ContractRequest: up to three rows (sharer
 * rules, cancellation policy, overdue fee) are shown or hidden by the item's data, and each
 * visible row opens a MessageDialog with its full text when tapped. The section heading is built
 * while the rows are decided, in the order rules, cancellation, overdue fee. For example, rules
 * and an overdue fee with no cancellation policy give "守則與逾期金政策". initViews looks up the rows and
 * the title that bindData later fills, so it has to run before bindData.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.MessageDialog;

import java.util.ArrayList;

public final class RulesInfoView extends BaseLayoutHolder {

    private TextView title;
    private LinearLayout
            normalRulesLayout, cancelRulesLayout, damageRulesLayout;

    /**
     * Used to load string resources and as the dialog owner; the click handlers cast it to
     * Activity, so a context that is not an Activity fails with a ClassCastException on tap.
     */
    Context context;

    public RulesInfoView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_rules_info;
    }

    @Override
    protected void initViews(View view) {

        title = (TextView) view.findViewById(R.id.Title);
        normalRulesLayout = (LinearLayout) view.findViewById(R.id.NormalRulesLayout);
        cancelRulesLayout = (LinearLayout) view.findViewById(R.id.CancelRulesLayout);
        damageRulesLayout = (LinearLayout) view.findViewById(R.id.DamageRulesLayout);
    }

    @Override
    protected void bindData(final Object object) {
        final ContractRequest request = (ContractRequest) object;
        // Stays null until a section is shown; each later visible section appends "與…" to it, so
        // the order of the three blocks below sets the word order of the heading.
        String titleString = null;


        // 顯示分享人守則
        if (request.mItem.getRules().size() == 0) {
            normalRulesLayout.setVisibility(View.GONE);
        } else {
            titleString = "守則";

            normalRulesLayout.setVisibility(View.VISIBLE);
            // The rules are read and joined when the row is tapped, not at bind time, so the
            // dialog shows the list as it is at that moment.
            normalRulesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog messageDialog = new MessageDialog(
                            (Activity) context, "分享人守則", null);
                    ArrayList<String> rulesArray = request.mItem.getRules();
                    if (rulesArray != null) {
                        // s starts null so the first rule gets no leading separator, and every
                        // later rule is joined with a blank line: ["A", "B"] becomes "A\n\nB".
                        String s = null;
                        for (int i = 0; i < rulesArray.size(); i++) {
                            if (s == null) {
                                s = rulesArray.get(i);
                            } else {
                                s += "\n\n" + rulesArray.get(i);
                            }
                        }
                        // The text is set only when the dialog exposes a content view; the dialog
                        // is shown either way.
                        if (messageDialog.contentView != null) {
                            messageDialog.contentView.setText(s);
                        }
                    }
                    messageDialog.show();
                }
            });
        }

        // 顯示退訂政策
        if (request.mItem.getCancel_policys() != null && request.mItem.getCancel_policys().size() != 0) {
            cancelRulesLayout.setVisibility(View.VISIBLE);

            final String desc1 =
                    context.getString(R.string.CancelRuleDesc_1)
                            .replace("{day}", Integer.toString(request.mItem.getCancel_policys().get(0).getAdvance_day()))
                            .replace("{percent}", Integer.toString(request.mItem.getCancel_policys().get(0).getRate()));
            // {day} and {percent} are replaced with the first policy's advance days and rate as
            // plain integers, e.g. 3 and 50 give "3" and "50".
            final String desc3 =
                    context.getString(R.string.CancelRuleDesc_3)
                            .replace("{day}", Integer.toString(request.mItem.getCancel_policys().get(0).getAdvance_day()))
                            .replace("{percent}", Integer.toString(request.mItem.getCancel_policys().get(0).getRate()));
            final String desc2 = context.getString(R.string.CancelRuleDesc_2);

            cancelRulesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog renders its content as HTML, so the two descriptions are
                    // separated by two <br/> tags rather than newlines.
                    new MessageDialog((Activity) context, "退訂政策", null)
                            .setContentHtml(desc3 + "<br/><br/>" + desc2).show();
                }
            });

            if (titleString == null) {
                titleString = "退訂";
            } else {
                titleString += "與退訂";
            }
        } else {
            cancelRulesLayout.setVisibility(View.GONE);
        }

        // 顯示逾期金
        if (request.mItem.getOverdue_rate() == 0) {
            damageRulesLayout.setVisibility(View.GONE);
        } else {
            if (titleString == null) {
                titleString = "逾期金";
            } else {
                titleString += "與逾期金";
            }

            damageRulesLayout.setVisibility(View.VISIBLE);

            final String desc1 =
                    context.getString(R.string.DamageRuleDesc_1)
                            .replace("{price}", Integer.toString(
                                    (int) Math.ceil((double) request.mItem.getDeposit() *
                                            request.mItem.getOverdue_rate() / 100)));
            // The fee is deposit × rate / 100, worked out in double and rounded up. A deposit of
            // 999 at rate 15 gives 149.85, shown as 150; doing it in int first would truncate
            // instead.
            final String desc3 =
                    context.getString(R.string.DamageRuleDesc_3)
                            .replace("{price}", Integer.toString(
                                    (int) Math.ceil((double) request.mItem.getDeposit() *
                                            request.mItem.getOverdue_rate() / 100)));
            final String desc2 = context.getString(R.string.DamageRuleDesc_2);

            damageRulesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MessageDialog(
                            (Activity) context, "了解逾期金計算公式", null)
                            .setContentHtml(desc3 + "<br/><br/>" + desc2).show();
                }
            });
        }

        // With no visible section the heading falls back to plain "政策" instead of "null政策".
        if (titleString == null) {
            titleString = "";
        }
        title.setText(titleString + "政策");
    }
}
