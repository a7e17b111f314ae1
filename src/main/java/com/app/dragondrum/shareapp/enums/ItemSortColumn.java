package com.app.dragondrum.shareapp.enums;

/**
 * Names are lowercase, so valueOf("price") works but valueOf("PRICE") throws.
 */
public enum ItemSortColumn {
    price,  //價格
    time,   //時間
    view    //瀏覽量
}
