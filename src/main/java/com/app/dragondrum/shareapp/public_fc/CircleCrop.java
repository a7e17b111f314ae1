/*
 * Glide transformation that cuts the largest centered square from the source and draws it as an
 * antialiased disc through a clamped bitmap shader onto a square ARGB_8888 bitmap, taken from the
 * pool when available.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CircleCrop extends BitmapTransformation {

  public CircleCrop(Context context) {
    super(context);
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

    if (toTransform == null)
      return null;

    // For a 300x200 source the side is 200 and the offsets are 50 and 0.
    int bitmapWidth = Math.min(toTransform.getWidth(), toTransform.getHeight());
    int bitmapHeight = Math.min(toTransform.getWidth(), toTransform.getHeight());

    int xOffset = (toTransform.getWidth() - bitmapWidth) / 2;
    int yOffset = (toTransform.getHeight() - bitmapHeight) / 2;

    Bitmap scaledBitmap = Bitmap.createBitmap(toTransform, xOffset, yOffset, bitmapWidth, bitmapHeight);

    // The pool may have no bitmap of this size and config, in which case a new one is allocated.
    Bitmap outputImage = pool.get(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    if (outputImage == null) {
      outputImage = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(outputImage);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(scaledBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
    paint.setShader(shader);
    paint.setAntiAlias(true);

    float r = bitmapWidth / 2.0f;
    // Shader and canvas share the origin, so the cropped pixel at (x,y) lands at (x,y), and a
    // radius of half the side touches all four edges.
    canvas.drawCircle(r, r, r, paint);

    return outputImage;
  }

  @Override
  public String getId() {
    // The class name is the identity, so every instance counts as the same transformation for
    // caching.
    return getClass().getName();
  }
}
