/*
 * Receives the outcome of the Facebook login started during splash auto login and tells act_splash
 * which route to run next. Cancel, error, or a profile whose id differs from the stored fbid all
 * fall back to route 4 step 0, which continues startup without signing in. A matching profile
 * saves the access token as the passkey and starts route 1 with fb_id and access_token. When the
 * SDK has no current profile yet, a ProfileTrackerCallback is kept in profileTracker to finish the
 * same check once the profile arrives.
 */
package com.app.dragondrum.shareapp.ui_splash;

import android.os.Bundle;
import android.util.Log;

import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;

final class FacebookLoginListener implements FacebookCallback {

    final act_splash activity;
    ProfileTracker profileTracker;

    FacebookLoginListener(act_splash activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.startRoute(Bundle.EMPTY, 4, 0);
    }

    @Override
    public void onError(FacebookException e) {
        Log.getStackTraceString(e);
        activity.startRoute(Bundle.EMPTY, 4, 0);
    }

    @Override
    public void onSuccess(Object o) {
        final LoginResult loginResult = (LoginResult) o;
        final AccessToken accessToken = loginResult.getAccessToken();
        if( Profile.getCurrentProfile() == null ){
            // The tracker is kept in this field because ProfileTrackerCallback stops itself
            // through it after the first profile change.
            profileTracker= new ProfileTrackerCallback(this, accessToken, loginResult);
        } else {
            Profile profile= Profile.getCurrentProfile();
            // For Facebook accounts, tryAutoLogin stored the decrypted saved token in fbid, so
            // this compares the logged-in Facebook id with the stored account.
            if (profile.getId().equals(UserProfileStore.loadUserProfile(activity.getApplication()).fbid)) {
                AccountPrefs.getInstance().setPasskey(activity.getApplicationContext(), loginResult.getAccessToken().getToken());
                Bundle data = new Bundle();
                data.putString("fb_id", profile.getId());
                data.putString("access_token", accessToken.getToken());
                activity.startRoute(data, 1, 0);
            } else {
                activity.startRoute(Bundle.EMPTY, 4, 0);
            }

        }
    }
}
