/*
 * Picasso transformation that crops a centered square, draws it as an antialiased disc, and
 * strokes a fixed-color ring of width GlobalState.scaleFactor inside the edge. Intermediate
 * bitmaps are recycled along the way, and the constant key tells Picasso that every instance gives
 * the same result.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.squareup.picasso.Transformation;

public final class CircleTransformation implements Transformation {

  @Override
  public Bitmap transform(Bitmap source) {
    int size = Math.min(source.getWidth(), source.getHeight());

    int x = (source.getWidth() - size) / 2;
    int y = (source.getHeight() - size) / 2;

    Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
    // createBitmap can hand back the source itself when the crop covers it all, so the source is
    // recycled only when a separate copy was made.
    if (squaredBitmap != source) {
      source.recycle();
    }

    Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
    paint.setShader(shader);
    paint.setAntiAlias(true);

    float r = size / 2.0f;
    float br = r - GlobalState.scaleFactor / 2.0f;

    Paint borderPaint = new Paint();
    borderPaint.setStrokeWidth(GlobalState.scaleFactor);
    borderPaint.setColor(0xffcebbb0);
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);

    canvas.drawCircle(r, r, r, paint);
    canvas.drawCircle(r, r, br, borderPaint);

    // Recycled only after both circles are drawn, because the shader reads its pixels during
    // drawCircle.
    squaredBitmap.recycle();
    return bitmap;
  }

  @Override
  public String key() {
    return "circle";
  }
}
