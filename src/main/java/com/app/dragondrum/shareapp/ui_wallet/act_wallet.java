/*
 * Drives a multi-step wallet screen: it checks or creates a withdrawal password, loads the user's
 * encrypted bank details, lets the user edit them in fragments, and uploads them again. Requests
 * go out through the two API adapters tagged "act_wallet". Their answers come back as broadcasts
 * to resultReceiver, which switches on the route number and usually calls sendRequest or showPage
 * next. All page fragments and the save handler share one BankInfo instance, reached through
 * getWalletScreen. The integer mode from the launching intent decides which page opens after the
 * bank data loads, and whether a successful save finishes with a result or returns to the wallet
 * menu.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SpareApiAdapter;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.WalletProvider;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.Bank;
import com.app.dragondrum.shareapp.object.Branch;
import com.app.dragondrum.shareapp.object.ProfileBankKey;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_setting.act_setting_account;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the WalletProvider for its page fragments, so fragment actions arrive in onResult and
 * loading-state changes in onStatusChanged2.
 */
public class act_wallet extends android.support.v7.app.AppCompatActivity
        implements WalletProvider {

    private AdjustableImageView backButton;
    private TextView saveButton;
    private application_variable appState;
    private Tracker analyticsTracker;
    private SpareApiAdapter spareApiAdapter;
    private UserApi userApi;

    private LoadingDialog loadingDialog;

    /**
     * Launch mode from the "mode" extra, default 1. In mode 0 the bank fields arrive prefilled in
     * the intent and a successful save finishes with RESULT_OK. After the bank data loads, modes 0
     * and 3 open bank info, 2 opens the overview, and 1 or any other value opens the wallet menu.
     */
    private int mode;
    /**
     * Password typed on the security check or set-password page; kept so the phone and email
     * editors can be launched with it.
     */
    private String password;

    /**
     * Fragment currently in the container; the save handler and the phone and email results cast
     * it to BankInfoFragment, which holds only while page 3 is shown.
     */
    private cus_fragment currentFragment;

    private TextView titleView;
    /**
     * Number last passed to showPage: 0 security check, 1 wallet menu, 3 bank info, 5 overview, 6
     * set password. The back and save buttons decide what to do from it.
     */
    private int page;

    /**
     * True only until the first onStart, so the password-existence query runs once per activity
     * instance even though onStart runs again after each return from a sub-screen.
     */
    private boolean pendingInitialLoad;
    /**
     * Encrypted bank data returned by the getBankInfo call; parseBankInfoTask decrypts it with the
     * user's uid.
     */
    private String bankKey;

    /**
     * Single shared copy of the bank and contact fields, edited across pages and sub-screens and
     * serialized by saveBankInfoTask.
     */
    private BankInfo bankInfo;

    /**
     * Back behaviour depends on the page. The first two pages close the activity. Bank info closes
     * it in mode 0 and otherwise returns to the wallet menu. The set-password page refuses with a
     * toast that a password must be entered. Page 5 has no case, so back does nothing while page
     * still holds 5.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (page) {
                case 0: // Security Check
                case 1: // My Wallet
                    finishWithAnimation(0);
                    break;
                case 3: // Bank Info
                    if (mode == 0) {
                        finishWithAnimation(0);
                    }
                    else {
                        showPage(1, Bundle.EMPTY, false);
                    }
                    break;
                case 6: // Set Password
                    CommonUtil.showToast(act_wallet.this, "必須輸入密碼!");
                    break;
            }
        }
    };

    /**
     * Receives every result broadcast from the HTTP service and ignores those not tagged
     * "act_wallet", the tag both adapters were created with. Only a 200 response whose error code
     * is Success reaches the route switch; other responses dismiss the loading dialog and toast
     * the API error message or a network error. Route numbers match the ones passed to the calls:
     * 0 checkpwd, 1 bank upload, 2 bank list, 3 branch list, 4 create password, 5 password
     * existence, 6 bank data.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context browserContext, Intent serviceIntent) {
            ResultParams resultParams = (ResultParams) serviceIntent.getSerializableExtra("ResultParams");
            if (resultParams != null && resultParams.getTag().equals("act_wallet")) {
                if (resultParams.getHttp_response_code().equals(200)) {
                    GenericRsp getData = (GenericRsp) resultParams.getData();
                    if (getData.getError().getErrorCode().equals(APIErrorCode.Success)) {
                        switch (resultParams.getRoute()) {
                            case 0: // isPasswordCorrect
                                // A correct password chains straight into fetching the bank data
                                // and leaves the loading dialog open until parseBankInfoTask
                                // dismisses it; a wrong one stops here with a toast.
                                if ((boolean) getData.getData()) {
                                    userApi.getBankInfo(6, UserProfileStore.loadUserProfile(getApplication()).uid);
                                }
                                else {
                                    loadingDialog.dismiss();
                                    CommonUtil.showToast(act_wallet.this, "密碼錯誤!");
                                }
                                break;
                            case 1: // bank info updated
                                // The server accepted the upload; action 1 of route 1 finishes the
                                // save flow.
                                sendRequest(Bundle.EMPTY, 1, 1);
                                break;
                            case 2: { // getBanks
                                loadingDialog.dismiss();
                                final Intent intentRoute2 = new Intent(act_wallet.this, act_setting_account.class);
                                intentRoute2.putExtra("args", 208);
                                ArrayList<Bank> bankArrayList = (ArrayList<Bank>) getData.getData();
                                // Ids and names are copied into two parallel arrays, so index i of
                                // "id" and "name" describe the same bank; the picker reports its
                                // choice under request 208.
                                String[] k = new String[(bankArrayList.size())];
                                String[] v = new String[(bankArrayList.size())];
                                for (int i = 0; i < bankArrayList.size(); i++) {
                                    k[i] = ((Bank) bankArrayList.get(i)).getId();
                                    v[i] = ((Bank) bankArrayList.get(i)).getBankname();
                                }
                                intentRoute2.putExtra("name", v);
                                intentRoute2.putExtra("id", k);
                                startActivityForResult(intentRoute2, 208);
                                break;
                            }
                            case 3: { // getBranches
                                final ArrayList<Branch> getArrayList = (ArrayList<Branch>) getData.getData();
                                loadingDialog.dismiss();
                                final Intent intentRoute3 = new Intent(act_wallet.this, act_setting_account.class);
                                intentRoute3.putExtra("args", 209);
                                // A null branch list launches no picker, so the user stays on bank
                                // info with the dialog already dismissed.
                                if (getArrayList != null) {
                                    String[] k = new String[(getArrayList.size())];
                                    String[] v = new String[(getArrayList.size())];
                                    for (int i = 0; i < getArrayList.size(); i++) {
                                        k[i] = ((Branch) getArrayList.get(i)).getBranchid();
                                        v[i] = ((Branch) getArrayList.get(i)).getBranchname();
                                    }
                                    intentRoute3.putExtra("name", v);
                                    intentRoute3.putExtra("id", k);
                                    startActivityForResult(intentRoute3, 209);
                                }
                                break;
                            }
                            case 4: // createPassword
                                loadingDialog.dismiss();
                                // A newly created password is checked at once with the same value,
                                // which then loads the bank data as if the user had typed it on
                                // the security check page.
                                Bundle args = new Bundle();
                                args.putString("password", password);
                                sendRequest(args, 0, 0);
                                break;
                            case 5: // checkPasswordExistence
                                loadingDialog.dismiss();
                                // An existing password leads to the security check page; no
                                // password leads to the set-password page.
                                if ((boolean) getData.getData()) {
                                    showPage(0, Bundle.EMPTY, true);
                                }
                                else {
                                    showPage(6, Bundle.EMPTY, false);
                                }
                                break;
                            case 6: // getBankInfo
                                // The response carries a ProfileBankKey whose key is the
                                // ciphertext that parseBankInfoTask decrypts.
                                ProfileBankKey c = (ProfileBankKey) getData.getData();
                                bankKey = c.key; // key
                                // Calling run() rather than start() executes the task on the
                                // current thread, so decryption, parsing and the page switch all
                                // finish before this case returns.
                                new Thread(parseBankInfoTask).run();
                                break;
                        }
                    }
                    else {
                        loadingDialog.dismiss();
                        String errMessage = getData.getError().getErrorCode().getMessage();
                        CommonUtil.showToast(getApplicationContext(), errMessage);
                    }
                }
                else {
                    loadingDialog.dismiss();
                    CommonUtil.showToast(getApplicationContext(), "網路錯誤");
                }
            }
        }
    };

    /**
     * Turns both null and the literal text "NULL" into an empty string and returns any other value
     * unchanged, so prefilled extras leave no null fields in BankInfo.
     */
    private static String nullToEmpty(String s) {
        try {
            if (s == null || s.equals("NULL")) {
                s = "";
            }
        }
        catch (NullPointerException e) {
            Log.getStackTraceString(e);
        }
        return s;
    }

    /**
     * Finishes first, then sets the exit transition. In mode 0, a type of -1 closes with no
     * animation; this is used after a successful save or an overview result. Every other case
     * slides back to the left.
     */
    private void finishWithAnimation(int type) {
        finish();
        if (mode == 0) {
            if (type == -1) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        } else {
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    }

    /**
     * Decrypts bankKey, fills bankInfo from the short JSON keys, then shows the page that mode
     * selects. If parsing fails, the "data read error" toast appears and the fields keep what was
     * set before the failure. The dialog is still dismissed and a page is still shown.
     */
    private Runnable parseBankInfoTask = new Runnable() {
        @Override
        public final void run() {
            try {
                CryptoUtil cypher = new CryptoUtil();
                // The uid serves as the password here, matching encryptWithPassword in
                // saveBankInfoTask, so data saved there reads back here.
                String bankInfo = cypher.decryptWithPassword(bankKey,
                        UserProfileStore.loadUserProfile(getApplication()).uid);
                JSONObject j = new JSONObject(bankInfo);
                act_wallet.this.bankInfo.setRealName(CommonUtil.optStringWithDefault(j, "RN", ""));
                act_wallet.this.bankInfo.setCountryId(CommonUtil.optStringWithDefault(j, "CID", ""));
                act_wallet.this.bankInfo.setBankName(CommonUtil.optStringWithDefault(j, "BN", ""));
                act_wallet.this.bankInfo.setEmail(CommonUtil.optStringWithDefault(j, "EM", ""));
                act_wallet.this.bankInfo.setPhone(CommonUtil.optStringWithDefault(j, "PH", ""));
                String branchCode = CommonUtil.optStringWithDefault(j, "BKBR", "");
                // BKBR packs two values. A seven-character value such as "0121234" gives
                // branchName "012" and bankCode "1234". Any other length leaves both fields
                // unchanged.
                if (branchCode != null && branchCode.length() == 7) {
                    act_wallet.this.bankInfo.setBranchName(branchCode.substring(0, 3));
                    act_wallet.this.bankInfo.setBankCode(branchCode.substring(3));
                }
                act_wallet.this.bankInfo.setBankAccount(CommonUtil.optStringWithDefault(j, "BA", ""));
                act_wallet.this.bankInfo.setBankId(CommonUtil.optStringWithDefault(j, "BKN", ""));
                act_wallet.this.bankInfo.setBranchId(CommonUtil.optStringWithDefault(j, "BRN", ""));
            }
            catch (JSONException error) {
                Log.e("act_wallet", "Failed to parse bank info", error);
                CommonUtil.showToast(act_wallet.this, "資料讀取錯誤");
            }
            loadingDialog.dismiss();
            // Modes 0 and 3 land on bank info, 2 on the overview, and 1 or any other value on the
            // wallet menu.
            switch (mode) {
                case 0:
                    showPage(3, Bundle.EMPTY, true);
                    break;
                case 1:
                    showPage(1, Bundle.EMPTY, true);
                    break;
                case 2:
                    showPage(5, Bundle.EMPTY, true);
                    break;
                case 3:
                    showPage(3, Bundle.EMPTY, true);
                    break;
                default:
                    showPage(1, Bundle.EMPTY, true);
                    break;
            }
        }
    };

    /**
     * Serializes bankInfo under the same short keys parseBankInfoTask reads, encrypts the JSON
     * with the uid as password, sends an analytics event, and posts the ciphertext with route 1 so
     * resultReceiver continues the flow. Email and phone are not part of the uploaded JSON.
     */
    private Runnable saveBankInfoTask = new Runnable() {
        @Override
        public final void run() {
            try {
                CryptoUtil cypher = new CryptoUtil();
                cypher.padKey(UserProfileStore.loadUserProfile(getApplication()).uid);
                JSONObject jsonUploadBank = new JSONObject();
                jsonUploadBank.put("RN", bankInfo.realName);
                // The ID is stored upper-cased, so a lowercase first letter typed by the user
                // reads back as uppercase.
                jsonUploadBank.put("CID", bankInfo.countryId.toUpperCase());
                jsonUploadBank.put("BN", bankInfo.bankName);
                jsonUploadBank.put("BA", bankInfo.bankAccount);
                // Joins the three-character and remaining parts back into the single BKBR value
                // that parseBankInfoTask splits on read.
                jsonUploadBank.put("BKBR", bankInfo.branchName + bankInfo.bankCode);
                jsonUploadBank.put("BKN", bankInfo.bankId);
                jsonUploadBank.put("BRN", bankInfo.branchId);
                String cypheredData = cypher.encryptWithPassword(jsonUploadBank.toString(),
                        UserProfileStore.loadUserProfile(getApplication()).uid);
                JSONObject j = new JSONObject();
                j.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                j.put("value", cypheredData);
                j.put("device_type", 0);
                String gender;
                // The second character of countryId picks the analytics dimension: "1" gives "男",
                // "2" gives "女", anything else "NA". countryId needs at least two characters here,
                // because substring(1, 2) throws otherwise and only JSONException is caught.
                if (act_wallet.this.bankInfo.countryId.substring(1, 2).equals("1")) {
                    gender = "男";
                }
                else if (act_wallet.this.bankInfo.countryId.substring(1, 2).equals("2")) {
                    gender = "女";
                }
                else {
                    gender = "NA";
                }
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                        .setCategory("用戶資料").setAction("上傳資料");
                eventBuilder.setCustomDimension(1, gender);
                analyticsTracker.send(eventBuilder.build());
                String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
                Map<String, Object> params = new HashMap<>();
                params.put("uid", uid);
                params.put("value", cypheredData);
                params.put("device_type", 0);
                // Route 1 tags the response, so the receiver's case 1 ends the save.
                userApi.post("client/user/bank_info/update/android", 1, params);
            }
            catch (JSONException error) {
                Log.getStackTraceString(error);
            }
        }
    };

    /**
     * Gives fragments the shared BankInfo, so their reads and writes go to the same object this
     * activity saves.
     */
    @Override
    public final BankInfo getWalletScreen() {
        return bankInfo;
    }

    /**
     * Dispatches fragment actions by page. Security check action 0 verifies the password. Bank
     * info actions 0 to 3 open a field editor with the current value, 4 saves, 5 loads the bank
     * list and 6 loads branches. Set-password action 0 creates the password. Only pages 0 and 1
     * fall through to the second switch, where action 2 opens bank info and action 3 the overview.
     * For example, page 1 with action 2 ends in showPage(3, ..., true).
     */
    @Override
    public final void onResult(int pageResult, int actionResult, Bundle args) {
        Intent route;
        final Bundle listenerArgs = args;

        new StringBuilder("page = ").append(page).append(" action = ").append(actionResult);

        switch (pageResult) {
            case 0: // Security Check
                switch (actionResult) {
                    case 0:
                        sendRequest(listenerArgs, 0, 0);
                        break;
                }
                break;
            case 1: // My Wallet
                break;
            case 3: // Bank Info
                switch (actionResult) {
                    case 0:
                        route = new Intent(act_wallet.this, act_setting_account.class);
                        route.putExtra("args", 206);
                        route.putExtra("value", bankInfo.realName);
                        startActivityForResult(route, 206);
                        break;
                    case 1:
                        route = new Intent(act_wallet.this, act_setting_account.class);
                        route.putExtra("args", 207);
                        route.putExtra("value", bankInfo.countryId);
                        startActivityForResult(route, 207);
                        break;
                    case 2:
                        route = new Intent(act_wallet.this, act_setting_account.class);
                        route.putExtra("args", 200);
                        route.putExtra("value", bankInfo.phone);
                        // Phone and email editors also receive the stored password.
                        route.putExtra("password", password);
                        startActivityForResult(route, 200);
                        break;
                    case 3:
                        route = new Intent(act_wallet.this, act_setting_account.class);
                        route.putExtra("args", 202);
                        route.putExtra("value", bankInfo.email);
                        route.putExtra("password", password);
                        startActivityForResult(route, 202);
                        break;
                    case 4:
                        sendRequest(Bundle.EMPTY, 1, 0);
                        // Returning here skips the slide transition that the other bank info
                        // actions get below.
                        return; // no transition animation while saving
                    case 5:
                        sendRequest(Bundle.EMPTY, 2, 0);
                        break;
                    case 6:
                        // Branches need a chosen bank; with an empty bankId this stops at a toast
                        // with no request and no transition.
                        if (bankInfo.bankId.equals("")) {
                            CommonUtil.showToast(act_wallet.this, "請先輸入銀行");
                            return;
                        }
                        else {
                            sendRequest(Bundle.EMPTY, 3, 0);
                        }
                        break;
                }
                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                return;
            case 6: // Set Password
                switch (actionResult) {
                    case 0:
                        sendRequest(listenerArgs, 4, 0);
                        break;
                }
                return;
            default:
                return;
        }

        switch (actionResult) {
            case 2:
                showPage(3, Bundle.EMPTY, true);
                break;
            case 3:
                showPage(5, Bundle.EMPTY, true);
                break;
        }
    }

    /**
     * Swaps in the fragment for the requested page, sets the title and analytics screen, and
     * records page. The save button is hidden first and shown again only for bank info. Page 5 is
     * not a fragment: it starts act_wallet_overview for request 41 and returns before any
     * transaction. Unknown pages return after page and the save button have already changed.
     */
    public final void showPage(int page, Bundle bundle, boolean hasAnimation) {
        saveButton.setVisibility(TextView.GONE);
        this.page = page;
        Bundle args = new Bundle();
        args.putInt("page", page);
        // A "hasAnimation" flag in the bundle can turn transitions off entirely. Callers here pass
        // Bundle.EMPTY, so the flag is true and the hasAnimation argument only picks the
        // direction: true slides forward from the right, false slides back from the left.
        boolean useAnimation = bundle.getBoolean("hasAnimation", true);
        switch (page) {
            case 0: // Security Check
                titleView.setText("安全確認");
                AnalyticsTracker.sendScreen(analyticsTracker, getResources().getString(R.string.frg_wallet_pwd));
                currentFragment = new WalletPasswordFragment();
                break;
            case 1: // My Wallet
                titleView.setText("我的錢包");
                AnalyticsTracker.sendScreen(analyticsTracker, getResources().getString(R.string.frg_wallet_option));
                currentFragment = new WalletOptionFragment();
                break;
            case 3: // Bank Info
                titleView.setText("設定銀行帳號");
                AnalyticsTracker.sendScreen(analyticsTracker, getResources().getString(R.string.frg_wallet_bank));
                currentFragment = new BankInfoFragment();
                saveButton.setVisibility(TextView.VISIBLE);
                break;
            case 5: // Wallet overview screen
                startActivityForResult(new Intent(act_wallet.this, act_wallet_overview.class), 41);
                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                return;
            case 6: // Set Password
                titleView.setText("設定密碼");
                currentFragment = new SetPasswordFragment();
                break;
            default:
                return;
        }
        currentFragment.setArguments(args);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (useAnimation) {
            if (hasAnimation) {
                transaction.setCustomAnimations(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        }
        transaction.replace(R.id.FrameLayout, currentFragment, null); // Fragment Container
        // commitAllowingStateLoss lets the switch go through even when a broadcast arrives after
        // the activity state was saved; such a transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Lets fragments show or hide the shared loading dialog around their own work.
     */
    @Override
    public final void onStatusChanged2(Boolean running) {
        if (running) {
            loadingDialog.show();
        }
        else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the soft keyboard on a press outside the focused EditText, then always passes the
     * event on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hide the keyboard when touching outside the focused EditText
        if (event.getAction() == 0) {
            // On ACTION_DOWN (action 0), the focused view's position in the window plus its size
            // give its bounds, and a touch on or beyond any edge counts as outside. For example, a
            // field at left 100 with width 200 spans 100 to 300, so a press at x 300 hides the
            // keyboard.
            View v = getCurrentFocus();
            boolean hideInputMethod = false;
            if (v != null && (v instanceof EditText)) {
                int[] l = new int[]{0, 0};
                v.getLocationInWindow(l);
                int left = l[0];
                int top = l[1];
                int right = v.getWidth() + left;
                int bottom = v.getHeight() + top;
                if (event.getX() <= ((float) left) || event.getX() >= ((float) right)
                        || event.getY() <= ((float) top) || event.getY() >= ((float) bottom)) {
                    hideInputMethod = true;
                }
            }
            if (hideInputMethod) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService("input_method");
                    // Flag 2 is HIDE_NOT_ALWAYS.
                    inputMethodManager.hideSoftInputFromWindow(token, 2);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles sub-screen results; any resultCode other than RESULT_CANCELED (0) counts. Request 41
     * from the overview only resets page to 1 in mode 1, without replacing the fragment, and
     * closes the activity in other modes. Requests 200 and 202 reload phone or email from the
     * stored profile and redraw bank info. Requests 206 to 209 copy the picked values into
     * bankInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent getIntent) {
        super.onActivityResult(requestCode, resultCode, getIntent);
        if (resultCode != 0) {
            switch (requestCode) {
                case 41:
                    if (mode == 1) {
                        page = 1;
                    }
                    else {
                        finishWithAnimation(-1);
                    }
                    break;
                case 200:
                    bankInfo.setPhone(UserProfileStore.loadUserProfile(getApplication()).mobilephone);
                    ((BankInfoFragment) currentFragment).refreshBankInfo();
                    break;
                case 202:
                    bankInfo.setEmail(UserProfileStore.loadUserProfile(getApplication()).email);
                    ((BankInfoFragment) currentFragment).refreshBankInfo();
                    break;
                case 206:
                    bankInfo.setRealName(getIntent.getStringExtra("value"));
                    break;
                case 207:
                    bankInfo.setCountryId(getIntent.getStringExtra("value"));
                    break;
                case 208:
                    // The picker's name goes into bankId and its id into branchName, which route 3
                    // later sends as {bank_id}. The branch fields are cleared because they
                    // belonged to the previously chosen bank.
                    bankInfo.setBankId(getIntent.getStringExtra("name"));
                    bankInfo.setBranchName(getIntent.getStringExtra("id"));
                    bankInfo.setBranchId("");
                    bankInfo.setBankCode("");
                    break;
                case 209:
                    // The branch name goes into branchId and the branch id into bankCode, the
                    // fields that the confirm dialog and BKBR use.
                    bankInfo.setBranchId(getIntent.getStringExtra("name"));
                    bankInfo.setBankCode(getIntent.getStringExtra("id"));
                    break;
            }
        }
    }

    /**
     * Sets up analytics, the two API adapters, bankInfo and the header views. Both adapters carry
     * the tag "act_wallet", which resultReceiver checks on each broadcast. Email and phone start
     * from the stored profile. In mode 0 every field, including email and phone, is then
     * overwritten from intent extras, and missing extras become empty strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select);

        appState = ((application_variable) getApplication());
        appState.ensureReady();
        analyticsTracker = appState.getTracker();
        spareApiAdapter = new SpareApiAdapter(this, "act_wallet");
        userApi = new UserApi(this, "act_wallet");
        mode = getIntent().getIntExtra("mode", 1);

        bankInfo = new BankInfo();
        bankInfo.setEmail(UserProfileStore.loadUserProfile(getApplication()).email);
        bankInfo.setPhone(UserProfileStore.loadUserProfile(getApplication()).mobilephone);

        if (mode == 0) {
            // Real Name
            String realName = nullToEmpty(getIntent().getStringExtra("RN"));
            bankInfo.setRealName(realName);
            // Country ID
            String countryId = nullToEmpty(getIntent().getStringExtra("CID"));
            bankInfo.setCountryId(countryId);
            // Bank Name
            String bankName = nullToEmpty(getIntent().getStringExtra("BN"));
            bankInfo.setBankName(bankName);
            // Branch Name
            String branchName = nullToEmpty(getIntent().getStringExtra("BK"));
            bankInfo.setBranchName(branchName);
            // Bank Code
            String bankCode = nullToEmpty(getIntent().getStringExtra("BR"));
            bankInfo.setBankCode(bankCode);
            // Bank Account
            String bankAccount = nullToEmpty(getIntent().getStringExtra("BA"));
            bankInfo.setBankAccount(bankAccount);
            // Bank ID
            String bankId = nullToEmpty(getIntent().getStringExtra("BKN"));
            bankInfo.setBankId(bankId);
            // Branch ID
            String branchId = nullToEmpty(getIntent().getStringExtra("BRN"));
            bankInfo.setBranchId(branchId);
            // EMail
            String email = nullToEmpty(getIntent().getStringExtra("EM"));
            bankInfo.setEmail(email);
            // Phone Number
            String phoneNumber = nullToEmpty(getIntent().getStringExtra("PH"));
            bankInfo.setPhone(phoneNumber);
        }
        pendingInitialLoad = true; // first onStart checks whether a password exists
        loadingDialog = new LoadingDialog(this);
        backButton = (AdjustableImageView) findViewById(R.id.icon_back);
        backButton.setOnClickListener(backClickListener);
        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        titleView = (TextView) findViewById(R.id.title);
    }

    /**
     * Registers the receiver on every start, since onStop unregisters it, and sends the
     * password-existence query only on the first start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            IntentFilter getFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
            CommonUtil.registerAppReceiver(this, resultReceiver, getFilter);
            if (pendingInitialLoad) {
                pendingInitialLoad = false;
                sendRequest(Bundle.EMPTY, 5, 0);
            }
        }
        catch (Exception error) {
            Log.getStackTraceString(error);
        }
    }

    /**
     * Only page 3 shows this button. The fragment's bank name and account inputs are copied into
     * bankInfo first. The fields are then checked in a fixed order and the first problem is
     * toasted: real name, ID, email, phone, bankName, account, bank and branch. An ID starting
     * with a non-digit is checked as a national ID, one starting with a digit as a business
     * number. When all checks pass, mode 0 asks for confirmation in a dialog handled by
     * BankInfoCallback. Other modes go straight to onResult with action 4, which saves.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            BankInfoFragment justifyBankInfo;
            boolean postDialog;
            switch (page) {
                case 3: // Bank Info
                    justifyBankInfo = ((BankInfoFragment) currentFragment);
                    postDialog = mode == 0;
                    boolean inputVerified = false;
                    justifyBankInfo.callback.getWalletScreen().setBankName(justifyBankInfo.bankNameInput.getValue());
                    justifyBankInfo.callback.getWalletScreen().setBankAccount(justifyBankInfo.bankAccountInput.getValue());
                    String actionJustify = null;
                    if (justifyBankInfo.callback.getWalletScreen().realName == null
                            || justifyBankInfo.callback.getWalletScreen().realName.equals("")) {
                        actionJustify = "真實姓名未填!";
                    } else if (!ValidationUtils.isChineseName(justifyBankInfo.callback.getWalletScreen().realName)) {
                        actionJustify = "真實姓名只能是中文字!";
                    } else if (justifyBankInfo.callback.getWalletScreen().countryId == null
                            || justifyBankInfo.callback.getWalletScreen().countryId.equals("")) {
                        actionJustify = "身分證字號未填!";
                    } else {
                        String ID = justifyBankInfo.callback.getWalletScreen().countryId;
                        // The empty check above guarantees at least one character for substring(0,
                        // 1).
                        String firstWord = justifyBankInfo.callback.getWalletScreen().countryId.substring(0, 1);
                        if (!firstWord.matches("\\d")) {
                            if (!ValidationUtils.isNationalId(ID)) {
                                actionJustify = "身分證字號錯誤!";
                            }
                        } else if (!ValidationUtils.isBusinessNumber(ID)) {
                            actionJustify = "公司統編錯誤!";
                        }
                        if (actionJustify == null) {
                            if (justifyBankInfo.callback.getWalletScreen().email == null
                                    || justifyBankInfo.callback.getWalletScreen().email.equals("")) {
                                actionJustify = "信箱未填!";
                            } else if (justifyBankInfo.callback.getWalletScreen().phone == null
                                    || justifyBankInfo.callback.getWalletScreen().phone.equals("")) {
                                actionJustify = "手機未填!";
                            } else if (justifyBankInfo.callback.getWalletScreen().bankName == null
                                    || justifyBankInfo.callback.getWalletScreen().bankName.equals("")) {
                                actionJustify = "戶名未填!";
                            } else if (!ValidationUtils.isChineseName(justifyBankInfo.callback.getWalletScreen().bankName)) {
                                actionJustify = "戶名只能是中文字!";
                            } else if (justifyBankInfo.callback.getWalletScreen().bankAccount == null
                                    || justifyBankInfo.callback.getWalletScreen().bankAccount.equals("")) {
                                actionJustify = "帳戶未填!";
                            } else if (justifyBankInfo.callback.getWalletScreen().bankId == null
                                    || justifyBankInfo.callback.getWalletScreen().bankId.equals("")) {
                                actionJustify = "銀行名稱未填!";
                            } else if (justifyBankInfo.callback.getWalletScreen().branchId == null
                                    || justifyBankInfo.callback.getWalletScreen().branchId.equals("")) {
                                actionJustify = "分行名稱未填!";
                            } else {
                                inputVerified = true;
                            }
                        }
                    }
                    if (actionJustify != null) {
                        CommonUtil.showToast(justifyBankInfo.getActivity(), actionJustify);
                    }
                    if (inputVerified) {
                        String notice = "";
                        if (postDialog) {
                            notice = "再次確認您的銀行帳戶：";
                            // The dialog shows bankId, a line break, branchId, a space, then
                            // bankName and bankAccount joined with no separator.
                            ConfirmDialog2 confirmDialog = new ConfirmDialog2(justifyBankInfo.getActivity(), notice,
                                    justifyBankInfo.callback.getWalletScreen().bankId
                                            + "\n" + justifyBankInfo.callback.getWalletScreen().branchId
                                            + " " + justifyBankInfo.callback.getWalletScreen().bankName
                                            + justifyBankInfo.callback.getWalletScreen().bankAccount,
                                    new BankInfoCallback(justifyBankInfo));
                            confirmDialog.acceptText = "我已確認";
                            confirmDialog.cancelText = "再看一下";
                            confirmDialog.show();
                        } else {
                            justifyBankInfo.callback.onResult(justifyBankInfo.page, 4, Bundle.EMPTY);
                        }
                    }
                    break;
                default:
                    // Not reached from bank info; on any other page the activity closes with
                    // RESULT_CANCELED.
                    setResult(0);
                    finishWithAnimation(0);
                    break;
            }
        }
    };

    /**
     * Dismisses the dialog so it does not outlive the visible activity, and unregisters the
     * receiver. unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; that exception is caught here.
     */
    @Override
    protected void onStop() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (resultReceiver != null) {
                unregisterReceiver(resultReceiver);
            }
        }
        catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }

    /**
     * Starts the request for a route; the route numbers double as the tags resultReceiver switches
     * on. Each request case shows the loading dialog first, and the receiver or a later step
     * dismisses it. Exceptions thrown while starting a request are logged and not rethrown.
     */
    private void sendRequest(Bundle bundle, int route, int action) {
        new StringBuilder("route : ").append(route).append(", ").append(action);
        Exception e;
        switch (route) {
            case 0: // Check Password
                try {
                    loadingDialog.show();
                    // The field keeps the password for the phone and email editors; the local copy
                    // of the same value shadows it only while building params.
                    password = bundle.getString("password");
                    String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
                    String password = bundle.getString("password");
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("password", password);
                    userApi.postJson("client/user/checkpwd", 0, params,
                            Boolean.class);
                    return;
                } catch (Exception error) {
                    e = error;
                }
                Log.getStackTraceString(e);
                return;
            case 1: // Save Bank Info
                switch (action) {
                    case 0: // Upload bank info
                        try {
                            loadingDialog.show();
                            // run() executes saveBankInfoTask on the calling thread, so the upload
                            // call has already been made when this returns.
                            new Thread(saveBankInfoTask).run();
                            return;
                        } catch (Exception error) {
                            e = error;
                        }
                        Log.getStackTraceString(e);
                        return;
                    case 1: // Upload finished
                        try {
                            loadingDialog.dismiss();
                            new StringBuilder("page = ").append(page);
                            // The FbEventLogger event is sent only when these fields are non-null.
                            if (bankInfo.bankId != null && bankInfo.branchId != null
                                    && bankInfo.bankId != null && bankInfo.withdrawPassword != null) {
                                FbEventLogger fbEventLogger = new FbEventLogger(act_wallet.this);
                                Bundle fbBundle = new Bundle();
                                fbBundle.putInt("fb_success", 1);
                                fbEventLogger.logEvent(3, fbBundle);
                            }
                            // Mode 0 reports the update to its caller with RESULT_OK and closes
                            // without animation. Other modes log the bank update when it came from
                            // page 3 and go back to the wallet menu.
                            if (mode == 0) {
                                AnalyticsTracker.sendEvent(analyticsTracker, "合約", "更新基本資料");
                                AnalyticsTracker.sendEvent(analyticsTracker, "合約", "更新銀行資料");
                                setResult(-1);
                                finishWithAnimation(-1);
                                return;
                            }
                            switch (page) {
                                case 3: // Bank Info
                                    AnalyticsTracker.sendEvent(analyticsTracker, "設定", "更新銀行資料");
                                    break;
                            }
                            showPage(1, Bundle.EMPTY, false);
                            return;
                        } catch (Exception error) {
                            e = error;
                        }
                        Log.getStackTraceString(e);
                        return;
                    default:
                        return;
                }
            case 2: // Load banks
                try {
                    loadingDialog.show();
                    spareApiAdapter.get2("client/other/ATMBanks", 2, new HashMap(),
                            Bank.class);
                    return;
                } catch (Exception error) {
                    e = error;
                }
                Log.getStackTraceString(e);
                return;
            case 3: // Load branches of the selected bank
                try {
                    loadingDialog.show();
                    Map<String, String> params = new HashMap<>();
                    // branchName holds the id picked in the bank list (request 208), and it fills
                    // the {bank_id} placeholder in the path.
                    params.put("{bank_id}", bankInfo.branchName);
                    spareApiAdapter.get2("client/other/branch/{bank_id}", 3,
                            params,
                            Branch.class);
                    return;
                } catch (Exception error) {
                    e = error;
                }
                Log.getStackTraceString(e);
                return;
            case 4: // Create Password
                try {
                    loadingDialog.show();
                    password = bundle.getString("password");
                    String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
                    String password = bundle.getString("password");
                    // Route 4 tags the response; the receiver's case 4 then checks the new
                    // password right away.
                    userApi.createPassword(4, uid, password);
                    return;
                } catch (Exception error) {
                    e = error;
                }
                Log.getStackTraceString(e);
                return;
            case 5: // Password existence
                try {
                    loadingDialog.show();
                    String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
                    // The answer decides between the security check page and the set-password
                    // page.
                    userApi.isPasswordExist(5, uid);
                    return;
                } catch (Exception error) {
                    e = error;
                }
                Log.getStackTraceString(e);
                return;
            default:
                return;
        }
    }
}
