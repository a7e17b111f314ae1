/*
 * Holds the login pages' shared input: the typed account and password, and phoneMode, where PHONE
 * is true and EMAIL is false.
 */
package com.app.dragondrum.shareapp.ui_login;

public final class LoginState {
    public static boolean PHONE = true;//手機
    public static boolean EMAIL = false;//信箱
    String account = "";
    String password = "";
    private String nickname = "";
    private String token = "";
    Boolean phoneMode = true;
    int retryCount = 0;

    public final void setPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
    }

}
