/*
 * Cuts the largest centered square out of the incoming bitmap and paints it as an antialiased disc
 * through a clamped bitmap shader, for use as a Glide transformation. It then strokes a white ring
 * over the disc's edge, with the ring width taken from GlobalState.scaleFactor. The result is a
 * square ARGB_8888 bitmap, reused from Glide's pool when one fits and allocated otherwise.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class BorderedCircleCrop extends BitmapTransformation {

  public BorderedCircleCrop(Context context) {
    super(context);

  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

    if (toTransform == null)
      return null;

    // The square side is the shorter edge; for a 300x200 source the side is 200, and the offsets
    // below come to 50 and 0, so the crop is horizontally centered.
    int bitmapWidth = Math.min(toTransform.getWidth(), toTransform.getHeight());
    int bitmapHeight = Math.min(toTransform.getWidth(), toTransform.getHeight());

    int xOffset = (toTransform.getWidth() - bitmapWidth) / 2;
    int yOffset = (toTransform.getHeight() - bitmapHeight) / 2;

    Bitmap scaledBitmap = Bitmap.createBitmap(toTransform, xOffset, yOffset, bitmapWidth, bitmapHeight);

    Bitmap outputImage = pool.get(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    if (outputImage == null) {
      outputImage = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(outputImage);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(scaledBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
    paint.setShader(shader);
    paint.setAntiAlias(true);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

    float r = bitmapWidth / 2.0f;
    // A stroke is centered on its path, so insetting the radius by half the width keeps the ring's
    // outer edge on r; side 200 and scaleFactor 4 give r 100, br 98, and a ring covering radii 96
    // to 100.
    float br = r - GlobalState.scaleFactor / 2.0f;

    Paint borderPaint = new Paint();
    borderPaint.setStrokeWidth(GlobalState.scaleFactor);
    borderPaint.setColor(0xffffffff);
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

    // The filter clears no flags and adds antialiasing and bitmap filtering to every paint drawn
    // on this canvas.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    // The disc is drawn first so the ring lands on top of the image edge.
    canvas.drawCircle(r, r, r, paint);
    canvas.drawCircle(r, r, br, borderPaint);

    return outputImage;
  }

  @Override
  public String getId() {
    return getClass().getName();
  }
}
