/*
 * Handles the two buttons of the no-internet dialog shown during splash startup. Retry checks the
 * active network again. If it is connected, it runs the activity's autoLoginRunnable; if not, it
 * shows the same dialog again with a new listener, so the user can retry any number of times.
 * Close finishes the splash activity.
 */
package com.app.dragondrum.shareapp.ui_splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.dragondrum.shareapp.R;

final class NetworkRetryListener implements DialogInterface.OnClickListener {

    final act_splash activity;

    NetworkRetryListener(act_splash activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                ConnectivityManager cm = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network means no network at all; having one is not enough unless
                // it also reports connected.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) { // Has Connection
                    // Calling run() instead of start() runs the auto login synchronously on the
                    // current thread, which for a dialog click is the UI thread.
                    new Thread(activity.autoLoginRunnable).run();
                } else {
                    NetworkRetryListener listener = new NetworkRetryListener(activity);
                    new AlertDialog.Builder(activity).setMessage(R.string.internet_error).setPositiveButton(R.string.retry, listener)
                            .setNegativeButton(R.string.close, listener).show();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                activity.finish();
                break;
        }
    }
}
