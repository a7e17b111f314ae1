// Part of the stand-in for AndroidPhotoFilters (com.zomato photofilters) subfilters: maps every pixel's
// red, green and blue through 256-entry tables, keeping alpha.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

final class ChannelTables {

    private ChannelTables() {
    }

    static Bitmap apply(Bitmap inputImage, int[] red, int[] green, int[] blue) {
        Bitmap image = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (red[(p >> 16) & 0xff] << 16) | (green[(p >> 8) & 0xff] << 8) | blue[p & 0xff];
        }
        image.setPixels(pixels, 0, w, 0, 0, w, h);
        return image;
    }
}
