/*
 * Stores and reads the last login, keeping the login type in default shared preferences under
 * "type" and an encrypted token under "lasttoken".
 */
package com.app.dragondrum.shareapp.util;

import android.app.Application;
import android.preference.PreferenceManager;

import com.app.dragondrum.shareapp.enums.LoginType;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;

public final class LoginHelper {
    public static LoginType getLoginType(Application context) {
        // The type is stored as ordinal + 1, so 0, the default when nothing is saved, means no
        // login and returns null.
        int result = PreferenceManager.getDefaultSharedPreferences(context).getInt("type", 0);
        if (result > 0) {
            // For example, a stored 2 maps to the second LoginType constant. Reordering that enum
            // changes what saved values mean.
            return LoginType.values()[result - 1];
        } else {
            return null;
        }
    }

    public static void saveLogin(final Application context, final LoginType loginType, final String token) {
        // The save runs on a new thread, so this method returns before the preferences are
        // written.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    CryptoUtil crypto = new CryptoUtil();
                    if (loginType.equals(LoginType.MOBILE) || loginType.equals(LoginType.EMAIL)) {
                        // MOBILE and EMAIL tokens are lowercased before encryption, while FACEBOOK
                        // tokens are kept as given. Any other type saves nothing.
                        String en_strData = crypto.encrypt(token.toLowerCase());
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lasttoken", en_strData).putInt("type", loginType.ordinal() + 1).commit();
                    } else if (loginType.equals(LoginType.FACEBOOK)) {
                        String en_strData = crypto.encrypt(token);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lasttoken", en_strData).putInt("type", loginType.ordinal() + 1).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
