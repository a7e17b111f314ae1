/*
 * Callback whose host also exposes its photo selection screen.
 */
package com.app.dragondrum.shareapp.callback;

import com.app.dragondrum.shareapp.ui_upload.PhotoSelection;

public interface UploadProvider extends BaseCallback {
    public PhotoSelection getUploadScreen();
}
