// Stand-in for AndroidPhotoFilters (com.zomato photofilters) subfilters.BrightnessSubfilter: adds the
// brightness to each colour channel of every pixel, clamped to 0-255.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {

    private final int brightness;

    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            table[x] = Math.max(0, Math.min(255, x + brightness));
        }
        return ChannelTables.apply(inputImage, table, table, table);
    }
}
