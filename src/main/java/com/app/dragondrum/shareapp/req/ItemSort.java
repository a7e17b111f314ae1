/*
 * Serializable holder pairing an ItemSortColumn with a SortType, naming the column items are
 * sorted by and the direction. The no-argument constructor leaves both null until the setters run.
 */
package com.app.dragondrum.shareapp.req;

import com.app.dragondrum.shareapp.enums.ItemSortColumn;
import com.app.dragondrum.shareapp.enums.SortType;

import java.io.Serializable;

public class ItemSort implements Serializable {


    private ItemSortColumn column;
    private SortType type;

    public ItemSort(ItemSortColumn column, SortType type) {
        this.column = column;
        this.type = type;
    }

    public ItemSort() {
    }

    public ItemSortColumn getColumn() {
        return column;
    }

    public SortType getType() {
        return type;
    }

    public void setColumn(ItemSortColumn column) {
        this.column = column;
    }

    public void setType(SortType type) {
        this.type = type;
    }
}
