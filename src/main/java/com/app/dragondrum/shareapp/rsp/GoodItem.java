/*
 * Serializable group of SimpleItem entries under a title string. The list is typed as ArrayList
 * rather than List, so setItem accepts only an ArrayList, and both fields are null until set.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodItem implements Serializable {
    private ArrayList<SimpleItem> item;
    private String itemTitle;

    public ArrayList<SimpleItem> getItem() {
        return item;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItem(ArrayList<SimpleItem> item) {
        this.item = item;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }
}
