/*
 * Holds fixed Chinese display text for the pricing types keyed fix, count and day: one map of
 * short labels and one of longer descriptions, both read-only once the class is loaded.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PriceTypeText {
    public static final Map<String, String> pricingLabels;
    public static final Map<String, String> pricingDescriptions;

    static {
        // LinkedHashMap keeps the fix, count, day order when iterated.
        pricingLabels = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
            put("fix", "固定價格");
            put("count", "數量計費");
            put("day", "天數計費");
        }});

        pricingDescriptions = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("fix", "技能教學、辦活動、講座...等");
            put("count", "您的費用是以一次能服務多少數量來計價");
            put("day", "您的費用是以服務多少天來計價");
        }});
    }
}
