/*
 * Sends Google Analytics hits through a Tracker the caller passes in. A screen view is sent after
 * the screen name is set on the tracker under "&cd". An event is sent under one fixed category
 * with the given action and label and a value of 0.
 */
package com.app.dragondrum.shareapp.service.AnalyticsHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {

    public static void sendScreen(Tracker tracker, String screenName) {
        if (tracker != null) {
            tracker.set("&cd", screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void sendEvent(Tracker tracker, String action, String label) {
        Long value = 0L;
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("功能")
                .setAction(action);
        builder.set("&el", label);
        builder.set("&ev", Long.toString(value.longValue()));
        tracker.send(builder.build());
    }
}
