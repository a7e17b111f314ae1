package com.app.dragondrum.shareapp.definition;

import com.app.dragondrum.shareapp.enums.ItemSortColumn;
import com.app.dragondrum.shareapp.enums.SortType;
import com.app.dragondrum.shareapp.req.ItemSort;

/**
 * Holds the default sort for item queries in two forms: an ItemSort object and the matching
 * strings "time" and "desc", taken from the enum names via toString.
 */
public final class def_filter {

    public static final ItemSort defaultItemSort = new ItemSort(ItemSortColumn.time, SortType.desc);

    /**
     * Must be kept in step with defaultItemSort by hand, since the two use separate enums.
     */
    public static final String defaultSortColumn = EnumSortColumn.time.toString();

    public static final String defaultSortType = EnumSortType.desc.toString();

    public enum EnumSortColumn {
        price, time, view
    }

    public enum EnumSortType {
        asc, desc
    }

}
