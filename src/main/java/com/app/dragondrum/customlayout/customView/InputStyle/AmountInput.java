/*
 * Combines a numeric text field with plus and minus buttons that all edit one shared amount,
 * capped by maxAmount. Typed text, button presses and setAmountWithMax each update amount and the
 * field, and the new value is passed to the AmountListener when one is set. Only the constructor
 * taking attributes inflates frg_amount_input and wires up the field and buttons. setAmountWithMax
 * sets the cap; until it is called, maxAmount is 0, so any positive typed value is cut to 0.
 */
package com.app.dragondrum.customlayout.customView.InputStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.dragondrum.customlayout.customView.Operator.Minus;
import com.app.dragondrum.customlayout.customView.Operator.Plus;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class AmountInput extends LinearLayout {

    private int amount = 0, maxAmount = 0;

    public AmountInput(Context context) {
        super(context);
    }

    private EditText amountEdit;
    private Plus plusButton;
    private Minus minusButton;

    public AmountInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, Styles.Styleable.TextHintHolder);
        a.recycle();

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.frg_amount_input, this);

        amountEdit = (EditText) findViewById(R.id.RequestAmount);

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text keeps the previous amount and sends no callback. Text that does not
                // parse as a long is treated as above maxAmount.
                if (s.length() > 0) {
                    long typed;
                    try {
                        typed = Long.parseLong(s.toString());
                    } catch (NumberFormatException e) {
                        typed = Long.MAX_VALUE;
                    }
                    if (typed > maxAmount) {
                        amount = maxAmount;
                        // The watcher is removed while the capped value is written back, so this
                        // setText does not run it again; with maxAmount 10, typing "25" leaves
                        // "10" in the field and reports 10.
                        amountEdit.removeTextChangedListener(this);
                        amountEdit.setText(Integer.toString(amount));
                        amountEdit.addTextChangedListener(this);
                    } else {
                        // Here typed is at most maxAmount, so the cast keeps any non-negative
                        // value unchanged.
                        amount = (int) typed;
                    }
                    if (listener != null) {
                        listener.onAmountChanged(amount);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        plusButton = (Plus) findViewById(R.id.PlusSign);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at maxAmount. setText runs the text watcher, which stores the same
                // value and also notifies the listener before this handler does.
                if (amount < maxAmount) {
                    amount++;
                    amountEdit.setText(Integer.toString(amount));
                    if (listener != null) {
                        listener.onAmountChanged(amount);
                    }
                }
            }
        });

        minusButton = (Minus) findViewById(R.id.MinusSign);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1, so the buttons alone never take the amount below 1, though
                // typed text can.
                if (amount > 1) {
                    amount--;
                    amountEdit.setText(Integer.toString(amount));
                    if (listener != null) {
                        listener.onAmountChanged(amount);
                    }
                }
            }
        });
    }

    public final void setAmountWithMax(int maxAmount, int amount) {
        // maxAmount is set before the text, so the watcher that setText triggers caps against the
        // new limit: (5, 8) leaves amount 5 and the field showing "5".
        this.maxAmount = maxAmount;
        this.amount = amount;
        amountEdit.setText(Integer.toString(amount));
        invalidate();
    }

    public int getAmount() {
        return amount;
    }

    private AmountListener listener;

    public void setListener(AmountListener listener) {
        this.listener = listener;
    }

    public interface AmountListener {
        void onAmountChanged(int amount);
    }
}
