// Stand-in for AndroidPhotoFilters (com.zomato photofilters) imageprocessors.SubFilter: one step of a Filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {

    Bitmap process(Bitmap inputImage);
}
