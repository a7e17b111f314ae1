/*
 * Starts a Facebook login for publish permission when the user confirms the bind or unbind dialog
 * in UpdateContactFragment. It writes into the fragment's shared fields: the pending flag, the
 * callback manager and fbId. It also creates one FacebookProfileCallback, which reacts to the
 * resulting profile change by calling the bind or unbind API.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.content.DialogInterface;
import android.util.Log;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

final class FacebookBindClickListener implements DialogInterface.OnClickListener {
    final UpdateContactFragment fragment;
    ProfileTracker                  profileTracker;
    LoginManager loginManager;

    FacebookBindClickListener(final UpdateContactFragment fragment) {
      this.fragment = fragment;
      this.loginManager = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          //region GO TO FACEBOOK AUTHORIZED
          fragment.isFacebookRequestPending = true;
          fragment.progressDialog.show();
          // This setup runs once per listener. The callback manager stored on the fragment is what
          // onActivityResult forwards login results to, and it passes them on to
          // facebookLoginCallback.
          if(loginManager == null) {
            fragment.callbackManager = new CallbackManagerImpl();
            loginManager = LoginManager.getInstance();
            loginManager.registerCallback(fragment.callbackManager, fragment.facebookLoginCallback);
          }
          Profile profile = Profile.getCurrentProfile();
          if(profile != null) {
            Log.d(UpdateContactFragment.TAG, "profile.getId() = " + profile.getId());
            fragment.fbId = profile.getId();
            // Logging out clears the current profile, so the login below produces a fresh profile
            // change for the tracker to act on.
            LoginManager.getInstance().logOut();
          }
          //endregion
          if (profileTracker == null)
            profileTracker = new FacebookProfileCallback(this);
          List<String> permissionNeeds;
          permissionNeeds = new ArrayList<String>();
          permissionNeeds.add("publish_actions");
          loginManager.logInWithPublishPermissions(fragment, permissionNeeds);
          break;
        case DialogInterface.BUTTON_NEGATIVE:
          break;
        default:
          break;
      }
    }
  }
