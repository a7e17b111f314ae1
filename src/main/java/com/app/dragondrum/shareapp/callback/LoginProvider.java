/*
 * Callback whose host also exposes its login state object.
 */
package com.app.dragondrum.shareapp.callback;

import com.app.dragondrum.shareapp.ui_login.LoginState;

public interface LoginProvider extends BaseCallback {
    public LoginState getLoginScreen();
}
