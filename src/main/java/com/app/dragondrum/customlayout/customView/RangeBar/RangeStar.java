/*
 * Shows a five-star rating drawn from cached bitmaps, choosing a full, half or empty star per slot
 * from the display array. setScore fills display from a score in half-star steps. In edit mode,
 * touch sets a whole-star score from how far the finger is past the first star. onMeasure lays out
 * the star positions that onDraw and onTouchEvent both rely on, and layout, score and display
 * state round-trip through a Bundle.
 */
package com.app.dragondrum.customlayout.customView.RangeBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;

import java.lang.ref.WeakReference;

public class RangeStar extends View {
    private double score = 0;
    /**
     * Weak references let the scaled bitmaps be reclaimed under memory pressure; loadBitmap
     * decodes them again once cleared.
     */
    private WeakReference<Bitmap> fullStarBitmap,
            halfStarBitmap, emptyStarBitmap;
    private RangeStarListener listener;
    private int viewWidth, viewHeight, starSize, offset;
    /**
     * Left edges of the five stars, held in slots 1 to 5; slot 0 is not used.
     */
    private int[] starX = new int[6];
    /**
     * One entry per star: 0 empty, 1 half, 2 full.
     */
    private int[] display = new int[5];
    /**
     * Touch changes the score only when edit mode is on, and it starts off.
     */
    private boolean editMode = false;

    public RangeStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the given reference if it still holds a bitmap; otherwise it decodes the resource,
     * scales it to size by size and wraps the result anew. The unscaled source is recycled unless
     * createScaledBitmap handed back the same object, which it can do when no scaling is needed.
     */
    private WeakReference<Bitmap> loadBitmap(WeakReference<Bitmap> sr, int id, int size) {
        if (sr == null || sr.get() == null) {
            Bitmap bitmapResource = BitmapFactory.decodeResource(getResources(), id);
            sr = new WeakReference<>(Bitmap.createScaledBitmap(bitmapResource, size, size, false));
            if (bitmapResource != sr.get()) {
                bitmapResource.recycle();
            }
        }

        return sr;
    }

    private void updateScoreFromOffset(int offset) {
        // Integer division runs before Math.ceil, so fills counts whole star spacings: with a
        // spacing of 125, a touch 300 px past the first star gives 2 and a score of 3. The cap
        // keeps the score between 1 and 5.
        int fills = (int) Math.ceil(offset / this.offset);
        if (fills > 4) {
            fills = 4;
        }
        score = fills + 1.0;

        // The first star is always full, since any touch past its left edge scores at least 1.
        display[0] = 2;
        for (int i = 1; i < 5; i++) {
            display[i] = (i <= fills) ? 2 : 0;
        }

        invalidate();
    }

    public double getScore() {
        return score;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < 6; i++) {
            Bitmap star;
            switch (display[i - 1]) {
                case 0: //empty
                    // The weak reference can be cleared between loading and get(), so loading
                    // repeats until a bitmap is obtained.
                    do {
                        emptyStarBitmap = loadBitmap(emptyStarBitmap, R.drawable.icon_star_empty, starSize);
                        star = emptyStarBitmap.get();
                    } while (star == null);
                    canvas.drawBitmap(star, starX[i], 0, null);
                    break;
                case 1: //half
                    do {
                        halfStarBitmap = loadBitmap(halfStarBitmap, R.drawable.icon_star_half, starSize);
                        star = halfStarBitmap.get();
                    } while (star == null);
                    canvas.drawBitmap(star, starX[i], 0, null);
                    break;
                case 2: //full
                    do {
                        fullStarBitmap = loadBitmap(fullStarBitmap, R.drawable.icon_star_full, starSize);
                        star = fullStarBitmap.get();
                    } while (star == null);
                    canvas.drawBitmap(star, starX[i], 0, null);
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            // Height and star size are a sixth of the width, and stars sit a quarter star apart:
            // width 600 gives size 100, spacing 125 and left edges 0, 125, 250, 375 and 500,
            // centring the row.
            viewHeight = viewWidth / 6;
            h = viewHeight;
            starSize = viewHeight;
            offset = starSize + starSize / 4;
            starX[1] = viewWidth / 2 - starSize * 3;
            starX[2] = starX[1] + offset;
            starX[3] = starX[2] + offset;
            starX[4] = starX[3] + offset;
            starX[5] = starX[4] + offset;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            score = bundle.getDouble("score");
            display = bundle.getIntArray("display");
            starSize = bundle.getInt("starS");
            starX = bundle.getIntArray("starX");
            offset = bundle.getInt("offset");
            editMode = bundle.getBoolean("editMode");
            state = bundle.getParcelable("superState");
        }

        // View rejects a Bundle as its own state, so super gets the superState saved in it.
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("vWidth", viewWidth);
        bundle.putInt("vHeight", viewHeight);
        bundle.putDouble("score", score);
        bundle.putIntArray("display", display);
        bundle.putInt("starS", starSize);
        bundle.putIntArray("starX", starX);
        bundle.putInt("offset", offset);
        bundle.putBoolean("editMode", editMode);

        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Distance from the first star's left edge; touches at or left of that edge leave the
        // score unchanged.
        int diffX = (int) (event.getX() - starX[1]);
        // DOWN and MOVE claim the gesture even when they leave the score unchanged, so the drag
        // keeps arriving; UP, CANCEL, other actions and read-only mode return false.
        boolean ret = true;

        if (isEnabled() && editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (diffX > 0) {
                        updateScoreFromOffset(diffX);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (diffX > 0) {
                        updateScoreFromOffset(diffX);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                default:
                    ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    public void setListener(RangeStarListener l) {
        listener = l;
    }

    public void setScore(double score) {
        this.score = score;
        // Score in half-star units, two per star: 3.5 becomes 7, giving full, full, full, half and
        // empty. Fractions below a half star are dropped, and scores of 5 or more fill all five
        // stars.
        int temp = (int) (2 * score);
        for (int i = 0; i < 5; i++) {
            if (temp >= 2) {
                display[i] = 2;
            } else if (temp == 1) {
                display[i] = 1;
            } else {
                display[i] = 0;
            }
            temp -= 2;
        }
        invalidate();
    }


    public interface RangeStarListener {
    }
}
