/*
 * Runs the settings screen: five option rows that open help pages, the feedback form or an account
 * screen; a notification sound switch stored in default preferences; and logout. Logout and the
 * password check post requests through LoginAdapter and UserApi, tagged "act_setting", with route
 * 0 and route 2. Replies come back as broadcasts to responseReceiver, which is registered only
 * between onStart and onStop. On a successful logout reply the receiver wipes the stored account
 * data, closes the database, resets the global profile and finishes with RESULT_OK and a "logout"
 * flag.
 */
package com.app.dragondrum.shareapp.ui_setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHolderStyle8;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.LoginAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.service.xmpp.sys_xmpp_service;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_web.act_web;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class act_setting extends AppCompatActivity {
    /**
     * Sends the logout request; its reply arrives with route 0.
     */
    private LoginAdapter httpAdapter;
    /**
     * Sends the password-existence check; its reply arrives with route 2.
     */
    private UserApi accountAdapter;

    /**
     * Shown by accountChecking. The receiver dismisses it on foreign-tag replies, error replies
     * and the route 2 reply.
     */
    private LoadingDialog progressDialog;
    private application_variable appVariables;
    private CategoryDatabase chatManager;
    private CallbackManager facebookCallback;
    private AdjustableImageView avatarView;
    private TextView logoutView;
    private TextHolderStyle8[] optionItems;
    private Switch soundSwitch;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook SDK only when a callback manager is set.
        if (facebookCallback != null)
            facebookCallback.onActivityResult(requestCode, resultCode, data);
    }

    /*back press*/
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frg_setting);

        /*system init*/
        appVariables = (application_variable) getApplication();
        appVariables.ensureReady();
        httpAdapter = new LoginAdapter(this, "act_setting");
        accountAdapter = new UserApi(this, "act_setting");

        AnalyticsTracker.sendScreen(appVariables.getTracker(), getResources().getString(R.string.frg_settings));
        // initialize data access
        chatManager = CategoryDatabase.getInstance(getApplicationContext(), UserProfileStore.loadUserProfile(this.getApplication()).uid);

        //load progress dialog
        progressDialog = new LoadingDialog(this);

        /*initial UI*/
        avatarView = (AdjustableImageView) findViewById(R.id.icon_back);
        avatarView.setOnClickListener(backClickListener);
        logoutView = (TextView) findViewById(R.id.logout);
        logoutView.setOnClickListener(logoutClickListener);
        TextHolderStyle8 app_version_view = (TextHolderStyle8) findViewById(R.id.app_version);
        app_version_view.setValueText(String.format("version : %s", "1.5.2"));

        // The tag of each row is its index, which optionClickListener switches on.
        optionItems = new TextHolderStyle8[5];
        optionItems[0] = (TextHolderStyle8) findViewById(R.id.account_reset_pwd);
        optionItems[0].setTag(0);
        optionItems[1] = (TextHolderStyle8) findViewById(R.id.account_faq);
        optionItems[1].setTag(1);
        optionItems[2] = (TextHolderStyle8) findViewById(R.id.account_feedback);
        optionItems[2].setTag(2);
        optionItems[3] = (TextHolderStyle8) findViewById(R.id.account_service);
        optionItems[3].setTag(3);
        optionItems[4] = (TextHolderStyle8) findViewById(R.id.account_about_us);
        optionItems[4].setTag(4);

        for (int i = 0; i < optionItems.length; i++)
            optionItems[i].setOnClickListener(optionClickListener);

        //For notification setting
        soundSwitch = (Switch) findViewById(R.id.notification);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sound is on by default when no "sound" preference has been stored yet.
        soundSwitch.setChecked(pref.getBoolean("sound", true));
        soundSwitch.setOnCheckedChangeListener(soundCheckListener);
    }

    @Override
    protected void onStart() {
        try {
            IntentFilter isf = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
            // Registered in onStart and removed in onStop, so only replies arriving in between
            // are handled here.
            CommonUtil.registerAppReceiver(this, responseReceiver, isf);
        } catch (Exception e) {
            // A failed registration is only logged as a string, so no replies reach this screen
            // until a later onStart registers successfully.
            Log.getStackTraceString(e);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Throws IllegalArgumentException when the receiver is not registered, for example
            // after registration failed in onStart. That case is ignored.
            unregisterReceiver(responseReceiver);
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }

        super.onStop();
    }

    /**
     * Finishes with a slide-out transition. Back press, the back icon and the logout reply all
     * close the screen through this method.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    /**
     * Handles HttpAdapterService broadcasts. Only replies tagged "act_setting" are processed; a
     * reply with any other tag just dismisses the dialog.
     */
    final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");

                if (params != null) {
                    if (!params.getTag().equals("act_setting"))
                        progressDialog.dismiss();
                    else {
                        // Replies with a status other than 200 only close the dialog.
                        if (params.getHttp_response_code() == HttpURLConnection.HTTP_OK) {
                            // A status of 200 with error code 0 is a success; the route then tells
                            // which request the reply answers.
                            GenericRsp rsp = (GenericRsp) params.getData();

                            if (rsp.getError().getErrorCode().getCode() == 0) {
                                switch (params.getRoute()) {
                                    // Route 0, logout: blanks the stored login token, key, ids and
                                    // profile fields and sets login to false. apply writes them
                                    // asynchronously.
                                    case 0:
                                        SharedPreferences.Editor editor = PreferenceManager
                                                .getDefaultSharedPreferences(act_setting.this.getApplication()).edit()
                                                .putString("lasttoken", "")
                                                .putString("lastkey", "")
                                                .putInt("type", 0)
                                                .putString("UID", "")
                                                .putString("uuid", "")
                                                .putString("uname", "")
                                                .putString("uautobiography", "")
                                                .putString("umobilephone", "")
                                                .putString("uwebiste", "")
                                                .putString("ucity", "")
                                                .putString("uarea", "")
                                                .putString("uemail", "")
                                                .putString("ufbid", "")
                                                .putString("upicture", "")
                                                .putString("ucredit", "")
                                                .putBoolean("login", false);
                                        editor.apply();

                                        try {
                                            // Failures while clearing the launcher badge are
                                            // ignored, so they cannot stop the logout.
                                            me.leolin.shortcutbadger.ShortcutBadger.removeCount(act_setting.this.getApplication());
                                        } catch (Exception e) {
                                        }

                                        CommonUtil.showToast(act_setting.this, "登出成功!");

                                    /*report the logout back to the caller*/
                                        Intent intentToMainpage = new Intent();
                                        // The caller reads this flag from the RESULT_OK intent to
                                        // learn that the user logged out.
                                        intentToMainpage.putExtra("logout", true);

                                    /*Close the database first*/
                                        if (!CategoryDatabase.isClosed())
                                            CategoryDatabase.close();

                                    /*mark as logged out*/
                                        AccountPrefs.getInstance().setLoggedIn(getApplicationContext(), false);
                                        // Replaces the in-memory profile, so code reading
                                        // GlobalState no longer sees the old user.
                                        GlobalState.userProfile = new user_profile_data();

                                        act_setting.this.setResult(Activity.RESULT_OK, intentToMainpage);
                                        closeActivity();
                                        break;
                                    case 2:
                                        progressDialog.dismiss();
                                        // Route 2 carries a boolean: true opens the account screen
                                        // with args 204, false opens it with args 210.
                                        boolean has_registration = (boolean) rsp.getData();

                                        if (has_registration) {
                                            Intent i = new Intent(act_setting.this, act_setting_account.class);
                                            i.putExtra("args", 204);
                                            act_setting.this.startActivity(i);
                                        } else {
                                            Intent i = new Intent(act_setting.this, act_setting_account.class);
                                            i.putExtra("args", 210);
                                            act_setting.this.startActivity(i);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Server-side errors dismiss the dialog and show the server's own
                                // message.
                                progressDialog.dismiss();
                                CommonUtil.showToast(act_setting.this, rsp.getError().getErrorCode().getMessage());
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }
            } catch (NullPointerException e) {
                // Any NullPointerException, for example from a reply without data or without an
                // error object, closes the dialog and shows a generic system-error toast.
                Log.e("act_setting", Log.getStackTraceString(e));
                progressDialog.dismiss();
                CommonUtil.showToast(act_setting.this, "系統錯誤");
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeActivity();
        }
    };

    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AccountPrefs.getInstance().isLoggedIn(getApplicationContext());
            logout();
        }
    };

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Tag 0 checks the account before opening anything. Tags 1, 3 and 4 open act_web in
            // modes 1, 2 and 3, and tag 2 opens act_setting_account with args 205.
            switch ((Integer) v.getTag()) {
                case 0:
                    accountChecking();
                    break;
                case 1:
                    Intent i = new Intent(act_setting.this, act_web.class);
                    i.putExtra("mode", 1);
                    act_setting.this.startActivity(i);
                    break;
                case 2:
                    Intent t = new Intent(act_setting.this, act_setting_account.class);
                    t.putExtra("args", 205);
                    act_setting.this.startActivity(t);
                    break;
                case 3:
                    Intent terms = new Intent(act_setting.this, act_web.class);
                    terms.putExtra("mode", 2);
                    act_setting.this.startActivity(terms);
                    break;
                case 4:
                    Intent about = new Intent(act_setting.this, act_web.class);
                    about.putExtra("mode", 3);
                    act_setting.this.startActivity(about);
                    break;
            }

            // The slide transition is applied after every option tap.
            act_setting.this.overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    private CompoundButton.OnCheckedChangeListener soundCheckListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // commit writes the preference synchronously on the UI thread.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putBoolean("sound", isChecked).commit();
        }
    };

    private void logout() {
        try {
            AccountPrefs.setExtra(null);

            // ask the xmpp service to act on the logout
            Intent serviceIntent = new Intent(this, sys_xmpp_service.class);
            Bundle command = new Bundle();
            // A command bundle with ACTION 2 is delivered to sys_xmpp_service before the logout
            // request is posted.
            command.putInt("ACTION", 2);
            serviceIntent.putExtra("command", command);
            startService(serviceIntent);

            String uid = GlobalState.userProfile.uid;
            String deviceId = AccountPrefs.getUuid(getApplicationContext());
            Map<String, Object> logoutData = new HashMap<>();
            logoutData.put("uid", uid);
            logoutData.put("device_id", deviceId);
            // Route 0 ties this request to the logout branch of responseReceiver. The uid comes
            // from GlobalState and the device id from AccountPrefs.
            httpAdapter.post("client/session/logout", 0, logoutData);
        } catch (Exception e) {
            // A failure here is only logged, so the screen stays open and no logout reply follows.
            Log.e("act_setting", "Logging out failed", e);
        }
    }

    private void accountChecking() {
        try {
            // The dialog stays up until the route 2 reply, or an error reply, reaches the
            // receiver.
            progressDialog.show();
            // Route 2 matches the account-check branch of responseReceiver.
            accountAdapter.isPasswordExist(2
                    , UserProfileStore.loadUserProfile(this.getApplication()).uid);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }
}
