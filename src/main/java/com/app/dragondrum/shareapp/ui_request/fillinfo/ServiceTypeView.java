/*
 * Binds the service-type block of the request form from a ContractRequest and validates the chosen
 * service location type. bindData shows the type label and decides whether the type row is
 * clickable. For types other than "0" it calls validateServiceType. That result and the
 * addressFlags bit it sets decide the contact row's background, and whether the row shows a prompt
 * or an address filled into an HTML string template. Clicks go to the ServiceTypeListener given at
 * construction, so choosing a type and editing contact info are handled by the caller.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.DeliveryMethods;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

/**
 * Shows service type, contact info, and remark.
 */
public final class ServiceTypeView extends BaseLayoutHolder {
    ServiceTypeListener listener;
    private TextHintHolder serviceTypeHolder;
    private LinearLayout contactInfoLayout;
    private TextHintHolder contactInfoHolder;
    private TextView remarkView;
    /**
     * Bit 0x01 is set when the service address is complete. validateServiceType clears this to 0
     * on every call and bindData reads it right after calling that method, so the two must run in
     * that order.
     */
    private int addressFlags = 0;

    public ServiceTypeView(Context context, ServiceTypeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_service_type;
    }

    /**
     * Returns newline-terminated error lines, or an empty string when the type's requirements are
     * met. The service location type must not be null, since a switch on a null String throws
     * NullPointerException; bindData checks for null and empty before calling here.
     */
    public String validateServiceType(ContractRequest request) {
        String errorText = "";
        addressFlags = 0;

        String serviceType = request.mContract.getService_location_type();
        switch (serviceType) {
            // Type "0" always passes but writes into the contract, so calling this method changes
            // the request as well as checking it.
            case "0":
                // The service address is taken from the item's assigned address
                request.mContract.setService_city(request.mItem.getAssign_city());
                request.mContract.setService_area(request.mItem.getAssign_area());
                request.mContract.setService_address(request.mItem.getAssign_address());
                break;
            case "1":
                String city = request.mContract.getService_city();
                String area = request.mContract.getService_area();
                String address = request.mContract.getService_address();
                // City, area and address must all be non-blank. For example, a filled city and
                // area with a blank address adds one error line and leaves bit 0x01 clear.
                errorText += (!CommonUtil.isBlank(city) && !CommonUtil.isBlank(area) && !CommonUtil.isBlank(address)) ? "" : "地址未填\n";
                addressFlags = (!CommonUtil.isBlank(city) && !CommonUtil.isBlank(area) && !CommonUtil.isBlank(address)) ? (addressFlags | 0x01) : addressFlags;
                break;
            default:
                // Any other code, including an empty string, yields an error line.
                errorText += "未填寫服務方式\n";
                break;
        }

        return errorText;
    }

    @Override
    protected void initViews(View view) {
        serviceTypeHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderServiceType);
        contactInfoLayout = (LinearLayout) view.findViewById(R.id.TextHintHolderContactInfoLayout);
        contactInfoHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderContactInfo);
        contactInfoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContactInfoClicked();
            }
        });
        remarkView = (TextView) view.findViewById(R.id.Remark);
    }

    @Override
    protected void bindData(Object data) {
        final ContractRequest request = (ContractRequest) data;

        // More than one character in the item's assigned address type makes the service type
        // changeable, so the row gets a hint, an arrow and a click callback. Otherwise all three
        // are removed, so a previous bind leaves no stale listener.
        if (request.mItem.getAssign_address_type().length() > 1) {
            serviceTypeHolder.setHintWithColor("可變更", 0xffafafaf);
            serviceTypeHolder.setArrowHidden(false);
            serviceTypeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onServiceTypeClicked();
                }
            });
        } else {
            serviceTypeHolder.hideHint();
            serviceTypeHolder.setArrowHidden(true);
            serviceTypeHolder.setOnClickListener(null);
        }

        // With no type chosen, only the prompt is shown and the method returns early, leaving the
        // remark visibility as the last bind set it.
        if (request.mContract.getService_location_type() == null || request.mContract.getService_location_type().equals("")) {
            serviceTypeHolder.setTextWithColor("請選擇服務方式", 0xff888888);
            serviceTypeHolder.hideHint();
            contactInfoLayout.setVisibility(View.GONE);
            return;
        }

        // The label is looked up by the type code in DeliveryMethods.storeDeliveryLabelsCopy.
        serviceTypeHolder.setTextWithColor(DeliveryMethods.storeDeliveryLabelsCopy.get(request.mContract.getService_location_type()), 0xff444444);

        if (request.mContract.getService_location_type().equals("0")) {
            remarkView.setVisibility(View.VISIBLE);
        } else {
            remarkView.setVisibility(View.GONE);
        }

        // Type "0" needs no contact section, so validation and the contact row are skipped for it;
        // past this point the type is never "0".
        if (request.mContract.getService_location_type().equals("0")) {
            contactInfoLayout.setVisibility(View.GONE);
            return;
        } else {
            contactInfoLayout.setVisibility(View.VISIBLE);
        }

        // This must run before addressFlags is read below, because it resets the flag and then
        // sets it.
        String errorText = validateServiceType(request);
        if (errorText == null || errorText.equals("")) {
            // A white background marks valid input, and any error line gives the tinted
            // background.
            contactInfoHolder.setBackgroundColor(0xffffffff);
        } else {
            contactInfoHolder.setBackgroundColor(0xffebf7f9);
        }

        if (addressFlags == 0) {

            switch (request.mContract.getService_location_type()) {
                case "0":
                    contactInfoHolder.setTextWithColor("請輸入聯絡資訊", 0xff888888);
                    break;
                case "1":
                    contactInfoHolder.setTextWithColor("新增您的地址", 0xff888888);
                    break;

            }
        } else {
            String html = null;

            switch (request.mContract.getService_location_type()) {
                case "0":
                    html = this.context.getString(R.string.InPersonContactInfo);
                    break;
                case "1":
                    html = this.context.getString(R.string.SelfMailingContactInfo);
                    // City, area and address are joined with no separator, so "A", "B" and "C"
                    // become "ABC".
                    String address = request.mContract.getService_city() + request.mContract.getService_area() + request.mContract.getService_address();
                    // This fills the template's {Address} and {AddressColor} placeholders.
                    // Integer.toHexString(0x31ABBA) yields "31abba", so the color becomes
                    // "#31abba".
                    if ((addressFlags & 0x01) > 0) {
                        html = html.replace("{Address}", address);
                        html = html.replace("{AddressColor}", "#" + Integer.toHexString(0x31ABBA));
                    } else {
                        html = html.replace("{Address}", "請輸入地址");
                        html = html.replace("{AddressColor}", "#" + Integer.toHexString(0x888888));
                    }
                    break;
            }

            contactInfoHolder.setTextFromHtml(html);
        }
    }

    /**
     * Callbacks fired by the service type row, only while it is changeable, and by the contact
     * info row.
     */
    public interface ServiceTypeListener {
        void onServiceTypeClicked();

        void onContactInfoClicked();
    }
}
