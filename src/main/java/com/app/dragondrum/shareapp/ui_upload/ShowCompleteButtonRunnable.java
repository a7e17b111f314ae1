/*
 * Makes a given UploadItemFragment's complete button visible when run; as a view call, it must run
 * on the UI thread.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.view.View;

final class ShowCompleteButtonRunnable implements Runnable {

    final UploadItemFragment fragment;

    ShowCompleteButtonRunnable(UploadItemFragment receiverFragment) {

        fragment = receiverFragment;
    }

    @Override
    public void run() {

        fragment.completeButton.setVisibility(View.VISIBLE);
    }
}
