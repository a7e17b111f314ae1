/*
 * Maps rent pricing-type keys to labels. The LinkedHashMap keeps the order fix, count, day, month
 * for iteration, such as filling a picker.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RentPricingTypes {
    public static final Map<String, String> pricingTypes = Collections.unmodifiableMap(
            new LinkedHashMap<String, String>() {{
                this.put("fix", "固定價格");
                this.put("count", "數量計費");
                this.put("day", "天數計費");
                this.put("month", "以月計費");
            }});
}
