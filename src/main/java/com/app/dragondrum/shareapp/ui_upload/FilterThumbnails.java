/*
 * Two static lists form the pipeline: callers queue items, then generateThumbnails crops each
 * queued item's bitmap to a square, applies its filter and appends it to the processed list it
 * returns. Both lists are shared static state, and clearLists starts over by replacing them with
 * new empty lists.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.Context;
import android.media.ThumbnailUtils;

import com.app.dragondrum.shareapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 處理濾鏡縮圖的類別
 */
public final class FilterThumbnails {
    private static List<FilterItem> pendingFilters = new ArrayList<>(10);
    private static List<FilterItem> processedFilters = new ArrayList<>(10);
    private static int thumbSize;

    /**
     * 產生縮圖
     * @param c 用來取得縮圖尺寸的Context
     * @return 處理好的濾鏡物品
     */
    public static List<FilterItem> generateThumbnails(Context c) {
        for (FilterItem Item : pendingFilters) {
            // The size is read from dp_100 only while it is still 0, so a value given to
            // setThumbSize wins. An empty queue never touches the Context.
            if (thumbSize == 0) {
                thumbSize = (int)c.getResources().getDimension(R.dimen.dp_100);
            }

            // The thumbnail must already hold the source bitmap. It is replaced first by a
            // thumbSize by thumbSize centre crop, then by the filtered result.
            Item.thumbnail = ThumbnailUtils.extractThumbnail(Item.thumbnail, thumbSize, thumbSize);
            Item.thumbnail = Item.filter.processFilter(Item.thumbnail);
            processedFilters.add(Item);
        }

        return processedFilters;
    }

    public static void clearLists() {
        pendingFilters = new ArrayList<>();
        processedFilters = new ArrayList<>();
    }

    public static void setThumbSize(int size) {
        thumbSize = size;
    }

    public static void queueFilter(FilterItem Item) {
        pendingFilters.add(Item);
    }
}
