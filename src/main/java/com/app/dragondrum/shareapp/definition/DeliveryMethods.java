/*
 * Holds fixed label maps keyed by the strings "1" and "0". They cover delivery-method labels and
 * address-direction messages.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DeliveryMethods {
    /**
     * The map is wrapped as unmodifiable, so put or remove throws UnsupportedOperationException.
     * Keys are strings, so looking up the integer 1 returns null.
     */
    public static final Map<String, String> storeDeliveryLabels = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                this.put("1", "到府服務");
                this.put("0", "到店服務(指定地點)");
            }});

    /**
     * Has the same entries as storeDeliveryLabels but is a separate map object.
     */
    public static final Map<String, String> storeDeliveryLabelsCopy = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                this.put("1", "到府服務");
                this.put("0", "到店服務(指定地點)");
            }});
    public static final Map<String, String> shareAddressLabels = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                this.put("1", "您需要前往享用人提供的地址");
                this.put("0", "享用人必須前往您指定的地址");
            }});
}
