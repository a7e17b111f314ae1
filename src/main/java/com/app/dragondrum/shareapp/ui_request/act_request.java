/*
 * Runs a three-page wizard in which the user fills in, pays for and confirms a request for a
 * listed item, either creating a new contract (mode 0) or editing an existing one (mode 1).
 * onCreate builds an empty ContractRequest from the intent's pid and cid and asks ItemAdapter for
 * the item. Every server reply comes back as a broadcast to resultReceiver, which dispatches on
 * the route number; the pager and widgets are built only once the item (or, in edit mode, the
 * contract) has arrived. Fragments report user actions through onResult, which maps them onto
 * routeTo. routeTo either moves between pages, opens a picker activity or submits the contract.
 * Picker results return in onActivityResult, are written into request.mContract, and the matching
 * page is rebound through notifyFragment.
 */
package com.app.dragondrum.shareapp.ui_request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.SelectionBar.RequestTopProgressBar;
import com.app.dragondrum.customlayout.customView.ViewPager.CustomViewPager;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.ResultMessages;
import com.app.dragondrum.shareapp.definition.def_type_contract;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.object.ProfileBankKey;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.SecurePreferences;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.CreateContractResult;
import com.app.dragondrum.shareapp.rsp.GeneralUserInfo;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.rsp.UserCoupon;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_calendar.act_calendar;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_contract.contract_view.BankInfoView;
import com.app.dragondrum.shareapp.ui_coupon.act_coupon;
import com.app.dragondrum.shareapp.ui_logistics.act_choose_union_store;
import com.app.dragondrum.shareapp.ui_select.act_select;
import com.app.dragondrum.shareapp.ui_wallet.BankInfo;
import com.app.dragondrum.shareapp.ui_wallet.act_wallet;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseCallback supplies onResult and onStatusChanged2: the first turns a (page, sender) pair into
 * a routeTo call, the second toggles the loading dialog.
 */
public class act_request extends AppCompatActivity implements BaseCallback {
    /**
     * Holds the listing (mItem) and the contract being built (mContract). Route 16 replaces mItem
     * with the server copy; route 17 replaces mContract in edit mode.
     */
    ContractRequest request;
    /**
     * Indexed by page (0 fill-in, 1 payment, 2 confirm) and filled lazily by the pager adapter's
     * getItem. Slots stay null until that page is created, and notifyFragment and the receiver
     * cast entries by position.
     */
    ArrayList<cus_fragment> fragments;
    /**
     * Stays true in create mode until the calendar first returns a date range. A cancelled
     * calendar result while it is still true finishes the activity; edit mode clears it in
     * onCreate.
     */
    private boolean firstTimeInput = true;
    private application_variable appVariable;
    private Tracker tracker;
    private ItemAdapter itemAdapter;
    /**
     * 0 = create, 1 = edit, read from the "mode" extra. It picks the submit route (0 or 1), the
     * exit-dialog wording, and whether the item load is followed by a contract fetch.
     */
    private int mode;
    /**
     * Page shown in the pager, kept in 0..2 by showPage's callers; back navigation steps it down
     * by one.
     */
    private int currentPage;
    private ContractAdapter httpAdapter;
    private UserApi userAdapter;
    private CustomViewPager viewPager;
    private LoadingDialog loadingDialog;
    private RequestTopProgressBar progressBar;
    private AdjustableImageView backButton;
    private BankInfo bankInfo;
    /**
     * Encrypted bank payload delivered by route 19; bankInfoLoader decrypts it using the user's
     * uid as password.
     */
    private String bankKey;
    /**
     * Same rule as onBackPressed: above page 0 it steps back one page, on page 0 it asks before
     * leaving.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPage > 0)
                showPage(currentPage - 1);
            else
                showExitDialog();
        }
    };

    /**
     * The fragment list must exist before the pager adapter's getItem starts padding and filling
     * it.
     */
    public act_request() {
        this.currentPage = 0;
        fragments = new ArrayList<>();
    }

    /**
     * Negative targets are ignored. For a valid page it sets the title, rebinds that page's
     * fragment from request, hides the keyboard, then moves the progress bar and pager and records
     * the page. For example, route 11 calls showPage(1): the title becomes the payment-method
     * text, PaymentTypeFragment.refresh() runs, and currentPage becomes 1.
     */
    private void showPage(int targetPage) {
        if (targetPage >= 0) {
            TextView title = (TextView) findViewById(R.id.title);
            switch (targetPage) {
                case 0:
                    title.setText("填寫預訂單");
                    break;
                case 1:
                    title.setText("選擇支付方式");
                    break;
                case 2:
                    title.setText("確認預訂資料");
                    break;
            }
            // Rebinding before the pager moves makes the page show values changed on other pages
            // or by pickers.
            notifyFragment(targetPage);

            // Hiding needs a window token, so this is skipped when no view has focus.
            View view = this.getCurrentFocus();
            if (null != view) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
            progressBar.setStep(targetPage);
            viewPager.setCurrentItem(targetPage);
            this.currentPage = targetPage;
        }
    }

