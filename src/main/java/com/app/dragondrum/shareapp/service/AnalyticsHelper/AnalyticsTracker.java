package com.app.dragondrum.shareapp.service.AnalyticsHelper;

import com.google.android.gms.analytics.b;
import com.google.android.gms.analytics.d;

public final class AnalyticsTracker {

    /**
     * Does nothing when tracker is null.
     */
    public static void sendScreen(d tracker, String screenName) {
        if (tracker != null) {
            tracker.a("&cd", screenName);
            tracker.a(new b.c().a());
        }
    }

    /**
     * Unlike sendScreen, there is no null check here. The value sent is always 0.
     */
    public static void sendEvent(d tracker, String action, String label) {
        Long value = 0L;
        b.a builder = new b.a()
                .a("功能")
                .b(action);
        builder.a("&el", label);
        builder.a("&ev", Long.toString(value.longValue()));
        tracker.a(builder.a());
    }
}
