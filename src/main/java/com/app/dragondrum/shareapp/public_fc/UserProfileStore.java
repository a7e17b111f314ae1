/*
 * Keeps one user profile in GlobalState.userProfile, backed by the default SharedPreferences under
 * fixed keys. loadUserProfile fills the global from preferences only while it is null, and later
 * calls return that same object without rereading. saveUserProfile makes the given object the
 * global one and writes every field back under the keys load reads, so a later load in a new
 * process rebuilds the same values.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.app.Application;
import android.preference.PreferenceManager;

import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public final class UserProfileStore {

    public static user_profile_data loadUserProfile(Application context) {
        if (GlobalState.userProfile == null) {
            GlobalState.userProfile = new user_profile_data();
            // A missing uid reads as "0" and a missing text field reads as an empty string.
            GlobalState.userProfile.uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uuid", "0");
            GlobalState.userProfile.name = PreferenceManager.getDefaultSharedPreferences(context).getString("uname", "");
            GlobalState.userProfile.autobiography = PreferenceManager.getDefaultSharedPreferences(context).getString("uautobiography", "");
            GlobalState.userProfile.mobilephone = PreferenceManager.getDefaultSharedPreferences(context).getString("umobilephone", "");
            GlobalState.userProfile.email = PreferenceManager.getDefaultSharedPreferences(context).getString("uemail", "");
            GlobalState.userProfile.fbid = PreferenceManager.getDefaultSharedPreferences(context).getString("ufbid", "");
            GlobalState.userProfile.webiste = PreferenceManager.getDefaultSharedPreferences(context).getString("uwebiste", "");
            GlobalState.userProfile.picture = PreferenceManager.getDefaultSharedPreferences(context).getString("upicture", "");
            GlobalState.userProfile.city = PreferenceManager.getDefaultSharedPreferences(context).getString("ucity", "");
            GlobalState.userProfile.area = PreferenceManager.getDefaultSharedPreferences(context).getString("uarea", "");
            GlobalState.userProfile.occupation = PreferenceManager.getDefaultSharedPreferences(context).getString("uoccupation", "");
            GlobalState.userProfile.bkg_img = PreferenceManager.getDefaultSharedPreferences(context).getString("ubkg_img", "");

            try {
                // Credits are stored as text; a missing key yields "", and parseDouble then throws
                // NumberFormatException, which is caught and becomes 0, while "12.5" parses to
                // 12.5.
                GlobalState.userProfile.owner_credit = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString("uowner_credit", ""));
            } catch (Exception e) {
                GlobalState.userProfile.owner_credit = 0;
            }

            try {
                GlobalState.userProfile.lessee_credit = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString("ulessee_credit", ""));
            } catch (Exception e) {
                GlobalState.userProfile.lessee_credit = 0;
            }


        }
        return GlobalState.userProfile;
    }

    public static void saveUserProfile(Application context, user_profile_data userProfile) {
        // Either way the global ends up as the passed object, so later loads return it without
        // touching preferences.
        if (GlobalState.userProfile != userProfile) {
            GlobalState.userProfile = userProfile;
        }
        // Credits are written as double-to-string text (12.5 as "12.5", 0 as "0.0"), which
        // parseDouble in loadUserProfile reads back. apply updates the in-memory preferences at
        // once and writes to disk in the background, returning no result.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("uuid", GlobalState.userProfile.uid)
                .putString("uname", GlobalState.userProfile.name)
                .putString("uautobiography", GlobalState.userProfile.autobiography)
                .putString("umobilephone", GlobalState.userProfile.mobilephone)
                .putString("uwebiste", GlobalState.userProfile.webiste)
                .putString("ucity", GlobalState.userProfile.city)
                .putString("uarea", GlobalState.userProfile.area)
                .putString("uoccupation", GlobalState.userProfile.occupation)
                .putString("ubkg_img", GlobalState.userProfile.bkg_img)
                .putString("uemail", GlobalState.userProfile.email)
                .putString("ufbid", GlobalState.userProfile.fbid)
                .putString("upicture", GlobalState.userProfile.picture)
                .putString("uowner_credit", GlobalState.userProfile.owner_credit + "")
                .putString("ulessee_credit", GlobalState.userProfile.lessee_credit + "")
                .apply();
    }

}