    /**
     * Central dispatcher. routeID picks the destination, while actionID matters only for routes 0
     * and 1, where 0 sends the contract and 1 handles the server's reply. Request codes passed to
     * startActivityForResult (121, 122, 123, 50, 4, 110, 26, 39) are the cases handled in
     * onActivityResult. Each branch catches any exception and shows a generic error toast instead
     * of crashing.
     */
    private void routeTo(Bundle args, int routeID, int actionID) {
        new StringBuilder("route : ").append(routeID).append(", ").append(actionID);
        switch (routeID) {
            // Route 6: picks the send method. It passes the item's allowed options and the current
            // choice; the result (code 121) sets send_type and clears the lease dates.
            case 6:
                try {
                    Intent intent = new Intent(this, act_select.class);
                    intent.putExtra("args", 121);
                    intent.putExtra("Option", request.mItem.getSend_option());
                    intent.putExtra("Type", request.mContract.getSend_type());
                    startActivityForResult(intent, 121);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 7: picks the return method from the item's return options; the result (code
            // 122) sets return_type.
            case 7:
                try {
                    Intent intent = new Intent(this, act_select.class);
                    intent.putExtra("args", 122);
                    intent.putExtra("Option", request.mItem.getReturn_option());
                    intent.putExtra("Type", request.mContract.getReturn_type());
                    startActivityForResult(intent, 122);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 8: picks where a service takes place; the result (code 123) may re-seed the
            // service address.
            case 8:
                try {
                    Intent intent = new Intent(this, act_select.class);
                    intent.putExtra("args", 123);
                    intent.putExtra("Option", request.mItem.getAssign_address_type());
                    intent.putExtra("Type", request.mContract.getService_location_type());
                    startActivityForResult(intent, 123);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 18: store picker for the signed-in user; its result (code 50) fills the
            // contract's store id, name and address.
            case 18:
                try {
                    Intent intent = new Intent(this, act_choose_union_store.class);
                    intent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    startActivityForResult(intent, 50);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 4: date picker. It receives the current lease range, shipping lead days,
            // advance reservation days, minimum lease days, category, send type and charge type.
            // Integer.valueOf throws on a non-numeric top category, which lands in the catch and
            // shows the error toast.
            case 4:
                try {
                    Intent intent = new Intent(this, act_calendar.class);
                    Bundle data = new Bundle();
                    data.putBoolean("FirstTimeInput", firstTimeInput);
                    data.putLong("pstart", request.mContract.getLeasestart());
                    data.putLong("pend", request.mContract.getLeaseend());
                    data.putLong("pshipd", request.mItem.getShip_before_start_days());
                    data.putLong("reservation_day", request.mItem.getAdvance_reservation_days());
                    data.putInt("top_category", Integer.valueOf(request.mItem.getTop_category()));
                    data.putInt("min_lease_days", request.mItem.getMin_lease_days());
                    data.putString("send_type", request.mContract.getSend_type());
                    data.putString("calculate_charge_type", request.mItem.getCalculate_charge_type());
                    intent.putExtra("data", data);
                    startActivityForResult(intent, 4);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 14: address picker keyed by top category; the result (code 110) is stored in
            // the address fields that match the contract type.
            case 14:
                try {
                    Intent intent = new Intent(this, act_select.class);
                    intent.putExtra("args", 110);
                    intent.putExtra("CurrentItemType", Integer.valueOf(request.mItem.getTop_category()));
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 13: asks whether the user's bank info is ready; the reply arrives on route 13,
            // which then requests the encrypted data on route 19.
            case 13:
                try {
                    userAdapter.getBankInfoReady(13, UserProfileStore.loadUserProfile(getApplication()).uid);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 10: chat with the owner. The nick name and picture were filled in by the route
            // 15 reply, so before that reply they are whatever the contract already held.
            case 10:
                try {
                    Intent intent = new Intent(this, act_chat.class);
                    intent.putExtra("uid", request.mContract.getOwneruid());
                    intent.putExtra("name", request.mContract.getOwner_nick_name());
                    intent.putExtra("picture", request.mContract.getOwner_picture());
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Routes 11 and 12 move the wizard to the payment page and the confirm page.
            case 11:
                try {
                    showPage(1);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            case 12:
                try {
                    showPage(2);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            // Route 2: wallet editor pre-filled from the decrypted bankInfo. A RESULT_OK return
            // (code 26) re-runs route 13 so the payment page reloads.
            case 2:
                try {
                    Intent intent = new Intent(this, act_wallet.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("RN", bankInfo.realName);
                    intent.putExtra("CID", bankInfo.countryId);
                    intent.putExtra("BN", bankInfo.bankName);
                    intent.putExtra("BK", bankInfo.branchName);
                    intent.putExtra("BR", bankInfo.bankCode);
                    intent.putExtra("BA", bankInfo.bankAccount);
                    intent.putExtra("BKN", bankInfo.bankId);
                    intent.putExtra("BRN", bankInfo.branchId);
                    intent.putExtra("EM", bankInfo.email);
                    intent.putExtra("PH", bankInfo.phone);
                    startActivityForResult(intent, 26);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
            case 0:
            case 1:
                // route 0 creates the contract, route 1 updates it
                switch (actionID) {
                    // Action 0 shows the loading dialog, saves the address the user entered for
                    // this contract kind as shipping history (route 16 reads it back into later
                    // requests), then calls the create or update endpoint for that kind. The reply
                    // arrives as broadcast route 0 or 1, which calls back here with actionID 1.
                    case 0:
                        try {
                            loadingDialog.show();
                            // An unmatched type sends nothing, and the loading dialog stays up.
                            switch (CommonUtil.parseItemType(request.mContract.getType())) {
                                case 1: {
                                    saveShippingAddress(request.mContract.getItem_lessee_receive_city(),
                                            request.mContract.getItem_lessee_receive_area(),
                                            request.mContract.getItem_lessee_receive_address());
                                    if (routeID == 0)
                                        httpAdapter.contractCreateItemRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                    else
                                        httpAdapter.contractUpdateItemRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                }
                                break;
                                case 2: {
                                    // Type "1" means the service address came from the user's own
                                    // history or typing, so it is saved. Type "0" uses the item's
                                    // assigned address, which is not stored as the user's history.
                                    switch (request.mContract.getService_location_type()) {
                                        case "0":
                                            break;
                                        case "1":
                                            saveShippingAddress(request.mContract.getService_city(), request.mContract.getService_area(),
                                                    request.mContract.getService_address());
                                            break;
                                    }
                                    if (routeID == 0)
                                        httpAdapter.contractCreateServiceRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                    else
                                        httpAdapter.contractUpdateServiceRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                }
                                break;
                                case 3: {
                                    saveShippingAddress(request.mContract.getSpace_city(), request.mContract.getSpace_area(),
                                            request.mContract.getSpace_address());
                                    if (routeID == 0)
                                        httpAdapter.contractCreateSpaceRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                    else
                                        httpAdapter.contractUpdateSpaceRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                }
                                break;
                                case 4: {
                                    saveShippingAddress(request.mContract.getItem_lessee_receive_city(),
                                            request.mContract.getItem_lessee_receive_area(),
                                            request.mContract.getItem_lessee_receive_address());
                                    if (routeID == 0)
                                        httpAdapter.contractCreateUsedItemRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                    else
                                        httpAdapter.contractUpdateUsedItemRequest(routeID, UserProfileStore.loadUserProfile(getApplication()).uid, request.mContract);
                                }
                                break;
                            }
                        } catch (Exception ex) {
                            CommonUtil.showToast(this, "系統錯誤");
                            Log.getStackTraceString(ex);
                        }
                        break;
                    // Action 1 handles a successful create or update. The receiver calls it with
                    // Bundle.EMPTY, whose getInt("err") is 0, so error replies are filtered before
                    // reaching this point.
                    case 1:
                        try {
                            loadingDialog.dismiss();
                            int status = args.getInt("err");
                            if (status != 0) {
                                CommonUtil.showToast(this, ResultMessages.messages.get(status));
                                loadingDialog.cancel();
                            } else {
                                // all good!

                                // Checkout tracking
                                String productId = "" + request.mItem.getPid();
                                String productName = request.mItem.getPname();
                                String category = request.mItem.getCategory();
                                // Checkout value is rent times units plus deposit, e.g. price 100,
                                // unit 2, deposit 500 gives 700.
                                double price = request.mItem.getPrice() * request.mContract.getUnit() + request.mItem.getDeposit();
                                int quantity = request.mContract.getUnit();
                                // Without a tracker the analytics hits are skipped, but the
                                // success dialog still shows.
                                if (tracker != null) {
                                    com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product();
                                    product.setId(productId);
                                    product.setName(productName);
                                    product.setPrice(price);
                                    product.setQuantity(quantity);
                                    product.setCategory(category);
                                    com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("checkout")
                                            .setProductActionList("商品");
                                    // Sends a trade-flow event, then a screen view carrying the
                                    // product and a checkout action.
                                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("交易流程")
                                            .setAction("提出需求").build());
                                    tracker.set("&cd", "提出需求");
                                    com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder screenBuilder = (com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder) new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                                            .addProduct(product);
                                    screenBuilder.setProductAction(productAction);
                                    tracker.send(screenBuilder.build());
                                }
                                // The extra screen hit is sent only for newly created requests,
                                // not edits.
                                if (routeID == 0)
                                    AnalyticsTracker.sendScreen(tracker, "提出需求");

                                String dialogTitle = "";
                                String dialogString = "";
                                // Types 1–3 title the dialog by create versus edit and say the
                                // owner will confirm before payment. Type 4 uses a fixed title and
                                // a pay-within-three-days notice. Any other type leaves both
                                // strings empty.
                                switch (CommonUtil.parseItemType(request.mContract.getType())) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        dialogTitle = (routeID == 0) ? "成立預訂單" : "修改成功";
                                        dialogString = "分享人會盡快確認您的預訂，預約成功後就能進行付款。";
                                        break;
                                    case 4:
                                        dialogTitle = "下單成功";
                                        dialogString = "請記得在3天內付款喔！付款完成後，賣家將會出貨。";
                                        break;
                                }
                                // Accepting returns mode and the contract id, which the server
                                // reply just set for new contracts, as RESULT_OK, then closes the
                                // wizard.
                                new ConfirmDialog(this, dialogTitle, dialogString, new ConfirmDialog.OnAcceptListener() {
                                    @Override
                                    public void onAccept() {
                                        Intent intent = new Intent();
                                        intent.putExtra("mode", mode);
                                        intent.putExtra("cid", request.mContract.getCid());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
                                    }
                                })
                                        .setIcon(R.drawable.icon_complete)
                                        .setAcceptText("了解").show();
                            }
                        } catch (Exception ex) {
                            CommonUtil.showToast(this, "系統錯誤");
                            Log.getStackTraceString(ex);
                        }
                        break;
                }
                break;
            // Route 9: coupon picker, passing the currently chosen coupon number (or null when
            // none) and the cid as text; the result (code 39) sets the coupon.
            case 9:
                try {
                    Intent intent = new Intent(this, act_coupon.class);
                    intent.putExtra("selected_coupon_no", (request.mContract.getCoupon() == null) ? null : request.mContract.getCoupon().getCoupon_no());
                    intent.putExtra("cid", Long.toString(request.mContract.getCid()));
                    intent.putExtra("Mode", 1);
                    startActivityForResult(intent, 39);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } catch (Exception ex) {
                    CommonUtil.showToast(this, "系統錯誤");
                    Log.getStackTraceString(ex);
                }
                break;
        }
    }

    /**
     * Writes the three address parts under fixed keys in the encrypted shipping-history
     * preferences; getSavedCity, getSavedArea and getSavedAddress read them back.
     */
    private void saveShippingAddress(String city, String area, String address) {
        SecurePreferences prefs = getShippingPrefs();
        prefs.put("City", city);
        prefs.put("Area", area);
        prefs.put("Address", address);
    }

    /**
     * Builds a new preferences wrapper on every call, using the shipping-history file name and key
     * from string resources.
     */
    private SecurePreferences getShippingPrefs() {
        return new SecurePreferences(this, getString(R.string.SharedPreferences_ShippingHistory), getString(R.string.SharedPreferences_secureKey));
    }

    /**
     * Acts only for indices 0..2 and only after the pager has created at least one page. Each
     * entry is cast by position, so the adapter's page order (fill-in, payment, confirm) must not
     * change.
     */
    private void notifyFragment(int index) {
        if (index >= 0 && index <= 2 && fragments != null && fragments.size() != 0)
            switch (index) {
                case 0:
                    ((FillInformationFragment) fragments.get(index)).bindSections();
                    break;
                case 1:
                    ((PaymentTypeFragment) fragments.get(index)).refresh();
                    break;
                case 2:
                    ((ConfirmInformationFragment) fragments.get(index)).bindSections();
                    break;
            }
    }

    /**
     * May return null when no history exists; every caller in this class substitutes "".
     */
    private String getSavedCity() {
        SecurePreferences prefs = getShippingPrefs();
        return prefs.get("City");
    }

    private String getSavedArea() {
        SecurePreferences prefs = getShippingPrefs();
        return prefs.get("Area");
    }

    private String getSavedAddress() {
        SecurePreferences prefs = getShippingPrefs();
        return prefs.get("Address");
    }

    /**
     * Wording depends on mode. Accepting returns RESULT_CANCELED and finishes; cancelling keeps
     * the user on page 0.
     */
    public final void showExitDialog() {
        ConfirmDialog2 dialog2 = new ConfirmDialog2(this, null, mode == 0 ? "放棄填寫預訂單?" : "取消修改?", new ConfirmDialog2.OnAcceptListener() {
            @Override
            public void onAccept() {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
            }
        });
        dialog2.acceptText = "確定";
        dialog2.cancelText = "取消";
        dialog2.show();
    }

    /**
     * source is the reporting page's index, and sender 3 is its forward action. Page 0 goes to
     * route 11 (show payment), page 1 goes to route 12 (show confirm), and page 2 submits via
     * route 0 or 1 according to mode. Any other sender is used directly as the routeID. For
     * example, page 0 with sender 4 opens the calendar.
     */
    @Override
    public void onResult(int source, int sender, Bundle args) {
        switch (source) {
            case 0:
                switch (sender) {
                    case 3:
                        routeTo(Bundle.EMPTY, 11, 0);
                        break;
                    default:
                        routeTo(Bundle.EMPTY, sender, 0);
                        break;
                }
                break;
            case 1:
                switch (sender) {
                    case 3:
                        routeTo(Bundle.EMPTY, 12, 0);
                        break;
                    default:
                        routeTo(Bundle.EMPTY, sender, 0);
                        break;
                }
                break;
            case 2:
                switch (sender) {
                    case 3:
                        switch (mode) {
                            case 0:
                                routeTo(Bundle.EMPTY, 0, 0);
                                break;
                            case 1:
                                routeTo(Bundle.EMPTY, 1, 0);
                                break;
                        }
                        break;
                    default:
                        routeTo(Bundle.EMPTY, sender, 0);
                        break;
                }
                break;
        }
    }

    /**
     * Lets fragments show or hide the shared loading dialog; it relies on loadingDialog having
     * been created by route 16 or 17.
     */
    @Override
    public void onStatusChanged2(Boolean status) {
        if (status)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

    /**
     * Applies only RESULT_OK results, each writing the picker's output into mContract and usually
     * rebinding page 0. A non-OK calendar result during the first input closes the wizard, so the
     * user cannot continue without dates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 39:
                    // The coupon comes back as a serializable extra; page 0 rebinds to show it.
                    request.mContract.setCoupon((UserCoupon) data.getSerializableExtra("coupon"));
                    notifyFragment(0);
                    break;
                case 4:
                    // A missing extra yields 0 for that date.
                    request.mContract.setLeasestart(data.getLongExtra("pstart", 0));
                    request.mContract.setLeaseend(data.getLongExtra("pend", 0));
                    // After the first accepted date range, later calendar cancels no longer close
                    // the activity.
                    if (firstTimeInput) firstTimeInput = false;
                    notifyFragment(0);
                    break;
                case 110:
                    // Types 1 and 4 use the lessee receive fields and type 2 uses the service
                    // fields. Type 3 is not matched, because space addresses come from the item.
                    switch (CommonUtil.parseItemType(request.mContract.getType())) {
                        case 1:
                            request.mContract.setItem_lessee_receive_city(data.getStringExtra("city"));
                            request.mContract.setItem_lessee_receive_area(data.getStringExtra("area"));
                            request.mContract.setItem_lessee_receive_address(data.getStringExtra("address"));
                            break;
                        case 2:
                            request.mContract.setService_city(data.getStringExtra("city"));
                            request.mContract.setService_area(data.getStringExtra("area"));
                            request.mContract.setService_address(data.getStringExtra("address"));
                            break;
                        case 4:
                            request.mContract.setItem_lessee_receive_city(data.getStringExtra("city"));
                            request.mContract.setItem_lessee_receive_area(data.getStringExtra("area"));
                            request.mContract.setItem_lessee_receive_address(data.getStringExtra("address"));
                            break;
                    }
                    notifyFragment(0);
                    break;
                case 121:
                    // The calendar receives send_type and the shipping lead days, so a new send
                    // method clears the dates. For type 1 the calendar then reopens right away to
                    // pick a new range.
                    request.mContract.setSend_type(data.getStringExtra("Type"));
                    request.mContract.setLeasestart(0);
                    request.mContract.setLeaseend(0);
                    notifyFragment(0);
                    if (CommonUtil.parseItemType(request.mContract.getType()) == 1)
                        routeTo(Bundle.EMPTY, 4, 0);
                    break;
                case 50:
                    // Store id, name and address chosen in the store picker.
                    request.mContract.setLessee_receive_711_store_id(data.getStringExtra("StoreId"));
                    request.mContract.setLessee_receive_711_store_name(data.getStringExtra("StoreName"));
                    request.mContract.setLessee_receive_711_store_address(data.getStringExtra("StoreAddress"));
                    notifyFragment(0);
                    break;
                case 122:
                    request.mContract.setReturn_type(data.getStringExtra("Type"));
                    notifyFragment(0);
                    break;
                // The service address is re-seeded only when the chosen location type differs from
                // the current one or the current one is blank. Choosing "0" fills in the item's
                // assigned address; choosing "1" fills in the saved history, or "" if there is
                // none. For example, current "0" and selected "1" gives rstType "0", which loads
                // the history. Re-picking the same type keeps what the user typed.
                case 123:
                    String rstType = "";
                    String currentType = request.mContract.getService_location_type();
                    String selectedType = data.getStringExtra("Type");
                    if (currentType == null || CommonUtil.isBlank(currentType) || !currentType.equals(selectedType)) {
                        switch (selectedType) {
                            case "0":
                                rstType = "1";
                                break;
                            case "1":
                                rstType = "0";
                                break;
                        }
                        switch (rstType) {
                            case "0":
                                request.mContract.setService_city(getSavedCity() == null ? "" : getSavedCity());
                                request.mContract.setService_area(getSavedArea() == null ? "" : getSavedArea());
                                request.mContract.setService_address(getSavedAddress() == null ? "" : getSavedAddress());
                                break;
                            case "1":
                                request.mContract.setService_city(request.mItem.getAssign_city());
                                request.mContract.setService_area(request.mItem.getAssign_area());
                                request.mContract.setService_address(request.mItem.getAssign_address());
                                break;
                        }
                    }
                    request.mContract.setService_location_type(selectedType);
                    notifyFragment(0);
                    break;
                // Wallet edited: re-run route 13 to reload bank readiness and data.
                case 26:
                    routeTo(Bundle.EMPTY, 13, 0);
                    break;
            }
        else if (requestCode == 4 && firstTimeInput)
            finish();
    }

    /**
     * Hardware back follows the same page-or-exit rule as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (currentPage > 0)
            showPage(currentPage - 1);
        else
            showExitDialog();
    }

    /**
     * Adapters are tagged "act_request", which resultReceiver checks, so only this screen's
     * replies are handled here. Edit mode clears firstTimeInput at once. The pager, back button
     * and loading dialog are not set up here; route 16 (or 17 in edit mode) sets them up when the
     * data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_request);

        appVariable = (application_variable) getApplication();
        appVariable.ensureReady();
        tracker = appVariable.getTracker();

        itemAdapter = new ItemAdapter(this, "act_request");
        httpAdapter = new ContractAdapter(this, "act_request");
        userAdapter = new UserApi(this, "act_request");

        mode = getIntent().getIntExtra("mode", 0);
        if (mode != 0)
            firstTimeInput = false;

        bankInfo = new BankInfo();

        request = new ContractRequest();
        request.mItem = new Item();
        request.mItem.setPid(getIntent().getLongExtra("pid", 0));

        request.mContract = new Contract();
        request.mContract.setCid(getIntent().getLongExtra("cid", 0));

        // Route 16 reply continues setup; nothing else on screen is wired until then.
        itemAdapter.getItem(16, request.mItem.getPid());

        switch (mode) {
            case 0:
                AnalyticsTracker.sendScreen(tracker, getResources().getString(R.string.frg_request_create));
                break;
            case 1:
                AnalyticsTracker.sendScreen(tracker, getResources().getString(R.string.frg_request_edit));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Replies are received only between onStart and onStop, so one arriving while the activity is
     * stopped is not handled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mIntent = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, mIntent);
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is caught so onStop still completes.
        try {
            unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException ex) {
            Log.getStackTraceString(ex);
        }

        super.onStop();
    }

    /**
     * Handles only replies tagged "act_request" with HTTP status 200, switching on the route
     * number. Startup runs 16, then 17 in edit mode, then UI setup, then 15, 13 and 19, ending in
     * bankInfoLoader. A NullPointerException in any handler is logged, shown as a toast, and
     * dismisses the loading dialog if one exists.
     */
    final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ResultParams rlt = (ResultParams) intent.getSerializableExtra("ResultParams");
                if (rlt != null && rlt.getTag().equals("act_request") && rlt.getHttp_response_code() == 200) {
                    switch (rlt.getRoute()) {
                        // Route 19: stores the encrypted bank key and decodes it at once; a null
                        // payload leaves bankInfo as it was.
                        case 19:
                            GenericRsp<ProfileBankKey> key = ((GenericRsp<ProfileBankKey>) rlt.getData());
                            ProfileBankKey dataKey = key.getData();
                            if (dataKey != null) {
                                bankKey = dataKey.key;
                                bankInfoLoader.run();
                            }
                            break;
                        // Route 15: owner profile, used by the confirm page and the chat route;
                        // afterwards bank readiness is requested.
                        case 15:
                            GenericRsp<GeneralUserInfo> user = ((GenericRsp<GeneralUserInfo>) rlt.getData());
                            GeneralUserInfo info = user.getData();
                            request.mContract.setOwner_picture(info.getUser_profile().getPicture());
                            request.mContract.setOwner_nick_name(info.getUser_profile().getName());
                            notifyFragment(2);
                            routeTo(Bundle.EMPTY, 13, 0);
                            break;
                        // Route 13: a positive count marks the payment page's bank section as
                        // filled and selected. Either way the encrypted bank data is then fetched
                        // on route 19.
                        case 13: {
                            GenericRsp<Integer> ready = (GenericRsp<Integer>) rlt.getData();
                            Integer readData = ready.getData();
                            if (readData != null && readData > 0) {
                                PaymentTypeFragment fragment = (PaymentTypeFragment) fragments.get(1);
                                if (fragment != null) {
                                    fragment.selected = true;
                                    ((BankInfoView) fragment.bankInfoSection).markFilled();
                                    fragment.refresh();
                                }
                            }
                            // Load info
                            userAdapter.getBankInfo(19, UserProfileStore.loadUserProfile(getApplication()).uid);
                            break;
                        }
                        // Route 16: item loaded. In create mode the contract is seeded: its type
                        // comes from the item's sell code, the addresses come from saved history
                        // or the item, the dates come from the item, and units start at 1. Send,
                        // return and location types are preset only when the item offers exactly
                        // one option (a one-character string); "1" is preset, while "12" leaves
                        // the choice to the user.
                        case 16: {
                            GenericRsp<Item> item = (GenericRsp<Item>) rlt.getData();
                            request.mItem = item.getData();

                            switch (mode) {
                                case 0:
                                    try {
                                        request.mContract.setPid(request.mItem.getPid());
                                        switch (CommonUtil.resolveSellCodeFromString(request.mItem.getTop_category(), request.mItem.getType())) {
                                            case 1:
                                                request.mContract.setType(def_type_contract.ITEM.toString());
                                                request.mContract.setItem_lessee_receive_city(getSavedCity() == null ? "" : getSavedCity());
                                                request.mContract.setItem_lessee_receive_area(getSavedArea() == null ? "" : getSavedArea());
                                                request.mContract.setItem_lessee_receive_address(getSavedAddress() == null ? "" : getSavedAddress());
                                                request.mContract.setItem_owner_receive_city(request.mItem.getReturn_city());
                                                request.mContract.setItem_owner_receive_area(request.mItem.getReturn_area());
                                                request.mContract.setItem_owner_receive_address(request.mItem.getReturn_address());
                                                break;
                                            case 2:
                                                request.mContract.setType(def_type_contract.SERVICE.toString());
                                                request.mContract.setService_city(getSavedCity() == null ? "" : getSavedCity());
                                                request.mContract.setService_area(getSavedArea() == null ? "" : getSavedArea());
                                                request.mContract.setService_address(getSavedAddress() == null ? "" : getSavedAddress());
                                                break;
                                            case 3:
                                                request.mContract.setType(def_type_contract.SPACE.toString());
                                                request.mContract.setSpace_city(request.mItem.getAssign_city());
                                                request.mContract.setSpace_area(request.mItem.getAssign_area());
                                                request.mContract.setSpace_address(request.mItem.getAssign_address());
                                                break;
                                            case 4:
                                                request.mContract.setType(def_type_contract.USED_ITEM.toString());
                                                request.mContract.setItem_lessee_receive_city(getSavedCity() == null ? "" : getSavedCity());
                                                request.mContract.setItem_lessee_receive_area(getSavedArea() == null ? "" : getSavedArea());
                                                request.mContract.setItem_lessee_receive_address(getSavedAddress() == null ? "" : getSavedAddress());
                                                break;
                                        }

                                        request.mContract.setLeasestart(request.mItem.getLeasestart());
                                        request.mContract.setLeaseend(request.mItem.getLeaseend());

                                        request.mContract.setUnit(1);

                                        if (request.mItem.getSend_option() != null && request.mItem.getSend_option().length() == 1)
                                            request.mContract.setSend_type(request.mItem.getSend_option());
                                        if (request.mItem.getReturn_option() != null && request.mItem.getReturn_option().length() == 1)
                                            request.mContract.setReturn_type(request.mItem.getReturn_option());
                                        if (request.mItem.getAssign_address_type() != null && request.mItem.getAssign_address_type().length() == 1)
                                            request.mContract.setService_location_type(request.mItem.getAssign_address_type());
                                    } catch (NullPointerException ex) {
                                        throw ex;
                                    }

                                    // Created only now, so the loading dialog does not exist
                                    // before the item reply arrives.
                                    loadingDialog = new LoadingDialog(act_request.this);

                                    // Widget initialization
                                    backButton = (AdjustableImageView) findViewById(R.id.icon_back);
                                    backButton.setOnClickListener(backClickListener);

                                    progressBar = (RequestTopProgressBar) findViewById(R.id.RequestTopProgressBar);
                                    viewPager = (CustomViewPager) findViewById(R.id.mViewPager);

                                    // Three fixed pages. getItem pads the fragment list with nulls
                                    // up to the index, records the new fragment there, and gives
                                    // it its page index and the request.
                                    FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                                        @Override
                                        public Fragment getItem(int index) {
                                            Fragment fragment = null;
                                            Bundle data = new Bundle();
                                            data.putInt("page", index);
                                            data.putSerializable("ContractRequest", request);

                                            switch (index) {
                                                case 0:
                                                    fragment = new FillInformationFragment();
                                                    break;
                                                case 1:
                                                    fragment = new PaymentTypeFragment();
                                                    break;
                                                case 2:
                                                    fragment = new ConfirmInformationFragment();
                                                    break;
                                                default:
                                                    fragment = new FillInformationFragment();
                                                    break;
                                            }

                                            while (fragments.size() <= index)
                                                fragments.add(null);
                                            fragments.set(index, (cus_fragment) fragment);
                                            fragment.setArguments(data);
                                            return fragment;
                                        }

                                        @Override
                                        public int getCount() {
                                            return 3;
                                        }
                                    };
                                    viewPager.setAdapter(adapter);
                                    // A limit of 2 with three pages keeps every page alive, so
                                    // notifyFragment and the receiver can reach pages not on
                                    // screen.
                                    viewPager.setOffscreenPageLimit(2);

                                    showPage(0);

                                    // Fetches the owner's profile using the item's uid; the reply
                                    // is route 15.
                                    userAdapter.getGeneralUserInfo(15, request.mItem.getUid(), false);

                                    // calendar route
                                    if (firstTimeInput && ((CommonUtil.parseItemType(request.mContract.getType()) == 2 && !request.mItem.getCalculate_charge_type().equals("fix"))
                                            || CommonUtil.parseItemType(request.mContract.getType()) == 3))
                                        routeTo(Bundle.EMPTY, 4, 0);
                                    else
                                        firstTimeInput = false;

                                    break;
                                // Edit mode loads the existing contract (route 17); UI setup
                                // happens there instead.
                                case 1:
                                    httpAdapter.fetchContract(17, Long.toString(request.mContract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                                    break;
                            }
                        }
                        break;
                        // Route 0 (create reply): a non-zero error code shows a toast and stops.
                        // Otherwise it stores the new cid, when present, and runs routeTo with
                        // action 1 to show the success dialog.
                        case 0: {
                            GenericRsp<CreateContractResult> result = ((GenericRsp<CreateContractResult>) rlt.getData());
                            if (result.getError().getCode() != 0) {
                                CommonUtil.showToast(act_request.this, "發生錯誤");
                                loadingDialog.dismiss();
                                break;
                            }
                            CreateContractResult data = result.getData();
                            if (data != null)
                                request.mContract.setCid(data.getCid());

                            routeTo(Bundle.EMPTY, rlt.getRoute(), 1);
                        }
                        break;
                        // Route 1 (update reply): same handling as create.
                        case 1: {
                            GenericRsp<CreateContractResult> result = ((GenericRsp<CreateContractResult>) rlt.getData());
                            if (result.getError().getCode() != 0) {
                                CommonUtil.showToast(act_request.this, "發生錯誤");
                                loadingDialog.dismiss();
                                break;
                            }
                            CreateContractResult data = result.getData();
                            if (data != null)
                                request.mContract.setCid(data.getCid());

                            routeTo(Bundle.EMPTY, rlt.getRoute(), 1);
                        }
                        break;
                        // Route 17: replaces mContract with the server copy and builds the same
                        // pager and widgets as create mode, without seeding defaults.
                        // firstTimeInput is already false in edit mode, so the calendar is not
                        // opened here.
                        case 17: {
                            GenericRsp<Contract> contract = (GenericRsp<Contract>) rlt.getData();
                            request.mContract = contract.getData();

                            loadingDialog = new LoadingDialog(act_request.this);

                            // Widget initialization
                            backButton = (AdjustableImageView) findViewById(R.id.icon_back);
                            backButton.setOnClickListener(backClickListener);

                            progressBar = (RequestTopProgressBar) findViewById(R.id.RequestTopProgressBar);
                            viewPager = (CustomViewPager) findViewById(R.id.mViewPager);

                            FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                                @Override
                                public Fragment getItem(int index) {
                                    Fragment fragment = null;
                                    Bundle data = new Bundle();
                                    data.putInt("page", index);
                                    data.putSerializable("ContractRequest", request);

                                    switch (index) {
                                        case 0:
                                            fragment = new FillInformationFragment();
                                            break;
                                        case 1:
                                            fragment = new PaymentTypeFragment();
                                            break;
                                        case 2:
                                            fragment = new ConfirmInformationFragment();
                                            break;
                                        default:
                                            fragment = new FillInformationFragment();
                                            break;
                                    }

                                    while (fragments.size() <= index)
                                        fragments.add(null);
                                    fragments.set(index, (cus_fragment) fragment);
                                    fragment.setArguments(data);
                                    return fragment;
                                }

                                @Override
                                public int getCount() {
                                    return 3;
                                }
                            };
                            viewPager.setAdapter(adapter);
                            viewPager.setOffscreenPageLimit(2);

                            showPage(0);

                            userAdapter.getGeneralUserInfo(15, request.mItem.getUid(), false);

                            // calendar route
                            if (firstTimeInput && ((CommonUtil.parseItemType(request.mContract.getType()) == 2 && !request.mItem.getCalculate_charge_type().equals("fix"))
                                    || CommonUtil.parseItemType(request.mContract.getType()) == 3))
                                routeTo(Bundle.EMPTY, 4, 0);
                            else
                                firstTimeInput = false;
                        }
                    }
                }
            } catch (NullPointerException ex) {
                // Logs the stack trace and shows a generic error, freeing the dialog so the screen
                // is not left blocked.
                Log.e("act_request", Log.getStackTraceString(ex));
                CommonUtil.showToast(act_request.this, "系統錯誤");
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }
    };

    /**
     * Decrypts bankKey with the user's uid, parses the JSON and copies each field into bankInfo,
     * using "" for missing keys. A 7-character "BKBR" value is split 3 + 4 into branchName and
     * bankCode, so "1234567" gives "123" and "4567". It then sets the payment page's bank section,
     * copies real name and phone into the contract, and rebinds the confirm page.
     */
    private Runnable bankInfoLoader = new Runnable() {
        @Override
        public void run() {
            try {
                CryptoUtil util = new CryptoUtil();
                String info = util.decryptWithPassword(bankKey, UserProfileStore.loadUserProfile(getApplication()).uid);
                JSONObject datas = new JSONObject(info);
                bankInfo.setRealName(CommonUtil.optStringWithDefault(datas, "RN", ""));
                bankInfo.setCountryId(CommonUtil.optStringWithDefault(datas, "CID", ""));
                bankInfo.setBankName(CommonUtil.optStringWithDefault(datas, "BN", ""));
                bankInfo.setEmail(CommonUtil.optStringWithDefault(datas, "EM", ""));
                bankInfo.setPhone(CommonUtil.optStringWithDefault(datas, "PH", ""));
                String getBranchid = CommonUtil.optStringWithDefault(datas, "BKBR", "");
                bankInfo.setWithdrawPassword(getBranchid);

                if (getBranchid != null) {
                    if (getBranchid.length() == 7) {
                        bankInfo.setBranchName(getBranchid.substring(0, 3));
                        bankInfo.setBankCode(getBranchid.substring(3));
                    }
                }
                new StringBuilder("getBranchid = ").append(bankInfo.bankCode);
                bankInfo.setBankAccount(CommonUtil.optStringWithDefault(datas, "BA", ""));
                bankInfo.setBankId(CommonUtil.optStringWithDefault(datas, "BKN", ""));
                bankInfo.setBranchId(CommonUtil.optStringWithDefault(datas, "BRN", ""));

                PaymentTypeFragment fragment = (PaymentTypeFragment) fragments.get(1);
                if (fragment != null) {
                    String valid_bank = bankInfo.bankId;
                    ((BankInfoView) fragment.bankInfoSection).setValue(valid_bank);
                }

                request.mContract.setLessee_real_name(bankInfo.realName);
                request.mContract.setLesseephone(bankInfo.phone);
                notifyFragment(2);

            } catch (JSONException ex) {
                Log.getStackTraceString(ex);
            }
            loadingDialog.dismiss();
        }
    };
}
