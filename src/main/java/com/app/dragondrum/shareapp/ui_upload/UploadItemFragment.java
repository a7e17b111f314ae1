/*
 * Drives the item-setup page of an upload flow: it builds editable row sections chosen by the item
 * type, fills them from the Item held by the host activity, and checks that Item when complete is
 * tapped. Rows that need another screen send a result code to the host through
 * UploadProvider.onResult, while the quantity, price and copy rows write their value straight into
 * the Item. For item type 4 it also chains two bank requests answered by broadcast, decrypts the
 * returned key into a BankInfo and hands that to the wallet screen. onCreate must precede
 * onCreateView, which must precede any refresh, since each reads what the earlier one set.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeBar2;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.callback.UploadProvider;
import com.app.dragondrum.shareapp.object.ProfileBankKey;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_upload.item.AmountItemView;
import com.app.dragondrum.shareapp.ui_upload.item.BankSection;
import com.app.dragondrum.shareapp.ui_upload.item.CancelPolicySection;
import com.app.dragondrum.shareapp.ui_upload.item.CategorySection;
import com.app.dragondrum.shareapp.ui_upload.item.CategorySwitchSection;
import com.app.dragondrum.shareapp.ui_upload.item.CopyFromSection;
import com.app.dragondrum.shareapp.ui_upload.item.LocationSection;
import com.app.dragondrum.shareapp.ui_upload.item.OptionalSection;
import com.app.dragondrum.shareapp.ui_upload.item.PriceSection;
import com.app.dragondrum.shareapp.ui_upload.item.ProductNameSection;
import com.app.dragondrum.shareapp.ui_upload.item.ReturnOptionSection;
import com.app.dragondrum.shareapp.ui_upload.item.ServiceAddressSection;
import com.app.dragondrum.shareapp.ui_upload.item.ShippingDaysHolder;
import com.app.dragondrum.shareapp.ui_upload.item.ShippingTypeHolder;
import com.app.dragondrum.shareapp.ui_upload.item.SpaceSection;
import com.app.dragondrum.shareapp.ui_wallet.BankInfo;
import com.app.dragondrum.shareapp.ui_wallet.act_wallet;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadItemFragment extends cus_fragment {

    /**
     * Sent as the first argument of every onResult call so the host can tell which page reported;
     * stays 0 when the arguments carry no "page" entry.
     */
    private int pageIndex = 0;              //to identify this page
    /**
     * Read from the arguments; only value 0 adds the copy row, and only for item types 1 and 4.
     */
    private int mode;                       //mode

    /**
     * Selects the titles and the set of sections built in onCreateView; values 1 to 4 are handled,
     * and any other value gets blank titles and only the name, category and location rows.
     */
    private int itemType;

    //Callbacks
    UploadProvider actionCallbacks;

    //Layout
    private AdjustableImageView backIcon;
    /**
     * Package-private so ShowCompleteButtonRunnable can make it visible; set in onCreateView, so
     * it is null before the view exists.
     */
    TextView completeButton;
    private ViewPager imagePager;
    private RangeBar2 rangeBar;
    private TextView editPicButton;
    private ScrollView scrollView;

    /**
     * Each stays null unless onCreateView builds it for the current item type, and both the
     * complete check and refreshSections skip null ones, so whether a section exists alone decides
     * whether its fields are checked. Package-private, so reachable from this package.
     */
    BaseLayoutHolder<Item> productNameSection, unitSection, cancelPolicySection,
                           sendOptionSection, returnOptionSection, shipDaysSection,
                           categorySection, locationSection, spaceSection,
                           categorySwitchSection, serviceAddressSection,
                           priceSection, bankSection;

    /**
     * Refreshed from the Item but never checked by the complete listener.
     */
    private BaseLayoutHolder<Item> copySection, optionalSection;

    private com.google.android.gms.analytics.Tracker analytics;              //Analytics Helper

    private UserApi apiRequester;           //ApiRequester
    private BankInfo bankInfo;              //BankInfo
    /**
     * Encrypted bank record taken from the route 1 reply; bankInfoLoader decrypts it with the user
     * id.
     */
    private String bankKey;

    private application_variable appVariables;

    private ImagePagerAdapter imageAdapter;

    /**
     * Result code 0 with an empty bundle; what it does is up to the host.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            actionCallbacks.onResult(pageIndex, 0, Bundle.EMPTY);
        }
    };

    /**
     * Each present section appends its own messages, one per line, and clears complete on any
     * problem; the sections present depend on item type, e.g. type 4 checks name, category,
     * location, quantity, send option, price and bank. A single dialog then lists every problem,
     * or, when there is none, result code 1 goes to the host and an analytics event is sent.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean complete = true;
            String errorMessage = "";
            // Reads the live Item owned by the host, so values the quantity, price and copy rows
            // wrote through their callbacks are seen without a refresh.
            final Item item = actionCallbacks.getUploadScreen().item;

            // Name and description each count as missing when null or empty; both messages appear
            // when both are missing.
            if (productNameSection != null) {

                String err = "";
                if(item.getPname() == null || item.getPname().equals("")) {
                    err += "商品名稱未填寫\n";
                }

                if(item.getPdes() == null || item.getPdes().equals("")) {
                    err += "商品介紹未填寫\n";
                }

                // Trimming drops the trailing newline, so an empty err here means this section
                // found nothing; the same pattern repeats for each section below.
                err = err.trim();
                if (!err.equals("")) {

                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // Category counts as missing whenever CommonUtil.isBlank reports it blank.
            if (categorySection != null) {

                String err = "";
                if(CommonUtil.isBlank(item.getCategory())) {
                    err += "商品分類未填寫\n";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // A quantity of 0 or below counts as unset.
            if (unitSection != null) {

                String err = "";
                if(item.getUnit() <= 0) {
                    err += "數量未填寫\n";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // Same rule for shipping days: 0 or below counts as unset.
            if (shipDaysSection != null) {

                String err = "";
                if(item.getShip_before_start_days() <= 0) {
                    err += "出貨時間未填寫\n";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // The send option is tested as a string; when it contains the character 2 (e.g. "12"),
            // the three return-store fields must all be filled as well.
            if (sendOptionSection != null) {

                String err = "";
                if (CommonUtil.isBlank(item.getSend_option()) || item.getSend_option().length() == 0) {
                    err += "到貨方式未填寫\n";
                } else if (item.getSend_option().contains("2")) {
                    if (CommonUtil.isBlank(item.getReturn_711_store_id()) ||
                            CommonUtil.isBlank(item.getReturn_711_store_name()) ||
                            CommonUtil.isBlank(item.getReturn_711_store_address())) {

                        err += "未取件退還門市未填寫\n";
                    }
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // Characters 1 and 2 are tested independently, so an option holding both requires the
            // return address and the receive store id together.
            if (returnOptionSection != null) {

                String err = "";
                if (CommonUtil.isBlank(item.getReturn_option()) || item.getReturn_option().length() == 0) {
                    err += "寄還方式未填寫\n";
                } else {
                    if (item.getReturn_option().contains("1")) {
                        if (CommonUtil.isBlank(item.getReturn_city()) ||
                                CommonUtil.isBlank(item.getReturn_area()) ||
                                CommonUtil.isBlank(item.getReturn_address())) {

                            err += "寄還收件地址未填寫\n";
                        }
                    }

                    if (item.getReturn_option().contains("2")) {

                        if (CommonUtil.isBlank(item.getReceive_711_store_id())) {

                            err += "寄還7-11門市未填寫\n";
                        }
                    }
                }

                err = err.trim();
                if (!err.equals("")) {

                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // Only null or empty counts as unset here; the location check below reads the same
            // field.
            if (serviceAddressSection != null) {

                String err = "";
                if(item.getAssign_address_type() == null || item.getAssign_address_type().equals("")) {
                    err += "服務方式未填寫\n";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // locationSection is built for every item type, so this check always runs. The top
            // category is resolved from its string form.
            if (locationSection != null) {

                String err = "";

                // Only resolved codes 2 and 4 add rules; any other code leaves the location
                // unchecked.
                switch (CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType())) {

                    case 2:

                        // A null address type skips the address rules entirely; the
                        // service-address check above reports it when that section exists.
                        if (item.getAssign_address_type() != null) {
                            // A type containing 0 needs the full assigned city, area and address;
                            // any other type needs only city and area.
                            if(item.getAssign_address_type().contains("0")) {

                                if (CommonUtil.isBlank(item.getAssign_city()) ||
                                        CommonUtil.isBlank(item.getAssign_area()) ||
                                        CommonUtil.isBlank(item.getAssign_address())) {

                                    err += "地址未填寫\n";
                                }
                            } else {

                                if (CommonUtil.isBlank(item.getCity()) ||
                                        CommonUtil.isBlank(item.getArea())) {

                                    err += "地區未填寫\n";
                                }
                            }
                        }

                        break;

                    // Code 4 needs city and area whatever the address type.
                    case 4:
                        if (CommonUtil.isBlank(item.getCity()) ||
                                CommonUtil.isBlank(item.getArea())) {

                            err += "地區未填寫\n";
                        }
                        break;
                }
                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            if (spaceSection != null) {

                String err = "";

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            if (categorySwitchSection != null) {

                // The deposit-aware price rules come from act_upload_price; whatever text it
                // returns is shown as errors, and empty text means none.
                String err = act_upload_price.validatePriceInput(item.getPrice(), item.getDeposit());
                err = err.trim();

                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            if (priceSection != null) {

                String err = "";

                // Worked cases: price 0 gives only the unset message; 50 gives only the minimum
                // message, prepended so it leads; 100000 gives only the maximum message; 100
                // through 99999 pass.
                if (item.getPrice() <= 0) {
                    err += "價格未填寫\n";
                }

                if (item.getPrice() < 100 && item.getPrice() > 0) {
                    err = "價格不能小於$100\n" + err;
                }

                if(item.getPrice() > 99999) {
                    err += "單筆商品不可超過 $ 99,999 NTD\n";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            if (cancelPolicySection != null) {

                String err = "";

                // Any cancel policy with a deposit of exactly 0 fails; with no policies the
                // deposit is not checked here.
                if (item.getCancel_policys().size() > 0 && item.getDeposit() == 0) {
                    err += "退訂政策必須配合押金，請設定正確的押金";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            if (bankSection != null) {

                String err = "";

                // enabled becomes true only when the route 0 bank response returns an id above
                // zero. Until then, item type 4 cannot complete.
                if (!((BankSection)bankSection).enabled) {
                    err += "銀行帳戶未填寫";
                }

                err = err.trim();
                if (!err.equals("")) {
                    errorMessage += err + "\n";
                    complete = false;
                }
            }

            // The joined message is trimmed so the last section's trailing newline is not shown in
            // the dialog.
            if (!complete) {

                new ConfirmDialog(getActivity(),
                        "好像有問題", errorMessage.trim(), null)
                        .setIcon(R.drawable.topbar_icon_appeal)
                        .setAcceptText("我知道了")
                        .show();
            }

            if (complete) {

                // The host decides what result code 1 does; this page only reports that the checks
                // passed.
                actionCallbacks.onResult(pageIndex, 1, Bundle.EMPTY);

                //analytics
                AnalyticsTracker.sendEvent(analytics, "設定商品頁面",
                        "創建商品");
            }
        }
    };

    /**
     * Pushes the host's current Item and picture list into the pager and into each section that
     * was built; it needs imageAdapter, so it only works after onCreateView. The bank row is not
     * refreshed here; it is updated through its enabled and bankInfo fields when the bank replies
     * arrive.
     */
    private void refreshSections() {

        final Item item = actionCallbacks.getUploadScreen().item;

        // The adapter's list is replaced by reference before notifyDataSetChanged, so the pager
        // count follows the host's current pictures.
        imageAdapter.imagePaths = actionCallbacks.getUploadScreen().getPictures();
        imageAdapter.notifyDataSetChanged();

        if (copySection != null) copySection.setData(item);
        if (productNameSection != null) productNameSection.setData(item);
        if (categorySection != null) categorySection.setData(item);
        if (serviceAddressSection != null) serviceAddressSection.setData(item);
        if (shipDaysSection != null) shipDaysSection.setData(item);
        if (sendOptionSection != null) sendOptionSection.setData(item);
        if (returnOptionSection != null) returnOptionSection.setData(item);
        if (spaceSection != null) spaceSection.setData(item);
        if (locationSection != null) locationSection.setData(item);
        if (unitSection != null) unitSection.setData(item);

        if (categorySwitchSection != null) categorySwitchSection.setData(item);
        if (priceSection != null) priceSection.setData(item);
        if (optionalSection != null) optionalSection.setData(item);
        if (cancelPolicySection != null) cancelPolicySection.setData(item);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int positionOffsetPixels) { }

        // Keeps the range bar indicator in step with the pager as the user swipes.
        @Override
        public void onPageSelected(int position) {

            //move the indicator to the selected page
            rangeBar.setIndex(position);
        }
    };

    private View.OnClickListener editPicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            //GoTo: Picture Page
            actionCallbacks.onResult(pageIndex, 2, Bundle.EMPTY);
        }
    };

    /**
     * This and the other navigation listeners below only send a fixed result code with an empty
     * bundle; the host opens the next step, and onReceiveResult redraws the rows from the Item.
     */
    private ProductNameSection.ProductNameListener productNameCallback = new ProductNameSection.ProductNameListener() {

        @Override
        public void onProductNameClick() {

            //GoTo: Name and Introduction of product
            actionCallbacks.onResult(pageIndex, 100, Bundle.EMPTY);
        }
    };

    private CategorySection.CategoryListener aboutCallback = new CategorySection.CategoryListener() {

        @Override
        public void onCategoryClick() {

            //GoTo: About which product?
            actionCallbacks.onResult(pageIndex, 101, Bundle.EMPTY);
        }
    };

    /**
     * One row reports two codes: 107 for the location and 110 for the assigned address.
     */
    private LocationSection.LocationListener2 locationCallback = new LocationSection.LocationListener2() {

        @Override
        public void onLocationClick() {

            //GoTo: location of item
            actionCallbacks.onResult(pageIndex, 107, Bundle.EMPTY);
        }

        @Override
        public void onAssignLocationClick(){
            //GoTo: address of item
            actionCallbacks.onResult(pageIndex, 110, Bundle.EMPTY);
        }
    };

    private SpaceSection.SpaceListener spaceCallback = new SpaceSection.SpaceListener() {

        @Override
        public void onSpaceClick() {

            actionCallbacks.onResult(pageIndex, 119, Bundle.EMPTY);
        }
    };

    /**
     * Writes straight into the Item with no navigation, so the complete check sees the new
     * quantity at once.
     */
    private AmountItemView.AmountListener unitCallback = new AmountItemView.AmountListener() {

        @Override
        public void onAmountChanged(int amount) {

            //save to memory
            actionCallbacks.getUploadScreen().item.setUnit(amount);
        }
    };

    private ShippingDaysHolder.ShippingDaysListener shipDaysCallback = new ShippingDaysHolder.ShippingDaysListener() {

        @Override
        public void onDaysClick() {

            //GoTo: shipDays
            actionCallbacks.onResult(pageIndex, 103, Bundle.EMPTY);
        }
    };

    private ShippingTypeHolder.ShippingTypeListener sendOptionCallback = new ShippingTypeHolder.ShippingTypeListener() {

        @Override
        public void onTypeClick() {

            //GoTo: send options
            actionCallbacks.onResult(pageIndex, 130, Bundle.EMPTY);
        }
    };

    private ReturnOptionSection.ReturnListener returnCallback = new ReturnOptionSection.ReturnListener() {

        @Override
        public void onReturnClick() {

            //GoTo: return options
            actionCallbacks.onResult(pageIndex, 131, Bundle.EMPTY);
        }
    };

    private ServiceAddressSection.ServiceAddressListener serviceAddressCallback =
            new ServiceAddressSection.ServiceAddressListener() {

        @Override
        public void onServiceAddressClick() {

            //GoTo: service address
            actionCallbacks.onResult(pageIndex, 134, Bundle.EMPTY);
        }
    };

    /**
     * Picks the next screen from the same resolved code the location check uses; codes 1 and 4
     * share result 3, and an unlisted code sends nothing.
     */
    private CategorySwitchSection.CategorySwitchListener categoryCallback = new CategorySwitchSection.CategorySwitchListener() {

        @Override
        public void onCategorySwitchClick() {

            switch (CommonUtil.resolveSellCodeFromString(
                    actionCallbacks.getUploadScreen().item.getTop_category(),
                    actionCallbacks.getUploadScreen().item.getType())) {

                case 1:

                    actionCallbacks.onResult(pageIndex, 3, Bundle.EMPTY);
                    break;

                case 2:

                    actionCallbacks.onResult(pageIndex, 124, Bundle.EMPTY);
                    break;

                case 3:

                    actionCallbacks.onResult(pageIndex, 133, Bundle.EMPTY);
                    break;

                case 4:

                    actionCallbacks.onResult(pageIndex, 3, Bundle.EMPTY);
                    break;

            }
        }
    };

    /**
     * Stored directly; the price rules in the complete listener read it back from the Item.
     */
    private PriceSection.PriceListener priceCallback = new PriceSection.PriceListener() {

        @Override
        public void onPriceChanged(int price) {

            actionCallbacks.getUploadScreen().item.setPrice(price);
        }
    };

    private OptionalSection.OptionalListener optionalCallback = new OptionalSection.OptionalListener() {

        @Override
        public void onOptionalClick() {

            actionCallbacks.onResult(pageIndex, 106, Bundle.EMPTY);
        }
    };

    private CancelPolicySection.CancelPolicyListener cancelPolicyCallback = new CancelPolicySection.CancelPolicyListener() {

        @Override
        public void onCancelPolicyClick() {

            //GoTo: CancelPolicy
            actionCallbacks.onResult(pageIndex, 129, Bundle.EMPTY);
        }
    };

    /**
     * Hands the current BankInfo to the wallet screen under short extra keys; before the bank key
     * has been loaded and decrypted, these fields hold whatever a new BankInfo holds.
     */
    private BankSection.BankListener bankCallback = new BankSection.BankListener() {

        @Override
        public void onBankClick() {

            Intent wallet = new Intent(getActivity(), act_wallet.class);
            // Mode 0 is passed to the wallet screen; what it selects is decided there.
            wallet.putExtra("mode", 0);
            //Bank
            wallet.putExtra("RN", bankInfo.realName);
            wallet.putExtra("CID", bankInfo.countryId);
            wallet.putExtra("BN", bankInfo.bankName);
            wallet.putExtra("BK", bankInfo.branchName);
            wallet.putExtra("BR", bankInfo.bankCode);
            wallet.putExtra("BA", bankInfo.bankAccount);
            wallet.putExtra("BKN", bankInfo.bankId);
            wallet.putExtra("BRN", bankInfo.branchId);
            //Contact
            wallet.putExtra("EM", bankInfo.email);
            wallet.putExtra("PH", bankInfo.phone);

            // Request code 26 is the one onActivityResult waits for; the slide animation is set on
            // the activity right after the start.
            startActivityForResult(wallet, 26);
            getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    /**
     * Only records the checkbox on the Item; no check in this class reads it.
     */
    private CopyFromSection.CopyListener copyCallback = new CopyFromSection.CopyListener() {

        @Override
        public void onCopyChecked(boolean checked) {

            actionCallbacks.getUploadScreen().item.setGoingToCopy(checked);
        }
    };

    /**
     * Reads setup values and creates helpers; runs before onCreateView, which relies on
     * actionCallbacks, itemType, mode and apiRequester.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            /**
             * This makes sure that this Fragment is attached to an Activity that implements the interface.
             * and getActivity() of its instantiation will return the activity has cast to UploadProvider.
             */
            actionCallbacks = (UploadProvider) getActivity();

            // A missing "page" entry keeps the default 0; a missing type or mode reads as 0
            // through Bundle.getInt, and 0 matches no item-type case.
            pageIndex = getArguments().getInt("page", pageIndex);
            //Which itemType?
            itemType = getArguments().getInt("CurrentItemType");
            //Which Mode?
            mode = getArguments().getInt("mode");

            // This cast sits in the same try, so a wrong application class also ends in the
            // rethrown exception below.
            appVariables = ((application_variable) getActivity().getApplication());
            appVariables.ensureReady();

            //Analytics Helper
            analytics = appVariables.getTracker();

            // The tag is the one the result receiver matches, so replies to other screens'
            // requests are ignored here.
            apiRequester = new UserApi(getActivity(), "frg_upload_item");

            // Starts empty; bankInfoLoader fills it and bankCallback reads it.
            bankInfo = new BankInfo();

        } catch (ClassCastException e) {

            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fields set below are what refreshSections and the
        // listeners rely on.
        View view = inflater.inflate(R.layout.frg_upload_item, null);

        //scroll view
        scrollView = (ScrollView) view.findViewById(R.id.mScrollView);

        //complete
        completeButton = (TextView) view.findViewById(R.id.complete);
        completeButton.setOnClickListener(completeClickListener);

        //back icon
        backIcon = (AdjustableImageView) view.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        //title
        TextView titleTextView = (TextView) view.findViewById(R.id.title);

        //about
        TextView aboutTextView = (TextView) view.findViewById(R.id.about);

        //information
        TextView informationTextView = (TextView) view.findViewById(R.id.information);

        // Title, about and information labels per item type; unknown types get empty labels.
        switch (itemType) {

            case 1:
                titleTextView.setText("出租物品");
                aboutTextView.setText("關於物品");
                informationTextView.setText("寄件資訊");
                break;
            case 2:
                titleTextView.setText("分享服務");
                aboutTextView.setText(getResources().getString(R.string.service_name));
                informationTextView.setText("服務資訊");
                break;
            case 3:
                titleTextView.setText("分享空間");
                aboutTextView.setText(getResources().getString(R.string.space_name));
                informationTextView.setText("空間資訊");
                break;
            case 4:
                titleTextView.setText("出清二手");
                aboutTextView.setText("關於物品");
                informationTextView.setText("寄件資訊");
                break;
            default:
                titleTextView.setText("");
                aboutTextView.setText("");
                informationTextView.setText("");
                break;
        }

        //picture pager
        ScreenInfo.getInstance(getActivity());
        int imageSize = ServiceCounters.getFirstCount(getActivity());
        // The adapter keeps the host's picture list; refreshSections swaps it for a fresh one
        // later.
        imageAdapter = new ImagePagerAdapter(getActivity(), actionCallbacks.getUploadScreen().getPictures(), imageSize);

        imagePager = (ViewPager) view.findViewById(R.id.mViewPager);
        imagePager.setAdapter(imageAdapter);
        imagePager.addOnPageChangeListener(pageChangeListener);

        rangeBar = (RangeBar2) view.findViewById(R.id.mRangeBar);
        // The indicator is sized from the picture count at view creation.
        rangeBar.setNumbers(actionCallbacks.getUploadScreen().getPictures().size());

        editPicButton = (TextView) view.findViewById(R.id.edit_pic);
        editPicButton.setOnClickListener(editPicClickListener);

        // These three rows are built for every item type; where the location row is attached
        // depends on the type below.
        productNameSection = new ProductNameSection(getContext(), productNameCallback);
        categorySection = new CategorySection(getContext(), aboutCallback);
        locationSection = new LocationSection(getContext(), locationCallback);

        LinearLayout CopyContainer = (LinearLayout) view.findViewById(R.id.CopyContainer);

        LinearLayout AboutContainer = (LinearLayout) view.findViewById(R.id.AboutContainer);

        LinearLayout InformationContainer = (LinearLayout) view.findViewById(R.id.InformationContainer);

        LinearLayout PriceContainer = (LinearLayout) view.findViewById(R.id.PriceContainer);

        LinearLayout optionalLayout = (LinearLayout) view.findViewById(R.id.OptionalLayout);
        LinearLayout OptionalContainer = (LinearLayout) view.findViewById(R.id.OptionalContainer);

        LinearLayout bankLayout = (LinearLayout) view.findViewById(R.id.BankLayout);
        LinearLayout BankContainer = (LinearLayout) view.findViewById(R.id.BankContainer);

        productNameSection.attachTo(AboutContainer);
        categorySection.attachTo(AboutContainer);

        // Types 1 and 4 put location and quantity under About; types 2 and 3 put location under
        // Information and add a cancel-policy row. Only type 4 has price and bank rows, while the
        // others have a category-switch row. Types 1 to 3 hide the bank group and type 4 hides the
        // optional group.
        switch (itemType) {

            case 1:

                //GONE
                bankLayout.setVisibility(View.GONE);

                // The copy row exists only in mode 0, for types 1 and 4.
                if (mode == 0) {

                    copySection = new CopyFromSection(getContext(), copyCallback);
                    copySection.attachTo(CopyContainer);
                }

                locationSection.attachTo(AboutContainer);

                unitSection = new AmountItemView(getContext(), unitCallback);
                unitSection.attachTo(AboutContainer);

                shipDaysSection = new ShippingDaysHolder(getContext(), shipDaysCallback);
                shipDaysSection.attachTo(InformationContainer);

                sendOptionSection = new ShippingTypeHolder(getContext(), sendOptionCallback);
                sendOptionSection.attachTo(InformationContainer);

                returnOptionSection = new ReturnOptionSection(getContext(), returnCallback);
                returnOptionSection.attachTo(InformationContainer);

                categorySwitchSection = new CategorySwitchSection(getContext(), categoryCallback);
                categorySwitchSection.attachTo(PriceContainer);

                optionalSection = new OptionalSection(getContext(), optionalCallback);
                optionalSection.attachTo(OptionalContainer);
                break;

            // Type 3 uses the space row where type 2 uses the service-address row; the rest of the
            // two layouts match.
            case 3:

                //GONE
                bankLayout.setVisibility(View.GONE);

                spaceSection = new SpaceSection(getContext(), spaceCallback);
                spaceSection.attachTo(InformationContainer);

                locationSection.attachTo(InformationContainer);

                categorySwitchSection = new CategorySwitchSection(getContext(), categoryCallback);
                categorySwitchSection.attachTo(PriceContainer);

                optionalSection = new OptionalSection(getContext(), optionalCallback);
                optionalSection.attachTo(OptionalContainer);

                cancelPolicySection = new CancelPolicySection(getContext(), cancelPolicyCallback);
                cancelPolicySection.attachTo(OptionalContainer);

                break;

            case 2:

                //GONE
                bankLayout.setVisibility(View.GONE);

                serviceAddressSection = new ServiceAddressSection(getContext(), serviceAddressCallback);
                serviceAddressSection.attachTo(InformationContainer);

                locationSection.attachTo(InformationContainer);

                categorySwitchSection = new CategorySwitchSection(getContext(), categoryCallback);
                categorySwitchSection.attachTo(PriceContainer);

                optionalSection = new OptionalSection(getContext(), optionalCallback);
                optionalSection.attachTo(OptionalContainer);

                cancelPolicySection = new CancelPolicySection(getContext(), cancelPolicyCallback);
                cancelPolicySection.attachTo(OptionalContainer);

                break;

            // Type 4 hides the optional group instead of the bank group, and adds the price and
            // bank rows that the complete check then requires.
            case 4:

                //GONE
                optionalLayout.setVisibility(View.GONE);

                if (mode == 0) {

                    copySection = new CopyFromSection(getContext(), copyCallback);
                    copySection.attachTo(CopyContainer);
                }

                locationSection.attachTo(AboutContainer);

                unitSection = new AmountItemView(getContext(), unitCallback);
                unitSection.attachTo(AboutContainer);

                sendOptionSection = new ShippingTypeHolder(getContext(), sendOptionCallback);
                sendOptionSection.attachTo(InformationContainer);

                priceSection = new PriceSection(getContext(), priceCallback);
                priceSection.attachTo(PriceContainer);

                bankSection = new BankSection(getContext(), bankCallback);
                bankSection.attachTo(BankContainer);

                break;
        }

        // Fills every row from the Item now that all sections for this type exist.
        refreshSections();

        //retrieve bank info
        if (itemType == 4) {

            // Route 0 starts the bank chain whose replies reach resultReceiver; the route number
            // picks the branch there.
            apiRequester.getBankInfoReady(0, GlobalState.userProfile.uid);
        }

        return view;
    }

    /**
     * Redraws everything from the Item, picking up values other steps changed; needs the view to
     * exist.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        refreshSections();
    }

    /** The wallet started from the bank row (request 26) saved an account: check the bank again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled wallet leaves the bank row as it was.
        if (requestCode == 26 && resultCode == -1)
            apiRequester.getBankInfoReady(0, GlobalState.userProfile.uid);
    }

    /**
     * Handles replies to this page's API requests, dropping any whose tag is not "frg_upload_item"
     * or whose HTTP status is not 200; route 0 reports a withdraw id and route 1 brings the
     * encrypted bank key.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            //figure out which service it is coming back to
            ResultParams returnParams = (ResultParams) intent.getSerializableExtra("ResultParams");

            if (returnParams != null) {

                if (returnParams.getTag().equals("frg_upload_item") &&
                    returnParams.getHttp_response_code() == 200) {

                    switch (returnParams.getRoute()) {

                        // Whatever the id, route 1 is requested next, so the key is fetched even
                        // when the row stays disabled.
                        case 0:

                            GenericRsp rsp = ((GenericRsp)returnParams.getData());
                            // A null or non-positive id leaves the row as it was.
                            Integer withdrawId = (Integer)rsp.getData();
                            if (withdrawId != null) {

                                if (withdrawId > 0) {

                                    if (bankSection != null) {
                                        ((BankSection)bankSection).enabled = true;
                                        ((BankSection)bankSection).refresh();
                                    }
                                }
                            }

                            //Get Bank Account Info Key
                            apiRequester.getBankInfo(1, GlobalState.userProfile.uid);
                            break;

                        case 1:

                            //return userBankInfo
                            GenericRsp rsp1 = ((GenericRsp)returnParams.getData());
                            ProfileBankKey bankInfo1 = (ProfileBankKey)rsp1.getData();

                            if (bankInfo1 != null) {

                                // The loader runs at once inside onReceive; a null reply keeps the
                                // previous key and BankInfo.
                                bankKey = bankInfo1.key;
                                bankInfoLoader.run();
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * Turns bankKey into BankInfo fields: decrypts it with the user id as password, parses the
     * text as JSON, copies each field with an empty-string default, then pushes the bank id into
     * the bank row. Needs bankKey set first, as the route 1 branch does before calling run.
     */
    private Runnable bankInfoLoader = new Runnable() {

        @Override
        public void run() {

            try {

                //Decrypt bankInfo
                CryptoUtil crypto = new CryptoUtil();
                String bankInfoPlainText =
                        crypto.decryptWithPassword(bankKey, GlobalState.userProfile.uid);

                // Text that is not JSON throws JSONException here, before any field is set, so
                // BankInfo stays unchanged.
                JSONObject bankJson = new JSONObject(bankInfoPlainText);

                //Bank
                bankInfo.setRealName(CommonUtil.
                        optStringWithDefault(bankJson, "RN", ""));

                bankInfo.setCountryId(CommonUtil.
                        optStringWithDefault(bankJson, "CID", ""));

                bankInfo.setBankName(CommonUtil.
                        optStringWithDefault(bankJson, "BN", ""));

                String bkBrCode = CommonUtil.
                        optStringWithDefault(bankJson, "BKBR", "");
                bankInfo.setWithdrawPassword(bkBrCode);

                if (bkBrCode != null) {

                    // Only a 7-character value is split: the first three characters go to one
                    // field and the remaining four to the other; any other length leaves both
                    // unchanged.
                    if (bkBrCode.length() == 7) {

                        bankInfo.setBranchName(bkBrCode.substring(0, 3));
                        bankInfo.setBankCode(bkBrCode.substring(3));
                    }
                }

                bankInfo.setBankAccount(CommonUtil.
                        optStringWithDefault(bankJson, "BA", ""));

                bankInfo.setBankId(CommonUtil.
                        optStringWithDefault(bankJson, "BKN", ""));

                bankInfo.setBranchId(CommonUtil.
                        optStringWithDefault(bankJson, "BRN", ""));

                // Only the bank id reaches the row; the row exists only for item type 4.
                if (bankSection != null) {
                    ((BankSection)bankSection).bankInfo = bankInfo.bankId;
                    ((BankSection)bankSection).refresh();
                }
            }

            catch (JSONException e1) {

                // Logged under the page's tag; the bank row keeps its previous text since refresh
                // is not reached.
                Log.e("frg_upload_item", "bank info parse failed", e1);
            }
        }
    };

    /**
     * Registered here and removed in onStop, so replies are handled only while the page is
     * started; a reply that arrives while stopped is not seen.
     */
    @Override
    public void onStart() {

        super.onStart();

        //register broadcast receiver
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }

    @Override
    public void onStop() {

        //unregister broadcast receiver
        getActivity().unregisterReceiver(resultReceiver);
        super.onStop();
    }

    /**
     * Shows one picture per page from a list of paths; refreshSections replaces the list and calls
     * notifyDataSetChanged.
     */
    private final class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {

        private ArrayList<ImageView> imageViews = new ArrayList<>();
        private Context context;
        /**
         * Package-private so refreshSections can swap the list; getCount reads its size.
         */
        ArrayList<String> imagePaths;
        private int imageSize;

        public ImagePagerAdapter(Context context, ArrayList<String> imagePaths, int imageSize) {

            this.context = context;
            this.imagePaths = imagePaths;
            this.imageSize = imageSize;
        }

        @Override
        public int getCount() {

            return imagePaths.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) { }

        @Override
        public void startUpdate(ViewGroup arg0) { }

        /**
         * Each value is loaded as a local file when such a file exists, or else passed to Picasso
         * as a string path or address. Both loads skip Picasso's memory cache for reading and
         * writing, so each page decodes the image again and an edited file at the same path shows
         * its new content; err_pic shows while loading.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            //one new image view per page; the pager removes off-screen pages in destroyItem
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            File f = new File(imagePaths.get(position));
            if (f.exists()) {

                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.err_pic)
                        .into(img, null);

            } else {

                Picasso.with(context)
                        .load(imagePaths.get(position))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.err_pic)
                        .into(img, null);
            }

            ((ViewPager) container).addView(img);

            // The view itself is the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {

            // No state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }
    }
}
