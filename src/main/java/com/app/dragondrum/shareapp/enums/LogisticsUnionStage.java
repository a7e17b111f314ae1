package com.app.dragondrum.shareapp.enums;

/**
 * Stage names match actions only in part; valueOf with "SENDER_SEND" or "SENDER_PAY" throws, as no
 * such stage exists.
 */
public enum LogisticsUnionStage {
    CREATE, //出貨人建立寄貨單
    CANCEL, //出貨人取消寄貨單
    SEND,   //出貨人寄出物品
    LEAVE_A_STORE,  //離開出貨店
    ARRIVE_B_STORE, //到達收貨店
    RECEIVER_PICKUP,//享用人取件
    READY_RETURN_FROM_B_STORE,//準備從收貨店退貨
    RETURN_FROM_B_STORE,//已從收貨店退貨
    ARRIVE_C_STORE, //到達退貨店
    RETURN_SENDER_PICKUP,   //享用人已領取退貨
    READY_RETURN_FROM_C_STORE,  //準備從退貨店退貨
    RETURN_FROM_C_STORE,    //已從退貨店退貨
    WAITING_FOR_UPDATE_B_STORE, //等待修改收貨店
    UPDATE_B_STORE, //已更改收貨店
    WAITING_FOR_UPDATE_C_STORE, //等待修改退貨店
    UPDATE_C_STORE  //已更改退貨店
}
