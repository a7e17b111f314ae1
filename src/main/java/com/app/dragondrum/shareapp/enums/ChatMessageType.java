package com.app.dragondrum.shareapp.enums;

/**
 * ordinal() follows declaration order, so inserting a constant renumbers the ones after it.
 */
public enum ChatMessageType {
    TIME,           //顯示時間
    TEXT,           //純文字
    IMAGE,          //圖片
    ITEM,           //分享商品
    CONTRACT,       //分享合約
    SYSTEM,         //系統訊息
    SELECT_ITEM     //商品連結選單
}
