/*
 * Runs a settings-style screen that shows one fragment at a time and returns the user's choice to
 * whoever launched it. The launching intent's "args" extra picks the first page code. showPage
 * turns that code into a fragment, fills its arguments mostly from the intent's extras, and
 * records currentPage and currentFragment. The back icon, the save button and the broadcast
 * receiver all act on that current pair. Fragments report back through onResult, which either
 * moves on to another page (the city, area and address chain) or packs the values into an Intent,
 * sets RESULT_OK and finishes. Location pages also drive a Google API client, a fine-location
 * permission request and an address lookup service.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.LocationHelper;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.service.gps.FetchAddressIntentService;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is its fragments' BaseCallback (onResult, onStatusChanged2), and it also receives
 * the Google API client's connection callbacks, which connectApiClient registers with this
 * instance.
 */
public class act_select extends android.support.v7.app.AppCompatActivity implements BaseCallback,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * Forwards network results to the fragment on screen; it is registered only between onResume
     * and onStop, so broadcasts sent while the activity is stopped are not seen.
     */
    final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context receiver, Intent receivedIntent) {
            try {
                String sender = receivedIntent.getStringExtra("receiver");
                // A result reaches a fragment only if the "receiver" extra equals the tag name of
                // the fragment shown now; replies meant for a fragment that has since been
                // replaced match nothing and are dropped. A missing extra, or no fragment yet,
                // makes this throw the NullPointerException caught below.
                if (sender.equals(currentFragment.getTagName())) {
                    // A broadcast without a "resultCode" extra is delivered with code 0.
                    int responseCode = receivedIntent.getIntExtra("resultCode", 0);
                    Bundle responseData = receivedIntent.getBundleExtra("resultData");
                    currentFragment.onReceiveResult(responseCode, responseData);
                } else if (sender.equals("NO_CONN")) {
                    CommonUtil.showToast(act_select.this, getResources().getString(R.string.internet_error));
                    if (progressDialog != null) progressDialog.dismiss();
                }
            } catch (NullPointerException e) {
                Log.getStackTraceString(e);
            }
        }
    };
    /**
     * Stays null until page 107 or 110 is first shown; connectApiClient builds it once and
     * onDestroy disconnects it.
     */
    protected com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private TextView titleView;
    private TextView saveButton;
    private AdjustableImageView backIcon;
    /**
     * Page code last passed to showPage; both click listeners switch on it and cast
     * currentFragment to the class that page creates, so each case there must match the fragment
     * built for the same code in showPage.
     */
    private int currentPage;
    /**
     * Taken from the "CurrentItemType" extra, else left at 0; it picks titles and category ids on
     * pages 100, 101, 107 and 121 and is passed on to pages 100 and 129, where 0 or an unknown
     * type gives an empty title.
     */
    private int currentItemType;
    /**
     * Last fix read by startFetchAddress; it is sent to the address service as "LastLocation".
     */
    private Location lastLocation;
    private LoadingDialog progressDialog;
    /**
     * Set only when showPage creates a fragment; a page code with no case changes currentPage but
     * leaves this pointing at the previous fragment, or null on the first call.
     */
    private cus_fragment currentFragment;
    private LocationManager locationManager;
    /**
     * Back either steps back inside the address chain, triggers the page's own submit path so
     * leaving still returns the edited value, asks before dropping edits (115, 120), or cancels.
     * Steps back pass forward as true, which picks the same slide pair that closeActivity uses.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (currentPage) {
                case 102:
                    // The cast holds because page 102 always builds a PriceFragment; clicking its
                    // complete button runs that fragment's own completion logic, so going back
                    // from the price page still delivers a price instead of cancelling.
                    PriceFragment priceFragment = (PriceFragment) currentFragment;
                    priceFragment.completeButton.performClick();
                    break;
                case 108:
                    // Back inside the chain: 108→107, 109→108, 111→110, 112→111. Bundle.EMPTY is
                    // enough because pages 107, 108, 110 and 111 read nothing from args.
                    showPage(107, Bundle.EMPTY, true);
                    break;
                case 109:
                    showPage(108, Bundle.EMPTY, true);
                    break;
                case 111:
                    showPage(110, Bundle.EMPTY, true);
                    break;
                case 112:
                    showPage(111, Bundle.EMPTY, true);
                    break;
                case 113:
                    // Address page 113 goes back to the city list 111, skipping area page 112,
                    // whether it was reached from 110 directly or through 112.
                    showPage(111, Bundle.EMPTY, true);
                    break;
                case 115:
                    boolean isModified = false;
                    UserNameFragment userNameFragment = (UserNameFragment) currentFragment;
                    // Counts as modified when one side is blank and the other is not, or when the
                    // strings differ. Example: original "Amy", box "Amy" gives false in all three
                    // tests and the page closes at once. Because the last test is a plain equals,
                    // a null original with an empty box also counts as changed.
                    if ((!CommonUtil.isBlank(userNameFragment.nameInput.getText()) && CommonUtil.isBlank(userNameFragment.userName)) ||
                            (CommonUtil.isBlank(userNameFragment.nameInput.getText()) && !CommonUtil.isBlank(userNameFragment.userName)) ||
                            (!userNameFragment.nameInput.getText().equals(userNameFragment.userName))) {
                        isModified = true;
                    }
                    if (isModified) {
                        // Closing happens only inside onAccept, so the page stays open while the
                        // dialog is up and unless it is accepted.
                        new ConfirmDialog2(act_select.this, "取消修改", "返回上一頁，無法保存", new ConfirmDialog2.OnAcceptListener() {
                            @Override
                            public void onAccept() {
                                setResult(RESULT_CANCELED);
                                closeActivity();
                            }
                        }).show();
                    } else {
                        // Nothing was changed, so the activity cancels with no result data and no
                        // prompt.
                        setResult(RESULT_CANCELED);
                        closeActivity();
                    }
                    break;
                case 120:
                    boolean isDescModified = false;
                    UserDescFragment userDescFragment = (UserDescFragment) currentFragment;
                    // Same three-way change test as the name page, against the description the
                    // page was opened with.
                    if ((CommonUtil.isBlank(userDescFragment.descriptionInput.getText()) && !CommonUtil.isBlank(userDescFragment.userDesc)) ||
                            (!CommonUtil.isBlank(userDescFragment.descriptionInput.getText()) && CommonUtil.isBlank(userDescFragment.userDesc)) ||
                            !userDescFragment.descriptionInput.getText().equals(userDescFragment.userDesc)) {
                        isDescModified = true;
                    }
                    if (isDescModified) {
                        new ConfirmDialog2(act_select.this, "取消修改", "返回上一頁，無法保存", new ConfirmDialog2.OnAcceptListener() {
                            @Override
                            public void onAccept() {
                                setResult(RESULT_CANCELED);
                                closeActivity();
                            }
                        }).show();
                    } else {
                        setResult(RESULT_CANCELED);
                        closeActivity();
                    }
                    break;
                case 116:
                    StringInputFragment inputFragment = (StringInputFragment) currentFragment;
                    // Back on the website page runs the complete button, so the value goes through
                    // onResult's website check; a badly formed address keeps the page open with a
                    // toast.
                    inputFragment.completeButton.performClick();
                    break;
                case 123:
                    RequestShippingTypeFragment serviceOptionFragment = (RequestShippingTypeFragment) currentFragment;
                    serviceOptionFragment.submitSelection();
                    break;
                case 126:
                    DiscountSelectFragment discountSelectFragment = (DiscountSelectFragment) currentFragment;
                    // Discounts are normalized before hasDiscount and the list are read. The list
                    // is added only when hasDiscount is set, so otherwise onResult reads a null
                    // list. RESULT_CANCELED is passed here, but onResult ignores resultCode for
                    // page 126 and still finishes with RESULT_OK.
                    discountSelectFragment.normalizeDiscounts();
                    Bundle discountBundle = new Bundle();
                    discountBundle.putBoolean("hasDiscount", discountSelectFragment.hasDiscount);
                    if (discountSelectFragment.hasDiscount) {
                        discountBundle.putSerializable("DiscountList", discountSelectFragment.discounts);
                    }
                    discountSelectFragment.callbacks.onResult(discountSelectFragment.page, RESULT_CANCELED, discountBundle);
                    break;
                case 129:
                    CancelPolicyFragment cancelPolicyFragment = (CancelPolicyFragment) currentFragment;
                    if (cancelPolicyFragment.policies == null) {
                        cancelPolicyFragment.policies = new ArrayList<>();
                    } else {
                        // Walks from the end so that removing an entry does not shift the entries
                        // still to be visited. Example: [A(3 days, 30), B(0 days, 50), C(5 days,
                        // 0)] removes C at index 2, then B at index 1, and leaves [A].
                        for (int i = cancelPolicyFragment.policies.size() - 1; i >= 0; i--) {
                            if (cancelPolicyFragment.policies.get(i) == null ||
                                    cancelPolicyFragment.policies.get(i).getAdvance_day() <= 0 ||
                                    cancelPolicyFragment.policies.get(i).getRate() <= 0) {
                                cancelPolicyFragment.policies.remove(i);
                                cancelPolicyFragment.policies.trimToSize();
                            }
                        }
                    }
                    cancelPolicyFragment.policies.trimToSize();
                    if (cancelPolicyFragment.policies == null) {
                        cancelPolicyFragment.policies = new ArrayList<>();
                    }
                    // Pruning can only turn hasPolicy off. When all entries were dropped, the
                    // bundle carries just the false flag; a non-empty list keeps whatever flag the
                    // fragment held.
                    if (cancelPolicyFragment.policies.size() == 0) {
                        cancelPolicyFragment.hasPolicy = false;
                    }
                    Bundle policyBundle = new Bundle();
                    policyBundle.putBoolean("hasCancelPolicy", cancelPolicyFragment.hasPolicy);
                    if (cancelPolicyFragment.hasPolicy) {
                        policyBundle.putSerializable("CancelPolicyList", cancelPolicyFragment.policies);
                    }
                    // Handed to the fragment's own callbacks with its page code and result code 0,
                    // so the policy list comes back as a normal result even though the user
                    // pressed back.
                    cancelPolicyFragment.callbacks.onResult(cancelPolicyFragment.page, 0, policyBundle);
                    break;
                case 130:
                    ShippingTypeFragment2 fragment2 = (ShippingTypeFragment2) currentFragment;
                    // Back on pages 130, 131 and 134 also submits through the fragment's own
                    // method rather than cancelling.
                    fragment2.submitSelection();
                    break;
                case 131:
                    ReturnTypeFragment fragment0 = (ReturnTypeFragment) currentFragment;
                    fragment0.finishWithResult();
                    break;
                case 132:
                    OverduePercentFragment overdueFragment = (OverduePercentFragment) currentFragment;
                    Bundle dataToResult = new Bundle();
                    dataToResult.putBoolean("hasOverduePolicy", overdueFragment.hasCancelPolicy);
                    // The percent is returned only when hasCancelPolicy is set. Otherwise only the
                    // flag goes back.
                    if (overdueFragment.hasCancelPolicy) {
                        dataToResult.putInt("OverduePolicyPercent", overdueFragment.overduePercent);
                    }
                    // Reported through the fragment's activity field and pageNumber; when the
                    // percent is left out, onResult's getInt returns 0 for it.
                    overdueFragment.activity.onResult(overdueFragment.pageNumber, 0, dataToResult);
                    break;
                case 134:
                    ServiceTypeFragment serviceTypeFragment = (ServiceTypeFragment) currentFragment;
                    serviceTypeFragment.finishWithResult();
                    break;
                default:
                    // Any page not listed, including a code with no fragment, cancels with no
                    // data.
                    setResult(RESULT_CANCELED);
                    closeActivity();
                    break;
            }
        }
    };
    /**
     * Save gathers the current fragment's input into a bundle and passes it on through the
     * fragment's callback. Pages 100, 101, 106, 113, 115, 120, 121, 124, 133 and 135 have their
     * own handling; the rest cancel.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (currentPage) {
                case 100:
                    ItemNameFragment nameFragment = (ItemNameFragment) currentFragment;
                    // Each blank field adds a message. If only the description is blank, warning
                    // starts with a newline, hence the trim before the blank test and before
                    // display. Example: name "Lamp" and no description gives "\n" plus the second
                    // message, which trims to just that message.
                    String warning = "";
                    if (CommonUtil.isBlank(nameFragment.nameInput.getText())) {
                        warning += "未填寫名稱";
                    }
                    if (CommonUtil.isBlank(nameFragment.descInput.getText())) {
                        warning += "\n未填寫敘述";
                    }
                    if (CommonUtil.isBlank(warning.trim())) {
                        Bundle itemFragmentResult = new Bundle();
                        itemFragmentResult.putString("pname", nameFragment.nameInput.getText());
                        itemFragmentResult.putString("pdes", nameFragment.descInput.getText());

                        // All three tag boxes are sent, even empty ones; onResult checks each with
                        // ValidationUtils.isSafeText and keeps the page open with a toast on the
                        // first one that fails.
                        ArrayList<String> Tags = new ArrayList<>();
                        Tags.add(nameFragment.tag1Input.getText());
                        Tags.add(nameFragment.tag2Input.getText());
                        Tags.add(nameFragment.tag3Input.getText());
                        itemFragmentResult.putStringArrayList("tags", Tags);
                        nameFragment.callbacks.onResult(nameFragment.page, 0, itemFragmentResult);
                    } else {
                        // On missing fields the dialog lists them and nothing is sent, so the page
                        // stays open.
                        new ConfirmDialog(nameFragment.getActivity(), "好像有問題", warning.trim(), null)
                                .setIcon(R.drawable.topbar_icon_appeal)
                                .setAcceptText("我知道了").show();
                    }
                    break;
                case 101:
                    CategoryFragment categoryFragment = (CategoryFragment) currentFragment;
                    categoryFragment.submitSelection();
                    break;
                case 106:
                    RuleFragment ruleFragment = (RuleFragment) currentFragment;
                    Bundle rulebundle = new Bundle();
                    // Rules are trimmed before the list is read. They go back under "result",
                    // which onResult copies out as "rules".
                    ruleFragment.trimRules();
                    rulebundle.putStringArrayList("result", ruleFragment.rules);
                    ruleFragment.callbacks.onResult(ruleFragment.page, 0, rulebundle);
                    break;
                case 113:
                    AddressFragment addressFragment = (AddressFragment) currentFragment;
                    addressFragment.completeButton.performClick();
                    break;
                case 115:
                    UserNameFragment userNameFragment = (UserNameFragment) currentFragment;
                    Bundle nameBundle = new Bundle();
                    nameBundle.putString("UserName", userNameFragment.nameInput.getText());
                    userNameFragment.callbacks.onResult(userNameFragment.page, 0, nameBundle);
                    break;
                case 120:
                    UserDescFragment userDescFragment = (UserDescFragment) currentFragment;
                    Bundle bundle = new Bundle();
                    bundle.putString("UserDesc", userDescFragment.descriptionInput.getText());
                    userDescFragment.listener.onResult(userDescFragment.pageIndex, 0, bundle);
                    break;
                case 121:
                    SendTypeFragment deliveryTypeFragment = (SendTypeFragment) currentFragment;
                    deliveryTypeFragment.submitSelection();
                    break;
                case 124:
                    ServiceChargeTypeFragment fragment4 = (ServiceChargeTypeFragment) currentFragment;
                    // selectedPosition is an object that stays null until a choice is made, which
                    // is why it is null-checked before it is unboxed as a list index.
                    if (fragment4.selectedPosition == null) {
                        fragment4.showInfo("好像有問題", "請選擇一種方式");
                    } else {
                        ServiceChargeTypeFragment.ChargeTypeItem item = fragment4.items.get(fragment4.selectedPosition);
                        // The "fix" key needs both dates; a 0 start or end shows a message and the
                        // break skips sending, leaving the page open.
                        if (item.key.equals("fix") && (item.startDate == 0 || item.endDate == 0)) {
                            fragment4.showInfo("好像有問題", "請指定日期");
                            break;
                        }
                        Bundle result = new Bundle();
                        result.putString("calculate_charge_type", item.key);
                        result.putLong("pstart", item.startDate);
                        result.putLong("pend", item.endDate);
                        result.putInt("unit", item.amount);
                        result.putInt("reservation_day", item.reservationDays);
                        // hasChange is true when the chosen key differs from the type the page
                        // opened with, or when that type was empty. Example: opened with "fix" and
                        // kept "fix" gives false; opened with "" gives true for any choice.
                        result.putBoolean("hasChange", !item.key.equals(fragment4.chargeType) || fragment4.chargeType.equals(""));
                        fragment4.host.onResult(fragment4.page, 0, result);
                    }
                    break;
                case 133:
                    SpaceChargeTypeFragment fragment3 = (SpaceChargeTypeFragment) currentFragment;
                    if (fragment3.selectedPosition == null) {
                        new ConfirmDialog(fragment3.getActivity(), "好像有問題", "請選擇一種方式", null)
                                .setIcon(R.drawable.topbar_icon_appeal)
                                .setAcceptText("我知道了").show();
                    } else {
                        SpaceChargeTypeFragment.SpaceChargeItem item3 = fragment3.items.get(fragment3.selectedPosition);
                        Bundle result = new Bundle();
                        result.putString("calculate_charge_type", item3.key);
                        // Same change rule as page 124, but only the key is returned because this
                        // page has no dates or amounts.
                        result.putBoolean("hasChange", !item3.key.equals(fragment3.chargeType) || fragment3.chargeType.equals(""));
                        fragment3.host.onResult(fragment3.page, 0, result);
                    }
                    break;
                case 135:
                    SelectNumberFragment selectNumberFragment = (SelectNumberFragment) currentFragment;
                    Bundle rentBundle = new Bundle();
                    // The save button on page 135 is labelled as a clear action in showPage; it
                    // always returns 0 as SelectedNumber, whatever the fragment has selected, and
                    // onResult returns that with RESULT_OK.
                    rentBundle.putInt("SelectedNumber", 0);
                    selectNumberFragment.callback.onResult(selectNumberFragment.pageNumber, 0, rentBundle);
                    break;
                default:
                    setResult(RESULT_CANCELED);
                    closeActivity();
                    break;
            }
        }
    };

    /**
     * Fragments call this to show or hide the shared loading dialog; the Boolean is unboxed, so a
     * null argument throws.
     */
    @Override
    public final void onStatusChanged2(Boolean show) {
        if (show) progressDialog.show();
        else progressDialog.dismiss();
    }

    /**
     * Sets currentPage first, then builds the page's fragment and bundle; every bundle carries
     * "page" so the fragment can report back under that code. Most values come from the launching
     * intent, not from args. Only pages 109, 112 and 113 read args, so those need a non-null
     * bundle, while onCreate passes null. forward matters only for pages that set withAnimation.
     */
    public final void showPage(int page, Bundle args, boolean forward) {
        cus_fragment fragment = null;
        currentPage = page;
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        String title = "";

        boolean withAnimation = false;
        switch (page) {
            case 100:
                saveButton.setVisibility(View.VISIBLE);
                // Title depends on the item type; types other than 1 to 4 leave it empty.
                switch (currentItemType) {
                    case 1:
                        title = getResources().getString(R.string.topic_material_name);
                        break;
                    case 2:
                        title = getResources().getString(R.string.topic_service_name);
                        break;
                    case 3:
                        title = getResources().getString(R.string.topic_space_name);
                        break;
                    case 4:
                        title = "商品介紹";
                        break;
                    default:
                        break;
                }
                titleView.setText(title);
                bundle.putInt("CurrentItemType", currentItemType);
                // The intent's current name, description and tags are handed over so the fragment
                // can prefill them.
                bundle.putString("pname", getIntent().getStringExtra("pname"));
                bundle.putString("pdes", getIntent().getStringExtra("pdes"));
                bundle.putStringArrayList("tags", getIntent().getStringArrayListExtra("tags"));
                fragment = new ItemNameFragment();
                break;
            case 101: {
                int categoryPage;
                // Starts at 2 because item type 2 sets only categoryPage. The pairs are type 1→(1,
                // 0), 2→(2, 1), 3→(3, 2), 4→(1, 0), and any other type→(0, 0).
                int parentCategoryId = 2;
                switch (currentItemType) {
                    case 1:
                        title = getResources().getString(R.string.topic_material_category);
                        parentCategoryId = 1;
                        categoryPage = 0;
                        break;
                    case 2:
                        title = getResources().getString(R.string.topic_service_category);
                        categoryPage = 1;
                        break;
                    case 3:
                        title = getResources().getString(R.string.topic_space_category);
                        categoryPage = 2;
                        parentCategoryId = 3;
                        break;
                    case 4:
                        title = "請選擇二手物品類型";
                        parentCategoryId = 1;
                        categoryPage = 0;
                        break;
                    default:
                        parentCategoryId = 0;
                        categoryPage = 0;
                        break;
                }
                titleView.setText(title);
                bundle.putInt("CategoryId", getIntent().getIntExtra("CategoryId", 0));
                bundle.putInt("CategoryPage", categoryPage);
                bundle.putInt("ParentCategoryId", parentCategoryId);
                bundle.putInt("SelectMode", 1);
                fragment = new CategoryFragment();
                saveButton.setVisibility(View.VISIBLE);
                // The back icon becomes a close icon for the category page, and showPage has no
                // step that sets it back.
                backIcon.setResource(R.drawable.icon_close);
                break;
            }
            case 102:
                new StringBuilder().append("price = ").append(getIntent().getIntExtra("price", 10));
                new StringBuilder().append("deposit = ").append(getIntent().getIntExtra("deposit", 100));
                titleView.setText(R.string.topic_price);
                // Defaults when the caller omits a value: unit 1, price 100 and deposit 100.
                bundle.putInt("unit", getIntent().getIntExtra("unit", 1));
                bundle.putInt("price", getIntent().getIntExtra("price", 100));
                bundle.putInt("deposit", getIntent().getIntExtra("deposit", 100));
                fragment = new PriceFragment();
                break;
            case 103:
                titleView.setText("選擇出貨時間");
                bundle.putInt("SelectedNumber", getIntent().getIntExtra("SelectedNumber", 0));
                // Fixed options 1 to 7, shown with a day suffix and a hint text.
                bundle.putIntegerArrayList("OptionList", new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
                bundle.putString("Suffix", "天");
                bundle.putString("Hint", "設定出貨時間，是為了讓享用人了解您會寄達的時間，多預估一些寄件時間可以避免錯過使用日喔！");
                fragment = new SelectNumberFragment();
                break;
            case 104:
                titleView.setText(R.string.topic_payment);
                bundle.putBoolean("single", getIntent().getBooleanExtra("single", false));
                // A missing paymenttype or transactiontype reaches the fragment as -1.
                bundle.putInt("paymenttype", getIntent().getIntExtra("paymenttype", -1));
                new StringBuilder().append("paymenttype = ").append(getIntent().getIntExtra("paymenttype", -1));
                fragment = new PaymentTypeFragment();
                break;
            case 105:
                titleView.setText(R.string.topic_shipment);
                bundle.putBoolean("single", getIntent().getBooleanExtra("single", false));
                new StringBuilder().append("transactiontype = ").append(getIntent().getIntExtra("transactiontype", -1));
                bundle.putInt("transactiontype", getIntent().getIntExtra("transactiontype", -1));
                fragment = new ShipmentSelectFragment();
                break;
            case 106:
                saveButton.setVisibility(View.VISIBLE);
                titleView.setText("建立分享人守則");
                bundle.putStringArrayList("rules", getIntent().getStringArrayListExtra("rules"));
                fragment = new RuleFragment();
                break;
            case 107:
                // Entering page 107 or 110 connects the API client, building it the first time;
                // the client's callbacks start no location work themselves.
                connectApiClient();
                saveButton.setVisibility(View.GONE);
                switch (currentItemType) {
                    case 1:
                        title = getResources().getString(R.string.material_location);
                        break;
                    case 2:
                        title = getResources().getString(R.string.service_location);
                        break;
                    case 3:
                        title = getResources().getString(R.string.space_location);
                        break;
                    default:
                        break;
                }
                titleView.setText(title);
                fragment = new LocationFragment();
                // Only pages 107 to 113 set withAnimation, so only moves inside the address chain
                // slide; every other page is swapped without custom animations.
                withAnimation = true;
                break;
            case 108:
                saveButton.setVisibility(View.GONE);
                titleView.setText("所在縣市");
                fragment = new CitySelectFragment();
                withAnimation = true;
                break;
            case 109:
                saveButton.setVisibility(View.GONE);
                // City and area pages are titled with the city chosen on the page before, and get
                // that city's "area" string array from args.
                titleView.setText(args.getString("city"));
                bundle.putString("city", args.getString("city"));
                bundle.putStringArray("area", args.getStringArray("area"));
                fragment = new AreaFragment();
                withAnimation = true;
                break;
            case 110:
                connectApiClient();
                titleView.setText("所在縣市");
                fragment = new LocationFragment();
                withAnimation = true;
                break;
            case 111:
                saveButton.setVisibility(View.GONE);
                titleView.setText("所在縣市");
                fragment = new CitySelectFragment();
                withAnimation = true;
                break;
            case 112:
                saveButton.setVisibility(View.GONE);
                titleView.setText(args.getString("city"));
                bundle.putString("city", args.getString("city"));
                bundle.putStringArray("area", args.getStringArray("area"));
                fragment = new AreaFragment();
                withAnimation = true;
                break;
            case 113:
                saveButton.setVisibility(View.VISIBLE);
                titleView.setText(args.getString("city"));
                bundle.putString("city", args.getString("city"));
                // Unlike 109 and 112, the address page gets "area" as a single string: the area
                // already picked.
                bundle.putString("area", args.getString("area"));
                fragment = new AddressFragment();
                withAnimation = true;
                break;
            case 115:
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText("保存");
                titleView.setText("帳號暱稱");
                bundle.putString("UserName", getIntent().getStringExtra("UserName"));
                fragment = new UserNameFragment();
                break;
            case 116:
                titleView.setText("個人網站");

                bundle.putString("value", getIntent().getStringExtra("value"));
                bundle.putBoolean("mode", true);
                bundle.putString("note", "網站");
                bundle.putString("hint", "www");
                bundle.putString("completeText", "完成");
                fragment = new StringInputFragment();
                break;
            case 119:
                titleView.setText("提前預約天數");
                // A missing reservation_day defaults to 3 here, but to 0 on page 124.
                bundle.putInt("reservation_day", getIntent().getIntExtra("reservation_day", 3));
                fragment = new ReservationDayFragment();
                break;
            case 120:
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText("保存");
                titleView.setText("關於我");
                bundle.putString("UserDesc", getIntent().getStringExtra("UserDesc"));
                fragment = new UserDescFragment();
                break;
            case 121:
                titleView.setText("選擇到貨方式");
                saveButton.setVisibility(View.VISIBLE);
                // The save label depends on the item type; other types keep the button's existing
                // text.
                switch (currentItemType) {
                    case 1:
                        saveButton.setText("下一步");
                        break;
                    case 4:
                        saveButton.setText("確定");
                        break;
                    default:
                        break;
                }
                bundle.putString("Option", getIntent().getStringExtra("Option"));
                bundle.putString("Type", getIntent().getStringExtra("Type"));
                fragment = new SendTypeFragment();
                break;
            case 122:
                titleView.setText("選擇寄還方式");
                bundle.putString("Option", getIntent().getStringExtra("Option"));
                bundle.putString("Type", getIntent().getStringExtra("Type"));
                fragment = new ShippingTypeFragment();
                break;
            case 123:
                titleView.setText("選擇服務方式");
                bundle.putString("Option", getIntent().getStringExtra("Option"));
                bundle.putString("Type", getIntent().getStringExtra("Type"));
                fragment = new RequestShippingTypeFragment();
                break;
            case 124:
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText("下一步");
                titleView.setText("計費方式");
                bundle.putString("calculate_charge_type", getIntent().getStringExtra("calculate_charge_type"));
                bundle.putLong("pstart", getIntent().getLongExtra("pstart", 0L));
                bundle.putLong("pend", getIntent().getLongExtra("pend", 0L));
                bundle.putInt("unit", getIntent().getIntExtra("unit", 1));
                bundle.putInt("reservation_day", getIntent().getIntExtra("reservation_day", 0));
                fragment = new ServiceChargeTypeFragment();
                break;
            case 125: {
                titleView.setText("選擇天數");
                bundle.putInt("SelectedNumber", getIntent().getIntExtra("SelectedNumber", 0));
                ArrayList<Integer> options = new ArrayList<>();
                // Options 1 to 30 days; the caller's SkipList is passed through and is null if the
                // caller sent none.
                for (int i = 1; i <= 30; i++) {
                    options.add(i);
                }
                bundle.putIntegerArrayList("OptionList", options);
                bundle.putIntegerArrayList("SkipList", getIntent().getIntegerArrayListExtra("SkipList"));
                bundle.putString("Suffix", "天");
                fragment = new SelectNumberFragment();
                break;
            }
            case 126:
                titleView.setText("設定優惠價");
                bundle.putBoolean("hasDiscount", getIntent().getBooleanExtra("hasDiscount", false));
                bundle.putParcelableArrayList("DiscountList", getIntent().getParcelableArrayListExtra("DiscountList"));
                bundle.putInt("OriginalPrice", getIntent().getIntExtra("OriginalPrice", 0));
                bundle.putBoolean("isSingleDiscount", getIntent().getBooleanExtra("isSingleDiscount", false));
                bundle.putString("calculate_charge_type", getIntent().getStringExtra("calculate_charge_type"));
                fragment = new DiscountSelectFragment();
                break;
            case 127:
                titleView.setText("天數");
                bundle.putInt("SelectedNumber", getIntent().getIntExtra("SelectedNumber", 0));
                // Only 3, 5 or 7 are offered, with prefix and suffix text around each number.
                bundle.putIntegerArrayList("OptionList", new ArrayList<>(Arrays.asList(3, 5, 7)));
                bundle.putIntegerArrayList("SkipList", getIntent().getIntegerArrayListExtra("SkipList"));
                bundle.putString("Prefix", "前");
                bundle.putString("Suffix", "天取消訂單");
                fragment = new SelectNumberFragment();
                break;
            case 128:
                titleView.setText("選擇扣除%數");
                bundle.putInt("SelectedNumber", getIntent().getIntExtra("SelectedNumber", 0));
                // Only 30, 50 or 70 are offered, each shown with a percent suffix.
                bundle.putIntegerArrayList("OptionList", new ArrayList<>(Arrays.asList(30, 50, 70)));
                bundle.putIntegerArrayList("SkipList", getIntent().getIntegerArrayListExtra("SkipList"));
                bundle.putString("Suffix", "%押金");
                fragment = new SelectNumberFragment();
                break;
            case 129:
                titleView.setText("建立退訂政策");
                bundle.putInt("CurrentItemType", currentItemType);
                bundle.putBoolean("hasCancelPolicy", getIntent().getBooleanExtra("hasCancelPolicy", false));
                // The list passed in here is the one the back handler on page 129 prunes before
                // returning it.
                bundle.putSerializable("CancelPolicyList", getIntent().getSerializableExtra("CancelPolicyList"));
                fragment = new CancelPolicyFragment();
                break;
            case 130:
                titleView.setText("選擇到貨方式");
                bundle.putString("Type", getIntent().getStringExtra("Type"));
                // The "UnionStore" extra is passed through as a Serializable, and onResult copies
                // it back the same way.
                bundle.putSerializable("UnionStore", getIntent().getSerializableExtra("UnionStore"));
                fragment = new ShippingTypeFragment2();
                break;
            case 131:
                titleView.setText("選擇寄還方式");
                bundle.putSerializable("Item", getIntent().getSerializableExtra("Item"));
                fragment = new ReturnTypeFragment();
                break;
            case 132:
                titleView.setText("自訂逾期金");
                bundle.putBoolean("hasOverduePolicy", getIntent().getBooleanExtra("hasOverduePolicy", false));
                bundle.putInt("OverduePolicyPercent", getIntent().getIntExtra("OverduePolicyPercent", 0));
                bundle.putInt("Deposit", getIntent().getIntExtra("Deposit", 0));
                fragment = new OverduePercentFragment();
                break;
            case 133:
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText("下一步");
                titleView.setText("計費方式");
                bundle.putString("calculate_charge_type", getIntent().getStringExtra("calculate_charge_type"));
                fragment = new SpaceChargeTypeFragment();
                break;
            case 134:
                titleView.setText("選擇服務方式");
                bundle.putString("Type", getIntent().getStringExtra("Type"));
                fragment = new ServiceTypeFragment();
                break;
            case 135: {
                titleView.setText("選擇最少租借天數");
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText("清除");
                bundle.putInt("SelectedNumber", getIntent().getIntExtra("SelectedNumber", 0));
                ArrayList<Integer> options = new ArrayList<>();
                for (int i = 1; i <= 30; i++) {
                    options.add(i);
                }
                bundle.putIntegerArrayList("OptionList", options);
                bundle.putString("Suffix", "天");
                fragment = new SelectNumberFragment();
                break;
            }
            case 136: {
                titleView.setText("選擇月數");
                bundle.putInt("SelectedNumber", getIntent().getIntExtra("SelectedNumber", 0));
                ArrayList<Integer> options = new ArrayList<>();
                // Options 1 to 12, with the caller's SkipList passed through.
                for (int i = 1; i <= 12; i++) {
                    options.add(i);
                }
                bundle.putIntegerArrayList("OptionList", options);
                bundle.putIntegerArrayList("SkipList", getIntent().getIntegerArrayListExtra("SkipList"));
                bundle.putString("Suffix", "個月");
                fragment = new SelectNumberFragment();
                break;
            }
            default:
                break;

        }
        // An unknown page code leaves the frame as it was; the back and save listeners then reach
        // their default cases and cancel.
        if (fragment != null) {
            fragment.setArguments(bundle);
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (withAnimation) {
                if (forward) transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                else transaction.setCustomAnimations(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            }
            // The fragment is stored under its tag name, the same name resultReceiver compares
            // with the "receiver" extra.
            transaction.replace(R.id.FrameLayout, fragment, fragment.getTagName());
            // commitAllowingStateLoss does not throw when showPage runs after the activity's state
            // has been saved, which a commit would do; the cost is that the change may not survive
            // a state restore.
            transaction.commitAllowingStateLoss();
            // The commit runs asynchronously, so currentFragment points to the new fragment before
            // it is attached, while the listeners read its fields.
            currentFragment = fragment;
        }
    }

    /**
     * Every exit goes through here so that the same slide animation plays on finish.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select);

        // The page code defaults to 0, which has no case in showPage, so a caller must supply
        // "args".
        int args = getIntent().getIntExtra("args", 0);
        currentItemType = getIntent().getIntExtra("CurrentItemType", currentItemType);
        // The back icon, save button and title view must be found before showPage, which writes to
        // all three.
        backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);
        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        progressDialog = new LoadingDialog(act_select.this);
        titleView = (TextView) findViewById(R.id.title);
        showPage(args, null, false);
    }


    /**
     * Builds the client only once, with the location services API and this activity as both
     * callback listeners; connect is called again on every entry to pages 107 and 110.
     */
    private synchronized void connectApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(com.google.android.gms.location.LocationServices.API).build();
        }
        googleApiClient.connect();
    }

    /**
     * A failed connection is only turned into a message string; the page stays as it is.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        new StringBuilder().append("Connection failed: ConnectionResult.getErrorCode() = ").append(connectionResult.getErrorCode());
    }

    /**
     * Connecting starts no work. The location lookup instead starts from onResult with result code
     * 0 on pages 107 or 110 and uses LocationHelper, not this client.
     */
    @Override
    public final void onConnected(Bundle connectionHint) {
    }

    /**
     * Requests fine location with request code 0 only if it is still denied; otherwise it starts
     * the lookup at once. onRequestPermissionsResult resumes with the same code.
     */
    private void checkLocationPermission() {
        String[] permissions = PermissionUtil.getDeniedPermissions(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissions.length > 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            startFetchAddress();
        }
    }

    /**
     * Reads the current location and, if there is one, starts the address service with it. A null
     * location does nothing and shows no message.
     */
    private void startFetchAddress() {
        try {
            lastLocation = LocationHelper.getLocation(this);
            if (lastLocation != null) {
                Intent intent = new Intent(this, FetchAddressIntentService.class);
                // The reply is not handled here: resultReceiver passes a broadcast on only when
                // its "receiver" extra equals the current fragment's tag name.
                intent.putExtra("sender", "frg_select_location");
                intent.putExtra("route", 0);
                intent.putExtra("route_action", 0);
                intent.putExtra("LastLocation", lastLocation);
                startService(intent);

            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Unregisters itself after the first non-null fix, so at most one update is handled per
     * registration.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if the only required permission has been granted
        switch (requestCode) {
            case 0: {
                // Request code 0 comes from checkLocationPermission. The lookup starts only when
                // every requested permission was granted; a denial leaves the page open with no
                // message.
                if (PermissionUtil.isAllGranted(grantResults)) {
                    startFetchAddress();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        // googleApiClient is non-null here because these callbacks are registered only on the
        // client built in connectApiClient.
        googleApiClient.connect();  // Attempt to reconnect
    }

    @Override
    public final void onResult(int sender, int resultCode, Bundle result) {
        Intent intent = new Intent();
        switch (sender) {
            case 100:
                ArrayList<String> tags = result.getStringArrayList("tags");
                if (tags != null) {
                    // Stops at the first tag that fails, so the user sees one toast and nothing is
                    // returned.
                    for (int i = 0; i < tags.size(); i++) {
                        if (!ValidationUtils.isSafeText(tags.get(i))) {
                            CommonUtil.showToast(this, "Tag只能輸入長度1-50的中文,半形英文a-zA-Z,數字0-9");
                            return;
                        }
                    }
                }
                intent.putExtra("pname", result.getString("pname"));
                intent.putExtra("pdes", result.getString("pdes"));
                intent.putExtra("tags", result.getStringArrayList("tags"));
                break;
            case 101:
                intent.putExtra("CategoryId", result.getInt("CategoryId"));
                intent.putExtra("CategoryName", result.getString("CategoryName"));
                break;
            case 102:
                intent.putExtra("price", result.getInt("price"));
                intent.putExtra("deposit", result.getInt("deposit"));
                break;
            case 104:
                // A missing paymenttype is reported as 4 and a missing transactiontype as 0.
                intent.putExtra("paymenttype", result.getInt("paymenttype", 4));
                intent.putExtra("payment", result.getString("payment"));
                new StringBuilder().append("paymenttype is ").append(intent.getIntExtra("paymenttype", 4));
                new StringBuilder().append("payment is ").append(intent.getStringExtra("payment"));
                break;
            case 105:
                intent.putExtra("transactiontype", result.getInt("transactiontype", 0));
                intent.putExtra("transaction", result.getString("transaction"));
                new StringBuilder().append("transactiontype is ").append(intent.getIntExtra("transactiontype", 0));
                new StringBuilder().append("transaction is ").append(intent.getStringExtra("transaction"));
                break;
            case 106:
                intent.putExtra("rules", result.getStringArrayList("result"));
                break;
            case 107:
                // Code 0 starts the location lookup, 1 opens the city list, and 2 returns city and
                // area at once. Any other code falls through to finish with an empty intent.
                switch (resultCode) {
                    case 0:
                        checkLocationPermission();
                        return;
                    case 1:
                        showPage(108, Bundle.EMPTY, false);
                        return;
                    case 2:
                        intent.putExtra("city", result.getString("city"));
                        intent.putExtra("area", result.getString("area"));
                        new StringBuilder().append("city is ").append(intent.getStringExtra("city"));
                        new StringBuilder().append("area is ").append(intent.getStringExtra("area"));
                        break;
                    default:
                        break;
                }
                break;
            case 108:
                // The bundle from the city list becomes the area page's args and supplies its
                // "city" and "area" array.
                showPage(109, result, false);
                return;
            case 109:
                intent.putExtra("city", result.getString("city"));
                intent.putExtra("area", result.getString("area"));
                new StringBuilder().append("city is ").append(intent.getStringExtra("city"));
                new StringBuilder().append("area is ").append(intent.getStringExtra("area"));
                break;
            case 110:
                // Unlike 107, code 2 here moves on to the address page instead of finishing, and
                // unknown codes return without closing.
                switch (resultCode) {
                    case 0:
                        checkLocationPermission();
                        return;
                    case 1:
                        showPage(111, Bundle.EMPTY, false);
                        return;
                    case 2:
                        // For page 113 to work, this result must carry the city and area strings.
                        showPage(113, result, false);
                        return;
                    default:
                        return;
                }
            case 111:
                showPage(112, result, false);
                return;
            case 112:
                showPage(113, result, false);
                return;
            case 113:
                intent.putExtra("city", result.getString("city"));
                intent.putExtra("area", result.getString("area"));
                intent.putExtra("address", result.getString("address"));
                new StringBuilder().append("city is ").append(intent.getStringExtra("city"));
                new StringBuilder().append("area is ").append(intent.getStringExtra("area"));
                new StringBuilder().append("address is ").append(intent.getStringExtra("address"));
                break;
            case 115:
                intent.putExtra("UserName", result.getString("UserName"));
                break;
            case 116:
                new StringBuilder().append("website : ").append(result.getString("value"));
                String website = result.getString("value");
                if (website.equals("www.") || website.equals("")) {
                    intent.putExtra("website", "www.");
                    break;
                } else {
                    boolean valid = result.getString("value") != null
                            && Patterns.WEB_URL.matcher(result.getString("value")).matches();
                    if (valid) intent.putExtra("website", result.getString("value"));
                    else {
                        CommonUtil.showToast(this, "網站格式錯誤！");
                        return;
                    }
                    break;
                }
            case 119:
                intent.putExtra("reservation_day", result.getInt("reservation_day"));
                break;
            case 120:
                intent.putExtra("UserDesc", result.getString("UserDesc"));
                break;
            case 121:
            // These pages return only their "Type" string.
            case 122:
            case 123:
            case 134:
                intent.putExtra("Type", result.getString("Type"));
                break;
            case 124:
                intent.putExtra("calculate_charge_type", result.getString("calculate_charge_type"));
                intent.putExtra("pstart", result.getLong("pstart"));
                intent.putExtra("pend", result.getLong("pend"));
                intent.putExtra("unit", result.getInt("unit"));
                intent.putExtra("reservation_day", result.getInt("reservation_day"));
                intent.putExtra("hasChange", result.getBoolean("hasChange"));
                break;
            case 103:
            case 125:
            case 127:
            case 128:
            case 135:
            case 136:
                // Every number-picker page returns just SelectedNumber; getInt gives 0 if the
                // fragment left it out.
                intent.putExtra("SelectedNumber", result.getInt("SelectedNumber"));
                break;
            case 126:
                intent.putExtra("hasDiscount", result.getBoolean("hasDiscount"));
                // Read as a parcelable list; when hasDiscount was false the key is absent and null
                // is put.
                intent.putExtra("DiscountList", result.getParcelableArrayList("DiscountList"));
                break;
            case 129:
                intent.putExtra("hasCancelPolicy", result.getBoolean("hasCancelPolicy"));
                intent.putExtra("CancelPolicyList", result.getSerializable("CancelPolicyList"));
                break;
            case 130:
                intent.putExtra("Type", result.getString("Type"));
                intent.putExtra("UnionStore", result.getSerializable("UnionStore"));
                break;
            case 131:
                intent.putExtra("Item", result.getSerializable("Item"));
                break;
            case 132:
                intent.putExtra("hasOverduePolicy", result.getBoolean("hasOverduePolicy"));
                intent.putExtra("OverduePolicyPercent", result.getInt("OverduePolicyPercent"));
                break;
            case 133:
                intent.putExtra("calculate_charge_type", result.getString("calculate_charge_type"));
                intent.putExtra("hasChange", result.getBoolean("hasChange"));
                break;
            default:
                break;
        }
        // Every path that gets here finishes with RESULT_OK, including the back-button paths of
        // pages 126, 129 and 132.
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the action string the network service broadcasts on; the unregister first
        // keeps a second onResume from adding the receiver twice.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        try {
            unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        CommonUtil.registerAppReceiver(this, resultReceiver, filter);
    }

    @Override
    protected void onStop() {
        try {
            // Pairs with onResume's register; the catch covers a stop without a prior successful
            // registration.
            unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The client exists only if a location page was shown.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            boolean isKeyboardMode = false;
            if (null != view) {
                if (view instanceof EditText) {
                    int[] location = {0, 0};
                    view.getLocationInWindow(location);

                    int left = location[0], top = location[1], right = left + view.getWidth(),
                            bottom = top + view.getHeight();
                    isKeyboardMode = !(ev.getX() > left && ev.getX() < right
                            && ev.getY() > top && ev.getY() < bottom);
                }
            }

            if (isKeyboardMode) {
                // hideKeyboard
                View focusedView = view;
                // A view that is no longer attached has no window token, so the keyboard call is
                // skipped.
                IBinder binder = focusedView.getWindowToken();
                if (binder != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        // The event is always passed on, so the tap still reaches its target after the keyboard is
        // hidden, and focus is not cleared.
        return super.dispatchTouchEvent(ev);
    }
}
