/*
 * Turns a contract into at most two buttons, a main button and a sub button. Each is labeled and
 * wired to report a numeric action code and an argument bundle to a ButtonActionListener. bind
 * picks labels and codes from the stage given by ContractStatusHelper, combined with owner role,
 * item type, payment type and send or return type. A code left at -1 hides that button. Widths
 * captured in initViews are restored when a button is shown, and a lone button is stretched to -1,
 * so initViews must run before bind.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.rsp.Contract;

public final class ContractButtonsView extends BaseLayoutHolder {
    private TextView mainButton;
    private TextView subButton;
    /**
     * These hold the layout widths read once in initViews. bind writes them back after an earlier
     * bind stretched the other button.
     */
    private int mainButtonWidth;
    private int subButtonWidth;
    ButtonActionListener listener;

    /**
     * While this is false, a main button with action code 2 is drawn grey and gets no click
     * listener; no other action is affected. A change takes effect on the next bind.
     */
    public boolean enabled = false;

    public ContractButtonsView(Context context, ButtonActionListener mListener) {
        super(context);

        listener = mListener;
    }

    @Override protected int getLayoutId () { return R.layout.frg_contract_view_contract_button; }

    @Override protected void initViews (View v) {
        mainButton = (TextView) v.findViewById(R.id.MainButton);
        subButton = (TextView) v.findViewById(R.id.SubButton);
        mainButtonWidth = mainButton.getLayoutParams().width;
        subButtonWidth = subButton.getLayoutParams().width;
    }

    @Override
    protected void bindData (Object o) {
        bind((Contract) o);
    }

    public void bind (final Contract contract) {
        String mainText = "", subText = "";
        // -1 means no button. The display step at the end shows a button only when its code is
        // zero or more.
        int mainButtonAction = -1, subButtonAction = -1;
        // Every action that builds no bundle of its own reports Bundle.EMPTY. Stage 8 replaces it
        // only when its condition holds; stages 11 and 14 always replace it.
        Bundle args = Bundle .EMPTY;

        // the stage decides which buttons are shown and which action codes they report
        switch (ContractStatusHelper.getStage(context, contract)) {
            // The owner gets code 2 only at contract stage 1. The other party gets code 5 only at
            // contract stage 3. Any other contract stage leaves both buttons hidden.
            case 1:
                if (contract.isOwner()) { // 出租人 显示 同意按钮
                    if (contract.getContractstage()==1) {
                        mainText = "同意此預訂";
                        mainButtonAction = 2;
                    }
                } else {                  // 承租人 显示 修改按钮
                    if (contract.getContractstage() == 3) {
                        mainText = "修改預訂單";
                        mainButtonAction = 5;
                    }
                }
                break;

            case 2:
                // The owner gets no button at this stage. For the other party, payment type 1
                // gives code 7 and payment type 4 gives code 6; any other payment type shows
                // nothing.
                if (contract.isOwner()) {
                } else {
                    switch (contract.getPaymenttype()) {
                        case 1:
                            mainText = "ATM付款";
                            mainButtonAction = 7;
                            break;
                        case 4:
                            mainText = "信用卡付款";
                            mainButtonAction = 6;
                            break;
                    }
                }
                break;
            case 3:
                // Only owners of item type 1 get buttons here. Send types "0" and "1" give code 10
                // and "2" gives code 29, each paired with a code 9 sub button. Any other send type
                // shows no buttons.
                if (CommonUtil.parseItemType(contract.getType())==1
                        && contract.isOwner()) {
                    switch (contract.getSend_type()) {
                        case "0":
                        case "1":
                            mainText = "安排出貨";
                            mainButtonAction = 10;
                            subText = "拍照";
                            subButtonAction = 9;
                            break;
                        case "2":
                            mainText = "寄件代碼";
                            mainButtonAction = 29;
                            subText = "拍照";
                            subButtonAction = 9;
                            break;
                    }
                }
                break;
            case 4:
                // This uses the same send-type choice as stage 3, but for owners of item type 4
                // and without a sub button.
                if (CommonUtil.parseItemType(contract.getType())==4
                        && contract.isOwner()) {
                    switch (contract.getSend_type()) {
                        case "0":
                        case "1":
                            mainText = "安排出貨";
                            mainButtonAction = 10;
                            break;
                        case "2":
                            mainText = "寄件代碼";
                            mainButtonAction = 29;
                            break;
                    }
                }
                break;
            case 5:
                // For item type 1, the owner gets code 13 only at contract stage 10. The other
                // party gets code 11 only at contract stage 6 or 7, and only while
                // getLessee_receive is false. Both cases add a code 9 sub button.
                if (CommonUtil.parseItemType(contract.getType())==1) {
                    if (contract.isOwner()) {
                        if (contract.getContractstage() == 10) {
                            mainText = "確認收貨";
                            subText = "拍照";
                            mainButtonAction = 13;
                            subButtonAction = 9;
                        }
                    } else {
                        if (contract.getContractstage() >= 6 && contract.getContractstage() <= 7 && !contract.getLessee_receive()) {
                            mainText = "確認收貨";
                            subText = "拍照";
                            mainButtonAction = 11;
                            subButtonAction = 9;
                        }
                    }
                }
                break;
            case 6:
                // For item type 4, the owner always gets only the code 20 sub button, so the main
                // button is hidden and the sub button stretches. The other party gets codes 21 and
                // 20 under the same stage 6 to 7 and not-yet-received test as stage 5.
                if (CommonUtil.parseItemType(contract.getType())==4) {
                    if (contract.isOwner()) {
                        subText = "買家未收貨";
                        subButtonAction = 20;
                    } else {
                        if (contract.getContractstage() >= 6
                                && contract.getContractstage() <= 7
                                && !contract.getLessee_receive()) {
                            mainText = "確認收貨";
                            subText = "未收到貨";
                            mainButtonAction = 21;
                            subButtonAction = 20;
                        }
                    }
                }
                break;
            case 9:
                // Only a non-owner of item type 1 gets buttons: at contract stage 9, or at stage 8
                // when DateUtil.isSameDay holds for the lease end. Return types "0" and "1" give
                // code 12 and "2" gives code 30, each with a code 9 sub button.
                if (CommonUtil.parseItemType(contract.getType())==1
                        && !contract.isOwner() && (contract.getContractstage()== 9 || (contract.getContractstage()== 8 && DateUtil.isSameDay(contract.getLeaseend())))) {

                   switch (contract.getReturn_type()) {
                        case "0":
                        case "1":
                            mainText = "確認還貨";
                            mainButtonAction = 12;
                            subText = "拍照";
                            subButtonAction = 9;
                            break;
                        case "2":
                            mainText = "寄件代碼";
                            mainButtonAction = 30;
                            subText = "拍照";
                            subButtonAction = 9;
                            break;
                    }
                }
                break;
            case 8:  // confirm end button
                // The end button appears for an owner whose owner receive time is still 0, or for
                // the other party whose lessee send time is still 0. Its bundle carries the
                // contract id as a string and the parsed item type.
                if ( (contract.isOwner() && contract.getOwner_receive_time()==0)
                        || (!contract.isOwner() && contract.getLessee_send_time()==0) ) {
                    mainText = "確認結束";
                    mainButtonAction = 16;
                    args = new Bundle();
                    args.putString("cid", Long.toString(contract.getCid()));
                    args.putInt("ItemType", CommonUtil.parseItemType(contract.getType()));
                }
                break;
            case 11:
            case 14:
                args = new Bundle();
                // A score of 0 means the counterpart is not rated yet and gives code 14; any other
                // score gives code 15. The bundle describes the counterpart, so an owner's bundle
                // is filled from the lessee fields and the other party's from the owner fields.
                if (contract.isOwner()) {
                    if (contract.getLesseescore()==0) {
                        mainText = "評價";
                        mainButtonAction = 14;
                    } else {
                        mainText = "查看評價";
                        mainButtonAction = 15;
                    }

                    args.putString("pid", Long.toString(contract.getPid()));
                    args.putString("cid", Long.toString(contract.getCid()));
                    args.putString("name", contract.getLessee_nick_name());
                    args.putString("picture", contract.getLessee_picture());
                    args.putDouble("score", contract.getLesseescore());
                    args.putString("uid", contract.getLesseeuid());
                    args.putString("comment", contract.getLessee_comment());
                } else {
                    if (contract.getOwnerscore()==0) {
                        mainText = "評價";
                        mainButtonAction = 14;
                    } else {
                        mainText = "查看評價";
                        mainButtonAction = 15;
                    }

                    args.putString("pid", Long.toString(contract.getPid()));
                    args.putString("cid", Long.toString(contract.getCid()));
                    args.putString("name", contract.getOwner_nick_name());
                    args.putString("picture", contract.getOwner_picture());
                    args.putDouble("score", contract.getOwnerscore());
                    args.putString("uid", contract.getOwneruid());
                    args.putString("comment", contract.getOwner_comment());
                }
                break;

        }

        // Showing the main button gives the sub button its captured width back. This undoes a -1
        // stretch left by an earlier bind in which the main button was hidden.
        if (mainButtonAction>=0) {
            mainButton.setVisibility(View.VISIBLE);
            mainButton.setText(mainText);
            subButton.getLayoutParams().width = subButtonWidth;
            if (mainButtonAction==2 && !enabled) {
                mainButton.setBackgroundColor(ActivityCompat.getColor(context, R.color.gray9));
                mainButton.setOnClickListener(null);
            } else {
                mainButton.setBackgroundColor(ActivityCompat.getColor(context, R.color.greeny_blue2));
                mainButton.setOnClickListener(new ButtonClickListener(mainButtonAction, args));
            }
        } else {
            mainButton.setVisibility(View.GONE);
            // -1 is the MATCH_PARENT value of layout params, so the lone sub button takes the full
            // width.
            subButton.getLayoutParams().width = -1;
        }

        // Both buttons report the same args bundle. For example, at stage 5 the sub button reports
        // code 9 with Bundle.EMPTY.
        if (subButtonAction>=0) {
            subButton.setVisibility(View.VISIBLE);
            subButton.setText(subText);
            mainButton.getLayoutParams().width = mainButtonWidth;
            subButton.setOnClickListener(new ButtonClickListener(subButtonAction, args));
        } else {
            subButton.setVisibility(View.GONE);
            subButton.setOnClickListener(null);
            mainButton.getLayoutParams().width = -1;
        }
    }

    public interface ButtonActionListener {
        void onAction (int i, Bundle args);
    }

    /**
     * Each instance holds one action code and one bundle. The outer listener field is read at
     * click time, and a null listener makes the click do nothing.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        private int action;
        private Bundle args;

        ButtonClickListener(int action, Bundle args) {
            this.action = action;
            this.args = args;
        }

        @Override public void onClick(View v) {
            if (listener!=null) {
                listener.onAction(action, args);
            }
        }
    }
}
