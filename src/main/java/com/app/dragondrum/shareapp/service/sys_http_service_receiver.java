/*
 * A ResultReceiver that forwards each result sent to it to a ResultListener, if one is held.
 */
package com.app.dragondrum.shareapp.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * ResultReceiver is Parcelable, and lint's ParcelCreator check asks for a CREATOR field that this
 * subclass does not declare.
 */
@SuppressLint("ParcelCreator")
public class sys_http_service_receiver extends ResultReceiver {

    private ResultListener listener;

    // No handler is given, so results are delivered on the sender's thread.
    protected sys_http_service_receiver() {
        super(null);

    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With no listener, the result is dropped without any error.
        if (listener != null) {
            listener.onResult(resultCode, resultData);
        }
    }

    /**
     * The callback receives the same result code and bundle that were sent to the receiver.
     */
    public interface ResultListener {
        public void onResult(int resultCode, Bundle resultData);
    }
}
