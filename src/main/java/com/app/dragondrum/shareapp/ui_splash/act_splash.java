/*
 * Runs app startup behind the splash screen: a version check, an optional automatic sign-in from
 * stored credentials, then sync, category and chat-token requests before the tutorial or main
 * screen opens. Requests go out through the adapters created in onCreate, all tagged with TAG, and
 * their replies come back as broadcasts that resultReceiver dispatches by result route. onStart
 * registers that receiver and, unless a route already started or a Facebook login is pending,
 * issues the version check (route 3). An up-to-date version leads to autoLoginRunnable; login
 * replies (routes 0–2) start route 4, whose sub-steps 0 to 3 each fire one request, and the
 * replies (7, 5, 6) advance to the next sub-step until goToMainScreen. A failed reply, or an
 * exception inside startRoute, shows a toast and the chain stops advancing.
 */
package com.app.dragondrum.shareapp.ui_splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.APIServerType;
import com.app.dragondrum.shareapp.api_adapter.ApiContext;
import com.app.dragondrum.shareapp.api_adapter.HttpAdapterService;
import com.app.dragondrum.shareapp.api_adapter.HttpRequestMethod;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.LoginAdapter;
import com.app.dragondrum.shareapp.api_adapter.OpenfireAdapter;
import com.app.dragondrum.shareapp.api_adapter.RequestParams;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SyncApi;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.LoginInfo;
import com.app.dragondrum.shareapp.rsp.SyncIndex;
import com.app.dragondrum.shareapp.rsp.VersionCheck;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.service.crash.CrashReporter;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class act_splash extends AppCompatActivity {

    private static final String TAG = "act_splash";

    //===========================
    //  App Variables
    //===========================
    private application_variable UserState; // Save some App level variable
    private ItemAdapter listStore;
    /**
     * Results for this request code are swallowed in onRequestPermissionsResult instead of being
     * passed to super.
     */
    private final int PERMISSION_REQUEST_CODE = 123;

    //===========================
    //  Client related
    //===========================
    private AccountPrefs appSession;
    private ScreenInfo pushClient;
    private LoginAdapter loginRequester;
    private OpenfireAdapter userInfoRequester;
    private SyncApi syncRequester;
    private ApiContext versionRequester;

    //===========================
    //  Variables
    //===========================
    private boolean firstTime;
    /**
     * Set when the Facebook login screen is launched. While it is true, onStart does not issue the
     * version check again when the activity comes back to the foreground.
     */
    private boolean facebookLoginPending;
    /**
     * Cleared in onStop, so each later onStart restarts the sequence from the version check.
     */
    private boolean routeStarted;

    //===========================
    //  Facebook SDK
    //===========================
    private CallbackManager  callbackManager;

    //===========================
    //  Networking 
    //===========================
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)  {
            // Every adapter reply arrives on the same HttpAdapterService broadcast action, so
            // results whose tag is not TAG are ignored.
            ResultParams result = (ResultParams)intent.getSerializableExtra("ResultParams");
            if(result != null) {
                if (result.getTag().equals(TAG)) {
                    // A non-200 reply shows the network error toast and nothing is routed, so
                    // startup stops at this step.
                    if (result.getHttp_response_code().equals(200)) {
                        GenericRsp response = (GenericRsp) result.getData();
                        // Either success code continues the chain. Any other code shows that
                        // code's message and stops.
                        if (response.getError().getErrorCode().equals(APIErrorCode.Success) || response.getError().getErrorCode().equals(APIErrorCode.Success2)) {
                            switch (result.getRoute()) {
                                // Email, Facebook and mobile logins all end here. The login info
                                // is stored, and the startup chain then begins with sync at route
                                // 4 step 0.
                                case 0:
                                case 1:
                                case 2:
                                    //===========================
                                    //  Handling User Account 
                                    //===========================
                                    LoginInfo login = (LoginInfo) response.getData();
                                    LoginAdapter.onLoginSuccess(getApplication(), login);
                                    startRoute(Bundle.EMPTY, 4, 0);
                                    break;
                                case 3:
                                    //===========================
                                    //  最舊版本 
                                    //===========================
                                    final VersionCheck versionCheck = (VersionCheck) response.getData();
                                    // The dialog cannot be cancelled, so accepting is the only way
                                    // past it. Accepting opens the store page, or upgrade_url when
                                    // no app handles market links, and finish in the finally block
                                    // closes the splash either way.
                                    if (versionCheck.isShould_upgrade()) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act_splash.this);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setMessage(getResources().getString(R.string.UpgradeAppAlert));
                                        alertDialog.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionCheck.getUpgrade_url())));
                                                } finally {
                                                    finish();
                                                }
                                            }
                                        });
                                        AlertDialog alert = alertDialog.create();
                                        alert.show();
                                    } else {
                                        // No upgrade is needed, so auto login runs if the device
                                        // is connected; otherwise the same retry dialog as
                                        // NetworkRetryListener is shown.
                                        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

                                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                        boolean isConnected = activeNetwork != null &&
                                                activeNetwork.isConnected();
                                        if (isConnected) { // Has Connection
                                            // run() executes the auto login on the receiver's
                                            // thread; no separate thread is started.
                                            new Thread(autoLoginRunnable).run();
                                        } else {
                                            NetworkRetryListener listener = new NetworkRetryListener(act_splash.this);
                                            new android.app.AlertDialog.Builder(act_splash.this).setMessage(R.string.internet_error).setPositiveButton(R.string.retry, listener)
                                                    .setNegativeButton(R.string.close, listener).show();
                                        }
                                    }
                                    break;
                                case 5: //读取类别
                                    // The raw list from the reply is cached as categories before
                                    // moving on to the chat-token step (sub-route 2).
                                    ArrayList list = (ArrayList) response.getData();
                                    listStore.cacheCategories(getApplicationContext(), list);
                                    startRoute(Bundle.EMPTY, 4, 2);
                                    break;
                                case 6: //chat  token
                                    // Stored as uid, an underscore, then the reply data. For
                                    // example, uid "42" and data "abc" give "42_abc". The chain
                                    // then moves to the last step (sub-route 3).
                                    AccountPrefs.setExtra(UserProfileStore.loadUserProfile(getApplication()).uid + "_" + response.getData());
                                    startRoute(Bundle.EMPTY, 4, 3);
                                    break;
                                case 7:
                                    // The sync index is applied before categories are fetched
                                    // (sub-route 1).
                                    SyncIndex sync = (SyncIndex) response.getData();
                                    SyncApi.applySyncIndex(sync);
                                    startRoute(Bundle.EMPTY, 4, 1);
                                    break;
                            }
                        } else {
                            CommonUtil.showToast(act_splash.this, response.getError().getErrorCode().getMessage());
                        }
                    }                   
                    else{
                        CommonUtil.showToast(act_splash.this, "網路錯誤");
                    }
                }
            }
        }
    };
    //===========================
    //  Routing
    //===========================
    void startRoute(Bundle data, int route, int sub_route) {

        try {
            switch (route) {
                case 0:
                    loginRequester.emailLogin(0, data.getString("email"), data.getString("password"));
                    break;
                case 1:
                    loginRequester.facebookLogin(0, data.getString("fb_id"), data.getString("access_token"));
                    break;
                case 2:
                    loginRequester.mobileLogin(0, data.getString("phone"), data.getString("password"));
                    break;
                case 3: {
                    ApiContext requester = versionRequester;
                    Intent intent = new Intent(requester.activity, HttpAdapterService.class);
                    // This builds a POST to the version server whose JSON body has os_type 0 and
                    // version 1.5.2. The reply is routed back as 3, parsed as VersionCheck.
                    RequestParams params = new RequestParams();
                    params.setRequest_server_type(APIServerType.VERSION_SERVER);
                    params.setRequest_url("version");
                    params.getRequest_properties().put("Content-Type", "application/json");
                    params.setRequest_method(HttpRequestMethod.POST);
                    params.setResult_route_receiver_id(requester.token);
                    // Route 3 must match the case in resultReceiver that handles the upgrade
                    // decision.
                    params.setResult_route(3);
                    params.setResult_class(VersionCheck.class);
                    Map<String, Object> body = new HashMap<>();
                    body.put("os_type", 0);
                    body.put("version", "1.5.2");
                    params.setRequest_body(new Gson().toJson(body));
                    intent.putExtra("RequestParams", params);
                    requester.application.startService(intent);
                    break;
                }
                case 4:
                    switch (sub_route) {
                        case 0:
                            // Records the current time in milliseconds just before the sync
                            // request (result route 7) is sent.
                            AccountPrefs.counter= new Date().getTime();
                            syncRequester.getSyncIndex(7);
                            break;
                        case 1:
                            listStore.fetchCategories(5);
                            break;
                        case 2:

                            // Without a login there is no chat token to fetch, so the request step
                            // is skipped and the main screen opens directly.
                            if (AccountPrefs.getInstance().isLoggedIn(getApplicationContext())) {
                                userInfoRequester.fetchOpenfireLoginToken(6, GlobalState.userProfile.uid);
                            } else {
                                goToMainScreen();
                            }
                            break;
                        case 3:
                            goToMainScreen();
                            break;
                    }
                    break;
            }
        }
        catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
            CommonUtil.showToast(act_splash.this, "網路錯誤");
        }
    }



    //===========================
    //  Helper function
    //===========================
    private void goToMainScreen() {
        String state = Environment.getExternalStorageState();

        // Ensures a crop directory exists in the app's internal files directory; mkdir creates
        // only that last level.
        File target = new File(this.getFilesDir().getAbsolutePath() + "/crop");
        if(!target.exists()) {
            target.mkdir();
        }
        Intent intent;


        File dbPath = new File(this.getApplicationInfo().dataDir + "/databases");
        if ( dbPath.exists()) {
            for (File files : dbPath.listFiles()) {
                files.getName();
            }

        }



        // firstTime is loaded at the start of tryAutoLogin and defaults to true. On first launch,
        // a default city and area are saved and the flag is cleared so later launches go to
        // act_main; the tutorial opens this time.
        if(firstTime) {
            // Fix the adrress to 中正區
            AccountPrefs.setCity(getApplicationContext(), "台北市");
            AccountPrefs.setArea(getApplicationContext(), "中正區");
            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().
                    putBoolean("firstTime", false).apply();
            intent = new Intent(act_splash.this, act_tutorial.class);
        } else {
            intent = new Intent(act_splash.this, act_main.class);
        }

        // Save UUID if not exist
        if (CommonUtil.isBlank(AccountPrefs.getUuid(act_splash.this))) {
            AccountPrefs.saveUuid(act_splash.this);
        }

        // Deep-link data that started the splash is handed on to the next screen.
        if(getIntent().getData() != null)
            intent.setData(getIntent().getData());


        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // if notification call
        if(AccountPrefs.isLoggedIn(getApplicationContext())) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    extras.get(key);
                }

                try {
                    if (extras.get("type") != null && extras.get("data") != null) {
                        int category = Integer.valueOf(extras.getString("type"));

                        JSONObject data = new JSONObject(extras.get("data").toString());
                        Bundle b;
                        switch (category) {
                            case 7:
                                b = new Bundle();
                                b.putLong("id", CommonUtil.optLong(data,"id"));

                                intent.putExtra("wish", b);
                                break;
                            case 1:
                                b = new Bundle();

                                b.putString("cid", CommonUtil.optString(data, "cid"));

                                intent.putExtra("contract", b);
                                break;
                            case 2:
                                b = new Bundle();

                                // getString throws JSONException when either key is missing. It is
                                // caught below, and the intent then carries no xmpp extra.
                                b.putString("name", data.getString("sender_nick_name"));
                                b.putString("uid", data.getString("sender_uid"));

                                intent.putExtra("xmpp", b);
                                break;
                            case 4:
                                b = new Bundle();

                                b.putLong("pid", CommonUtil.optLong(data,"pid"));

                                intent.putExtra("item", b);
                                break;
                        }
                    }
                } catch (JSONException ex) {
                    Log.getStackTraceString(ex);
                } catch (NullPointerException ex) {
                    Log.getStackTraceString(ex);
                }
            }
        }
        // The next screen is started before finish so the slide transition applies to this switch.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
    }

    /**
     * A true result means no stored account was usable, so startup continues without login at
     * route 4 step 0. A false result means a login request is already in flight, and its reply
     * continues the chain.
     */
    Runnable autoLoginRunnable =new Runnable() {
            public void run() {
                if (tryAutoLogin()) {
                    startRoute(Bundle.EMPTY, 4, 0);
                }

            }
    };
    public boolean tryAutoLogin() {
        // Returns true when no stored account can be used for auto login

            firstTime = PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean("firstTime", true);
            // Any of the four values being empty, or type being 0, means there is nothing to log
            // in with.
            String lastToken = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("lasttoken", "");
            String lastKey = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("lastkey", "");
            int type = PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt("type", 0);
            String uid = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("UID", "");

            if (lastToken.equals("") || lastKey.equals("") || type == 0 || uid.equals("")) {
                return true;
            } else {
                String token;
                try {
                    CryptoUtil core = new CryptoUtil();
                    token = core.decrypt(lastToken);
                    // Only the token is decrypted for Facebook accounts (type 2); for other types
                    // the key is decrypted as well. Any decryption failure counts as no usable
                    // account.
                    if (type != 2) {
                        lastKey = core.decrypt(lastKey);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    return true;
                }

                if (type == 2) {
                    // For Facebook accounts the decrypted token is the Facebook id, which
                    // FacebookLoginListener later compares with the logged-in profile.
                    UserProfileStore.loadUserProfile(getApplication()).fbid = token;
                }

                Bundle data = new Bundle();
                switch (type) {
                    case 1://Email
                        data.putString("email", token);
                        data.putString("password", lastKey);
                        startRoute(data, 0, 0);

                        return false;
                    case 2: //Facebook
                        List<String> permission = new ArrayList<>();
                        permission.add("publish_actions");
                        // A new callback manager and listener are registered for each attempt. The
                        // method logs out first, then asks for publish_actions, and the result
                        // comes back through onActivityResult.
                        callbackManager= new CallbackManagerImpl();
                        LoginManager fbManager = LoginManager.getInstance();
                        LoginManager.getInstance().logOut();
                        facebookLoginPending = true;
                        fbManager.registerCallback(callbackManager, new FacebookLoginListener(this));
                        fbManager.logInWithPublishPermissions(this, permission);
                        return false;
                    case 3://Phone Number
                        data.putString("phone", token);
                        data.putString("password", lastKey);
                        startRoute(data, 2, 0);

                        return false;
                }
            }

        // No Auto Login Performe
        return true;
    }

    //===========================
    //  Activity Callback
    //===========================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached only after the Facebook path has created callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }





    //===========================
    // Lifecycle
    //===========================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frg_splash);

        // Application Setup
        FacebookSdk.sdkInitialize(this);
        // Logs event 2 on every splash creation.
        new FbEventLogger(act_splash.this).logEvent(2, Bundle.EMPTY);
        UserState = (application_variable) this.getApplication();
        UserState.isReady = true;

        // API & Helper
        listStore = new ItemAdapter(this, TAG);
        loginRequester = new LoginAdapter(this, TAG);
        userInfoRequester = new OpenfireAdapter(this, TAG);
        versionRequester = new ApiContext(this, TAG);
        syncRequester = new SyncApi(this, TAG);
        // Installed for the splash only; onStop removes it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, act_splash.class));
        if (GlobalState.userProfile == null)
            GlobalState.userProfile = new user_profile_data();
        // The uid is reset to "0" until a login reply stores the real profile.
        GlobalState.userProfile.uid = "0";
        routeStarted = false;
        appSession = AccountPrefs.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // The result for this request code is ignored; other codes go to super.
            case PERMISSION_REQUEST_CODE: {

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Registered on every start, because onStop unregisters it. Replies that arrive while
            // the activity is stopped are not received.
            IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
            CommonUtil.registerAppReceiver(this, resultReceiver, filter);

            pushClient = ScreenInfo.getInstance(this);
            appSession = AccountPrefs.getInstance();
        }  catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        // This prevents a second version check while the sequence is running or while the Facebook
        // login screen is in front.
        if (!routeStarted && !facebookLoginPending) {
            routeStarted = true;
            startRoute(Bundle.EMPTY, 3, 0);
        }
    }
    @Override
    public void onStop() {
        routeStarted = false;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if registration in onStart failed. The exception is caught
            // here.
            unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException ex) {
            Log.getStackTraceString(ex);
        }
        // Clears the process-wide default handler, so later uncaught exceptions use the platform
        // default.
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.onStop();
    }



}
