/*
 * Builds a read-only confirmation page for a contract request and lets the user move on only after
 * ticking a checkbox. onCreate reads the page index and the ContractRequest from the fragment
 * arguments. onCreateView stacks section views into one container, choosing some of them by the
 * contract's item type and the item's rules. bindSections then pushes the same contract into every
 * section that exists. Results go back to the host activity through BaseCallback.onResult: code 3
 * when the next-step button is used, and code 10 from the chat link.
 */
package com.app.dragondrum.shareapp.ui_request;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_request.confirm.AddressView;
import com.app.dragondrum.shareapp.ui_request.confirm.CheckboxView;
import com.app.dragondrum.shareapp.ui_request.confirm.DateView;
import com.app.dragondrum.shareapp.ui_request.confirm.ItemInfoView;
import com.app.dragondrum.shareapp.ui_request.confirm.LesserDataView;
import com.app.dragondrum.shareapp.ui_request.confirm.PriceDetailView;
import com.app.dragondrum.shareapp.ui_request.confirm.RulesInfoView;
import com.app.dragondrum.shareapp.ui_request.confirm.ShippingTypeView;

public final class ConfirmInformationFragment extends cus_fragment {
    // General Variable
    BaseCallback callbacks;
    int page;
    private application_variable app;
    private ContractRequest contract;

    private BaseLayoutHolder<ContractRequest> headerSection;
    private BaseLayoutHolder<ContractRequest> returnSection;
    private BaseLayoutHolder<ContractRequest> chargeSection;
    private BaseLayoutHolder<ContractRequest> depositSection;
    private BaseLayoutHolder<ContractRequest> termSection;
    private BaseLayoutHolder<ContractRequest> ruleSection;
    private BaseLayoutHolder<ContractRequest> actionSection;
    private BaseLayoutHolder<ContractRequest> toggleSection;

    private TextView nextStepButton;

    /**
     * The checkbox state decides whether next-step works at all: when checked, a click listener
     * that reports code 3 is attached and the button is coloured; when unchecked, the listener is
     * removed and the button is greyed.
     */
    private CheckboxView.CheckChangeListener toggleListener = new CheckboxView.CheckChangeListener() {
        @Override
        public void onCheckChanged(boolean checked) {
            if (checked) {
                nextStepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callbacks.onResult(page, 3, Bundle.EMPTY);
                    }
                });
                nextStepButton.setBackgroundColor(Color.parseColor("#31abba"));
            } else {
                nextStepButton.setOnClickListener(null);
                nextStepButton.setBackgroundColor(Color.parseColor("#cecece"));
            }
        }
    };

    public ConfirmInformationFragment() {

    }

    /**
     * The header, term, action and toggle sections are always created in onCreateView, so they are
     * bound without checks. The other four exist only for some item types or rules, so they need
     * the null guards. This must run after onCreateView, because every section is still null
     * before it.
     */
    public void bindSections() {
        headerSection.setData(contract);
        if (returnSection != null) {
            returnSection.setData(contract);
        }
        if (chargeSection != null) {
            chargeSection.setData(contract);
        }
        if (depositSection != null) {
            depositSection.setData(contract);
        }
        termSection.setData(contract);
        if (ruleSection != null) {
            ruleSection.setData(contract);
        }
        actionSection.setData(contract);
        toggleSection.setData(contract);
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle args) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument bundle or contract is not caught here; only a failed cast of the
        // activity or application is turned into the exception below.
        try {
            callbacks = (BaseCallback) getActivity();
            page = getArguments().getInt("page", 0);
            app = (application_variable) getActivity().getApplication();
            contract = (ContractRequest) getArguments().getSerializable("ContractRequest");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_confirm_information, null);

        LinearLayout parent = (LinearLayout)view.findViewById(R.id.LinearLayoutContainer);

        // Sections appear in the container in the order they are attached, so this order is the
        // on-screen order.
        headerSection = new LesserDataView(getContext());
        headerSection.attachTo(parent);

        // Item types 1 and 4 get the shipping section and types 2 and 3 get the address section.
        // Any other value gets neither, which leaves both fields null.
        switch (CommonUtil.parseItemType(contract.mContract.getType())) {
            case 1:
            case 4:
                returnSection = new ShippingTypeView(getContext());
                returnSection.attachTo(parent);
                break;
            case 2:
            case 3:
                chargeSection = new AddressView(getContext());
                chargeSection.attachTo(parent);
                break;
        }

        // Every item type except 4 shows the date section, including types outside 1 to 4.
        if (CommonUtil.parseItemType(contract.mContract.getType()) != 4) {
            depositSection = new DateView(getContext());
            depositSection.attachTo(parent);
        }
        termSection = new PriceDetailView(getContext());
        termSection.attachTo(parent);

        // The rules section is added if the item has at least one rule, at least one cancel
        // policy, or a positive overdue rate. For example, empty rule and policy lists with an
        // overdue rate of 0 skip it.
        if ((contract.mItem.getRules() != null && contract.mItem.getRules().size() > 0)
                || (contract.mItem.getCancel_policys() != null && contract.mItem.getCancel_policys().size() > 0)
                || (contract.mItem.getOverdue_rate() > 0)) {
            ruleSection = new RulesInfoView(getContext());
            ruleSection.attachTo(parent);
        }

        actionSection = new ItemInfoView(getContext(), new ItemInfoView.ChatClickListener() {
            @Override
            public void onChatClick() {
                callbacks.onResult(page, 10, Bundle.EMPTY);
            }
        });
        actionSection.attachTo(parent);

        toggleSection = new CheckboxView(getContext(), toggleListener);
        toggleSection.attachTo(parent);

        // The button is looked up before bindSections, so toggleListener already has a button to
        // update if binding the checkbox fires it.
        nextStepButton = (TextView)view.findViewById(R.id.NextStep);

        bindSections();

        return view;
    }
}
