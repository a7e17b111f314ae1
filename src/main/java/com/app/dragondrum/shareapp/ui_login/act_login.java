/*
 * Runs the login and registration screens as a chain of numbered steps. Fragment pages report
 * (page, action) pairs to onResult, which either swaps the page with showPage or starts a step in
 * handleResult(page, action). Most steps send one asynchronous request under a route number, and
 * resultReceiver maps the returning route to the next step. Email or mobile login runs routes 4 or
 * 6, then 8, 3 and 7 before starting the XMPP service; Facebook login runs route 5 and, for a new
 * account, routes 9 and 10 before joining that chain. loginState, GlobalState.userProfile and
 * loadingDialog carry state between steps.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.GenericApi;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.LoginAdapter;
import com.app.dragondrum.shareapp.api_adapter.OpenfireAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.definition.ResultMessages;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.LoginInfo;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.service.xmpp.sys_xmpp_service;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_web.act_web;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the LoginProvider that the page fragments call back into and as the Facebook
 * login callback; every page it shows is placed in act_login_viewpager.
 */
public class act_login extends android.support.v7.app.AppCompatActivity implements LoginProvider, com.facebook.FacebookCallback {
    /**
     * Shown by the steps that start a login or registration request and closed whenever a result
     * tagged act_login arrives, on Facebook cancel or error, and through onStatusChanged2.
     */
    LoadingDialog loadingDialog;
    /**
     * Holds the account, password, email or phone mode and login type (retryCount) that the pages
     * fill in and that handleResult and saveCredentialsTask read; getLoginScreen hands out this
     * same instance.
     */
    public LoginState loginState;
    /**
     * Facebook picture address at 200x200 pixels, set only when a current Profile is available;
     * ProfilePicTask downloads from it and skips the download when it is null.
     */
    private Uri profilePicUri;
    /**
     * Taken from the forceLogin intent extra; when true, leaving the login also closes the
     * activities below it with finishAffinity.
     */
    private boolean forceLogin;
    /**
     * Each adapter is built in onCreate with the tag act_login, and the first argument of every
     * request is the route number that resultReceiver switches on when the answer comes back.
     */
    private UserApi registerApi;
    private LoginAdapter loginApi;
    private ItemAdapter nameApi;
    private GenericApi httpApi;
    private OpenfireAdapter pinApi;
    /**
     * Page currently shown; broadcasts whose receiver extra equals its tag name are forwarded to
     * it.
     */
    private cus_fragment currentFragment;
    /**
     * Number of the last page requested through showPage; onBackPressed uses it to pick the back
     * action.
     */
    private int currentPage;
    private application_variable app;
    /**
     * Created anew for each Facebook login in handleResult(1, 0); onActivityResult forwards the
     * Facebook result to it so that onSuccess, onCancel or onError fire.
     */
    private com.facebook.CallbackManager callbackManager;
    private com.facebook.AccessTokenTracker fbAccessTokenTracker;
    /**
     * Set when the Facebook profile is not loaded yet; its callback stops tracking on the first
     * change and continues the flow, and onDestroy stops it as well.
     */
    private com.facebook.ProfileTracker profileTracker;
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Receives every broadcast of the HttpAdapterService action while registered. Results with a
     * ResultParams tagged act_login are handled by route; other broadcasts addressed to act_login
     * carry resultCode steps; anything else goes to the current page or, for NO_CONN, shows a
     * toast.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra(
                    "ResultParams");

