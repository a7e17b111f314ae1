/*
 * An IntentService whose worker thread only obtains the default shared preferences for each
 * intent; nothing is stored or sent.
 */
package com.app.dragondrum.shareapp.service.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegistrationIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
    }
}
