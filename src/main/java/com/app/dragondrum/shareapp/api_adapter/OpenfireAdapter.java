/*
 * Requests a login token for the given uid from an internal endpoint. The reply is built as a
 * String and routed back by requestCode.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class OpenfireAdapter extends ApiAdapter {
    public OpenfireAdapter(Activity activity, String receiverId) {
        super(activity, receiverId);
    }

    ///////////////////////////////////////////////////////////////////////////
    /*                 Openfire APIs                      */
    ///////////////////////////////////////////////////////////////////////////
    public final void fetchOpenfireLoginToken(Integer requestCode, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);

        // String.class makes the result a plain String rather than a model object.
        this.postJson("internal/getOpenfireLoginToken", requestCode, requestParams, String.class);
    }
    ///////////////////////////////////////////////////////////////////////////
    /*                 End                          */
    ///////////////////////////////////////////////////////////////////////////
}
