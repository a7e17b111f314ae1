/*
 * Lists the events of a 7-11 shipment, from creating and cancelling a waybill through delivery,
 * return and compensation, each carrying Chinese display text.
 */
package com.app.dragondrum.shareapp.enums;

public enum LogisticsUnionAction {
    CREATE("建立寄貨單"),
    CANCEL("取消寄貨單"),
    SENDER_SEND("寄件者已寄出"),
    SENDER_PAY("寄件者已到店寄件"),
    LEAVE_A_STORE("7-11交貨便運送物品中"),
    INSPECT_SHIPMENT_FROM_A_TO_B("出貨驗貨"),
    ARRIVE_B_STORE("物品已配送至取件門市"),
    RECEIVER_PICKUP("收件者已取貨"),
    RECEIVER_PAY("收件者已付費"),
    READY_RETURN_FROM_B_STORE("準備從收貨店退貨"),
    RETURN_FROM_B_STORE("已從收貨店退貨"),
    INSPECT_SHIPMENT_FROM_B_TO_C("退貨驗貨"),
    ARRIVE_C_STORE("已達退貨店"),
    RETURN_SENDER_PAY("退貨已付款"),
    RETURN_SENDER_PICKUP("已領取退貨"),
    READY_RETURN_FROM_C_STORE("未領退貨準備退至物流中心"),
    RETURN_FROM_C_STORE("已離開退貨店"),
    WAITING_FOR_UPDATE_B_STORE("等待修改收貨店"),
    UPDATE_B_STORE("已修改收貨店"),
    WAITING_FOR_UPDATE_C_STORE("等待修改退貨店"),
    UPDATE_C_STORE("已修改退貨店"),
    COMPENSATE("已獲得賠償");

    private String name;

    private LogisticsUnionAction(String name) {
        this.name = name;
    }

    /**
     * Returns that display text; the inherited name() still returns the constant's identifier, so
     * CREATE.name() is "CREATE" while CREATE.getName() is the Chinese text.
     */
    public final String getName() {
        return this.name;
    }
}
