/*
 * Shared callback for status changes and request results passed to a host.
 */
package com.app.dragondrum.shareapp.callback;

import android.os.Bundle;

public interface BaseCallback {
    public void onStatusChanged2(Boolean status);
    public void onResult(int requestCode, int resultCode, Bundle resultBundle);
}
