/*
 * Binds the quantity picker of the request form: bindData sets the AmountInput's limit and the
 * heading texts from the ContractRequest, and each change made in the input is passed straight on
 * to the AmountListener given in the constructor. Item type 2 allows up to 99 units with the
 * remaining-stock row hidden, while other types are limited by the item's remaining units, which
 * are also shown.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.AmountInput;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class AmountView extends BaseLayoutHolder {

    public interface AmountListener {
        void onAmountChanged(int amount);
    }

    private TextView title, leftAmount, description;
    private AmountInput amountInput;

    /**
     * Called for every amount change; because it is set only in the constructor, a null listener
     * would fail on the first change.
     */
    AmountListener listener;

    public AmountView(Context context, AmountListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_amount;
    }

    @Override
    protected void initViews(View view) {
        title = (TextView) view.findViewById(R.id.Title);
        leftAmount = (TextView) view.findViewById(R.id.LeftAmount);
        amountInput = (AmountInput) view.findViewById(R.id.AmountInput);
        description = (TextView) view.findViewById(R.id.Text);
    }

    @Override
    protected void bindData(Object object) {
        ContractRequest request = (ContractRequest) object;

        // A new callback is installed on every bind, replacing the previous one on the same input.
        amountInput.setListener(new AmountInput.AmountListener() {
            @Override
            public void onAmountChanged(int amount) {
                listener.onAmountChanged(amount);
            }
        });
        // For type 2 the maximum is fixed at 99; otherwise the maximum is the item's unit count.
        // In both cases the contract's unit count goes in as the second argument, e.g. 5 remaining
        // and 2 requested give a limit of 5 with "5" in the remaining row.
        if (CommonUtil.parseItemType(request.mContract.getType())
                == 2) {
            // 可以選 1~99 件
            title.setText("數量");
            amountInput.setAmountWithMax(99, request.mContract.getUnit());
            description.setText("請選擇數量");

            leftAmount.setVisibility(View.GONE);
        } else {
            // 只能選 1~剩餘件數
            amountInput.setAmountWithMax(request.mItem.getUnit(),  request.mContract.getUnit());
            title.setText("選擇件數");
            description.setText("剩餘件數");

            leftAmount.setVisibility(View.VISIBLE);
            leftAmount.setText(Integer.toString(request.mItem.getUnit()));
        }
    }
}
