/*
 * Runs when Firebase issues a new instance token. It stores the token as the account value, both
 * in memory and in preferences. When a logged-in user has a uid other than "0", it sends the token
 * to the server with google_api_key. It then subscribes to the "mytopic" topic.
 */
package com.app.dragondrum.shareapp.service.fcm;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
        AccountPrefs.getInstance();
        Context applicationContext = getApplicationContext();
        // AccountPrefs has no setter for account, so its cached field and the ".account"
        // preference are both written here to keep getAccount in step.
        AccountPrefs.account = token;
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(applicationContext.getString(R.string.app_package) + ".account", token).commit();
        getString(R.string.gcm_send_message);
        AccountPrefs.getInstance();
        if (AccountPrefs.isLoggedIn(getApplicationContext())) {
            String uid = UserProfileStore.loadUserProfile(this.getApplication()).uid;
            if (!uid.equals("0")) {
                new UserApi(getApplicationContext(), "MyInstanceIDLS")
                        .addGcmKey(Integer.valueOf(0), uid, token, this.getResources().getString(R.string.google_api_key));
            }
        }
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
    }
}
