/*
 * Groups read-only display text by delivery method key: "1" home delivery or mail, "0"
 * face-to-face, "2" 7-11 pickup. Every map uses the same three string keys, so a caller looks up
 * one key across them to get the name, arrival, shipping, return and address hints for that
 * method.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShippingText {
    public static final Map<String, String> deliveryMethodNames;
    public static final Map<String, String> deliveryMethodLabels;
    public static final Map<String, String> arrivalDayHints;
    public static final Map<String, String> senderShipmentHints;
    public static final Map<String, String> returnStoreHints;
    public static final Map<String, String> receiverReturnHints;
    public static final Map<String, String> addressPrompts;

    static {
        // The two LinkedHashMaps keep the order 1, 0, 2 when iterated; the HashMaps below give no
        // order and suit lookup by key only.
        deliveryMethodNames = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
            put("1", "宅配/郵寄");
            put("0", "面交");
            put("2", "7-11交貨便");
        }});

        deliveryMethodLabels = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
            put("1", "宅配/郵寄");
            put("0", "面交");
            put("2", "7-11交貨便");
        }});

        arrivalDayHints = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("1", "依分享人所設定的到貨天數");
            put("0", "可當天交付物品");
            put("2", "ShareApp支援物流追蹤查詢");
        }});

        senderShipmentHints = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("1", "請自行提供物流追蹤碼給享用人");
            put("0", "自行協調取貨地點");
            put("2", "對方未收貨，物品將寄回");
        }});

        // Keys 1 and 0 are present with empty values, so get returns a non-null string for each of
        // the three keys.
        returnStoreHints = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("1", "");
            put("0", "");
            put("2", "當對方未取件，物品退還的門市");
        }});

        receiverReturnHints = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("1", "享用人寄還後，能要求提供物流追蹤碼");
            put("0", "自行協調取貨地點");
            put("2", "ShareApp支援物流追蹤查詢");
        }});

        addressPrompts = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("1", "請輸入收件地址");
            put("0", "");
            put("2", "請選擇收貨門市");
        }});
    }
}
