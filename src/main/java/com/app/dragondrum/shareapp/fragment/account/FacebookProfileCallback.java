/*
 * Reacts to Facebook profile changes after the dialog's login. A new profile's id is stored on
 * UpdateContactFragment and sent to the set or unbind endpoint, along with the user's uid and the
 * token kept by facebookLoginCallback.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.util.Log;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.util.HashMap;
import java.util.Map;

final class FacebookProfileCallback extends ProfileTracker {
  final FacebookBindClickListener bindListener;

  FacebookProfileCallback(final FacebookBindClickListener bindListener) {
    this.bindListener = bindListener;
  }

    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
      Log.d(UpdateContactFragment.TAG, "onCurrentProfileChanged");
      if (currentProfile != null) {
        Log.d(UpdateContactFragment.TAG, "currentProfile != null");
        bindListener.fragment.fbId = currentProfile.getId();
        Log.d(UpdateContactFragment.TAG, "fb_id = " + bindListener.fragment.fbId);
        // isBindingFacebook was fixed in onCreateView from whether the stored profile has an fbid.
        // Routes 4 and 5 match the cases in the fragment's resultReceiver.
        if (bindListener.fragment.isBindingFacebook) {
          Map<String, Object> params = new HashMap<>();
          params.put("uid", bindListener.fragment.userProfile.uid);
          params.put("fb_id", bindListener.fragment.fbId);
          params.put("access_token", bindListener.fragment.fbAccessToken);
          bindListener.fragment.apiRequester.post("client/user/set_facebook", 4, params);
        } else {
          Map<String, Object> params = new HashMap<>();
          params.put("uid", bindListener.fragment.userProfile.uid);
          params.put("fb_id", bindListener.fragment.fbId);
          params.put("access_token", bindListener.fragment.fbAccessToken);
          bindListener.fragment.apiRequester.post("client/user/facebook/unbind", 5, params);
        }
      } else {
        // A null profile, such as one after the logout in FacebookBindClickListener, clears fbId
        // and sends nothing.
        Log.d(UpdateContactFragment.TAG, "currentProfile = null");
        bindListener.fragment.fbId = null;
      }
    }
  }
