/*
 * Sort direction; valueOf needs lower case, so valueOf("ASC") throws IllegalArgumentException.
 */
package com.app.dragondrum.shareapp.enums;

public enum SortType {
    asc,    //相反則為desc降冪排序
    desc
}
