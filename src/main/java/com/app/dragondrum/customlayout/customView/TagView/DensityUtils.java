/*
 * Converts a dp value to pixels by multiplying by the display density and adding 0.5, so an
 * integer cast rounds (density 2, 10 dp gives 20.5).
 */
package com.app.dragondrum.customlayout.customView.TagView;

import android.content.Context;

public final class DensityUtils {

  public static float dpToPx(Context c, float dp) {
    return c.getResources()
        .getDisplayMetrics().density * dp + 0.5f;
  }
}
