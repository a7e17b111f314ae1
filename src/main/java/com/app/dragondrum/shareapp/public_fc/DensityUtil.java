/*
 * Converts density-independent pixels to pixels by multiplying with the display density.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.Context;

public final class DensityUtil {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


}
