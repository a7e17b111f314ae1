/*
 * Hosts one of several account-settings screens, chosen by the integer "args" intent extra, which
 * showPage maps to a fragment and title. Fragments report back through onResult. For the name,
 * ID-number, bank and branch pages it validates the input and returns it to the calling activity
 * with RESULT_OK. For the other pages it passes the input to sendRequest with a route number.
 * sendRequest shows the loading dialog and starts an API call tagged with this activity's name and
 * that route. The reply arrives as a broadcast to resultReceiver, which switches on the same
 * route, and the fields accountValue and newPassword carry values from each request to its reply.
 */
package com.app.dragondrum.shareapp.ui_setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.callback.WalletProvider;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SettingsApi;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.definition.ResultMessages;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_select.BankSelectFragment;
import com.app.dragondrum.shareapp.ui_select.StringInputFragment;
import com.app.dragondrum.shareapp.ui_wallet.BankInfo;
import com.app.dragondrum.shareapp.ui_wallet.SetPasswordFragment;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class act_setting_account extends AppCompatActivity implements WalletProvider, BaseCallback {

    private application_variable appState;
    private Tracker analyticsTracker;
    private AdjustableImageView backButton;
    private ImageView searchButton;
    private TextView cancelSearchButton;
    private ImageView clearSearchButton;
    private EditText searchInput;
    private TextView titleView;
    private SettingsApi apiClient;
    private UserApi apiSender;
    private cus_fragment currentFragment;
    private LoadingDialog loadingDialog;
    /**
     * Phone number or email typed on page 200 or 202, kept from route 0 or 1 until the route 2 or
     * 3 reply writes it into the stored profile.
     */
    private String accountValue;
    /**
     * Set in sendRequest for routes 4 and 6 and read later by passwordUpdateTask, so it must be
     * assigned before that route's reply arrives.
     */
    private String newPassword;
    /**
     * Value of the "password" intent extra, sent along with both verification-code requests
     * (routes 0 and 1).
     */
    private String passwordExtra;

    /**
     * Handles every reply from the HTTP adapter. The route number given to sendRequest comes back
     * through getRoute, which is how the reply is matched to its request.
     */
    final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            try {
                ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
                if (resultParams != null) {
                    // Replies tagged for another screen only dismiss the dialog. The tag compared
                    // here is the same string passed to both API clients in onCreate.
                    if (!resultParams.getTag().equals("act_setting_account")) {
                        loadingDialog.dismiss();
                        return;
                    }
                    // Any status other than 200 dismisses the loading dialog and shows a toast.
                    if (resultParams.getHttp_response_code().intValue() == 200) {
                        GenericRsp rsp = (GenericRsp) resultParams.getData();
                        // A 200 reply can still carry an application error. Any nonzero code ends
                        // the flow here, showing the server's message, and no route-specific work
                        // runs.
                        if (rsp.getError().getErrorCode().getCode() != 0) {
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_setting_account.this, rsp.getError().getErrorCode().getMessage());
                            return;
                        }
                        // Routes 0 and 1 move to the code-entry pages 201 and 203. Routes 2 and 3
                        // save the confirmed phone or email. Route 5 confirms feedback. Routes 4
                        // and 6 hand off to passwordUpdateTask, which dismisses the dialog itself.
                        switch (resultParams.getRoute()) {
                            case 0:
                                loadingDialog.dismiss();
                                showPage(201);
                                return;
                            case 1:
                                loadingDialog.dismiss();
                                showPage(203);
                                return;
                            case 2:
                                loadingDialog.dismiss();
                                // accountValue still holds the number from route 0. Route 2's own
                                // request carried the code from page 201, not the number. The
                                // field is set on the loaded profile, and then
                                // GlobalState.userProfile is saved.
                                UserProfileStore.loadUserProfile(getApplication()).mobilephone = accountValue;
                                UserProfileStore.saveUserProfile(getApplication(), GlobalState.userProfile);
                                act_setting_account.this.setResult(RESULT_OK);
                                com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker.sendEvent(analyticsTracker, "設定", "更新手機號碼");
                                finishActivity();
                                return;
                            case 3:
                                loadingDialog.dismiss();
                                new StringBuilder("account = ").append(accountValue);
                                UserProfileStore.loadUserProfile(getApplication()).email = accountValue;
                                UserProfileStore.saveUserProfile(getApplication(), GlobalState.userProfile);
                                act_setting_account.this.setResult(RESULT_OK);
                                com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker.sendEvent(analyticsTracker, "設定", "更新信箱號碼");
                                finishActivity();
                                return;
                            case 5:
                                loadingDialog.dismiss();
                                CommonUtil.showToast(act_setting_account.this, "大感謝！\n我們收到問題了，一定會盡快處理！");
                                finishActivity();
                                return;
                            case 4:
                                // run() is called directly rather than start(), so the task
                                // executes on the receiver's thread and finishes before the
                                // analytics event below is sent.
                                Thread passwordUpdateThread = new Thread(passwordUpdateTask);
                                passwordUpdateThread.run();
                                com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker.sendEvent(analyticsTracker, "設定", "更新密碼");
                                return;
                            case 6:
                                Thread passwordCreateThread = new Thread(passwordUpdateTask);
                                passwordCreateThread.run();
                                com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker.sendEvent(analyticsTracker, "設定", "創建密碼");
                                return;
                            default:
                                return;
                        }
                    } else {
                        loadingDialog.dismiss();
                        CommonUtil.showToast(act_setting_account.this, "連線失敗，請稍後再試");
                    }
                }
            } catch (NullPointerException e) {
                Log.e("act_setting_account", Log.getStackTraceString(e));
                loadingDialog.dismiss();
                CommonUtil.showToast(act_setting_account.this, "系統錯誤");
            }
        }
    };

    // Stores the encrypted new password locally, then closes the screen
    Runnable passwordUpdateTask = new Runnable() {
        // Encrypts newPassword with CryptoUtil and writes it under "lastkey" in the default shared
        // preferences. commit() writes synchronously before the screen closes.
        public final void run() {
            try {
                new CryptoUtil();
                String encryptPassword = CryptoUtil.encrypt(newPassword);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
                preferences.edit().putString("lastkey", encryptPassword).commit();
            } catch (Exception exception) {
                Log.getStackTraceString(exception);
            }

            // These steps sit after the try block, so the dialog is dismissed, the success toast
            // shown and the activity finished even when encryption or storing throws.
            loadingDialog.dismiss();
            CommonUtil.showToast(act_setting_account.this, "密碼更換成功");
            finishActivity();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            // RESULT_CANCELED lets the caller tell a back press apart from a completed page, which
            // returns RESULT_OK.
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            // Swaps the title bar for the search bar and focuses the input.
            // cancelSearchClickListener reverses this.
            RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titleBar);
            RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.searchBar);
            searchBar.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            titleBar.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            searchInput.setText("");
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable editable) {
        }

        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // Filtering runs only on the bank (208) and branch (209) pages. The cast relies on
        // showPage having installed a BankSelectFragment as currentFragment for those pages, and
        // only those pages make the search button visible.
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            switch (getIntent().getIntExtra("args", 0)) {
                case 208:
                    BankSelectFragment bankSelectFragment = (BankSelectFragment) currentFragment;
                    bankSelectFragment.filter(charSequence.toString());
                    break;
                case 209:
                    BankSelectFragment branchSelectFragment = (BankSelectFragment) currentFragment;
                    branchSelectFragment.filter(charSequence.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener cancelSearchClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            // Clearing the text first re-runs onTextChanged with an empty string, so the bank list
            // is reset to unfiltered before the bar is hidden.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titleBar);
            RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.searchBar);
            titleBar.setVisibility(View.VISIBLE);
            searchInput.setText("");
            searchInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_select);
        appState = (application_variable) this.getApplication();
        // The application object is prepared before its tracker is read on the next line.
        appState.ensureReady();
        analyticsTracker = appState.getTracker();

        // Both clients get the activity name as tag. resultReceiver drops replies whose tag
        // differs.
        apiClient = new SettingsApi(this, "act_setting_account");
        apiSender = new UserApi(this, "act_setting_account");

        int intExtra = getIntent().getIntExtra("args", 0);
        passwordExtra = getIntent().getStringExtra("password");

        backButton = (AdjustableImageView) findViewById(R.id.icon_back);
        backButton.setOnClickListener(backClickListener);

        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(searchClickListener);

        cancelSearchButton = (TextView) findViewById(R.id.cancelSearch);
        cancelSearchButton.setOnClickListener(cancelSearchClickListener);

        searchInput = (EditText) findViewById(R.id.SearchKeyword);
        searchInput.addTextChangedListener(searchTextWatcher);

        clearSearchButton = (ImageView) findViewById(R.id.DeleteSearchKeyword);
        clearSearchButton.setOnClickListener(clearClickListener);

        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.title);
        // Runs last because showPage writes to titleView and searchButton, which must already be
        // looked up.
        showPage(intExtra);
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only set to true inside the EditText branch, so v is a non-null EditText whenever the
        // token lookup below runs.
        boolean shouldHideKeyboard = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && (v instanceof EditText)) {
                // Builds the focused field's bounds in window coordinates. For example, a field at
                // left 40, top 100, 200 wide and 50 high spans x 40 to 240 and y 100 to 150, so a
                // touch at (300, 120) hides the keyboard. The comparisons are strict, so a touch
                // exactly on an edge counts as outside.
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0];
                int top = l[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                    shouldHideKeyboard = false;
                } else {
                    shouldHideKeyboard = true;
                }
            }
            if (shouldHideKeyboard) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never stops the touch from
        // reaching its target.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds the fragment and its argument bundle for a page number. Every bundle carries "page",
     * which the fragment sends back to onResult so the right case handles it. For a number not
     * listed, nothing is replaced and currentFragment keeps its earlier value.
     */
    private void showPage(int page) {
        cus_fragment fragmentScreen = null;
        Bundle args = new Bundle();
        args.putInt("page", page);
        switch (page) {
            case 200:
                titleView.setText("手機號碼");
                args.putBoolean("mode", true);
                args.putString("note", "手機號碼");
                args.putString("hint", "請輸入手機號碼");
                // The current phone number comes from the launching intent's "value" extra and is
                // prefilled.
                args.putString("value", getIntent().getStringExtra("value"));
                args.putInt("InputType", 3);
                args.putInt("length", 10);
                args.putString("completeText", "完成");
                fragmentScreen = new StringInputFragment();
                break;
            case 201:
                titleView.setText("請輸入驗證碼");
                args.putBoolean("mode", true);
                args.putString("note", "");
                args.putString("hint", "請輸入驗證碼");
                args.putInt("InputType", 2);
                fragmentScreen = new StringInputFragment();
                break;
            case 202:
                titleView.setText("設定信箱");
                args.putBoolean("mode", true);
                args.putString("note", "設定信箱");
                args.putString("hint", "請輸入信箱");
                args.putString("value", getIntent().getStringExtra("value"));
                args.putString("completeText", "完成");
                fragmentScreen = new StringInputFragment();
                break;
            case 203:
                titleView.setText("請輸入驗證碼");
                args.putBoolean("mode", true);
                args.putString("note", "");
                args.putString("hint", "請輸入驗證碼");
                args.putInt("InputType", 2);
                fragmentScreen = new StringInputFragment();
                break;
            case 204:
                titleView.setText("重設密碼");
                fragmentScreen = new ResetPasswordFragment();
                break;
            case 205:
                titleView.setText(getResources().getString(R.string.feedback));
                fragmentScreen = new com.app.dragondrum.shareapp.ui_setting.FeedbackFragment();
                break;
            case 206:
                titleView.setText("姓名/公司名稱");
                String nameValue = getIntent().getStringExtra("value");
                // Both a null extra and the literal string "NULL" are shown as an empty field.
                if (nameValue == null || nameValue.equals("NULL"))
                    args.putString("value", "");
                else
                    args.putString("value", nameValue);
                args.putBoolean("mode", true);
                args.putString("note", "姓名/公司名稱");
                args.putString("hint", "請輸入姓名/公司名稱");
                args.putString("completeText", "完成");
                fragmentScreen = new StringInputFragment();
                break;
            case 207:
                titleView.setText("身分證字號/公司統編");
                String idValue = getIntent().getStringExtra("value");
                // Same rule as page 206: null or "NULL" becomes an empty prefill.
                if (idValue == null || idValue.equals("NULL"))
                    args.putString("value", "");
                else
                    args.putString("value", idValue);
                args.putBoolean("mode", true);
                args.putString("note", "身分證字號/公司統編");
                args.putString("hint", "請輸入身分證字號/公司統編");
                args.putString("completeText", "完成");
                args.putInt("length", 10);
                fragmentScreen = new StringInputFragment();
                break;
            case 210:
                titleView.setText("設定密碼");
                fragmentScreen = new SetPasswordFragment();
                break;
            case 208:
                titleView.setText("請選擇銀行");
                searchButton.setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder();
                sb.append(getIntent().getStringArrayExtra("name").length);
                sb.append(getIntent().getStringArrayExtra("id").length);

                // The "name" and "id" string arrays must both be present in the launching intent.
                // Their lengths are read just above, which would throw if either were missing.
                args.putStringArray("name", getIntent().getStringArrayExtra("name"));
                args.putStringArray("id", getIntent().getStringArrayExtra("id"));
                fragmentScreen = new BankSelectFragment();
                break;
            case 209:
                titleView.setText("請選擇分行");
                searchButton.setVisibility(View.VISIBLE);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(getIntent().getStringArrayExtra("name").length);
                sb1.append(getIntent().getStringArrayExtra("id").length);

                args.putStringArray("name", getIntent().getStringArrayExtra("name"));
                args.putStringArray("id", getIntent().getStringArrayExtra("id"));
                fragmentScreen = new BankSelectFragment();
                break;
        }

        if (fragmentScreen != null) {
            fragmentScreen.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever page was shown before, so moving from 200 to 201 leaves
            // only the code-entry fragment. The fragment's own tag name is used as the transaction
            // tag.
            fragmentTransaction.replace(R.id.FrameLayout, fragmentScreen, fragmentScreen.getTagName());
            fragmentTransaction.commit();
            // Kept so the search watcher can reach the bank list fragment.
            currentFragment = fragmentScreen;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replies from the HTTP adapter service arrive as this broadcast. The receiver only
        // listens between onStart and onStop, so replies that arrive while the screen is stopped
        // are not handled.
        IntentFilter resultFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, resultFilter);
    }

    @Override
    protected void onStop() {
        try {
            // Any request still in flight loses its dialog here. Its reply will not be handled
            // once the receiver is unregistered.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. That exception is caught so onStop still reaches super.onStop.
            unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }

    /**
     * Sends the API call for a route. The same integer is passed to the client as the request
     * identifier, so resultReceiver sees it again through getRoute. A nonzero "err" in the bundle
     * stops here with the message mapped by ResultMessages, before the dialog is shown or any call
     * is made.
     */
    private void sendRequest(Bundle bundle, int route) {
        int errCode = bundle.getInt("err");
        if (errCode != 0) {
            CommonUtil.showToast(this, ResultMessages.messages.get(errCode));
            loadingDialog.dismiss();
            return;
        }
        Bundle requestBundle = new Bundle();
        new StringBuilder("route : ").append(route).append(", 0");
        try {
            // Shown before the call. It is dismissed by resultReceiver or passwordUpdateTask when
            // the reply arrives.
            loadingDialog.show();
            switch (route) {
                case 0:
                    // Saved so that the later route 2 reply can store the number after the code
                    // has been confirmed.
                    accountValue = bundle.getString("value");
                    this.apiSender.requestPhoneVerifyCode(0,
                        UserProfileStore.loadUserProfile(getApplication()).uid,
                        bundle.getString("value"), passwordExtra);
                    break;
                case 1:
                    // Saved for the route 3 reply, which stores it as the profile email.
                    accountValue = bundle.getString("value");
                    this.apiSender.requestEmailVerifyCode(1,
                        UserProfileStore.loadUserProfile(getApplication()).uid,
                        bundle.getString("value"), passwordExtra);
                    break;
                case 2:
                    // The value here is the verification code typed on page 201, not the phone
                    // number.
                    this.apiSender.updatePhone(2,
                        UserProfileStore.loadUserProfile(getApplication()).uid,
                        bundle.getString("value"));
                    break;
                case 3:
                    this.apiSender.updateEmail(3,
                        UserProfileStore.loadUserProfile(getApplication()).uid,
                        bundle.getString("value"));
                    break;
                case 4:
                    // Kept for passwordUpdateTask, which stores it encrypted after the server
                    // accepts the change.
                    newPassword = bundle.getString("new_password");
                    Map<String, Object> passwordParams = new HashMap<>();
                    passwordParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    passwordParams.put("old_password", bundle.getString("old_password"));
                    passwordParams.put("new_password", bundle.getString("new_password"));
                    apiSender.postJson("client/user/update_password", 4, passwordParams, Boolean.class);
                    break;
                case 5:
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    reportParams.put("email", bundle.getString("email"));
                    reportParams.put("message", bundle.getString("message"));
                    reportParams.put("name", bundle.getString("name"));
                    // Feedback is the only route sent through the SettingsApi client, so its reply
                    // still carries this activity's tag.
                    this.apiClient.post("client/shopping/email_report_customer", 5, reportParams);
                    break;
                case 6:
                    // Kept for passwordUpdateTask, which runs when the route 6 reply arrives.
                    newPassword = bundle.getString("password");
                    apiSender.createPassword(6, UserProfileStore.loadUserProfile(getApplication()).uid,
                        bundle.getString("password"));
                default:
                    return;
            }
            return;
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    @Override
    public final BankInfo getWalletScreen() {
        return null;
    }

    @Override
    public final void onResult(int page, int resultType, Bundle args) {
        Intent resultIntent = new Intent();
        // Pages 200–205 and 210 send a request instead of answering the caller. None of these
        // finishes at once. Pages 206–209 return their value to the caller
        // with RESULT_OK.
        switch (page) {
            case 200:
                String phoneValue = args.getString("value");
                // An invalid number is caught before any request, so no code is sent. The fragment
                // stays open for correction.
                if (!ValidationUtils.isMobileNumber(phoneValue)) {
                    CommonUtil.showToast(this, "手機格式錯誤!");
                    return;
                }
                sendRequest(args, 0);
                return;
            case 201:
                sendRequest(args, 2);
                return;
            case 202:
                String emailValue = args.getString("value");
                if (!ValidationUtils.isEmail(emailValue)) {
                    CommonUtil.showToast(this, "信箱格式錯誤!");
                    return;
                }
                sendRequest(args, 1);
                return;
            case 203:
                sendRequest(args, 3);
                return;
            case 204:
                sendRequest(args, 4);
                return;
            case 205:
                sendRequest(args, 5);
                return;
            case 206:
                String nameValue = args.getString("value");
                if (ValidationUtils.isChineseName(nameValue))
                    resultIntent.putExtra("value", nameValue);
                else {
                    CommonUtil.showToast(this, "請輸入正確的姓名/公司名稱!");
                    return;
                }
                break;
            case 207:
                String idValue = args.getString("value");
                // The empty check comes before substring(0, 1), which would throw on an empty
                // string.
                if (idValue == null || idValue.equals("")) {
                    CommonUtil.showToast(this, "請輸入身分證字號/公司統編");
                    return;
                }
                // The first character picks the validator. For example, an input starting with a
                // digit, such as "12345678", is checked as a business number, and one starting
                // with a letter, such as "A123456789", as a national ID.
                String extractCode = idValue.substring(0, 1);
                if (extractCode.matches("\\d+")) {
                    if (ValidationUtils.isBusinessNumber(idValue))
                        resultIntent.putExtra("value", idValue);
                    else {
                        CommonUtil.showToast(this, "公司統編錯誤!");
                        return;
                    }
                } else {
                    if (ValidationUtils.isNationalId(idValue))
                        resultIntent.putExtra("value", idValue);
                    else {
                        CommonUtil.showToast(this, "身分證字號錯誤!");
                        return;
                    }
                }
                break;
            case 210:
                sendRequest(args, 6);
                return;
            case 208:
                // Bank and branch pages return the chosen name and id, taken from the arrays the
                // caller passed in.
                resultIntent.putExtra("name", args.getString("name"));
                resultIntent.putExtra("id", args.getString("id"));
                break;
            case 209:
                resultIntent.putExtra("name", args.getString("name"));
                resultIntent.putExtra("id", args.getString("id"));
                break;
        }
        setResult(RESULT_OK, resultIntent);
        finishActivity();
    }

    @Override
    public final void onStatusChanged2(Boolean loading) {
        if (loading)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

}
