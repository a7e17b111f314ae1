// Stand-in for AndroidPhotoFilters (com.zomato photofilters) geometry.Point: one knot of a tone curve,
// x the input level and y the output level, both 0-255.
package com.zomato.photofilters.geometry;

public class Point {

    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
