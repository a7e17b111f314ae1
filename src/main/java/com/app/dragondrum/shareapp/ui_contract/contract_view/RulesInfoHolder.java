/*
 * Fills a contract's rules card from a Contract with three optional sections: the sharer's rules
 * list, the cancellation policy and the overdue charge. Each section is shown or hidden from the
 * contract data, and each visible one gets a click handler that opens a MessageDialog with its
 * full text. initViews must run before bindData, because bindData writes into the layouts and
 * title view that initViews looks up. The short labels of the sections that are shown are joined
 * into one header title, so the header names only what the card holds.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.MessageDialog;
import com.app.dragondrum.shareapp.rsp.Contract;

import java.util.List;

public final class RulesInfoHolder extends BaseLayoutHolder {

    /**
     * Kept so dialogs can be built later; the click handlers cast it to Activity, so this holder
     * must be created with an Activity context.
     */
    Context hostContext;
    private LinearLayout normalRulesLayout;
    private LinearLayout cancelRulesLayout;
    private LinearLayout damageRulesLayout;
    private TextView      titleText;
    private RulesListener callback;





    public RulesInfoHolder(Context context, RulesListener callback) {
        super(context);
        this.hostContext = context;
        this.callback = callback;
    }





    @Override
    protected final int getLayoutId() {
        return R.layout.frg_contract_view_rules_info;
    }





    @Override
    protected final void initViews(View v) {
        titleText = v.findViewById(R.id.Title);

        normalRulesLayout = v.findViewById(R.id.NormalRulesLayout);
        cancelRulesLayout = v.findViewById(R.id.CancelRulesLayout);
        damageRulesLayout = v.findViewById(R.id.DamageRulesLayout);
    }





    /**
     * Expects data to be a Contract. Each section sets its visibility in both directions, so
     * rebinding with other data hides sections that are now empty.
     */
    @Override
    protected final void bindData(Object data) {
        final Contract contract = (Contract) data;

        // Each label stays null unless its section is shown; the merge at the end skips null
        // labels.
        String rulesTitle       = null;
        String cancelRulesTitle = null;
        String damageRulesTitle = null;

        // 守則
        if (contract.getRules() != null && contract.getRules().size() != 0) {
            rulesTitle = "守則";
            // An empty rules list hides the section just as a null one does.
            normalRulesLayout.setVisibility(View.VISIBLE);

            normalRulesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again at click time from the contract captured by the
                    // listener. If it is null, the dialog still shows with its title and no body
                    // text.
                    MessageDialog dialog = new MessageDialog((Activity) hostContext, "分享人守則", null);
                    List<String>  rules  = contract.getRules();
                    if (rules != null) {
                        // Items are joined with a blank line between them, so ["A", "B", "C"]
                        // gives "A\n\nB\n\nC". Starting from null avoids a leading separator.
                        String rulesString = null;
                        for (int i = 0; i < rules.size(); i++) {
                            if (rulesString == null) {
                                rulesString = rules.get(i);
                            } else {
                                rulesString += ("\n\n" + rules.get(i));
                            }
                        }
                        // Text is set only when the dialog exposes a content view.
                        if (dialog.contentView != null) {
                            dialog.contentView.setText(rulesString);
                        }
                    }
                    dialog.show();
                }
            });

        } else {
            normalRulesLayout.setVisibility(View.GONE);
        }





        // 退訂政策
        if (contract.getCancel_policys() != null && contract.getCancel_policys().size() != 0) {
            cancelRulesTitle = "退訂";

            cancelRulesLayout.setVisibility(View.VISIBLE);
            String cancelRuleDesc1 = hostContext.getString(R.string.CancelRuleDesc_1)
                                             .replace("{day}", Integer.toString(contract.getCancel_policys()
                                                                                        .get(0)
                                                                                        .getAdvance_day()))
                                             .replace("{percent}", Integer.toString(contract.getCancel_policys()
                                                                                            .get(0)
                                                                                            .getRate()));

            // Only the first policy entry is used: its advance_day and rate fill the {day} and
            // {percent} placeholders. For example, advance_day 3 and rate 50 put 3 and 50 into the
            // text.
            final String cancelRuleDesc3 = hostContext.getString(R.string.CancelRuleDesc_3)
                                                   .replace("{day}", Integer.toString(contract.getCancel_policys()
                                                                                              .get(0)
                                                                                              .getAdvance_day()))
                                                   .replace("{percent}", Integer.toString(contract.getCancel_policys()
                                                                                                  .get(0)
                                                                                                  .getRate()));

            final String cancelRuleDesc2 = hostContext.getString(R.string.CancelRuleDesc_2);

            cancelRulesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog((Activity) hostContext, "退訂政策", null);
                    // The content is HTML, so the two parts are separated with <br/> tags rather
                    // than newlines.
                    dialog.setContentHtml(cancelRuleDesc3 + "<br/><br/>" + cancelRuleDesc2);
                    dialog.show();
                }
            });

        } else {
            cancelRulesLayout.setVisibility(View.GONE);
        }





        // A zero overdue rate hides the overdue section; any other value, including a negative
        // one, shows it.
        if (contract.getOverdue_rate() == 0) {
            damageRulesLayout.setVisibility(View.GONE);
        } else {
            damageRulesTitle = "逾期金";

            damageRulesLayout.setVisibility(View.VISIBLE);
            String damageRuleDesc1 = hostContext.getString(R.string.DamageRuleDesc_1)
                                             .replace("{price}", Integer.toString((int) Math.ceil((contract.getDeposit() *
                                                     ((double) contract.getOverdue_rate() / 100.0)))));

            // Price is the deposit times the rate as a percentage, rounded up. Deposit 1000 at
            // rate 15 gives 150.0, which becomes 150; deposit 999 at rate 15 gives 149.85, which
            // becomes 150. The double cast makes the multiplication floating point.
            final String damageRuleDesc3 = hostContext.getString(R.string.DamageRuleDesc_3)
                                                   .replace("{price}", Integer.toString((int) Math.ceil(((double) contract.getDeposit() *
                                                           contract.getOverdue_rate() / 100.0))));

            final String damageRuleDesc2 = hostContext.getString(R.string.DamageRuleDesc_2);

            damageRulesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog((Activity) hostContext, "了解逾期金計算公式", null);
                    dialog.setContentHtml(damageRuleDesc3 + "<br/><br/>" + damageRuleDesc2);
                    dialog.show();
                }
            });
        }

        // 合併標題
        rulesTitle = (rulesTitle == null) ? null : rulesTitle;
        // Labels are chained in the order rules, cancellation, overdue, with a joining character
        // between them and null labels skipped. With rules and overdue shown but no cancellation,
        // the result is the rules label joined to the overdue label.
        rulesTitle = (cancelRulesTitle != null) ? ((rulesTitle == null) ? cancelRulesTitle : rulesTitle + "與" + cancelRulesTitle) : rulesTitle;
        rulesTitle = (damageRulesTitle != null) ? ((rulesTitle == null) ? damageRulesTitle : rulesTitle + "與" + damageRulesTitle) : rulesTitle;

        // With no section shown, the title becomes an empty string; otherwise a suffix is added to
        // the merged labels.
        titleText.setText(rulesTitle == null ? "" : rulesTitle + "政策");
    }





    public interface RulesListener {
    }
}
