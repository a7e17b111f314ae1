/*
 * Binds the delivery block of the request form and validates the send choice. The block covers the
 * send type with lease dates, the receive address or store, and the return type. bindData fills
 * the rows and stores the request as the contact row's tag, so that row's click handler can branch
 * on the current send type. validateSendType resets addressFlags and, through validateReceiveInfo,
 * sets bit 0x01 when receive details are complete; bindContactInfo calls it first and then reads
 * that bit through formatAddressHtml. User choices are reported to the ShippingTypeListener passed
 * to the constructor.
 */
package com.app.dragondrum.shareapp.ui_request.fillinfo;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;

/**
 * Shows shipping type, contact info, and return type.
 */
public final class ShippingTypeView extends BaseLayoutHolder {
    ShippingTypeListener listener;
    private TextHintHolder sendTypeHolder;
    private LinearLayout contactInfoLayout;
    private TextHintHolder contactInfoHolder;
    private LinearLayout returnLayout;
    private TextHintHolder returnHolder;
    /**
     * Bit 0x01 means the receive address (send type "1") or the store id (send type "2") is
     * filled. It only reflects the current request after validateSendType has run for it.
     */
    private int addressFlags = 0;

    public ShippingTypeView(Context context, ShippingTypeListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Both timestamps must be non-zero, since zero is treated as unset. For example, a start of 0
     * with any end yields one error line.
     */
    private static String checkLeaseDates(long leaseStart, long leaseEnd) {
        String errorText = "";

        if (leaseStart == 0 || leaseEnd == 0) {
            errorText += "未填寫日期\n";
        }

        return errorText;
    }

    /**
     * Fills the template's {Address} and {AddressColor} placeholders according to addressFlags.
     * Integer.toHexString(0x31ABBA) gives "31abba", so the color becomes "#31abba". Without the
     * bit, the given address is ignored and a prompt in "#888888" is used instead.
     */
    private String formatAddressHtml(String html, String address) {
        if ((addressFlags & 0x01) > 0) {
            html = html.replace("{Address}", address);
            html = html.replace("{AddressColor}", "#" + Integer.toHexString(0x31ABBA));
        } else {
            html = html.replace("{Address}", "請輸入地址");
            html = html.replace("{AddressColor}", "#" + Integer.toHexString(0x888888));
        }
        return html;
    }

    /**
     * Called only after bindData has found the send type non-blank, since equals and switch on a
     * null send type would throw. Send type "0" hides the contact row. Types "1" and "2" validate
     * first, so addressFlags is current before the row is drawn.
     */
    private void bindContactInfo(ContractRequest request) {
        if (request.mContract.getSend_type().equals("0")) {
            contactInfoLayout.setVisibility(View.GONE);
            return;
        } else {
            contactInfoLayout.setVisibility(View.VISIBLE);
        }

        String errorText = validateSendType(request);
        // White marks a complete send choice. Any error line tints the row, including a missing
        // lease date.
        if (errorText == null || errorText.equals("")) {
            contactInfoHolder.setBackgroundColor(0xffffffff);
        } else {
            contactInfoHolder.setBackgroundColor(0xffebf7f9);
        }

        switch (request.mContract.getSend_type()) {
            case "1":
                if (addressFlags == 0) {
                    contactInfoHolder.setTextWithColor("請輸入收件地址", 0xff888888);
                } else {
                    String html = this.context.getString(R.string.SelfMailingContactInfo);
                    // City, area and address are concatenated with no separator.
                    String address = request.mContract.getItem_lessee_receive_city() + request.mContract.getItem_lessee_receive_area() + request.mContract.getItem_lessee_receive_address();
                    html = formatAddressHtml(html, address);
                    contactInfoHolder.setTextFromHtml(html);
                }
                break;
            case "2":
                if (addressFlags == 0) {
                    contactInfoHolder.setTextWithColor("請選擇收件門市", 0xff888888);
                } else {
                    String html = this.context.getString(R.string.SelfMailingContactInfo);
                    // The store text is the name, a space and the id, then an HTML line break
                    // before the store address. Completeness is judged on the store id alone, in
                    // validateReceiveInfo.
                    String address = request.mContract.getLessee_receive_711_store_name() + " " + request.mContract.getLessee_receive_711_store_id() + "<br/>" + request.mContract.getLessee_receive_711_store_address();
                    html = formatAddressHtml(html, address);
                    contactInfoHolder.setTextFromHtml(html);
                }
                break;
        }
    }

    /**
     * Adds a receive-info error line, and sets bit 0x01 when the details are complete. It never
     * clears addressFlags, relying on validateSendType to reset it first. Send types other than
     * "1" and "2" add nothing.
     */
    private String validateReceiveInfo(ContractRequest request) {
        String errorText = "";

        switch (request.mContract.getSend_type()) {
            case "1":
                errorText += (!CommonUtil.isBlank(request.mContract.getItem_lessee_receive_city()) &&
                        !CommonUtil.isBlank(request.mContract.getItem_lessee_receive_area()) &&
                        !CommonUtil.isBlank(request.mContract.getItem_lessee_receive_address()))
                        ? "" : "未填寫收件地址\n";
                // Example: with city and area filled but the address blank, this gives one error
                // line and leaves the bit clear.
                addressFlags = (!CommonUtil.isBlank(request.mContract.getItem_lessee_receive_city()) &&
                        !CommonUtil.isBlank(request.mContract.getItem_lessee_receive_area()) &&
                        !CommonUtil.isBlank(request.mContract.getItem_lessee_receive_address()))
                        ? (addressFlags | 0x01) : addressFlags;
                break;
            case "2":
                errorText += (!CommonUtil.isBlank(request.mContract.getLessee_receive_711_store_id())) ? "" : "未選擇收件門市\n";
                addressFlags = (!CommonUtil.isBlank(request.mContract.getLessee_receive_711_store_id())) ? (addressFlags | 0x01) : addressFlags;
                break;
        }

        return errorText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_request_fill_information_view_shipping_type;
    }

    /**
     * Returns newline-terminated error lines, or an empty string when valid. Each known type
     * checks lease dates unless the item type parses to 4, and types "1" and "2" also check the
     * receive details. For example, type "2" with no dates and no store id gives two lines. The
     * send type must not be null, as a String switch on null throws NullPointerException.
     */
    public String validateSendType(ContractRequest request) {
        String errorText = "";
        // Reset here so that a bit left from an earlier request or send type cannot mark
        // incomplete details as complete.
        addressFlags = 0;

        // Item type 4 has no lease dates to check
        switch (request.mContract.getSend_type()) {
            case "0":
                if (CommonUtil.parseItemType(request.mContract.getType()) != 4) {
                    errorText += checkLeaseDates(request.mContract.getLeasestart(), request.mContract.getLeaseend());
                }
                break;
            case "2":
                if (CommonUtil.parseItemType(request.mContract.getType()) != 4) {
                    errorText += checkLeaseDates(request.mContract.getLeasestart(), request.mContract.getLeaseend());
                }
                errorText += validateReceiveInfo(request);
                break;
            case "1":
                if (CommonUtil.parseItemType(request.mContract.getType()) != 4) {
                    errorText += checkLeaseDates(request.mContract.getLeasestart(), request.mContract.getLeaseend());
                }
                errorText += validateReceiveInfo(request);
                break;
            default:
                // Any unknown code, including an empty string, is reported as not chosen.
                errorText += "未填寫到貨方式\n";
                break;
        }

        return errorText;
    }

    @Override
    protected void initViews(View view) {
        sendTypeHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderSend);
        contactInfoLayout = (LinearLayout) view.findViewById(R.id.TextHintHolderContactInfoLayout);
        contactInfoHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderContactInfo);
        returnLayout = (LinearLayout) view.findViewById(R.id.ReturnLayout);
        returnHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderReturn);

        // The request is read from the view's tag, which bindData sets, so this click needs
        // bindData to have run at least once. Send types other than "1" and "2" do nothing here.
        contactInfoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContractRequest request = (ContractRequest) view.getTag();

                switch (request.mContract.getSend_type()) {
                    case "1":
                        listener.onReceiveAddressClicked();
                        break;
                    case "2":
                        listener.onStoreClicked();
                        break;
                }

            }
        });
        // bindData replaces or removes this listener on every bind, depending on the item's return
        // options.
        returnHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReturnTypeClicked();
            }
        });
    }

    @Override
    protected void bindData(Object data) {
        final ContractRequest request = (ContractRequest) data;
        // Stored before anything else, so the contact row's click handler sees the request that is
        // now bound.
        contactInfoHolder.setTag(request);

        if (!CommonUtil.isBlank(request.mContract.getSend_type())) {
            StringBuilder builder = new StringBuilder();
            builder.append("到貨方式：");
            // The send label uses ShippingText.deliveryMethodNames, while the return label below
            // uses deliveryMethodLabels.
            builder.append(ShippingText.deliveryMethodNames.get(request.mContract.getSend_type()));
            sendTypeHolder.setTextWithColor(builder.toString(), 0xff444444);

            // Only item types 1 and 4 update the second text line and the contact row. Any other
            // type leaves them as the last bind set them.
            switch (CommonUtil.parseItemType(request.mContract.getType())) {
                case 1:
                    if (request.mContract.getLeasestart() != 0 && request.mContract.getLeaseend() != 0) {
                        // Example: if both dates format to the same string, a single date is
                        // shown, followed by the day count from DateUtil.daysBetween. Otherwise
                        // the text is the start date, a dash and the end date, then the count.
                        long days = DateUtil.daysBetween(request.mContract.getLeasestart(), request.mContract.getLeaseend());
                        String startDate = CommonUtil.formatDate(request.mContract.getLeasestart());
                        String endDate = CommonUtil.formatDate(request.mContract.getLeaseend());
                        if (!startDate.equals(endDate)) {
                            startDate += " - " + endDate;
                        }
                        startDate += " (租用" + days + "天)";
                        sendTypeHolder.setText2WithColor(startDate, 0xff444444);
                        bindContactInfo(request);
                    } else {
                        // Without both dates the contact row is hidden, so its address is neither
                        // validated nor drawn until dates are chosen.
                        sendTypeHolder.setText2WithColor("請選擇使用日期", 0xfff87878);
                        contactInfoLayout.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    sendTypeHolder.hideText2();
                    bindContactInfo(request);
                    break;
            }
        } else {
            sendTypeHolder.setTextWithColor("請選擇到貨方式", 0xff888888);
            sendTypeHolder.hideText2();
            sendTypeHolder.hideHint();
            contactInfoLayout.setVisibility(View.GONE);
        }

        // Set send type
        if (request.mItem.getSend_option().length() > 1) {
            // Reached when the send option string has more than one character, so the hint is
            // cleared and a click opens the send type chooser. This runs after the blank-type
            // branch above, so a hint it hid stays cleared.
            sendTypeHolder.setHint(null);
            sendTypeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSendTypeClicked();
                }
            });
        } else {
            // With a single option the row shows a fixed hint. Item type 4 gets no click at all;
            // other types report the click through onSendTypeRestrictedClick.
            sendTypeHolder.setHintWithColor("無法變更到貨方式", 0xffafafaf);

            if (CommonUtil.parseItemType(request.mContract.getType()) == 4) {
                sendTypeHolder.setOnClickListener(null);
            } else {
                sendTypeHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onSendTypeRestrictedClick();
                    }
                });
            }
        }

        // Set return
        if (CommonUtil.parseItemType(request.mContract.getType()) == 4) {
            returnLayout.setVisibility(View.GONE);
        } else {
            returnLayout.setVisibility(View.VISIBLE);

            // A blank return type shows a prompt; otherwise the label is looked up by its code.
            if (!CommonUtil.isBlank(request.mContract.getReturn_type())) {
                StringBuilder builder = new StringBuilder();
                builder.append("寄還方式：");
                builder.append(ShippingText.deliveryMethodLabels.get(request.mContract.getReturn_type()));
                returnHolder.setTextWithColor(builder.toString(), 0xff444444);
            } else {
                returnHolder.setTextWithColor("請選擇寄還方式", 0xff888888);
            }
            returnHolder.hideText2();

            // As with the send type, more than one character in the item's return options makes
            // the row clickable. Otherwise the click listener set in initViews is removed.
            if (request.mItem.getReturn_option().length() > 1) {
                returnHolder.setHint(null);
                returnHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onReturnTypeClicked();
                    }
                });
            } else {
                returnHolder.setHintWithColor("無法變更還貨方式", 0xffafafaf);
                returnHolder.setOnClickListener(null);
            }
        }
    }

    /**
     * Callbacks for the rows of this block. onReceiveAddressClicked and onStoreClicked come from
     * the contact row, for send type "1" and "2" respectively.
     */
    public interface ShippingTypeListener {
        void onSendTypeClicked();

        void onSendTypeRestrictedClick();

        void onReturnTypeClicked();

        void onReceiveAddressClicked();

        void onStoreClicked();
    }
}
