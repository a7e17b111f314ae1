/*
 * Builds the editable form for a contract request and checks it before the flow moves on. Section
 * views are stacked according to the item type; some of them write user input straight into the
 * shared ContractRequest, and others only report a result code to the host activity through
 * BaseCallback. The next-step handler collects every validation message into one dialog. When the
 * input is valid, it either proceeds with code 3 or first forces payment type 1 and shows a
 * notice, depending on isDepositValid. Amount changes rebind the price section so its figures
 * follow the new unit count.
 */
package com.app.dragondrum.shareapp.ui_request;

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
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_request.fillinfo.AmountView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.CouponView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.DateView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.ItemInfoView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.PriceDetailView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.RemarkView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.ServiceTypeView;
import com.app.dragondrum.shareapp.ui_request.fillinfo.ShippingTypeView;

public final class FillInformationFragment extends cus_fragment {
    private application_variable app;
    private BaseCallback callbacks;
    private int page;
    private ContractRequest contract;

    private BaseLayoutHolder<ContractRequest> basicInfoSection;
    private BaseLayoutHolder<ContractRequest> paymentSection;
    private BaseLayoutHolder<ContractRequest> unitSection;
    private BaseLayoutHolder<ContractRequest> extraSection;
    private BaseLayoutHolder<ContractRequest> rentPeriodSection;
    private BaseLayoutHolder<ContractRequest> rentSection;
    private BaseLayoutHolder<ContractRequest> itemSection;
    private BaseLayoutHolder<ContractRequest> optionSection;
    private BaseLayoutHolder<ContractRequest> noteSection;
    private TextView nextStepButton;

    /**
     * The date section does not edit the contract itself; it reports code 4 and leaves the change
     * to the host.
     */
    private DateView.DateListener paymentListener = new DateView.DateListener() {
        @Override
        public void onDateClick() {
            callbacks.onResult(page, 4, Bundle.EMPTY);
        }
    };

    /**
     * The new amount is stored on the contract before the price section is rebound, so the price
     * section reads the updated unit count. optionSection is created in onCreateView before any
     * AmountView exists, so it is never null when this runs.
     */
    private AmountView.AmountListener unitListener = new AmountView.AmountListener() {
        @Override
        public void onAmountChanged(int amount) {
            contract.mContract.setUnit(amount);
            optionSection.setData(contract);
        }
    };

    /**
     * Each shipping action maps to its own result code. The restricted send-type click reuses code
     * 4, the same code the date section sends.
     */
    private ShippingTypeView.ShippingTypeListener rentPeriodListener = new ShippingTypeView.ShippingTypeListener() {
        @Override
        public void onSendTypeClicked() {
            callbacks.onResult(page, 6, Bundle.EMPTY);
        }

        @Override
        public void onSendTypeRestrictedClick() {
            callbacks.onResult(page, 4, Bundle.EMPTY);
        }

        @Override
        public void onReturnTypeClicked() {
            callbacks.onResult(page, 7, Bundle.EMPTY);
        }

        @Override
        public void onReceiveAddressClicked() {
            callbacks.onResult(page, 14, Bundle.EMPTY);
        }

        @Override
        public void onStoreClicked() {
            callbacks.onResult(page, 18, Bundle.EMPTY);
        }
    };

    private ServiceTypeView.ServiceTypeListener rentListener = new ServiceTypeView.ServiceTypeListener() {
        @Override
        public void onServiceTypeClicked() {
            callbacks.onResult(page, 8, Bundle.EMPTY);
        }

        @Override
        public void onContactInfoClicked() {
            callbacks.onResult(page, 14, Bundle.EMPTY);
        }
    };

    private CouponView.CouponListener itemListener = new CouponView.CouponListener() {
        @Override
        public void onCouponClick() {
            callbacks.onResult(page, 9, Bundle.EMPTY);
        }
    };

    /**
     * The remark is written directly into the contract on every change, with no rebinding of other
     * sections.
     */
    private RemarkView.RemarkListener noteListener = new RemarkView.RemarkListener() {
        @Override
        public void onRemarkChanged(String remark) {
            contract.mContract.setNote(remark);
        }
    };

