/*
 * Callback that receives the photo filter a user picks.
 */
package com.app.dragondrum.shareapp.ui_upload;

import com.zomato.photofilters.imageprocessors.Filter;

public interface FilterCallback {
    void onFilterSelected(Filter filter);
}
