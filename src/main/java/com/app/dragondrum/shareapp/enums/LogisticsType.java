/*
 * Names the logistics carrier; SEVEN_ELEVEN is its only constant.
 */
package com.app.dragondrum.shareapp.enums;

public enum LogisticsType {
    SEVEN_ELEVEN
}
