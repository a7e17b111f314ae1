package com.app.dragondrum.shareapp.ui_upload;

import com.zomato.photofilters.imageprocessors.a_2;

public interface FilterCallback {
    void onFilterSelected(a_2 filter);
}
