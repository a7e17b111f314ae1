/*
 * Adds no settings calls and only passes the activity and token to ApiAdapter.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.support.v7.app.AppCompatActivity;

final public class SettingsApi extends ApiAdapter
{
    public SettingsApi(AppCompatActivity activity, String token)
    {
        super(activity, token);
    }
}
