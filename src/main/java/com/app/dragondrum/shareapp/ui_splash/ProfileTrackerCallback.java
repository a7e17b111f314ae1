/*
 * Finishes a Facebook login for FacebookLoginListener when the SDK had no current profile at the
 * moment of success. On a profile change, it compares the new profile id with the stored fbid. It
 * then either saves the token as the passkey and starts route 1, or falls back to route 4 step 0.
 * After that it stops tracking, so later changes are ignored.
 */
package com.app.dragondrum.shareapp.ui_splash;

import android.os.Bundle;

import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;

final class ProfileTrackerCallback extends ProfileTracker {

    final FacebookLoginListener loginListener;
    final AccessToken accessToken;
    final LoginResult loginResult;

    ProfileTrackerCallback(FacebookLoginListener loginListener, AccessToken accessToken, LoginResult loginResult) {
        super();
        this.loginListener = loginListener;
        this.accessToken = accessToken;
        this.loginResult = loginResult;
    }


    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
        act_splash activity = loginListener.activity;
        if (profile.getId().equals(UserProfileStore.loadUserProfile(activity.getApplication()).fbid)) {
            AccountPrefs.getInstance().setPasskey(activity.getApplicationContext(), loginResult.getAccessToken().getToken());
            Bundle data = new Bundle();
            data.putString("fb_id", profile.getId());
            data.putString("access_token", accessToken.getToken());
            activity.startRoute(data, 1, 0);
        } else {
            activity.startRoute(Bundle.EMPTY, 4, 0);
        }
        // The listener's profileTracker field holds this same tracker, because the listener
        // assigns it right after constructing it. Stopping here means the route is started once
        // per login.
        loginListener.profileTracker.stopTracking();
    }


}
