/*
 * Names the sale kinds: lease or used item.
 */
package com.app.dragondrum.shareapp.definition;

public enum def_type_sell_item {
    LEASE,          //商品租借

    USED_ITEM,      //二手商品
}
