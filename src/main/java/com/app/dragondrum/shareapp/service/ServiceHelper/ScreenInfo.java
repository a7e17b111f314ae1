/*
 * Measures an Activity's screen into one shared ScreenMetrics and copies the derived scale factor
 * into GlobalState. getInstance measures once, on its first call, and reset measures again.
 * getMetrics2 returns null until one of them has run.
 */
package com.app.dragondrum.shareapp.service.ServiceHelper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public final class ScreenInfo {
    private static ScreenInfo instance = null;
    private static ScreenMetrics metrics = null;

    private ScreenInfo(Activity activity) {
        measure(activity);
    }

    public static ScreenMetrics getMetrics2() {
        return metrics;
    }

    public static synchronized ScreenInfo getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenInfo(activity);
        }
        return instance;
    }

    public static void reset(Activity activity) {
        metrics = null;
        measure(activity);
    }

    private static void measure(Activity activity) {
        if (metrics == null) {
            metrics = new ScreenMetrics();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        metrics.width = displayMetrics.widthPixels;
        metrics.height = displayMetrics.heightPixels;
        metrics.density = activity.getResources().getDisplayMetrics().density;
        metrics.dimen86 = (int) TypedValue.applyDimension(1, 86.0f, displayMetrics);
        // screen_id must be an integer string, or parseInt throws NumberFormatException.
        metrics.screenId = Integer.parseInt(activity.getResources().getString(R.string.screen_id));
        // Example: screenId 360 with density 2.0 gives 2.0, and screenId 400 with density 3.0
        // gives about 3.33.
        metrics.scaleFactor = (((float) metrics.screenId) / 360.0f) * metrics.density;
        GlobalState.scaleFactor = metrics.scaleFactor;
    }
}
