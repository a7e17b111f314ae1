/*
 * Kinds of item discount: fixed price, or thresholds of n items, days or months.
 */
package com.app.dragondrum.shareapp.enums;

public enum ItemDiscountType {
    FIX,                        //固定價格
    GREATER_OR_EQUAL_TO_N_COUNT,//以一次數量多於n個以上
    GREATER_OR_EQUAL_TO_N_DAY,  //以單日租期多於n日以上
    GREATER_OR_EQUAL_TO_N_MONTH //以單月租期多於n月以上
}
