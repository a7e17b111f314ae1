/*
 * A compound view that picks one of seven layouts from a style attribute, then fills and styles a
 * main text, a secondary text, a hint, an icon and an arrow from XML attributes. The attribute
 * texts and colours are kept in fields so that the setters can fall back to them when given null
 * or empty values. Hints set by the caller use hintColor, while the default hint uses
 * defaultHintColor. setBackgroundColor is redirected to the inner layout, the same view the
 * constructor colours.
 */
package com.app.dragondrum.customlayout.customView.TextHolderStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class TextHintHolder extends LinearLayout {
	
	private RelativeLayout mainLayout;
	private TextView text;
	private TextView text2;
	private TextView hint;
	
	/**
	 * Style 1, the first layout, is used when the attribute is absent.
	 */
	private int styleIndex = 1;
	
	private String defaultText;
	private String defaultText2;
	private String defaultHint;
	
	private float mainPaddingLeft;
	private float mainPaddingTop;
	private float mainPaddingRight;
	private float mainPaddingBottom;
	
	private ImageView arrow;
	private ImageView icon;
	private Drawable iconDrawable;
	
	private int textColor;
	private int text2Color;
	private int hintColor;
	private int defaultHintColor;
	private int backgroundColor;
	
	private float textSize;
	private float text2Size;
	private float hintSize;
	private float iconSize;
	
	private boolean arrowVisible;
	
	public TextHintHolder(Context context){
		super(context);
	}
	
	public TextHintHolder(Context context, AttributeSet attrs){
		super(context, attrs);

		// attributes are read by their index in the TextHintHolder styleable
		TypedArray typedArray = context.obtainStyledAttributes(attrs,Styles.Styleable.TextHintHolder);
		// The style is read before inflating because it decides which layout resource is used.
		styleIndex = typedArray.getInt(12, 1);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Values 1 to 7 each inflate their own layout resource into this view.
		switch(styleIndex){
		case 1:
			inflater.inflate(R.layout.frg_request_custom_text_holder, this);
			break;
		case 2: 
			inflater.inflate(R.layout.frg_request_custom_text_holder2, this);
	        break;
		case 3: 
			inflater.inflate(R.layout.frg_request_custom_text_holder3, this);
	        break;
		case 4: 
			inflater.inflate(R.layout.frg_request_custom_text_holder4, this);
	        break;
		case 5: 
			inflater.inflate(R.layout.frg_request_custom_text_holder5, this);
	        break;
		case 6: 
			inflater.inflate(R.layout.frg_request_custom_text_holder6, this);
	        break;
		case 7: 
			inflater.inflate(R.layout.frg_request_custom_text_holder7, this);
	        break;
		default:
	        break;
	    }
		// The same ids are looked up whichever layout was inflated.
		this.mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		this.icon = (ImageView) findViewById(R.id.Icon);
		this.text = (TextView) findViewById(R.id.Text);
		this.text2 = (TextView) findViewById(R.id.Text2);
		this.hint = (TextView) findViewById(R.id.Hint);
		this.arrow = (ImageView) findViewById(R.id.Arrow);
		
		this.defaultText = typedArray.getString(0);
		this.defaultText2 = typedArray.getString(1);
		this.defaultHint = typedArray.getString(2);
		this.iconDrawable = typedArray.getDrawable(3);
		
		// -1 marks an unset padding. The indexes are 13 left, 15 top, 14 right and 16 bottom, and
		// each setPadding call keeps the sides already set.
		this.mainPaddingLeft = typedArray.getDimension(13, -1);
		if(this.mainPaddingLeft >= 0){
			this.mainLayout.setPadding((int)this.mainPaddingLeft, 
					this.mainLayout.getPaddingTop(), this.mainLayout.getPaddingRight(), 
					this.mainLayout.getPaddingBottom());
		}
		this.mainPaddingTop = typedArray.getDimension(15, -1);
		if(this.mainPaddingTop >= 0){
			this.mainLayout.setPadding(this.mainLayout.getPaddingLeft(), 
					(int)this.mainPaddingTop, this.mainLayout.getPaddingRight(), 
					this.mainLayout.getPaddingBottom());
		}
		this.mainPaddingRight = typedArray.getDimension(14, -1);
		if(this.mainPaddingRight >= 0){
			this.mainLayout.setPadding(this.mainLayout.getPaddingLeft(), 
					this.mainLayout.getPaddingTop(), (int)this.mainPaddingRight, 
					this.mainLayout.getPaddingBottom());
		}
		this.mainPaddingBottom = typedArray.getDimension(16, -1);
		if(this.mainPaddingBottom >= 0){
			this.mainLayout.setPadding(this.mainLayout.getPaddingLeft(), 
					this.mainLayout.getPaddingTop(), this.mainLayout.getPaddingRight(), 
					(int)this.mainPaddingBottom);
		}
		
		// A size of 0 means unset, so the layout's own text size stays.
		this.textSize = typedArray.getDimension(4, 0);
		this.text2Size = typedArray.getDimension(6, 0);
		this.hintSize = typedArray.getDimension(8, 0);
		
		this.textColor = typedArray.getColor(5, Color.GRAY);
		this.text2Color = typedArray.getColor(7, 0xffafafaf);
		// hintColor (index 9) is applied to hints passed to setHint, defaultHintColor (index 10)
		// to the default hint text.
		this.hintColor = typedArray.getColor(9, 0xffafafaf);
		this.defaultHintColor = typedArray.getColor(10, 0xffafafaf);
		this.backgroundColor = typedArray.getColor(11, Color.WHITE);
		
		if(this.textSize > 0){
			this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		}
		if(this.text2Size > 0){
			this.text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.text2Size);
		}
		if(this.hintSize > 0){
			this.hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.hintSize);
		}
		
		// A single dimension sets both width and height, giving a square icon; requestLayout makes
		// the changed params take effect.
		this.iconSize = typedArray.getDimension(17, 0);
		if(this.iconSize > 0){
			this.icon.getLayoutParams().height = (int)this.iconSize;
			this.icon.getLayoutParams().width = (int)this.iconSize;
			this.icon.requestLayout();
		}
		
		// The arrow is shown unless the attribute is explicitly false.
		this.arrowVisible = typedArray.getBoolean(18, true);
		
		typedArray.recycle();
		
		if(defaultText != null){
			text.setText(defaultText);
		}
		text.setTextColor(this.textColor);
		
		
		
		if(defaultText2 != null){
			text2.setText(defaultText2);
		}
		text2.setTextColor(this.text2Color);
		if(defaultHint != null){
			hint.setText(defaultHint);
		}
		hint.setTextColor(this.defaultHintColor);
		if(iconDrawable != null){
			icon.setImageDrawable(iconDrawable);
		}else{
			// INVISIBLE keeps the icon's space, so the texts stay in place.
			icon.setVisibility(View.INVISIBLE);
		}
		
		// With the arrow gone, the hint is aligned to the parent's end to take the arrow's place;
		// the hint must sit in a RelativeLayout for this cast.
		if(this.arrowVisible == false){
			arrow.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hint.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_END);
			hint.setLayoutParams(params);
		}
		this.mainLayout.setBackgroundColor(this.backgroundColor);
	}
	
	public final void hideText2(){
		text2.setVisibility(View.GONE);
	}
	
	/**
	 * Passing null shows the default text; the given colour then overrides the grey that setText
	 * applies in that case.
	 */
	public final void setTextWithColor(String text,int color){
		this.setText(text);
		this.text.setTextColor(color);
	}
	
	/**
	 * INVISIBLE keeps the arrow's space, unlike the arrowVisible attribute, which removes it with
	 * GONE.
	 */
	public final void setArrowHidden(boolean arrowHidden){
		if(arrowHidden){
			arrow.setVisibility(View.INVISIBLE);
		}else{
			arrow.setVisibility(View.VISIBLE);
		}
	}
	
	public final void hideHint(){
		hint.setVisibility(View.GONE);
	}
	
	public final void setText2WithColor(String text2,int color){
		this.setText2(text2);
		this.text2.setTextColor(color);
	}
	
	public final void setIconHidden(boolean iconHidden){
		if(iconHidden){
			icon.setVisibility(View.GONE);
		}else{
			icon.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Null or empty restores the default hint, but only a real hint makes the view visible again
	 * after hideHint; the given colour is applied in both cases.
	 */
	public final void setHintWithColor(String hint,int color){
		if(hint != null && !hint.equals("")){
			this.hint.setText(hint);
			this.hint.setVisibility(View.VISIBLE);
		}else{
			this.hint.setText(this.defaultHint);
		}
		this.hint.setTextColor(color);
	}
	
	/**
	 * May return the default hint when no custom hint has been set.
	 */
	public String getHint(){
		return this.hint.getText().toString();
	}
	
	@Override
	public void setBackgroundColor(int color){
		this.mainLayout.setBackgroundColor(color);
	}
	
	/**
	 * Null or empty falls back to the default hint in defaultHintColor; a real hint is shown in
	 * hintColor and made visible.
	 */
	public void setHint(String hint){		
		if(hint != null && !hint.equals("")){
			this.hint.setText(hint);
			this.hint.setVisibility(View.VISIBLE);
			this.hint.setTextColor(this.hintColor);
		}else{
			this.hint.setText(this.defaultHint);
			this.hint.setTextColor(this.defaultHintColor);
		}
	}
	
	/**
	 * A null value is ignored, and the hint colour is left as it is.
	 */
	public void setHintFromHtml(String text){		
		if(text != null){
			this.hint.setText(Html.fromHtml(text));
		}
	}

	/**
	 * A real text keeps the current colour; null restores defaultText in a fixed grey that
	 * replaces textColor.
	 */
	public void setText(String text) {
		if(text != null){
			this.text.setText(text);
			this.text.setVisibility(View.VISIBLE);
		}else{
			this.text.setText(this.defaultText);
			this.text.setTextColor( 0xFF888888);			
		}
	}
	
	/**
	 * Unlike setText, null is ignored and the secondary text keeps whatever it showed.
	 */
	public void setText2(String text) {
		if(text != null){
			this.text2.setText(text);
			this.text2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null value is ignored, and neither colour nor visibility changes.
	 */
	public void setTextFromHtml(String text) {
		if(text != null){
			this.text.setText(Html.fromHtml(text));
		}
	}
	
	
}
