/*
 * Shows identity and bank details read from the host activity's wallet screen object and lets the
 * user edit the bank name and account inline. Tapping any identity, bank id or branch id row first
 * writes the two inline inputs back through saveBankInfo, then reports a row-specific result code
 * to the activity, which acts on it. onCreate must run before onCreateView, because building the
 * views reads from the callback it sets. onResume and refreshBankInfo push the stored values back
 * into the views.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.InputStyle.InputStyle1;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHolderStyle8;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.WalletProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class BankInfoFragment
    extends cus_fragment {

    /**
     * Package-private editable fields; their text reaches the stored data only when saveBankInfo
     * runs.
     */
    InputStyle1 bankNameInput;
    InputStyle1 bankAccountInput;

    private TextHolderStyle8 realNameView;
    private TextHolderStyle8 countryIdView;
    private TextHolderStyle8 phoneView;
    private TextHolderStyle8 emailView;

    private TextHolderStyle8 bankIdView;
    private TextHolderStyle8 branchIdView;

    /**
     * Host activity cast in onCreate; package-private so BankInfoCallback can report through it.
     */
    WalletProvider callback;
    /**
     * Sent back with every result so the activity can tell which screen reported; read from the
     * "page" argument, and stays 0 when that argument is absent.
     */
    int page = 0;

    /**
     * Every row listener calls this before reporting, so text typed into the two inputs is stored
     * before the activity acts on the result.
     */
    public final void saveBankInfo()
    {
        this.callback.getWalletScreen().setBankName(this.bankNameInput.getValue());
        this.callback.getWalletScreen().setBankAccount(this.bankAccountInput.getValue());
    }

    /**
     * Pushes the stored values into every view, like onResume, but may also reset the stored
     * branch id and bank code first.
     */
    public final void refreshBankInfo() {
        this.realNameView.setValueText(this.callback.getWalletScreen().realName);
        this.countryIdView.setValueText(this.callback.getWalletScreen().countryId);
        this.phoneView.setValueText(this.callback.getWalletScreen().phone);
        this.emailView.setValueText(this.callback.getWalletScreen().email);

        this.bankIdView.setValueText(this.callback.getWalletScreen().bankId);

        // When the bank id text now shown is non-empty and differs from the stored bank id, the
        // stored branch id and bank code are set to empty. The branch view is filled afterwards,
        // so it shows the reset value. An empty bank id text never triggers the reset.
        if ((!this.bankIdView.getValueText().equals(""))&&(!this.callback.getWalletScreen().bankId.equals(this.bankIdView.getValueText()))){
            this.callback.getWalletScreen().setBranchId("");
            this.callback.getWalletScreen().setBankCode("");
        }

        this.branchIdView.setValueText(this.callback.getWalletScreen().branchId);
        this.bankNameInput.setValue(this.callback.getWalletScreen().bankName);
        this.bankAccountInput.setValue(this.callback.getWalletScreen().bankAccount);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A ClassCastException here means the host activity does not implement WalletProvider;
            // it is rethrown with a fixed message. A missing arguments bundle makes getArguments()
            // return null and fails with NullPointerException, which this catch does not handle.
            this.callback = (WalletProvider) getActivity();
            page = getArguments().getInt("page", page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.frg_wallet_bank, null);

        this.bankNameInput = (InputStyle1) view.findViewById(R.id.bankname);
        this.bankAccountInput = (InputStyle1) view.findViewById(R.id.bankaccount);

        // The bank id and branch id rows get click listeners but no initial text here; onResume
        // fills them.
        this.bankIdView = (TextHolderStyle8)view.findViewById(R.id.bankid);
        this.bankIdView.setOnClickListener(this.bankIdClickListener);
        this.branchIdView = (TextHolderStyle8)view.findViewById(R.id.branchid);
        this.branchIdView.setOnClickListener(this.branchIdClickListener);

        this.realNameView = (TextHolderStyle8)view.findViewById(R.id.user_realname);
        this.realNameView.setValueText(this.callback.getWalletScreen().realName);
        this.realNameView.setOnClickListener(this.realNameClickListener);
        this.countryIdView = (TextHolderStyle8)view.findViewById(R.id.user_countryid);
        this.countryIdView.setValueText(this.callback.getWalletScreen().countryId);
        this.countryIdView.setOnClickListener(this.countryIdClickListener);
        this.phoneView = (TextHolderStyle8)view.findViewById(R.id.user_phone);
        this.phoneView.setValueText(this.callback.getWalletScreen().phone);
        this.phoneView.setOnClickListener(this.phoneClickListener);
        this.emailView = (TextHolderStyle8)view.findViewById(R.id.user_email);
        this.emailView.setValueText(this.callback.getWalletScreen().email);
        this.emailView.setOnClickListener(this.emailClickListener);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, so values changed by the activity
        // while this screen was hidden are shown again.
        this.realNameView.setValueText(this.callback.getWalletScreen().realName);
        this.countryIdView.setValueText(this.callback.getWalletScreen().countryId);
        this.phoneView.setValueText(this.callback.getWalletScreen().phone);
        this.emailView.setValueText(this.callback.getWalletScreen().email);
        this.bankIdView.setValueText(this.callback.getWalletScreen().bankId);
        this.branchIdView.setValueText(this.callback.getWalletScreen().branchId);
        this.bankNameInput.setValue(this.callback.getWalletScreen().bankName);
        this.bankAccountInput.setValue(this.callback.getWalletScreen().bankAccount);
    }

    /**
     * Each row listener saves the inputs, then sends its own code: real name 0, country id 1,
     * phone 2, email 3, bank id 5, branch id 6.
     */
    private View.OnClickListener realNameClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            BankInfoFragment.this.saveBankInfo();
            BankInfoFragment.this.callback.onResult(BankInfoFragment.this.page, 0, Bundle.EMPTY);
        }
    };

    private View.OnClickListener countryIdClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            BankInfoFragment.this.saveBankInfo();
            BankInfoFragment.this.callback.onResult(BankInfoFragment.this.page, 1, Bundle.EMPTY);
        }
    };

    private View.OnClickListener phoneClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            BankInfoFragment.this.saveBankInfo();
            BankInfoFragment.this.callback.onResult(BankInfoFragment.this.page, 2, Bundle.EMPTY);
        }
    };

    private View.OnClickListener emailClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            new StringBuilder("callEmail ").append(BankInfoFragment.this.callback.getWalletScreen().email);
            BankInfoFragment.this.saveBankInfo();
            BankInfoFragment.this.callback.onResult(BankInfoFragment.this.page, 3, Bundle.EMPTY);
        }
    };

    private View.OnClickListener bankIdClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            BankInfoFragment.this.saveBankInfo();
            BankInfoFragment.this.callback.onResult(BankInfoFragment.this.page, 5, Bundle.EMPTY);
        }
    };

    private View.OnClickListener branchIdClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            BankInfoFragment.this.saveBankInfo();
            BankInfoFragment.this.callback.onResult(BankInfoFragment.this.page, 6, Bundle.EMPTY);
        }
    };
}