    /**
     * Each failing check appends a newline plus its message, so several problems are joined line
     * by line and then trimmed once before they are shown. Failure stops navigation, but every
     * check still runs, so the dialog lists all problems together.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String result = "";
            boolean validate = true;

            // 運送方式
            if (rentPeriodSection != null) {
                ShippingTypeView section = (ShippingTypeView) rentPeriodSection;
                String err;
                // Shipping is validated only when the top category parses to 1. Integer.valueOf
                // throws NumberFormatException if the category is not a numeric string.
                switch (Integer.valueOf(contract.mItem.getTop_category())) {
                    case 1:
                        err = "" + section.validateSendType(contract);
                        // A return type is required for every item type except 4.
                        if (CommonUtil.parseItemType(contract.mContract.getType()) != 4) {
                            err += CommonUtil.isBlank(contract.mContract.getReturn_type()) ? "未填寫寄還方式\n" : "";
                        }
                        break;
                    default:
                        err = "";
                        break;
                }
                err = err.trim();
                if (err != null && !err.equals("")) {
                    result += "\n" + err;
                    validate = false;
                }
            }

            // 交易方式
            if (rentSection != null) {
                ServiceTypeView section = (ServiceTypeView) rentSection;
                String err;
                // Among the item types, only type 2 validates the service type; every other type
                // contributes no message.
                switch (CommonUtil.parseItemType(contract.mContract.getType())) {
                    case 1:
                        err = "";
                        break;
                    case 2:
                        err = "" + section.validateServiceType(contract);
                        break;
                    default:
                        err = "";
                        break;
                }
                err = err.trim();
                if (err != null && !err.equals("")) {
                    result += "\n" + err;
                    validate = false;
                }
            }

            // 最大額度
            if (contract.mContract.getTotalfee() > 100000.0) {
                result += "\n總金額不可超過 NTD $ 100,000";
                validate = false;
            }

            // 合約時間與送達方式
            if (DateUtil.isSameDay(contract.mContract.getLeasestart()) && contract.mContract.getSend_type().equals("2")) {
                result += "\n物流無法今天到貨，請改變到貨方式或是合約日期";
                validate = false;
            }

            if (!validate) {
                result = result.trim();
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "好像有問題", result, null);
                dialog.setIcon(R.drawable.topbar_icon_appeal);
                dialog.setAcceptText("我知道了");
                dialog.show();
            }

            // 下一步
            if (validate) {
                // When isDepositValid returns true, payment type 1 is fixed on the contract before
                // the notice appears. Code 3 is sent only when the user accepts that notice;
                // otherwise it is sent at once.
                if (isDepositValid(contract.mContract.getTotalfee(), contract.mContract.getDeposit())) {
                    contract.mContract.setPaymenttype(1); // Set payment type to ATM
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提醒", "此筆訂單押金過高，只能選擇ATM付款方式。", new ConfirmDialog.OnAcceptListener() {
                        @Override
                        public void onAccept() {
                            callbacks.onResult(page, 3, Bundle.EMPTY);
                        }
                    });
                    dialog.setIcon(R.drawable.icon_seleted);
                    dialog.show();
                } else {
                    callbacks.onResult(page, 3, Bundle.EMPTY);
                }
            }
        }
    };

    /**
     * Returns true when the unpaid part, total minus deposit, is at most 2% of the total rounded
     * up. For example, a total of 1000 with a deposit of 990 gives ceil(20) = 20 ≥ 10, so it is
     * true; with a deposit of 500 it gives 20 ≥ 500, so it is false. Both callers read true as a
     * deposit high enough to allow only payment type 1.
     */
    public static boolean isDepositValid(double total, int deposit) {
        return Math.ceil(total * 0.02) >= total - deposit;
    }

    public FillInformationFragment() {

    }

    /**
     * The item-info, coupon, price and remark sections are created for every item type; the rest
     * depend on the type, hence the null checks. Call this only after onCreateView.
     */
    public void bindSections() {
        basicInfoSection.setData(contract);
        if (unitSection != null) {
            unitSection.setData(contract);
        }
        if (rentPeriodSection != null) {
            rentPeriodSection.setData(contract);
        }
        if (paymentSection != null) {
            paymentSection.setData(contract);
        }
        if (rentSection != null) {
            rentSection.setData(contract);
        }
        if (extraSection != null) {
            extraSection.setData(contract);
        }
        itemSection.setData(contract);
        optionSection.setData(contract);
        noteSection.setData(contract);
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle args) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a failed cast of the activity or application is turned into the exception below;
        // missing arguments surface as other exceptions.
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
        View view = inflater.inflate(R.layout.frg_request_fill_information, null);

        // These four are created before the type switch but attached after it, so the
        // type-specific sections sit between the item info and the coupon.
        basicInfoSection = new ItemInfoView(getContext());
        itemSection = new CouponView(getContext(), itemListener);
        optionSection = new PriceDetailView(getContext());
        noteSection = new RemarkView(getContext(), noteListener);

        LinearLayout sections = (LinearLayout)view.findViewById(R.id.LinearLayoutContainer);

        basicInfoSection.attachTo(sections);

        // Types 1 and 4 get amount and shipping sections, type 3 only the date section, and type 2
        // gets date, an amount section when the charge type is "count", and service type. Any
        // other type gets none, so nextClickListener skips the shipping and service checks.
        switch (CommonUtil.parseItemType(contract.mContract.getType())) {
            case 1:
            case 4:
                unitSection = new AmountView(getContext(), unitListener);
                unitSection.attachTo(sections);
                rentPeriodSection = new ShippingTypeView(getContext(), rentPeriodListener);
                rentPeriodSection.attachTo(sections);
                break;
            case 2:
                paymentSection = new DateView(getContext(), paymentListener);
                paymentSection.attachTo(sections);
                if (contract.mItem.getCalculate_charge_type().equals("count")) {
                    unitSection = new AmountView(getContext(), unitListener);
                    unitSection.attachTo(sections);
                }
                rentSection = new ServiceTypeView(getContext(), rentListener);
                rentSection.attachTo(sections);
                break;
            case 3:
                paymentSection = new DateView(getContext(), paymentListener);
                paymentSection.attachTo(sections);
                break;
        }

        itemSection.attachTo(sections);
        optionSection.attachTo(sections);
        noteSection.attachTo(sections);

        nextStepButton = (TextView)view.findViewById(R.id.NextStep);
        // This listener stays attached, so the button is always clickable and validation happens
        // on click rather than by disabling it.
        nextStepButton.setOnClickListener(nextClickListener);

        bindSections();

        return view;
    }
}
