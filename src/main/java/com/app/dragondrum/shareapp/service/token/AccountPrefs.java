/*
 * Caches account and login settings in static fields backed by the default shared preferences,
 * each key being the app_package string plus a suffix. A getter reads its preference only while
 * its field is null and then returns the cached value. A setter updates the field and commits the
 * preference synchronously. Nothing resets the cached fields, so code that writes a preference
 * directly must also set the public field, as the token refresh does for account.
 */
package com.app.dragondrum.shareapp.service.token;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.app.dragondrum.shareapp.R;

import java.util.UUID;

public final class AccountPrefs {

    /**
     * Created when the class loads. All state is static, so the instance carries none and
     * getInstance only returns it.
     */
    private static AccountPrefs instance = new AccountPrefs();
    private static String password = null;
    public static String account = null;
    private static String passkey = null;
    /**
     * Boolean objects, so that null can mean "not yet read". A missing key loads as false.
     */
    private static Boolean loggedIn = null;
    private static Boolean xmppLoggedIn = null;
    private static Boolean enabledFlag = null;
    private static String city = null;
    private static String area = null;

    private static String extra = null;

    /**
     * Public and mutable. getCounter only returns it, and nothing in this class changes it.
     */
    public static long counter = 0;

    public static String getExtra() {
        return extra;
    }

    public static void setExtra(String extra) {
        AccountPrefs.extra = extra;
    }

    private AccountPrefs() {
    }

    public static AccountPrefs getInstance() {
        if (instance == null) {
            instance = new AccountPrefs();
        }
        return instance;
    }

    /**
     * A missing key gives "", so callers cannot tell an empty value from an unset one.
     */
    public static String getPassword(Context context) {
        if (password == null) {
            password = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.app_package) + ".pass", "");
        }
        return password;
    }


    public static String getAccount(Context context) {
        if (account == null) {
            account = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.app_package) + ".account", "");
        }
        return account;
    }

    public static String getPasskey(Context context) {
        if (passkey == null) {
            passkey = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.app_package) + ".passkey", "");
        }
        return passkey;
    }

    public static boolean isXmppLoggedIn(Context context) {
        if (xmppLoggedIn == null) {
            xmppLoggedIn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.app_package) + ".xmpplogin", false);
        }
        return xmppLoggedIn;
    }

    public static boolean isLoggedIn(Context context) {
        if (loggedIn == null) {
            loggedIn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.app_package) + ".login", false);
        }
        return loggedIn;
    }


    public static String getCity(Context context) {
        if (city == null) {
            city = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.app_package) + ".city", "");
        }
        return city;
    }


    public static String getArea(Context context) {
        if (area == null) {
            area = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.app_package) + ".area", "");
        }
        return area;
    }


    /**
     * commit() writes synchronously on the calling thread, unlike the apply() used for the UUID.
     */
    public static void setPassword(Context context, String pass) {
        password = pass;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.app_package) + ".pass", pass).commit();
    }


    public static void setPasskey(Context context, String passkey) {
        AccountPrefs.passkey = passkey;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.app_package) + ".passkey", passkey).commit();
    }

    public static void setXmppLoggedIn(Context context, boolean login) {
        AccountPrefs.xmppLoggedIn = login;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.app_package) + ".xmpplogin", login).commit();

    }

    public static void setLoggedIn(Context context, boolean login) {
        AccountPrefs.loggedIn = login;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.app_package) + ".login", login).commit();

    }


    public static void setCity(Context context, String city) {
        AccountPrefs.city = city;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.app_package) + ".city", city).commit();
    }

    public static void setArea(Context context, String area) {
        AccountPrefs.area = area;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.app_package) + ".area", area).commit();

    }


    public static long getCounter() {
        return counter;
    }

    public static void saveUuid(Context context) {
        // Each call makes a new value, Build.MODEL plus an underscore and a random UUID, and
        // replaces any earlier one.
        String uuid = Build.MODEL + "_" + UUID.randomUUID().toString();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.app_package) + "UUID", uuid).apply();
    }

    public static String getUuid(Context context) {

        // Not cached: the preference is read on each call and gives "" until saveUuid has run. The
        // key has no dot before "UUID", unlike the other keys.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.app_package) + "UUID", "");
    }
}
