/*
 * Plain value holder that ScreenInfo.measure fills in. Three of its fields are package-private.
 */
package com.app.dragondrum.shareapp.service.ServiceHelper;

public final class ScreenMetrics {
    float scaleFactor;
    int screenId;
    public int width;
    public int height;
    public float density;
    int dimen86;
}
