/*
 * Shows a choice between two payment types, stored as 1 and 4 on the contract, above a bank-info
 * section, and gates the next-step button. refresh is the single redraw path: it decides whether
 * the choice is locked, updates the visibility, click handlers and check marks, and restyles the
 * button. Clicking an option writes the type into the shared ContractRequest and calls refresh
 * again. The lock reuses FillInformationFragment.isDepositValid, so the same 2% rule that forced
 * type 1 on the form also fixes the choice here.
 */
package com.app.dragondrum.shareapp.ui_request;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract.contract_view.BankInfoView;

public final class PaymentTypeFragment extends cus_fragment {
    private BaseCallback callbacks;
    /**
     * Bound with null on every refresh; its hint click reports code 2 to the host.
     */
    BaseLayoutHolder<Contract> bankInfoSection;

    private LinearLayout atmLayout;
    private ImageView atmCheck;
    private LinearLayout creditCardLayout;
    private ImageView creditCardCheck;
    private TextView nextStepButton;
    private int page;
    private ContractRequest contract;

    /**
     * The next-step button for a chosen type follows this flag rather than the selection itself;
     * for payment types other than 1 or 4, the button is disabled regardless.
     */
    boolean selected = false;

    private BankInfoView.OnBankInfoClickListener bankInfoListener = new BankInfoView.OnBankInfoClickListener() {
        @Override
        public void onHintClick() {
            callbacks.onResult(page, 2, Bundle.EMPTY);
        }
    };

    public PaymentTypeFragment() {
        super();
    }

    /**
     * The listener is swapped together with the colour, so a grey button also ignores clicks. This
     * needs nextStepButton to be looked up first.
     */
    private void styleNextStep(boolean select) {
        if (select) {
            nextStepButton.setBackgroundColor(Color.parseColor("#31abba"));
            nextStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.onResult(page, 3, Bundle.EMPTY);
                }
            });
        } else {
            nextStepButton.setBackgroundColor(Color.parseColor("#cecece"));
            nextStepButton.setOnClickListener(null);
        }
    }

    public void refresh() {
        // The deposit here comes from the item, while the form's check uses the contract's
        // deposit.
        boolean isExceed = FillInformationFragment.isDepositValid(contract.mContract.getTotalfee(), contract.mItem.getDeposit());

        // Locked mode removes both option listeners and hides whichever option is not the current
        // type. If the type is neither 1 nor 4, both layouts keep their previous visibility.
        if (isExceed) {
            atmLayout.setOnClickListener(null);
            creditCardLayout.setOnClickListener(null);
            switch (contract.mContract.getPaymenttype()) {
                case 1: // ATM
                    creditCardLayout.setVisibility(View.GONE);
                    break;
                case 4: // CreditCard
                    atmLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Unlocked mode lets each option set its type and redraw. Both layouts are made
            // visible again, which undoes any hiding done in locked mode.
            atmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contract.mContract.setPaymenttype(1);
                    refresh();
                }
            });

            creditCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contract.mContract.setPaymenttype(4);
                    refresh();
                }
            });
            atmLayout.setVisibility(View.VISIBLE);
            creditCardLayout.setVisibility(View.VISIBLE);
        }
        bankInfoSection.setData(null);

        // Only the current type gets the check icon, and the other is cleared to transparent.
        switch (contract.mContract.getPaymenttype()) {
            case 1: // ATM
                atmCheck.setImageResource(R.drawable.icon_selected_5);
                creditCardCheck.setImageResource(android.R.color.transparent);
                styleNextStep(selected);
                break;
            case 4: // CreditCard
                atmCheck.setImageResource(android.R.color.transparent);
                creditCardCheck.setImageResource(R.drawable.icon_selected_5);
                styleNextStep(selected);
                break;
            default:
                atmCheck.setImageResource(android.R.color.transparent);
                creditCardCheck.setImageResource(android.R.color.transparent);
                styleNextStep(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            callbacks = (BaseCallback) getActivity();
            page = getArguments().getInt("page", 0);
            contract = (ContractRequest) getArguments().getSerializable("ContractRequest");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_payment_type, null);

        nextStepButton = (TextView)view.findViewById(R.id.NextStep);
        // The button is disabled before refresh runs; the layouts and check views are looked up
        // after this, and refresh needs all of them.
        styleNextStep(false);

        atmLayout = (LinearLayout)view.findViewById(R.id.AtmLayout);
        atmCheck = (ImageView)view.findViewById(R.id.AtmCheck);
        creditCardLayout = (LinearLayout)view.findViewById(R.id.CreditCardLayout);
        creditCardCheck = (ImageView)view.findViewById(R.id.CreditCardCheck);

        LinearLayout bankInfoLayout = (LinearLayout)view.findViewById(R.id.CheckBankInfoLayout);
        bankInfoSection = new BankInfoView(getContext(), bankInfoListener);
        bankInfoSection.attachTo(bankInfoLayout);

        // The first draw happens only after every view and the bank section exist, because refresh
        // touches all of them.
        refresh();

        return view;
    }
}
