package com.app.dragondrum.shareapp.public_fc;

import android.app.Activity;

import com.app.dragondrum.shareapp.service.ServiceHelper;

/**
 * When a count is zero or negative, Metrics.reset runs first. The count read afterwards is
 * returned, and it may still be non-positive.
 */
public final class ServiceCounters {
    public static int getFirstCount(Activity context) {
        if (ServiceHelper.Metrics.getInstance().firstCount <= 0) {
            ServiceHelper.Metrics.reset(context);
        }
        return ServiceHelper.Metrics.getInstance().firstCount;
    }

    public static int getSecondCount(Activity context) {
        if (ServiceHelper.Metrics.getInstance().secondCount <= 0) {
            ServiceHelper.Metrics.reset(context);
        }
        return ServiceHelper.Metrics.getInstance().secondCount;
    }
}
