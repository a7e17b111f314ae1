/*
 * Adds no endpoints of its own and only passes the activity and token to ApiAdapter.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.support.v7.app.AppCompatActivity;

final public class GenericApi extends ApiAdapter {
    public GenericApi(AppCompatActivity activity, String token) {
        super(activity, token);
    }
}
