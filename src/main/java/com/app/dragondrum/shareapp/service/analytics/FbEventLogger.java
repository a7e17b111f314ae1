/*
 * Translates small integer event ids into Facebook App Events standard event names and logs a
 * parameter Bundle under that name through an AppEventsLogger bound to the Activity given at
 * construction. The id table is static and is filled once when the class loads.
 */
package com.app.dragondrum.shareapp.service.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public final class FbEventLogger
{
    private static final Map<Integer, String> eventNames;
    private AppEventsLogger logger;

    static
    {
        eventNames = new HashMap();
        eventNames.put(Integer.valueOf(1), "fb_mobile_level_achieved");
        eventNames.put(Integer.valueOf(2), "fb_mobile_activate_app");
        eventNames.put(Integer.valueOf(3), "fb_mobile_add_payment_info");
        eventNames.put(Integer.valueOf(4), "fb_mobile_add_to_cart");
        eventNames.put(Integer.valueOf(5), "fb_mobile_add_to_wishlist");
        eventNames.put(Integer.valueOf(6), "fb_mobile_complete_registration");
        eventNames.put(Integer.valueOf(7), "fb_mobile_tutorial_completion");
        eventNames.put(Integer.valueOf(8), "fb_mobile_initiated_checkout");
        eventNames.put(Integer.valueOf(9), "fb_mobile_purchase");
        eventNames.put(Integer.valueOf(10), "fb_mobile_rate");
        eventNames.put(Integer.valueOf(11), "fb_mobile_search");
        eventNames.put(Integer.valueOf(12), "fb_mobile_spent_credits");
        eventNames.put(Integer.valueOf(13), "fb_mobile_achievement_unlocked");
        eventNames.put(Integer.valueOf(14), "fb_mobile_content_view");
    }

    public FbEventLogger(Activity context)
    {
        logger = AppEventsLogger.newLogger(context);
    }

    public final void logEvent(int eventId, Bundle bundle)
    {
        // Ids outside 1 to 14, the keys of eventNames, are dropped without logging. For example 0
        // or 15 returns here, so a new table entry also needs this bound raised.
        if((eventId <= 0) || (eventId > 14))
            return;
        String eventName = eventNames.get(eventId);
        logger.logEvent(eventName, bundle);
    }
}
