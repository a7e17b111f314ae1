/*
 * Asks the server to resend the forgot-password verification, either to an email address or to a
 * phone number. Each call sends one field through post, which gives no result class.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public final class ForgotPasswordAdapter extends ApiAdapter {
    public ForgotPasswordAdapter(AppCompatActivity activity, String receiverId) {
        super(activity, receiverId);
    }

    ///////////////////////////////////////////////////////////////////////////
    /*                 ForgotPassword APIs                     */
    ///////////////////////////////////////////////////////////////////////////
    public final void resendEmailVerify(Integer requestCode, String email) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("email", email);

        // The map always holds one entry, so a body is always sent.
        this.post("client/fogetpassword/email/resend_verify", requestCode, requestParams);
    }

    public final void resendPhoneVerify(Integer requestCode, String phone) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("phone", phone);

        this.post("client/fogetpassword/mobile/resend_verify", requestCode, requestParams);
    }
    ///////////////////////////////////////////////////////////////////////////
    /*                 End                          */
    ///////////////////////////////////////////////////////////////////////////
}
