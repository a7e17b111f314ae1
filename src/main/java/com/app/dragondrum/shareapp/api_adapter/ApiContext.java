/*
 * Holds what an API call needs: the app's application object, the calling activity and the auth
 * token. All three are set once in the constructor.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.static_constant.application_variable;

public final class ApiContext
{
    public application_variable application;
    public AppCompatActivity activity;
    public String token;

    public ApiContext(AppCompatActivity activity, String token)
    {
        // The cast throws ClassCastException unless the activity's application context is an
        // application_variable.
        this.application = (application_variable)activity.getApplicationContext();
        this.activity = activity;
        this.token = token;
    }
}
