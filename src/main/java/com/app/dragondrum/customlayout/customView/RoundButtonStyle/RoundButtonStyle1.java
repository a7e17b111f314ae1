/*
 * Draws a pill-shaped button with centered text: a shadow pill fills the whole view, and a face
 * pill covering all but the bottom shadowRatio pixels is drawn over it. Colors, text and shadow
 * height come from styled attributes in the constructor. setActive switches the face gradient
 * between the attribute colors and a fixed grey, and the constructor calls it once so the button
 * starts active. The drawing fields are written to a Bundle on save and read back on restore, with
 * the superclass state wrapped under "superState".
 */
package com.app.dragondrum.customlayout.customView.RoundButtonStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class RoundButtonStyle1 extends View {
	
	private int gradientStart;
	private int gradientEnd;
	private int textColor;
	private int shadowColor;
	/**
	 * Height in pixels of the shadow band under the face; the attribute default of 0 makes the
	 * face cover the whole view.
	 */
	private int shadowRatio;
	
	private int activeStartColor;
	private int activeEndColor;
	
	private int inactiveStartColor;
	private int inactiveEndColor;
	
	private float textSize;
	private float density;
	
	private Paint shadowPaint;
	private Paint facePaint;
	private Paint textPaint;
	
	private String text;

	public RoundButtonStyle1(Context context, AttributeSet attrs) {
		super(context, attrs);
		//get custom attributes
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.RoundButtonStyle1, 0, 0);
		try{
			// Attribute indices follow the Styles.Styleables.RoundButtonStyle1 array: 0 and 1 the
			// active gradient, 2 text color, 3 text, 4 shadow color, 5 shadow height.
			activeEndColor = a.getColor(1, Color.BLACK);
			activeStartColor = a.getColor(0, Color.BLACK);
			// The inactive pair is a fixed grey and is not read from attributes.
			inactiveStartColor=  0xFFBEBEBE;
			inactiveEndColor = 0xFFBEBEBE;
			textColor = a.getColor(2, Color.WHITE);
			text = a.getString(3);
			shadowColor = a.getColor(4, Color.WHITE);
			shadowRatio = a.getInt(5, 0);
		}finally{
			a.recycle();
		}
		
		// Text size is 16 units times the global scale factor, so a factor of 2 gives 32 px.
		density = GlobalState.scaleFactor;
		textSize = 16*density;
		facePaint = new Paint();
		// Must follow the attribute reads, because it copies the active colors into the gradient
		// fields that onDraw uses.
		setActive(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		shadowPaint = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int bottom = h-shadowRatio;
		// The shader is rebuilt on every draw so it tracks the current size; for example, h = 60
		// and shadowRatio = 8 fade shadowColor to transparent between y = 52 and y = 60.
		shadowPaint.setShader(new LinearGradient(0, bottom, 0, h, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		// A corner radius of half the height gives fully rounded ends.
		canvas.drawRoundRect(new RectF(0,0,w,h), h/2, h/2, shadowPaint);
		// The gradient runs diagonally from the top-left to the bottom-right corner, so MIRROR
		// tiling only affects points beyond that span.
		facePaint.setShader(new LinearGradient(0,  0, w, h, gradientStart, gradientEnd, Shader.TileMode.MIRROR));
		canvas.drawRoundRect(new RectF(0,0,w,bottom), bottom/2, bottom/2, facePaint);
		// Shifting the baseline by half of ascent plus descent centers the glyphs vertically on
		// h/2.
		if (text != null)
			canvas.drawText(text, w/2, h/2-(textPaint.ascent()+textPaint.descent())/2.0F, textPaint);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle){
			Bundle bundle = (Bundle)state;
			gradientStart = bundle.getInt("GradientStart");
			gradientEnd = bundle.getInt("GradientEnd");
			textColor = bundle.getInt("TextColor");
			shadowColor = bundle.getInt("ShadowColor");
			shadowRatio = bundle.getInt("ShadowRatio");
			textSize = bundle.getFloat("TextSize");
			density = bundle.getFloat("DP1");
			text = bundle.getString("Text");
			// The superclass state is unwrapped before it is passed up; a non-Bundle state is
			// passed through unchanged.
			state = bundle.getParcelable("superState");
		}

		super.onRestoreInstanceState(state);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());
		
		bundle.putInt("GradientStart", gradientStart);
		bundle.putInt("GradientEnd", gradientEnd);
		bundle.putInt("TextColor", textColor);
		bundle.putInt("ShadowColor", shadowColor);
		bundle.putInt("ShadowRatio", shadowRatio);
		bundle.putFloat("TextSize", textSize);
		bundle.putFloat("DP1", density);
		bundle.putString("Text", text);
		
		return bundle;
	}
	
	/**
	 * Only the colors change here; the face shader is rebuilt from them in the next onDraw.
	 */
	public void setActive(boolean active){
		if (active){
			gradientEnd = activeEndColor;
			gradientStart = activeStartColor;
		}else{
			gradientEnd = inactiveEndColor;
			gradientStart = inactiveStartColor;
		}
		invalidate();
	}

}
