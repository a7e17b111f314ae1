// Stand-in for AndroidPhotoFilters (com.zomato photofilters) subfilters.ToneCurveSubfilter: maps every
// pixel through smooth curves drawn through the knots, first the curve for all channels, then the red,
// green and blue curves; a null knot array leaves that curve straight.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubfilter implements SubFilter {

    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        redCurve = curve(redKnots);
        greenCurve = curve(greenKnots);
        blueCurve = curve(blueKnots);
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] red = new int[256], green = new int[256], blue = new int[256];
        for (int x = 0; x < 256; x++) {
            red[x] = redCurve[rgbCurve[x]];
            green[x] = greenCurve[rgbCurve[x]];
            blue[x] = blueCurve[rgbCurve[x]];
        }
        return ChannelTables.apply(inputImage, red, green, blue);
    }

    /** A 256-entry table through the knots (ascending x): a monotone cubic, so it never overshoots them. */
    private static int[] curve(Point[] knots) {
        int[] table = new int[256];
        if (knots == null || knots.length < 2) {
            for (int x = 0; x < 256; x++) {
                table[x] = x;
            }
            return table;
        }
        // Between the knots, levels come from a monotone cubic Hermite curve; the library's own
        // subfilter builds its curve with a Bezier spline, so in-between levels can differ from
        // the library's.
        int n = knots.length;
        float[] slope = new float[n - 1];
        for (int k = 0; k < n - 1; k++) {
            slope[k] = (knots[k + 1].y - knots[k].y) / (knots[k + 1].x - knots[k].x);
        }
        float[] tangent = new float[n];
        tangent[0] = slope[0];
        tangent[n - 1] = slope[n - 2];
        for (int k = 1; k < n - 1; k++) {
            tangent[k] = slope[k - 1] * slope[k] <= 0 ? 0 : (slope[k - 1] + slope[k]) / 2;
        }
        for (int k = 0; k < n - 1; k++) {
            if (slope[k] == 0) {
                tangent[k] = 0;
                tangent[k + 1] = 0;
                continue;
            }
            float a = tangent[k] / slope[k];
            float b = tangent[k + 1] / slope[k];
            float s = a * a + b * b;
            if (s > 9) {
                float t = 3 / (float) Math.sqrt(s);
                tangent[k] = t * a * slope[k];
                tangent[k + 1] = t * b * slope[k];
            }
        }
        int k = 0;
        for (int x = 0; x < 256; x++) {
            float y;
            if (x <= knots[0].x) {
                y = knots[0].y;
            } else if (x >= knots[n - 1].x) {
                y = knots[n - 1].y;
            } else {
                while (x > knots[k + 1].x) {
                    k++;
                }
                float span = knots[k + 1].x - knots[k].x;
                float t = (x - knots[k].x) / span;
                float t2 = t * t;
                float t3 = t2 * t;
                y = (2 * t3 - 3 * t2 + 1) * knots[k].y + (t3 - 2 * t2 + t) * span * tangent[k]
                        + (-2 * t3 + 3 * t2) * knots[k + 1].y + (t3 - t2) * span * tangent[k + 1];
            }
            table[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
