package com.app.dragondrum.shareapp.public_fc;

import android.app.Activity;

import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;

/**
 * When a count is zero or negative, ScreenInfo.reset runs first. The count read afterwards is
 * returned, and it may still be non-positive.
 */
public final class ServiceCounters {
    public static int getFirstCount(Activity context) {
        if (ScreenInfo.getMetrics2().width <= 0) {
            ScreenInfo.reset(context);
        }
        return ScreenInfo.getMetrics2().width;
    }

    public static int getSecondCount(Activity context) {
        if (ScreenInfo.getMetrics2().height <= 0) {
            ScreenInfo.reset(context);
        }
        return ScreenInfo.getMetrics2().height;
    }
}