            // Taken only for broadcasts that are neither a tagged result for this activity nor
            // addressed to act_login.
            if ((resultParams == null || !resultParams.getTag().equals("act_login")) && !intent.getStringExtra("receiver")
                    .equals("act_login")) {

                // A page gets resultCode and resultData only when the receiver extra matches its
                // tag name.
                if (intent.getStringExtra("receiver").equals(currentFragment.getTagName())) {
                    currentFragment.onReceiveResult(intent.getIntExtra("resultCode", 0),
                            intent.getBundleExtra("resultData"));
                } else {
                    if (intent.getStringExtra("receiver").equals("NO_CONN")) {
                        CommonUtil.showToast(act_login.this, "沒有網路");
                    }
                }
            } else {
                if (resultParams != null && resultParams.getTag().equals("act_login")) {

                    // Closed for every tagged result, success or failure, before the route decides
                    // the next step.
                    loadingDialog.dismiss();

                    // Only HTTP 200 with APIErrorCode Success advances the chain; any other
                    // outcome ends it with a toast, except a failed Facebook login on route 5.
                    if (resultParams.getHttp_response_code().equals(200)) {
                        GenericRsp genericRsp = (GenericRsp) resultParams.getData();
                        if (genericRsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            // Each route is the number passed as the first argument of the
                            // request, and each case starts the next step; for example, route 8
                            // (push token) leads to handleResult(0, 2), which fetches categories
                            // on route 3.
                            switch (resultParams.getRoute()) {

                                case 3: // categories fetched
                                    ArrayList categoryArrayList = (ArrayList) genericRsp.getData();
                                    nameApi.cacheCategories(getApplicationContext(), categoryArrayList);
                                    // Bundle.EMPTY makes err read 0 in handleResult, so the next
                                    // step always takes its success path from here.
                                    handleResult(Bundle.EMPTY, 0, 3);
                                    break;

                                case 4: // email login
                                case 6: // mobile login

                                    LoginInfo loginInfoLocalByToken = (LoginInfo) genericRsp.getData();
                                    // Email, mobile and Facebook login all store the returned
                                    // LoginInfo through LoginAdapter.onLoginSuccess before the
                                    // shared step (0, 1) saves the credentials and registers the
                                    // push token.
                                    LoginAdapter.onLoginSuccess(getApplication(), loginInfoLocalByToken);
                                    handleResult(Bundle.EMPTY, 0, 1);
                                    break;

                                case 5: // facebook login

                                    LoginInfo loginInfo = (LoginInfo) genericRsp.getData();
                                    LoginAdapter.onLoginSuccess(getApplication(), loginInfo);
                                    handleResult(Bundle.EMPTY, 0, 1);
                                    break;

                                case 7: // openfire login token

                                    Object loginToken = genericRsp.getData();
                                    // Stores the uid and the token joined by an underscore, so uid
                                    // 42 and token abc give 42_abc; the uid comes from the profile
                                    // stored at login. Step (0, 4) then starts the XMPP service.
                                    com.app.dragondrum.shareapp.service.token.AccountPrefs.setExtra(UserProfileStore.loadUserProfile(getApplication()).uid + "_" + loginToken);

                                    handleResult(Bundle.EMPTY, 0, 4);

                                    break;

                                case 8: // push token registered

                                    handleResult(Bundle.EMPTY, 0, 2);

                                    break;

                                case 9: // facebook registration
                                    LoginInfo loginInfoFbRegister = (LoginInfo) genericRsp.getData();
                                    LoginAdapter.onLoginSuccess(getApplication(), loginInfoFbRegister);
                                    // A newly registered Facebook account continues with the
                                    // storage permission check (2, 1) before its picture is
                                    // handled.
                                    handleResult(Bundle.EMPTY, 2, 1);
                                    break;

                                case 10: // user profile saved

                                    // Profile saved: step (2, 4) logs the registration and joins
                                    // the login chain at (0, 1).
                                    handleResult(Bundle.EMPTY, 2, 4);

                                    break;
                            }
                        } else {
                            // A failed Facebook login is taken as a missing account: the dialog
                            // asks whether to create one with Facebook, and dialogListener starts
                            // registration on yes.
                            if (resultParams.getRoute() == 5) {
                                new AlertDialog.Builder(act_login.this).setMessage("是否用臉書創建帳號?").setPositiveButton("是", dialogListener).setNegativeButton("否", dialogListener)
                                        .show();
                            } else {
                                CommonUtil.showToast(act_login.this, genericRsp.getError().getErrorCode().getMessage());
                            }
                        }
                    } else {
                        // Any HTTP status other than 200 ends the chain with a network error
                        // toast; the loading dialog is already closed.
                        CommonUtil.showToast(act_login.this, "網路錯誤");
                    }

                } else if (intent.getStringExtra("receiver").equals("act_login")) {

                    // Broadcasts addressed to act_login without a tagged ResultParams carry a
                    // resultCode that picks the step, with its data in resultData.
                    int resultCode = intent.getIntExtra("resultCode", 0);
                    Bundle resultData = intent.getBundleExtra("resultData");

                    switch (resultCode) {
                        // Code 11 continues with the profile save step (2, 3) and passes
                        // resultData, so a picture entry in it is stored with the user.
                        case 11:
                            handleResult(resultData, 2, 3);
                            break;

                        case 12:
                            // Code 12 cancels the login: the caller receives RESULT_CANCELED and
                            // the screen closes through finishLogin.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            act_login.this.setResult(RESULT_CANCELED);
                            finishLogin();
                            break;

                        case 13:
                            // Code 13 sends resultData back to the AWS service with its own
                            // api_type and the act_login tag.
                            application_variable.getAwsService().dispatch(act_login.this, resultData, resultData
                                    .getInt("api_type"), 0, "act_login");
                            break;
                    }

                }
            }
        }
    };
    /**
     * Answers the Facebook account creation dialog: no only closes the loading dialog, and yes
     * starts Facebook registration with step (2, 0).
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    loadingDialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    handleResult(Bundle.EMPTY, 2, 0);
                    break;

            }
        }
    };
    // stores the encrypted credentials of the last login
    private Runnable saveCredentialsTask = new Runnable() {
        @Override
        public final void run() {
            try {
                CryptoUtil cryptoUtil = new CryptoUtil();
                if (loginState.retryCount != 2) {

                    String encrypt_user = cryptoUtil.encrypt(loginState.account.toLowerCase());
                    String encrypt_pass = cryptoUtil.encrypt(loginState.password);

                    PreferenceManager.getDefaultSharedPreferences(
                            getApplication()).edit().putString("lasttoken", encrypt_user).putString("lastkey", encrypt_pass)
                            .putInt("type", loginState.retryCount).putString("UID", GlobalState.userProfile.uid).apply();

                } else {
                    String encrypt_fbid = cryptoUtil.encrypt(GlobalState.userProfile.fbid);
                    PreferenceManager.getDefaultSharedPreferences(
                            getApplication()).edit().putString("lasttoken", encrypt_fbid).putString("lastkey", " ")
                            .putInt("type", loginState.retryCount).putString("UID", GlobalState.userProfile.uid)
                            .apply();
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
    };

    /**
     * Replaces the page fragment with the one for the given number, passes that number as the page
     * argument and reports the screen to analytics; pages 2 and 5 both use LoginPinFragment.
     */
    private void showPage(final int page, Bundle resultBundle) {
        // Set before the switch, so onBackPressed routes by the requested number.
        currentPage = page;

        Bundle bundle = new Bundle();

        // returning pages slide in from the other side
        boolean reverseAni = false;

        if (resultBundle != null) {
            // A resultBundle with setReturn true plays the slide-back animation; the bundle built
            // in onBackPressed does not set it, so back presses play the forward animation.
            reverseAni = resultBundle.getBoolean("setReturn", false);
        }
        bundle.putInt("page", page);

        switch (page) {
            case 0:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login));
                currentFragment = new LoginFragment();
                break;

            case 1:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login_reg));
                currentFragment = new LoginRegFragment();
                break;
            case 2:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login_pin));
                currentFragment = new LoginPinFragment();
                break;

            case 3:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login_name));
                currentFragment = new NameFragment();
                break;

            case 4:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login_forgot));
                currentFragment = new ForgotPasswordFragment();
                break;

            case 5:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login_pin));
                // Page 5 is the pin page of the forgot password path, marked with registMode
                // false.
                bundle.putBoolean("registMode", false);
                currentFragment = new LoginPinFragment();
                break;
            case 6:
                AnalyticsTracker.sendScreen(tracker, getResources()
                        .getString(R.string.frg_login_pwd));
                currentFragment = new LoginPasswordFragment();
                break;

            // Unknown page numbers leave the shown fragment unchanged.
            default:
                return;
        }

        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (reverseAni) {
            transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        } else {
            transaction.setCustomAnimations(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
        transaction.replace(R.id.act_login_viewpager, currentFragment, null);
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved,
        // as can happen when the page change comes from a broadcast or an async callback; such a
        // change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Copies the Facebook id and first name into the shared profile and sends the Facebook login
     * on route 5 with the access token that onSuccess stored as passkey.
     */
    private void handleProfile(Profile profile) {
        GlobalState.userProfile.fbid = profile.getId();
        GlobalState.userProfile.name = profile.getFirstName();
        loginApi.facebookLogin(5, profile.getId(), com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance()
                .getPasskey(getApplicationContext()));

    }

    /**
     * Returns the permissions not yet granted, checked only on Android M and later; below M, or
     * with a null context, the result is empty. The loop covers index 0 only, and a result other
     * than 0 (PackageManager.PERMISSION_GRANTED) counts as denied.
     */
    private static String[] getDeniedPermissions(Context context, String... strArr) {
        List arrayList = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (int i = 0; i <= 0; i++) {
                String str = strArr[0];
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, str) != 0) {
                    arrayList.add(str);
                }
            }
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * The Facebook callback for a cancelled login: only the loading dialog is closed, and the
     * current page stays.
     */
    @Override
    public final void onCancel() {
        loadingDialog.dismiss();
    }

    /**
     * Navigation table for the pages: page is the sender's number and action is what it asks for.
     * Action 0 is the back step of every page except 0, and onBackPressed sends it. Other actions
     * open a page or start a handleResult step; for example, page 0 action 2 starts email or
     * mobile login (0, 0) and action 3 starts Facebook login (1, 0).
     */
    @Override
    public final void onResult(int page, int action, Bundle data) {


        new StringBuilder().append(page).append(" ").append(action);
        switch (page) {
            case 0: // login
                switch (action) {
                    case 0:
                        finishLogin();
                        break;
                    case 1:
                        showPage(1, data);
                        break;
                    case 2:
                        handleResult(data, 0, 0);
                        break;
                    case 3:
                        handleResult(data, 1, 0);
                        break;
                    case 4:
                        showPage(4, data);
                        break;

                }
                break;

            case 1: // registration

                switch (action) {

                    case 0:
                        showPage(0, data);
                        break;

                    case 1:
                        showPage(2, data);
                        break;

                    case 2: // terms
                        Intent thisintent = new Intent(this, act_web.class);
                        thisintent.putExtra("mode", 2);
                        startActivity(thisintent);
                        break;
                }
                break;

            case 2: // registration pin
                switch (action) {
                    case 0:
                        showPage(1, data);
                        break;

                    case 1:
                        showPage(3, data);
                        break;
                }
                break;

            case 3: // name
                switch (action) {
                    case 0:
                        showPage(0, data);
                        break;
                    case 1:
                        // Finishing the name page ends email or mobile registration: the login
                        // type is set as in step (0, 0), a registration event with the method is
                        // logged, and the flow joins (0, 1) with the page's bundle, so a non-zero
                        // err there stops it.
                        String registrationMethod = "";
                        if (loginState.phoneMode.booleanValue() == LoginState.EMAIL) {
                            loginState.retryCount = 1;
                            registrationMethod = "email";
                        } else if (loginState.phoneMode.booleanValue() == LoginState.PHONE) {
                            loginState.retryCount = 3;
                            registrationMethod = "mobile";
                        }
                        FbEventLogger logger = new FbEventLogger(this);
                        Bundle params = new Bundle();
                        params.putString("fb_registration_method", registrationMethod);
                        logger.logEvent(6, params);
                        handleResult(data, 0, 1);
                        break;
                }
                break;

            case 4: // forgot password

                switch (action) {
                    case 0:
                        showPage(0, data);
                        break;

                    case 1:
                        showPage(5, data);
                        break;
                }
                break;

            case 5: // forgot password pin
                switch (action) {
                    case 0:
                        showPage(4, data);
                        break;

                    // On the forgot password path the pin page uses action 2, not 1, to open the
                    // new password page.
                    case 2:
                        showPage(6, data);
                        break;
                }
                break;

            case 6: // new password

                switch (action) {
                    case 0:
                        showPage(5, data);
                        break;
                    case 1:
                        // After a new password is set, the user is logged in directly with step
                        // (0, 0).
                        handleResult(data, 0, 0);
                        break;
                }
                break;

        }




    }


    /**
     * Runs one step of the chain, chosen by page (0 login, 1 Facebook login, 2 Facebook
     * registration) and action. Most steps only send a request; the answer comes back through
     * resultReceiver, which calls the next step. Callers inside this class mostly pass
     * Bundle.EMPTY.
     */
    final void handleResult(Bundle data, int page, int action) {

        // A missing err reads as 0, so Bundle.EMPTY counts as success.
        int err = data.getInt("err");

        new StringBuilder("route : ").append(page).append(", ").append(action);
        switch (page) {
            case 0:
                switch (action) {

                    case 0: // create session
                        try {
                            // phoneMode picks the request: email login on route 4 or mobile login
                            // on route 6, with retryCount recorded as login type 1 or 3 for
                            // saveCredentialsTask.
                            if (loginState.phoneMode.booleanValue() == LoginState.EMAIL) {
                                loginState.retryCount = 1;

                                loginApi.emailLogin(4, loginState.account, loginState.password);
                            } else if (loginState.phoneMode.booleanValue() == LoginState.PHONE) {
                                loginState.retryCount = 3;
                                loginApi.mobileLogin(6, loginState.account, loginState.password);

                            }

                            loadingDialog.show();
                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                            break;
                        }
                        break;

                    case 1: // save credentials and register the push token
                        if (err == 0) {
                            try {

                                Application application = this.getApplication();
                                // Opens the category database for the logged-in uid and sets the
                                // launcher badge to its unread count.
                                CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                                me.leolin.shortcutbadger.ShortcutBadger.applyCount(application, CategoryDatabase.getUnreadCount(getApplicationContext()));
                            } catch (Exception e) {
                                // badge update failures are ignored
                            }
                            try {

                                // Calling run directly executes saveCredentialsTask on the current
                                // thread, with no new thread started, so it completes before the
                                // push token is requested.
                                new Thread(saveCredentialsTask).run();

                                // fall back to a fresh FCM token when none is stored
                                String token2 = com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().getPassword(getApplicationContext());
                                // A missing or empty stored token is replaced by the current FCM
                                // token, which is also stored for later logins.
                                if (token2 == null || token2.length() == 0) {
                                    token2 = FirebaseInstanceId.getInstance().getToken();
                                    com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setPassword(getApplicationContext(), token2);
                                }

                                // Registers the token for the uid on route 8; success continues
                                // with the category fetch (0, 2).
                                registerApi.addGcmKey(8, GlobalState.userProfile.uid, token2, getResources()
                                        .getString(R.string.google_api_key));
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                                break;
                            }
                        } else {
                            try {
                                // A non-zero err marks the user as logged out and shows the
                                // message mapped to err in ResultMessages.
                                com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setLoggedIn(getApplicationContext(), false);
                                loadingDialog.dismiss();

                                CommonUtil.showToast(this, ResultMessages.messages.get(err));
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                                break;
                            }
                        }
                        break;

                    case 2:
                        try {
                            // Route 3; the cached categories then lead to step (0, 3).
                            nameApi.fetchCategories(3);
                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                            break;
                        }
                        break;

                    case 3:
                        try {

                            // Route 7; the token answer leads to step (0, 4).
                            pinApi.fetchOpenfireLoginToken(7, GlobalState.userProfile.uid);


                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                            break;
                        }
                        break;

                    case 4: // start the xmpp service and finish
                        try {
                            loadingDialog.dismiss();

                            // The command bundle with ACTION 1 reaches sys_xmpp_service as the
                            // command extra; afterwards the caller receives RESULT_OK and this
                            // screen closes.
                            Intent intent = new Intent(app, sys_xmpp_service.class);

                            Bundle initData = new Bundle();
                            initData.putInt("ACTION", 1);

                            intent.putExtra("command", initData);

                            app.startService(intent);
                            CommonUtil.showToast(this, "登入成功");
                            setResult(RESULT_OK);
                            finish();

                        } catch (Exception e) {
                            Log.e("act_login", "Starting sys_xmpp_service failed", e);
                            break;
                        }
                        break;

                }
                break;

            case 1:

                try {
                    switch (action) {
                        case 0: // facebook login
                            // retryCount 2 marks a Facebook login for saveCredentialsTask.
                            loginState.retryCount = 2;
                            loadingDialog.show();
                            List<String> permissions = new ArrayList<String>();
                            permissions.add("publish_actions");

                            callbackManager = new CallbackManagerImpl();

                            com.facebook.login.LoginManager loginManager = com.facebook.login.LoginManager.getInstance();
                            // Logging out first drops any current Facebook session, so the publish
                            // permission request starts a new login; its result arrives in
                            // onActivityResult and then in this activity's FacebookCallback
                            // methods.
                            com.facebook.login.LoginManager.getInstance().logOut();

                            loginManager.registerCallback(callbackManager, this);
                            loginManager.logInWithPublishPermissions(this, permissions);
                            break;
                        case 1:
                            // With no loaded profile, a tracker waits for one and continues with
                            // handleProfile; otherwise the picture address is taken at 200x200 and
                            // the login request goes out at once.
                            if (Profile.getCurrentProfile() == null) {
                                profileTracker = new com.facebook.ProfileTracker() {
                                    @Override
                                    protected final void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                                        handleProfile(profile);
                                        profileTracker.stopTracking();
                                    }
                                };
                            } else {
                                Profile profile = Profile.getCurrentProfile();
                                profilePicUri = profile.getProfilePictureUri(200, 200);
                                handleProfile(profile);
                            }


                            break;
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    break;
                }
                break;
            case 2: // facebook registration
                try {
                    switch (action) {
                        case 0:
                            loadingDialog.show();
                            // Fields posted to client/register/fb/regist on route 9; device_type
                            // joins manufacturer and model, so maker Foo and model Bar give
                            // Foo_Bar.
                            Map registerParams = new HashMap<>();
                            registerParams.put("fb_id", GlobalState.userProfile.fbid);
                            registerParams.put("access_token", com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().getPasskey(com.facebook.FacebookSdk.getApplicationContext()));
                            registerParams.put("os_type", "Android");
                            registerParams.put("device_type", Build.MANUFACTURER + "_" + Build.MODEL);
                            httpApi.postWithToken("client/register/fb/regist", 9, registerParams, LoginInfo.class);
                            break;
                        case 1: // storage permission for the profile picture
                            // Asks for storage write permission with request code 100 only when it
                            // is not yet granted; the answer reaches onRequestPermissionsResult,
                            // which goes on to (2, 2). If it is already granted, (2, 2) runs at
                            // once.
                            String[] permsToRequestNow = getDeniedPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                            if (permsToRequestNow.length > 0) {
                                android.support.v4.app.ActivityCompat.requestPermissions(this, permsToRequestNow, 100);
                            } else {
                                handleResult(Bundle.EMPTY, 2, 2);
                            }
                            return;
                        case 2:


                            // Both callers pass Bundle.EMPTY, so err is 0 here; the picture
                            // download runs in the background while the credentials are saved on
                            // this thread.
                            if (data.getInt("err") == 0) {
                                new ProfilePicTask().execute();
                                new Thread(saveCredentialsTask).run();
                            } else {
                                CommonUtil.showToast(this, "創建帳號失敗!");
                            }

                            break;

                        case 3: // upload profile

                            // data is the resultData of code 11 or Bundle.EMPTY; without a picture
                            // entry the saved user carries only name and uid.
                            User userInfo = new User();

                            if (data.getString("picture") != null) {
                                GlobalState.userProfile.picture = data.getString("picture");
                                userInfo.setPicture(GlobalState.userProfile.picture);
                            }
                            userInfo.setName(GlobalState.userProfile.name);
                            userInfo.setUid(GlobalState.userProfile.uid);
                            // Route 10; success leads to step (2, 4).
                            registerApi.saveUser(10, userInfo);
                            break;

                        case 4:
                            FbEventLogger logger = new FbEventLogger(this);

                            Bundle params = new Bundle();
                            params.putString("fb_registration_method", "facebook");
                            // Logs event 6, the same registration event the name page logs for
                            // email and mobile, then joins the shared chain at (0, 1) with login
                            // type 2.
                            logger.logEvent(6, params);

                            loginState.retryCount = 2;
                            this.handleResult(Bundle.EMPTY, 0, 1);

                            break;
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;

        }
    }

    /**
     * Facebook login error: a toast is shown, the dialog closes and the page stays.
     */
    @Override
    public final void onError(FacebookException facebookException) {

        CommonUtil.showToast(this, "登入失敗");
        Log.getStackTraceString(facebookException);
        loadingDialog.dismiss();
    }

    /**
     * Lets a page show or hide the loading dialog; status is unboxed, so it must not be null.
     */
    @Override
    public final void onStatusChanged2(Boolean status) {
        if (status) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Downloads the Facebook profile picture off the main thread and saves it as a PNG in external
     * storage. onPostExecute then either hands the file to the AWS service or goes straight to the
     * profile save step.
     */
    private class ProfilePicTask extends AsyncTask {
        private ProfilePicTask() {
        }

        private String downloadPicture() {
            // Returns the saved file's absolute path, or an empty string when profilePicUri is
            // null or any step throws.
            String path = "";
            File tmp_pic = null;
            try {
                if (profilePicUri != null && !profilePicUri.equals("")) {

                    // The address passes through java.net.URI before the URL is built; a malformed
                    // address throws and yields the empty path.
                    URL url = new URL(new URI(profilePicUri.toString()).toString());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    // The file is <uid>_profile.png under dragondrum/camera in external storage,
                    // so uid 42 gives .../dragondrum/camera/42_profile.png; an older file with
                    // that name is deleted first.
                    tmp_pic = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dragondrum/camera/" + GlobalState.userProfile.uid + "_profile.png");

                    if (tmp_pic.exists()) {
                        tmp_pic.delete();
                    }
                    tmp_pic.getParentFile().mkdirs();
                    tmp_pic.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(tmp_pic);
                    // PNG is lossless, so the quality value 100 does not change the output; the
                    // bitmap is recycled once written.
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                    myBitmap.recycle();
                    Runtime.getRuntime().gc();
                }
            } catch (Exception e3) {
                Log.getStackTraceString(e3);
                tmp_pic = null;
            }

            if (tmp_pic != null) {
                path = tmp_pic.getAbsolutePath();
            }

            return path;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return downloadPicture();
        }

        @Override
        protected final void onPostExecute(Object target) {
            String result = (String) target;
            // An empty path skips the upload and saves the profile without a picture through (2,
            // 3).
            if (result.equals("")) {
                act_login.this.handleResult(Bundle.EMPTY, 2, 3);
            } else {
                Bundle data = new Bundle();

                data.putString("uid", GlobalState.userProfile.uid);
                data.putInt("api_type", 0);

                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(result);

                data.putStringArrayList("path", pathList);

                // Dispatches with api_type 0, the uid and a one-element path list, under the
                // act_login tag that resultReceiver matches on.
                application_variable.getAwsService().dispatch(act_login.this, data, 0, 0, "act_login");
            }
        }
    }

    /**
     * Facebook login succeeded: the access token is stored as passkey for the later login or
     * registration request. The Facebook id and first name come from the current Profile, or from
     * a tracker once the profile loads, and step (1, 1) follows.
     */
    @Override
    public final void onSuccess(Object loginResult) {

        com.facebook.login.LoginResult fbLoginResult = (com.facebook.login.LoginResult) loginResult;

        com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setPasskey(getApplicationContext(), fbLoginResult.getAccessToken().getToken());

        Profile profile = Profile.getCurrentProfile();

        if (profile == null) {


            // Waits for the first profile change, stops tracking, and continues only when the new
            // profile has an id; otherwise a Facebook login failure toast is shown.
            profileTracker = new com.facebook.ProfileTracker() {
                @Override
                protected final void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                    profileTracker.stopTracking();
                    if (profile != null && profile.getId() != null) {

                        GlobalState.userProfile.fbid = profile.getId();
                        GlobalState.userProfile.name = profile.getFirstName();
                        handleResult(Bundle.EMPTY, 1, 1);


                    } else {
                        CommonUtil.showToast(act_login.this, "FACEBOOK登入失敗!");
                    }
                }
            };

        } else {
            try {

                GlobalState.userProfile.fbid = profile.getId();
                GlobalState.userProfile.name = profile.getFirstName();
                profilePicUri = profile.getProfilePictureUri(200, 200);
                try {
                    new StringBuilder("profilePicUrl1").append(profilePicUri.toString());
                    new StringBuilder("profilePicUrl2").append(new URI(profilePicUri.toString()).toString());
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                handleResult(Bundle.EMPTY, 1, 1);
            } catch (NullPointerException e) {

                // A NullPointerException while reading the profile falls back to waiting for a
                // profile change, as in the branch above.
                profileTracker = new com.facebook.ProfileTracker() {
                    @Override
                    protected final void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                        profileTracker.stopTracking();
                        if (profile != null && profile.getId() != null) {

                            GlobalState.userProfile.fbid = profile.getId();
                            GlobalState.userProfile.name = profile.getFirstName();
                            handleResult(Bundle.EMPTY, 1, 1);


                        } else {
                            CommonUtil.showToast(act_login.this, "FACEBOOK登入失敗!");
                        }
                    }
                };

            }
        }

    }

    @Override
    public final LoginState getLoginScreen() {
        // Pages read and fill the shared loginState through this.
        return loginState;
    }

    /**
     * With forceLogin, finishAffinity also closes the activities below this one in the task that
     * share its affinity; otherwise only this screen closes, with the slide-back animation.
     */
    final void finishLogin() {
        if (forceLogin) {
            finishAffinity();
        } else {
            finish();
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    }

    // hides the keyboard when a touch lands outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined, and the event is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            boolean ret = true;
            if (v instanceof EditText) {
                int[] scrcoords = new int[2];
                v.getLocationInWindow(scrcoords);
                float x = event.getX();
                float y = event.getY();
                // Bounds are strict: a field at window position (20, 300) sized 400x80 keeps the
                // keyboard for a touch at (100, 350), but hides it for (100, 390) or for (20, 350)
                // on the edge.
                if (x > scrcoords[0] && x < scrcoords[0] + v.getWidth()
                        && y > scrcoords[1] && y < scrcoords[1] + v.getHeight()) {
                    ret = false;
                }
            } else {
                // With no focused EditText, nothing is hidden.
                ret = false;
            }
            if (ret) {
                IBinder wtoken = v.getWindowToken();
                if (wtoken != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(wtoken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle facebook result.
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager turns the result into a call of onSuccess, onCancel or onError on
        // this activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On page 0 the default back action runs, and a forced login also closes the affinity
        // stack. Every other page gets action 0 through onResult, which is its back step; for
        // example, page 6 returns to page 5.
        switch (currentPage) {
            case 0:
                super.onBackPressed();

                if (forceLogin) {
                    finishAffinity();
                }

                break;

            default:
                Bundle data = new Bundle();
                data.putInt("ACTION", 0);

                onResult(currentPage, 0, data);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is initialised before super.onCreate and the layout, so SDK classes
        // such as Profile and the trackers can be used afterwards.
        com.facebook.FacebookSdk.sdkInitialize(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);

        app = (application_variable) getApplication();
        app.ensureReady();

        tracker = app.getTracker();

        // The act_login tag given here is the one resultReceiver compares against
        // ResultParams.getTag.
        nameApi = new ItemAdapter(this, "act_login");
        loginApi = new LoginAdapter(this, "act_login");
        pinApi = new OpenfireAdapter(this, "act_login");
        httpApi = new GenericApi(this, "act_login");
        registerApi = new UserApi(this, "act_login");

        loginState = new LoginState();

        forceLogin = getIntent().getBooleanExtra("forceLogin", false);


        if (fbAccessTokenTracker == null) {
            fbAccessTokenTracker = new com.facebook.AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken currentAccessToken) {
                }
            };
        }

        // Created before the first page, since pages may call onStatusChanged2.
        loadingDialog = new LoadingDialog(this);

        // Page 0 opens first; the empty bundle has no setReturn, so the forward animation plays.
        showPage(0, new Bundle());

    }

    @Override
    protected void onDestroy() {
        // The receiver was already unregistered in onPause, which runs before onDestroy.
        resultReceiver = null;

        if (fbAccessTokenTracker != null) {

            if (fbAccessTokenTracker.isTracking()) {
                fbAccessTokenTracker.stopTracking();
            }

            fbAccessTokenTracker = null;
        }

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        super.onDestroy();

        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught so pausing goes on.
            unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues with (2, 2) whatever the grant results; if writing the file throws,
        // ProfilePicTask returns an empty path and the profile is saved without a picture.
        handleResult(Bundle.EMPTY, 2, 2);
    }

    @Override
    protected void onResume() {
        // bind the intent filter to resultReceiver

        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered on every resume and removed on every pause, so broadcasts sent while paused
        // do not reach this activity.
        CommonUtil.registerAppReceiver(this, resultReceiver, intentFilter);


        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
