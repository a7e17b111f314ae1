// Stand-in for AndroidPhotoFilters (com.zomato photofilters) subfilters.ContrastSubfilter: scales each
// colour channel's distance from mid-grey (128) by the contrast factor, clamped to 0-255; 1 keeps the image.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {

    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            table[x] = Math.max(0, Math.min(255, Math.round((x - 128) * contrast + 128)));
        }
        return ChannelTables.apply(inputImage, table, table, table);
    }
}
