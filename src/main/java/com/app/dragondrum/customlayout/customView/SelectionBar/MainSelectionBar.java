/*
 * Draws a five-slot bottom bar on a Canvas and reports which fifth of its width was tapped.
 * onMeasure derives every position from the measured size. onDraw decodes icons as needed and
 * paints the slot that matches pressCode in its active form. onTouchEvent turns the x of a lifted
 * finger into a slot index for the listener. The highlight changes only through setPressCode, so a
 * tap alone does not move it; the counts set through the setters only toggle badge dots over slots
 * 3 and 4, and layout fields and counters go into a Bundle on save and come back on restore.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class MainSelectionBar extends View {
    /**
     * Each bitmap is decoded in onDraw the first time its state is shown and reused on later
     * draws; the release icon has no active variant.
     */
    private Bitmap homeActiveIcon, heartActiveIcon, releaseIcon, noticeActiveIcon, userActiveIcon;
    private Bitmap homeNormalIcon, heartNormalIcon, noticeNormalIcon, userNormalIcon;
    /**
     * Indexed by slot; slot 2 is the release button, drawn as an icon only, so its empty title and
     * textX[2] are never drawn.
     */
    private String[] tabTitles = new String[]{"瀏覽","收藏","","通知","個人帳戶"};
    private int textBaselineY = 0;
    /**
     * Horizontal centres of the titles; both text paints use centred alignment, so each title is
     * centred under its icon.
     */
    private int[] textX = new int[5];

    /**
     * Pixel layout values set in onMeasure and carried through state save and restore; the three
     * counters come from the setters.
     */
    private int viewWidth, viewHeight, iconSize, favNum, notificationNum, messageNum,rectH, cirX, cirY, cirRadius, dotRadius,
            cirBottomRadius, cirTextY, cirX2, releaseIconSize;
    private int[] iconX = new int[5];
    private int[] iconY = new int[5];

    private Paint bitmapPaint, backgroundPaint, dotPaint, normalTextPaint, activeTextPaint;

    //SelectedListener
    private MainSelectionListener selectedListener;

    /**
     * Copied from GlobalState.scaleFactor when the view is built and multiplied into the 12-unit
     * title size; restore overwrites it before the paints are rebuilt.
     */
    private float density = GlobalState.scaleFactor;

    // pressCode : 0 = Home, 1 = Favorite, 2 = Release, 3 = Notification, 4 = User Self
    private int pressCode;

    /**
     * Paints are built here, before any measure or draw, because onDraw uses them on every pass;
     * no bitmap is decoded yet.
     */
    public MainSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Decodes a drawable and scales it to a square of scaleSize pixels. createScaledBitmap can
     * return the source itself when the size already matches, so the source is recycled only when
     * a new bitmap was made; otherwise the returned bitmap would be recycled too. scaleSize must
     * be positive or the scaling call throws.
     */
    private Bitmap loadScaledBitmap(int drawableResId, int scaleSize) {
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), drawableResId );
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaleSize, scaleSize, false);
        if (bitmap != scaled) {
            bitmap.recycle();
        }

        return scaled;
    }

    private void initPaints() {
        // The filter flag smooths bitmaps drawn with this paint.
        bitmapPaint = new Paint( Paint.FILTER_BITMAP_FLAG );

        backgroundPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        backgroundPaint.setColor(android.graphics.Color.WHITE);

        dotPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        dotPaint.setColor( 0xfff45d6f );

        normalTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setColor( ContextCompat.getColor(getContext(),R.color.gray2) );
        normalTextPaint.setTextAlign(Paint.Align.CENTER);
        normalTextPaint.setTextSize( 12 * density );

        activeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeTextPaint.setColor(0xffffaa73);
        activeTextPaint.setTextAlign(Paint.Align.CENTER);
        activeTextPaint.setTextSize( 12 * density );
    }

    /**
     * Repaints the whole bar on every pass: background, top edge, four tabs with titles, the
     * release icon, then badge dots drawn last so they overlap the icons. A tab uses its active
     * icon and activeTextPaint only when pressCode equals its index. With height 100 and iconSize
     * 80, the notification dot is centred at x = iconX[3] + 80 - 8 and y = 20, radius dotRadius.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw the background
        //補一條線，若點選到背景出現時會看不到
        canvas.drawRect(0,0,viewWidth,viewHeight,backgroundPaint);

        // Drawn with normalTextPaint, so the one-pixel top edge takes the inactive title colour.
        canvas.drawLine(0,0,viewWidth,1,normalTextPaint);

        //Home
        if (pressCode == 0) {
            // Active and normal icons sit in separate cache fields, so switching tabs back and
            // forth decodes each variant at most once.
            if ( homeActiveIcon == null ) {
                homeActiveIcon = loadScaledBitmap( R.drawable.icon_home_active, iconSize );
            }
            canvas.drawBitmap(homeActiveIcon, iconX[0], iconY[0], bitmapPaint);
            canvas.drawText(tabTitles[0], textX[0], textBaselineY, activeTextPaint);
        }else {
            if ( homeNormalIcon == null ) {
                homeNormalIcon = loadScaledBitmap( R.drawable.icon_home_normal, iconSize );
            }
            canvas.drawBitmap(homeNormalIcon, iconX[0], iconY[0], bitmapPaint);
            canvas.drawText(tabTitles[0], textX[0], textBaselineY, normalTextPaint);
        }

        //Favorite
        if (pressCode == 1) {
            if ( heartActiveIcon == null ) {
                heartActiveIcon = loadScaledBitmap( R.drawable.icon_heart_active, iconSize );
            }
            canvas.drawBitmap(heartActiveIcon, iconX[1], iconY[1], bitmapPaint);
            canvas.drawText(tabTitles[1],textX[1], textBaselineY, activeTextPaint);
        }else {
            if ( heartNormalIcon == null ) {
                heartNormalIcon = loadScaledBitmap( R.drawable.icon_heart_normal, iconSize );
            }
            canvas.drawBitmap(heartNormalIcon, iconX[1], iconY[1], bitmapPaint);
            canvas.drawText(tabTitles[1],textX[1], textBaselineY, normalTextPaint);
        }

        //Upload
        if ( releaseIcon == null ) {
            releaseIcon = loadScaledBitmap( R.drawable.icon_release, releaseIconSize );
        }
        canvas.drawBitmap(releaseIcon, iconX[2], iconY[2], bitmapPaint);

        //Notice
        if (pressCode == 3) {
            if ( noticeActiveIcon == null ) {
                noticeActiveIcon = loadScaledBitmap( R.drawable.icon_notice_active, iconSize );
            }
            canvas.drawBitmap(noticeActiveIcon, iconX[3], iconY[3], bitmapPaint);
            canvas.drawText(tabTitles[3], textX[3], textBaselineY, activeTextPaint);
        }else {
            if ( noticeNormalIcon == null ) {
                noticeNormalIcon = loadScaledBitmap( R.drawable.icon_notice_normal, iconSize );
            }
            canvas.drawBitmap(noticeNormalIcon, iconX[3], iconY[3], bitmapPaint);
            canvas.drawText(tabTitles[3], textX[3], textBaselineY, normalTextPaint);
        }

        //User
        if (pressCode == 4) {
            if ( userActiveIcon == null ) {
                userActiveIcon = loadScaledBitmap( R.drawable.icon_user_active, iconSize );
            }
            canvas.drawBitmap(userActiveIcon, iconX[4], iconY[4], bitmapPaint);
            canvas.drawText(tabTitles[4], textX[4], textBaselineY, activeTextPaint);
        }else {
            if ( userNormalIcon == null ) {
                userNormalIcon = loadScaledBitmap( R.drawable.icon_user_normal, iconSize );
            }
            canvas.drawBitmap(userNormalIcon, iconX[4], iconY[4], bitmapPaint);
            canvas.drawText(tabTitles[4], textX[4], textBaselineY, normalTextPaint);
        }

        //notification number badge
        if (notificationNum > 0)
            canvas.drawCircle(iconX[3] + iconSize - iconSize / 9, viewHeight * 4 / 20, dotRadius, dotPaint);

        //message number badge
        if (messageNum > 0)
            canvas.drawCircle(iconX[4] + iconSize - iconSize / 9, viewHeight * 4 / 20, dotRadius, dotPaint);
    }

    /**
     * Takes the spec sizes as the view size and derives all positions from them. Tab centres fall
     * at 3, 9, 21 and 27 thirtieths of the width, the middles of the fifths that onTouchEvent
     * maps. Example, 300 by 100: iconSize 80, releaseIconSize 84, segmentX 10, so iconX is -10,
     * 50, 108, 170 and 230, iconY[2] is 8, dotRadius 6 and the title baseline 85.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //取得外部元件給與的寬高，以便規劃
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Layout is recomputed when the spec size changes or has not been computed yet. The size
        // is taken whatever the measure mode.
        if ( viewWidth != w || viewHeight != h || releaseIconSize == 0 ) {
            viewWidth = w;
            viewHeight = h;

            rectH = viewHeight / 5;

            iconSize = (viewHeight * 16) / 20;

            releaseIconSize = viewHeight * 84/100;

            // Integer division drops the remainder, so a width of 305 still gives segmentX 10.
            int segmentX = viewWidth / 30;

            iconX[0] = segmentX * 3 - iconSize / 2;
            iconX[1] = segmentX * 9 - iconSize / 2;
            iconX[2] = ( viewWidth - releaseIconSize ) / 2;
            iconX[3] = segmentX * 21 - iconSize / 2;
            iconX[4] = segmentX * 27 - iconSize / 2;

            // Negative, so tab icons start slightly above the top edge; iconSize 80 gives -80 / 15
            // = -5.
            iconY[0] = -iconSize / 15;
            iconY[1] = iconY[0];
            iconY[2] = (viewHeight - releaseIconSize) / 2;
            iconY[3] = iconY[0];
            iconY[4] = iconY[0];

            dotRadius = viewHeight / 16;

            cirX = iconX[4] + iconSize;
            cirY = viewHeight;

            // At 85 percent of the height, below the tab icons, which end near 75 percent (-5 + 80
            // for height 100).
            textBaselineY = (int)(viewHeight * 8.5 / 10);

            textX[0] = iconX[0] + iconSize / 2;
            textX[1] = iconX[1] + iconSize / 2;
            textX[3] = iconX[3] + iconSize / 2;
            textX[4] = iconX[4] + iconSize / 2;
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Unpacks the Bundle made by onSaveInstanceState and passes only the nested superState to
     * View, which expects its own state type; a non-Bundle state goes to View untouched. Bitmaps
     * are not stored, so onDraw decodes them again. Paints are rebuilt so their text size follows
     * the restored density.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle inState = (Bundle) state;
            viewWidth = inState.getInt("vWidth");
            viewHeight = inState.getInt("vHeight");
            favNum = inState.getInt("fav_num");
            notificationNum = inState.getInt("notification_num");
            messageNum = inState.getInt("message_num");

            iconSize = inState.getInt("iconS");
            rectH = inState.getInt("rectH");

            iconX = inState.getIntArray("iconX");
            iconY = inState.getIntArray("iconY");

            pressCode = inState.getInt("PressCode");

            dotRadius = inState.getInt("DotR");
            cirRadius = inState.getInt("CirR");
            cirX = inState.getInt("CirX");
            cirY = inState.getInt("CirY");
            cirBottomRadius = inState.getInt("CirBR");
            cirTextY = inState.getInt("CirTY");
            cirX2 = inState.getInt("CirX2");

            density = inState.getFloat("DP1");

            initPaints();
            state = inState.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the View's own state together with the layout values and counters; every key written
     * here must match the one read in onRestoreInstanceState.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle outState = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        outState.putParcelable("superState", superState);

        outState.putInt("vWidth",viewWidth);
        outState.putInt("vHeight", viewHeight);
        outState.putInt("fav_num", favNum);
        outState.putInt("notification_num", notificationNum);
        outState.putInt("message_num", messageNum);

        outState.putInt("iconS", iconSize);
        outState.putInt("rectH", rectH);

        outState.putIntArray("iconX", iconX);
        outState.putIntArray("iconY", iconY);

        outState.putInt("PressCode", pressCode);

        outState.putInt("DotR", dotRadius);
        outState.putInt("CirR", cirRadius);
        outState.putInt("CirX", cirX);
        outState.putInt("CirY", cirY);
        outState.putInt("CirBR", cirBottomRadius);
        outState.putInt("CirTY", cirTextY);
        outState.putInt("CirX2", cirX2);

        outState.putFloat("DP1", density);

        return outState;
    }

    /**
     * Returns true for every event, so the bar keeps receiving the gesture, and reports only on
     * ACTION_UP. The slot is the fifth of the width under the lifted finger: width 300 and x 150
     * give (5 * 150) / 300 = 2, the release slot. pressCode is not changed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                int code = (int)( 5 * x ) / viewWidth;
                if ( selectedListener != null)
                    selectedListener.onItemSelected(code);
        }
        return true;
    }

    /**
     * Values above 99 are stored as 99, then a redraw is requested.
     */
    public void setFav_num(int favNum) {
        this.favNum = (favNum > 99) ? 99 : favNum;
        invalidate();
    }

    public void setMainSelectedListener(MainSelectionListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Stored as given; onDraw only checks whether it is above zero to show the dot over slot 4.
     */
    public void setMessage_num(int message_num) {
        this.messageNum = message_num;
        invalidate();
    }

    /**
     * Capped at 99; any value above zero shows the dot over slot 3.
     */
    public void setNotification_num(int notification_num) {
        this.notificationNum = (notification_num > 99) ? 99 : notification_num;
        invalidate();
    }

    /**
     * Values other than 0, 1, 3 and 4 leave every tab in its normal look.
     */
    public void setPressCode(int pressCode) {
        this.pressCode = pressCode;
        invalidate();
    }

    /**
     * Receives the fifth-of-width index computed in onTouchEvent when a touch ends.
     */
    public interface MainSelectionListener {
        void onItemSelected(int position);
    }
}
