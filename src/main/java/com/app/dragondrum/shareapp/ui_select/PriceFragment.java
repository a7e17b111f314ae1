/*
 * Collects a rental price and a deposit, checks them against a unit count from the arguments, and
 * hands price and deposit to the host. The price EditText is kept in the form "$" plus digits.
 * priceTextWatcher adds the prefix and parses price, focusChangeListener empties the field on
 * focus, and clearFocusListener restores "$"+price when the user taps outside an empty field. The
 * ignoreTextChange flag is shared by these three so the watcher skips each programmatic setText
 * once. completeClickListener reads both inputs, checks the minimums and totals, and reports
 * through BaseCallback.onResult.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.InputStyle3;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class PriceFragment extends cus_fragment {
    TextView completeButton;
    private EditText priceInput;
    private InputStyle3 depositInput;
    private TextView depositDesc1, depositDesc2, depositDesc3;

    private BaseCallback activity;
    private int pageNumber;

    /**
     * Defaults when absent: price 100, deposit 100, unit 1. unit only feeds the total check in
     * completeClickListener and is not returned.
     */
    private int price, deposit, unit;
    // set before a programmatic text change so the watcher skips it
    private boolean ignoreTextChange;

    private LinearLayout outerBound;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = (BaseCallback) getActivity();
            pageNumber = getArguments().getInt("page", pageNumber);

            price = getArguments().getInt("price", 100);
            deposit = getArguments().getInt("deposit", 100);
            unit = getArguments().getInt("unit", 1);

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_price, null);

        completeButton = rootView.findViewById(R.id.complete);
        completeButton.setOnClickListener(completeClickListener);

        // price
        priceInput = rootView.findViewById(R.id.item_price);
        priceInput.setOnFocusChangeListener(focusChangeListener);
        // The watcher is attached before setText, so the initial value goes through it: "100"
        // becomes "$100" and price is parsed.
        priceInput.addTextChangedListener(priceTextWatcher);
        priceInput.setText(price + "");
        outerBound = (LinearLayout) rootView.findViewById(R.id.outerbound);
        // Tapping the surrounding layout ends editing on both inputs.
        outerBound.setOnClickListener(clearFocusListener);

        // deposit
        depositInput = rootView.findViewById(R.id.item_deposit);
        depositInput.setValue(deposit);

        // deposit desc
        String colorStr = String.format("#%06X",
                (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.theme)));
        // desc 1
        depositDesc1 = rootView.findViewById(R.id.deposit_desc_1);
        // The theme colour is masked to its RGB bits and written as #RRGGBB, then put in place of
        // each "[color]" placeholder before the string is parsed as HTML; the same is done for the
        // two descriptions below.
        String text = getContext().getResources()
                .getString(R.string.deposit_desc_1)
                .replace("[color]", colorStr);
        depositDesc1.setText(Html.fromHtml(text));

        // desc 2
        depositDesc2 = rootView.findViewById(R.id.deposit_desc_2);
        text = getContext().getResources()
                .getString(R.string.deposit_desc_2)
                .replace("[color]", colorStr);
        depositDesc2.setText(Html.fromHtml(text));

        // desc 3
        depositDesc3 = rootView.findViewById(R.id.deposit_desc_3);
        text = getContext().getResources()
                .getString(R.string.deposit_desc_3)
                .replace("[color]", colorStr);
        depositDesc3.setText(Html.fromHtml(text));

        return rootView;
    }

    private View.OnClickListener clearFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // price still holds the last parsed value, so an emptied field goes back to it; the
            // flag makes the watcher skip this change.
            if (priceInput.getText().toString().equals("")) {
                ignoreTextChange = true;
                priceInput.setText("$" + price);
            }

            priceInput.clearFocus();
            depositInput.clearFocus();
        }
    };

    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                // A field holding only "$" or nothing counts as empty.
                if (priceInput.getText().toString().replace("$", "").isEmpty()) {
                    CommonUtil.showToast(getActivity(), "請輸入金額!");
                    return;
                }

                // A parse failure, such as digits beyond int range, lands in the catch below and
                // shows the generic error toast.
                price = Integer.parseInt(priceInput.getText().toString().replace("$", ""));
                deposit = depositInput.getValue();
                // Totals are computed in double, so price × unit cannot wrap around as an int
                // product would. Example: price 500, unit 3 and deposit 200 give totalPrice 1700
                // and notPartPrice 700.
                double totalPrice = (double) price * unit;
                totalPrice += deposit;
                double notPartPrice = (double) price + deposit;
                String str = "";

                str = str + deposit + " "
                        + notPartPrice
                        + totalPrice + " "
                        + unit;

                // Rules in order: price at least 100, deposit either 0 or at least 100, price +
                // deposit at most 999999, and price × unit + deposit at most 999999; the first
                // failure shows its toast and stops.
                if (price < 100) {
                    CommonUtil.showToast(getActivity(), "租金最低只能NTD $100!");
                    return;
                }
                if (deposit > 0 && deposit < 100) {
                    CommonUtil.showToast(getActivity(), "押金最低只能NTD $100或是NTD $0!");
                    return;
                }
                if (notPartPrice > 999999) {
                    CommonUtil.showToast(getActivity(), "單筆商品(租金 + 押金)不可超過 $ 999,999 NTD");
                    return;
                }
                if (totalPrice > 999999) {
                    CommonUtil.showToast(getActivity(), "(租金 x 數量) + 押金的總合不可超過 $ 999,999 NTD");
                    return;
                }

                // Only price and deposit are returned, with result code 0 under this page number.
                Bundle bundle = new Bundle();
                bundle.putInt("price", price);
                bundle.putInt("deposit", deposit);
                activity.onResult(pageNumber, 0, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.showToast(getActivity(), "發生錯誤,請重新輸入金額!");
            }
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focusing clears the field for fresh typing; the flag makes the watcher skip this
                // clearing.
                ignoreTextChange = true;
                ((EditText) v).setText("");
            }
        }
    };

    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable editable) {
            // A flagged change is skipped once and the flag is reset; this also stops the nested
            // afterTextChanged, caused by the setText below, from rewriting the text again.
            if (ignoreTextChange)
                ignoreTextChange = false;
            else {
                if (editable.length() > 0) {
                    String replacedStr = editable.toString().replace("$", "");
                    if (!replacedStr.equals("")) {
                        // Digits typed without the prefix are rewritten as "$"+digits with the
                        // cursor at the end; price is parsed either way, so "25" sets price to 25.
                        if (!editable.toString().contains("$")) {
                            ignoreTextChange = true;
                            priceInput.setText("$" + replacedStr);
                            priceInput.setSelection(priceInput.length());
                        }
                        price = Integer.parseInt(replacedStr.toString());
                    }
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };
}
