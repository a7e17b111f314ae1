/*
 * Names the contract kinds: item, service, space and used item.
 */
package com.app.dragondrum.shareapp.definition;

public enum def_type_contract {
    ITEM,           //商品租借
    SERVICE,        //服務租借
    SPACE,          //場地租賃

    USED_ITEM,
}
