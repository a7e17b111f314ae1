/*
 * A toggle that draws one of two square icon bitmaps depending on a checked flag, and each tap
 * release flips the flag. The constructor records the icon size, offsets and two drawable ids from
 * attributes. onMeasure fills in defaults from the width and loads both bitmaps scaled to that
 * size, and onDraw places the current bitmap at the offset. A release flips the state, runs any
 * click listener and then notifies the OnCheckListener; setChecked and setInitCheck set the state
 * directly and also notify. Size, offsets, resource ids and the checked flag go into the saved
 * Bundle.
 */
package com.app.dragondrum.customlayout.customView.RoundButtonStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class RoundButtonStyle4 extends View {

	private int width;
	private int height;

	/**
	 * Icon edge in pixels; 0 means it is derived from the width in onMeasure.
	 */
	private float size;	
	/**
	 * -1 marks an offset that was not given, to be filled in by onMeasure.
	 */
	private int offsetX;
	private int offsetY;

	private int checkSrc;
	private int uncheckSrc;

	private boolean checked;

	private Bitmap checkedBitmap;
	private Bitmap uncheckedBitmap;

	private OnCheckListener listener;

	public RoundButtonStyle4(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.RoundButtonStyle4, 0, 0);
		try{
			size = a.getDimension(0, 0);
			// The -1 default survives the int cast, keeping the unset marker intact.
			offsetX = (int) a.getDimension(1, -1);
			offsetY = (int) a.getDimension(2, -1);
			checkSrc = a.getResourceId(3, R.drawable.icon_photos_seleted_1);
			uncheckSrc = a.getResourceId(4, R.drawable.icon_photos_seleted_2);
		}finally{
			a.recycle();
		}
	}

	/**
	 * load bitmap from resource and scale it 
	 * @param resId
	 * @param pxSize
	 * @return loaded and scaled bitmap
	 */
	private Bitmap loadScaledBitmap(int resId, int pxSize){
		// Decodes the resource and then resizes it to a pxSize square without filtering; the
		// original is recycled only when a new bitmap was made, because createScaledBitmap can
		// return its input unchanged.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, pxSize, pxSize, false);
		if(bitmap != scaledBitmap)	bitmap.recycle();
		return scaledBitmap;
	}

	/**
	 * get button checked status
	 * @return checked
	 */
	public boolean getChecked(){
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(checked){
			// The bitmaps are created in onMeasure, so nothing is drawn until a measure pass has
			// loaded them.
			if(checkedBitmap != null) canvas.drawBitmap(checkedBitmap, offsetX, offsetY, null);
		}else{
			if(uncheckedBitmap != null) canvas.drawBitmap(uncheckedBitmap, offsetX, offsetY, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);

		// Also reruns while a bitmap is missing, so a pass with too small a width is retried on a
		// later pass.
		if(width != w || height != h || checkedBitmap == null || uncheckedBitmap == null){
			width = w;
			height = h;

			// For example, a width of 200 gives size 50 and offsetX 150, which puts the icon in
			// the top-right corner; widths under 4 leave size at 0.
			if(size == 0) size = w/4;
			// Left unset while the width gives no size, so a later pass places the icon.
			if(offsetX == -1 && (int)size > 0) offsetX = w*3/4;
			if(offsetY == -1) offsetY = 0;
			// Each bitmap is loaded only once and is kept even if the view is later measured at
			// another size.
			if(checkedBitmap == null && (int)size > 0) checkedBitmap = loadScaledBitmap(checkSrc, (int)size);
			if(uncheckedBitmap == null && (int)size > 0) uncheckedBitmap = loadScaledBitmap(uncheckSrc, (int)size);
		}

		// The measured size is the offered size, whatever the icon size.
		setMeasuredDimension(w, h);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle){
			Bundle bundle = (Bundle)state;
			width = bundle.getInt("vWidth");
			height = bundle.getInt("vHeight");
			checkSrc = bundle.getInt("checkSrc");
			uncheckSrc = bundle.getInt("uncheckSrc");
			size = bundle.getFloat("size");
			offsetX = bundle.getInt("offsetX");
			offsetY = bundle.getInt("offsetY");
			checked = bundle.getBoolean("checked");
			state = bundle.getParcelable("superState");
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());

		bundle.putInt("vWidth", width);
		bundle.putInt("vHeight", height);
		bundle.putInt("checkSrc", checkSrc);
		bundle.putInt("uncheckSrc", uncheckSrc);
		bundle.putFloat("size", size);
		bundle.putInt("offsetX", offsetX);
		bundle.putInt("offsetY", offsetY);
		bundle.putBoolean("checked", checked);

		return bundle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		// Returning true for DOWN keeps the rest of the gesture coming to this view; UP, MOVE and
		// CANCEL return false.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			result = true;
			break;
		}case MotionEvent.ACTION_UP:{
			// The toggle fires on every UP, wherever the finger is released.
			if(checked){
				checked = false;
			}else{
				checked = true;
			}
			// Click listeners run after the flip, so they see the new state.
			if (hasOnClickListeners()){
				this.callOnClick();
			}
			if(listener != null)	listener.onCheckChanged(checked);
			invalidate();
			break;
		}case MotionEvent.ACTION_MOVE:{

			break;
		}case MotionEvent.ACTION_CANCEL:{

			break;
		}default:
			result = true;
			break;
		}

		return result;
	}

	/**
	 * The listener is notified even when the value does not change.
	 */
	public void setChecked(boolean checked){
		this.checked = checked;
		if(listener != null)	listener.onCheckChanged(checked);
		invalidate();
	}

	/**
	 * Like setChecked, but it does not invalidate, so the matching icon appears only at the next
	 * redraw.
	 */
	public void setInitCheck(boolean checked)
	{
		this.checked = checked;
		if(listener != null)	listener.onCheckChanged(checked);
	}

	public void setOnCheckListener(OnCheckListener listener){
		this.listener = listener;
	}

	/**
	 * Callback that receives the new checked state after a tap or after setChecked or
	 * setInitCheck.
	 */
	public static interface OnCheckListener{
		public abstract void onCheckChanged(boolean isChecked);
	}

}
