/*
 * Handles sign-in: it sends login requests and applies a successful login to shared state. The
 * three login calls add the OS name and a device string and go through postWithToken, so the token
 * flag is set on the request. onLoginSuccess marks the account as logged in, copies the user into
 * GlobalState.userProfile and saves it, reloads the favorite ids, and reopens the category
 * database for the new user's uid.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Application;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.LoginInfo;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.util.HashMap;
import java.util.Map;

public final class LoginAdapter extends ApiAdapter {
    public LoginAdapter(AppCompatActivity activity, String receiverId) {
        super(activity, receiverId);
    }

    /**
     * Order matters. saveUser must run
     * before the category database is reopened, because getInstance reads
     * GlobalState.userProfile.uid, which saveUser sets.
     */
    public static void onLoginSuccess(Application applicationContext, LoginInfo loginInfo) {
        // The instance is fetched before the static setter is used.
        AccountPrefs.getInstance();
        AccountPrefs.setLoggedIn(com.facebook.FacebookSdk.getApplicationContext(), true);
        LoginAdapter.saveUser(applicationContext, loginInfo.getUser_profile());

        // The favorite map is emptied and refilled. Each favorite pid is cast to int and stored as
        // a key with the value 0, so duplicate pids collapse into one entry.
        GlobalState.intMap.clear();
        if (loginInfo.getFavorites() != null) {
            for (SimpleItem favorite : loginInfo.getFavorites()) {
                GlobalState.intMap.put((int) favorite.getPid(), 0);
            }
        }

        // Closing first makes getInstance open the database again for the uid that saveUser has
        // just set.
        CategoryDatabase.close();
        CategoryDatabase.getInstance(com.facebook.FacebookSdk.getApplicationContext(), GlobalState.userProfile.uid);
    }

    /**
     * Overwrites the fields of the shared profile object one by one rather than replacing it, then
     * saves that object. Note the mapping of getPhone to mobilephone and getFb_id to fbid.
     */
    public static void saveUser(Application applicationContext, User originUser) {
        GlobalState.userProfile.name = originUser.getName();
        GlobalState.userProfile.uid = originUser.getUid();
        GlobalState.userProfile.webiste = originUser.getWebsite();
        GlobalState.userProfile.picture = originUser.getPicture();
        GlobalState.userProfile.autobiography = originUser.getAutobiography();
        GlobalState.userProfile.owner_credit = originUser.getOwner_credit();
        GlobalState.userProfile.lessee_credit = originUser.getLessee_credit();
        GlobalState.userProfile.area = originUser.getArea();
        GlobalState.userProfile.city = originUser.getCity();
        GlobalState.userProfile.email = originUser.getEmail();
        GlobalState.userProfile.mobilephone = originUser.getPhone();
        GlobalState.userProfile.fbid = originUser.getFb_id();
        GlobalState.userProfile.occupation = originUser.getOccupation();
        GlobalState.userProfile.bkg_img = originUser.getBkg_img();

        // Runs after every field is copied, so the saved profile matches GlobalState.
        UserProfileStore.saveUserProfile(applicationContext, GlobalState.userProfile);
    }

    ///////////////////////////////////////////////////////////////////////////
    /*                 Login APIs                         */
    ///////////////////////////////////////////////////////////////////////////
    public final void emailLogin(Integer requestCode, String email, String password) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("email", email);
        requestParams.put("password", password);
        requestParams.put("os_type", "Android");
        // For example, MANUFACTURER "Acme" and MODEL "X1" give "Acme_X1".
        requestParams.put("device_type", Build.MANUFACTURER + "_" + Build.MODEL);

        this.postWithToken("client/session/email/login", requestCode, requestParams, LoginInfo.class);
    }

    public final void facebookLogin(Integer requestCode, String id, String token) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("fb_id", id);
        requestParams.put("access_token", token);
        requestParams.put("os_type", "Android");
        requestParams.put("device_type", Build.MANUFACTURER + "_" + Build.MODEL);

        this.postWithToken("client/session/fb/login", requestCode, requestParams, LoginInfo.class);
    }

    public final void mobileLogin(Integer requestCode, String phone, String password) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("phone", phone);
        requestParams.put("password", password);
        requestParams.put("os_type", "Android");
        requestParams.put("device_type", Build.MANUFACTURER + "_" + Build.MODEL);

        this.postWithToken("client/session/mobile/login", requestCode, requestParams, LoginInfo.class);
    }
    ///////////////////////////////////////////////////////////////////////////
    /*                 End                          */
    ///////////////////////////////////////////////////////////////////////////
}
