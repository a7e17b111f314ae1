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
        return Math.max(0, Math.min(255, (channel & 0xff) + brightness));
    }
}
