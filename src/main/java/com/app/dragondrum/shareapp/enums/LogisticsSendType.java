/*
 * Tells which party sends a shipment: the owner or the lessee.
 */
package com.app.dragondrum.shareapp.enums;

public enum LogisticsSendType {
    OWNER_SEND,     //出貨人寄件
    LESSEE_SEND,    //享用人寄件
}
