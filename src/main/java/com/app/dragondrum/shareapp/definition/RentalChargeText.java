/*
 * Maps the rental charge units day and month to read-only display labels; the LinkedHashMap keeps
 * day before month when iterated.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RentalChargeText {
    public static final Map<String, String> rentalChargeLabels;

    static {
        rentalChargeLabels = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
            put("day", "以一日計費");
            put("month", "以單月計費");
        }});
    }
}
