/*
 * FilterHolder that remembers the category it was built with and, on refresh, restores that
 * category after the superclass has reset everything else to defaults.
 */
package com.app.dragondrum.shareapp.object;

public class ItemFilterHolder extends FilterHolder {
    private int OriginalCategoryId = 0;
    private String OriginalCategoryName;

    public ItemFilterHolder(int CategoryId, String CategoryName) {
        this.OriginalCategoryId = CategoryId;
        this.CategoryId = CategoryId;
        this.OriginalCategoryName = CategoryName;
        this.CategoryName = CategoryName;
    }

    @Override
    public void refresh() {
        super.refresh();
        this.CategoryId = OriginalCategoryId;
        this.CategoryName = OriginalCategoryName;
    }
}
