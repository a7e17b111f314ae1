/*
 * Maps payment-method codes 1 and 4 to display labels. Any other code returns null from get, and
 * the map cannot be modified.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PaymentMethods {
    public static final Map<Integer, String> methods = Collections.unmodifiableMap(
            new HashMap<Integer, String>() {{
                this.put(1, "ATM付款");
                this.put(4, "信用卡付款");
            }});
}
