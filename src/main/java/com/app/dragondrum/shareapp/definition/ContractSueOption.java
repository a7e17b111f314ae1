/*
 * Lists complaint reasons for a contract, each with a numeric code and a display label, grouped by
 * contract kind: item, service and space. Codes restart in each group, so 100 appears in three
 * groups, and a code is only unique within its group. getSueOptions returns the group for a type
 * number. The groups are static lists built once when the class loads.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.ArrayList;
import java.util.List;

public enum ContractSueOption {
    ITEM_NO_SEND_RETURN(100, "未出貨/未還貨"),
    ITEM_BROKEN_ITEM(200, "收到已損壞物品"),
    ITEM_CONTRACT_PROBLEM(300, "與訂單內容不符"),
    ITEM_CHEAT(400, "詐騙"),
    ITEM_OTHER(500, "其他"),
    ITEM_REFUND(600, "退貨"),
    SERVICE_CONTRACT_PROBLEM(100, "與訂單內容不符"),
    SERVICE_CHEAT(200, "被詐騙"),
    SERVICE_NO_CONTACT(300, "聯絡不到對方"),
    SERVICE_NO_SERVICE(400, "沒有履行服務"),
    SERVICE_OTHER(500, "其他"),
    SPACE_CONTRACT_PROBLEM(100, "與訂單內容不符"),
    SPACE_CHEAT(200, "被詐騙"),
    SPACE_NO_CONTACT(300, "聯絡不到對方"),
    SPACE_BROKEN_SPACE(400, "財產損壞"),
    SPACE_OTHER(500, "其他"),;
    /**
     * These three lists are returned directly by getSueOptions, so any change a caller makes is
     * seen by every later caller.
     */
    private static List<ContractSueOption> itemOptions = new ArrayList<>();
    private static List<ContractSueOption> serviceOptions = new ArrayList<>();
    private static List<ContractSueOption> spaceOptions = new ArrayList<>();

    static {
        itemOptions.add(ITEM_NO_SEND_RETURN);
        itemOptions.add(ITEM_BROKEN_ITEM);
        itemOptions.add(ITEM_CONTRACT_PROBLEM);
        itemOptions.add(ITEM_CHEAT);
        itemOptions.add(ITEM_REFUND);
        // REFUND is added before OTHER, so the list order differs from the declaration order.
        itemOptions.add(ITEM_OTHER);
        serviceOptions.add(SERVICE_CONTRACT_PROBLEM);
        serviceOptions.add(SERVICE_CHEAT);
        serviceOptions.add(SERVICE_NO_CONTACT);
        serviceOptions.add(SERVICE_NO_SERVICE);
        serviceOptions.add(SERVICE_OTHER);
        spaceOptions.add(SPACE_CONTRACT_PROBLEM);
        spaceOptions.add(SPACE_CHEAT);
        spaceOptions.add(SPACE_NO_CONTACT);
        spaceOptions.add(SPACE_BROKEN_SPACE);
        spaceOptions.add(SPACE_OTHER);
    }

    private int code;
    private String name;

    ContractSueOption(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns the fixed code 2000, alongside 1000 from getLesseeSueOwner.
     */
    public static int getOwnerSueLessee() {
        return 2000;
    }

    public static int getLesseeSueOwner() {
        return 1000;
    }

    /**
     * Types 1, 2 and 3 map to the item, service and space lists. Type 4 and any other value,
     * including 0 or negative numbers, fall back to the item list.
     */
    public static List<ContractSueOption> getSueOptions(int type) {
        switch (type) {
            case 1:
                return itemOptions;
            case 2:
                return serviceOptions;
            case 3:
                return spaceOptions;
            case 4:
                return itemOptions;
            default:
                return itemOptions;
        }
    }

    public final int getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }
}
