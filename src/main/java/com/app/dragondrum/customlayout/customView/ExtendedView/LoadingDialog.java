/*
 * Builds a dialog with no title bar whose content is the loading_animation layout; it is
 * cancelable, so the back key can dismiss it.
 */
package com.app.dragondrum.customlayout.customView.ExtendedView;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.app.dragondrum.shareapp.R;

public final class LoadingDialog
        extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.loading_animation);
        this.setCancelable(true);
    }
}
