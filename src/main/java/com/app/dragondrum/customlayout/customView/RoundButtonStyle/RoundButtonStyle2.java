/*
 * Draws a rounded pill with centered text, either filled with a two-color linear gradient or
 * outlined when the stroke attribute is set. The constructor reads attributes and prepares the
 * paints. onMeasure takes the size straight from the measure specs, stores it, and builds the
 * gradient shader for that size; onDraw then uses the stored size and shader. Size, colors and
 * text are saved to and restored from a Bundle, and setText changes the label and redraws.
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

public class RoundButtonStyle2 extends View {
	private int width;
	private int height;
	
	private int startColor;
	private int endColor;
	private int textColor;
	
	/**
	 * Set at field initialization, which runs before the constructor body, so the text size
	 * default can use it.
	 */
	private float density = GlobalState.scaleFactor;
	private float textSize;
	
	private boolean stroke;
	private boolean gradient;
	
	/** {0 - vertically, 1 - horizontally}*/
	private int gradientType;
	
	private String text;
	
	private int textX;
	private int textY;
	
	Paint fillPaint;
	Paint textPaint;

	public RoundButtonStyle2(Context context, AttributeSet attrs) {
		super(context, attrs);
		//get custom attributes
		TypedArray type = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.RoundButtonStyle2, 0, 0);
		try{
			text = type.getString(0);
			// getDimension returns pixels; the default is 14 scaled units, for example 28 px at a
			// scale factor of 2.
			textSize = type.getDimension(2, 14*density);
			stroke = type.getBoolean(3, false);
			gradient = type.getBoolean(4, false);
			gradientType = type.getInt(5, 0);
			startColor = type.getColor(6, Color.WHITE);
			endColor = type.getColor(7, Color.WHITE);
			// Indices follow the styleable array order, so the text color sits at index 1 even
			// though it is read last.
			textColor = type.getColor(1, 0xFF333333);
		}finally{
			type.recycle();
		}
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// if not stroke, the gradient shader is set in onMeasure()
		if(stroke){
			fillPaint.setStyle(Paint.Style.STROKE);
		}
		// In stroke mode this color alone paints the outline; in fill mode the shader set in
		// onMeasure takes over.
		fillPaint.setColor(startColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the size stored by onMeasure rather than getWidth/getHeight, with a radius of
		// height/2 for round ends.
		canvas.drawRoundRect(new RectF(0,0,width, height), height/2, height/2, fillPaint);
		canvas.drawText(text, width/2, height/2-(textPaint.ascent()+textPaint.descent())/2f, textPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getSize ignores the spec mode, so the view takes whatever size the parent offers,
		// including under wrap_content.
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);

		// The gradient end points depend on the size, so the shader is rebuilt only when width or
		// height changes, or when there is none yet, as after a restore at the same size.
		if(width != w || height != h || (!stroke && fillPaint.getShader() == null)){
			width = w;
			height = h;
			
			if(!stroke){
				// Type 1 runs the gradient left to right across the width and any other value runs
				// it top to bottom; for example, a 100x40 view of type 0 goes from startColor at y
				// = 0 to endColor at y = 40.
				if (gradientType == 1){
					fillPaint.setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
				}else{
					fillPaint.setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
				}
			}
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle){
			Bundle bundle = (Bundle)state;
			
			width = bundle.getInt("vWidth");
			height = bundle.getInt("vHeight");
			text = bundle.getString("text");
			gradientType = bundle.getInt("gradient_type");
			startColor = bundle.getInt("start_color");
			endColor = bundle.getInt("end_color");
			textColor = bundle.getInt("text_color");
			textX = bundle.getInt("textX");
			textY = bundle.getInt("textY");
			textSize = bundle.getFloat("textSize");
			density = bundle.getFloat("DP1");
			stroke = bundle.getBoolean("stroke");
			gradient = bundle.getBoolean("gradient");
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
		
		bundle.putInt("vWidth",width);
		bundle.putInt("vHeight",height);
		bundle.putString("text",text);
		bundle.putInt("gradient_type",gradientType);
		bundle.putInt("start_color", startColor);
		bundle.putInt("end_color", endColor);
		bundle.putInt("text_color", textColor);
		bundle.putInt("textX", textX);
		bundle.putInt("textY", textY);
		bundle.putFloat("textSize", textSize);
		bundle.putFloat("DP1", density);
		bundle.putBoolean("stroke", stroke);
		bundle.putBoolean("gradient", gradient);
		
		return bundle;
	}
	
	/**
	 * Set text for button.
	 * @param text
	 */
	public void setText(String text){
		// No relayout is requested, so the measured size stays the same whatever the text length.
		this.text = text;
		invalidate();
	}
}
