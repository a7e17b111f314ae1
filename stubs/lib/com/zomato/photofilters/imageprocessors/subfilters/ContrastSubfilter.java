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
        Bitmap image = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (level(p >> 16) << 16) | (level(p >> 8) << 8) | level(p);
        }
        image.setPixels(pixels, 0, w, 0, 0, w, h);
        return image;
    }

    private int level(int channel) {
        return Math.max(0, Math.min(255, Math.round(((channel & 0xff) - 128) * contrast + 128)));
    }
}
