/*
 * A compound view that inflates a layout with an icon, a label and an edit field, then styles them
 * from XML attributes. Its text watcher keeps a fixed prefix at the start of the editable text,
 * restores it when an edit removes it, and keeps the cursor after it. The watcher also switches
 * the field colour between grey (only the prefix) and teal, and passes the text without its prefix
 * to the registered listener. setPrefix does not rewrite text already in the field; setEditText
 * and the watcher read the prefix current at the time they run.
 */
package com.app.dragondrum.customlayout.customView.TextHolderStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class TextEditHolder extends LinearLayout{

	private RelativeLayout mainLayout;
	private ImageView icon;
	private TextView textView;
	public EditText editText;
	private String text;
	private String hint;
	
	private int textColor;
	private int editTextColor;
	private float textSize;
	private float editTextSize;
	private float mainPaddingLeft;
	private float editTextPaddingTop;
	private float editTextPaddingRight;
	private float editTextPaddingBottom;
	
	private TextChangeListener listener;
	private String prefix = "";
	
	/**
	 * Only the two-argument constructor inflates the layout and finds the child views.
	 */
	public TextEditHolder(Context context){
		super(context);
	}
	
	public TextEditHolder(Context context, AttributeSet attrs){
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.frg_request_custom_edit_holder, this);
		
		mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		icon = (ImageView) findViewById(R.id.Icon);
		textView = (TextView) findViewById(R.id.Text);
		editText = (EditText) findViewById(R.id.editText);
		
		editText.addTextChangedListener(new TextWatcher(){

			// Full text captured in beforeTextChanged just before each change, so an edit that
			// removes the prefix can be rolled back.
			private String textBefore = "";

			@Override
			public void afterTextChanged(Editable e) {
				// keep the prefix in place and the cursor behind it
				if(e.toString().equals(prefix)){
					// Grey when only the prefix is left, teal otherwise; after any change these
					// colours replace the attribute colour editTextColor.
					editText.setTextColor(0xffafafaf);
				}else{
					if(!e.toString().startsWith(prefix)){
						// setText re-enters this watcher. That inner call sees text starting with the
						// prefix and returns without another setText.
						String restore = (e.length() > 0 && textBefore.startsWith(prefix)) ? textBefore : prefix;
						editText.setText(restore);
						editText.setTextColor(restore.equals(prefix) ? 0xffafafaf : 0xff31abba);
						// The cursor goes right after the prefix, not to the end of the restored
						// text: for "+12" it lands at index 1.
						editText.setSelection(prefix.length());						
					}else{
						// A cursor inside the prefix (index 0 with prefix "+") is moved to index 1
						// so typing cannot split the prefix.
						if(editText.getSelectionStart() <= prefix.length()){
							Selection.setSelection(editText.getText(), prefix.length());
						}
						editText.setTextColor(0xff31abba);
					}
				}
				if(listener!=null){
					// Removes only the leading prefix. After a
					// reset this runs in both the inner and the outer call.
					listener.onTextChanged2(stripPrefix(editText.getText().toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				textBefore = arg0.toString();
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}			
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus arrives and only the prefix is shown, the cursor moves to its end;
				// this is posted so it runs after the current focus event has been handled.
				if(hasFocus && editText.getText().toString().equals(prefix)){
					editText.post(new Runnable(){
						public void run(){
							editText.setSelection(editText.getText().length());
						}
					});					
				}
			}			
		});
		
		// attributes are read by their index in the TextEditHolder styleable
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styles.Styleable.TextEditHolder);
		text = typedArray.getString(0);
		hint = typedArray.getString(1);		
		Drawable centerIcon = typedArray.getDrawable(2);
		
		// Both colours default to dark grey when the attribute is absent.
		textColor = typedArray.getColor(9, Color.DKGRAY);
		textView.setTextColor(textColor);
		editTextColor = typedArray.getColor(10, Color.DKGRAY);
		editText.setTextColor(editTextColor);
			
		// A size of 0 means unset and the layout's size stays; getDimension already returns
		// pixels, hence COMPLEX_UNIT_PX.
		textSize = typedArray.getDimension(3, 0);
		if(textSize > 0){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		editTextSize = typedArray.getDimension(4, 0);
		if(editTextSize > 0){
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		}
		
		// A default of -1 marks an unset padding, so an explicit 0 is still applied.
		mainPaddingLeft = typedArray.getDimension(5, -1);
		if(mainPaddingLeft >= 0){
			mainLayout.setPadding((int)mainPaddingLeft, 
					mainLayout.getPaddingTop(), mainLayout.getPaddingRight(), mainLayout.getPaddingBottom());
		}
		// Index 7 is top and 6 is right; each setPadding reads the other sides back from the view,
		// so the separate calls add up.
		editTextPaddingTop = typedArray.getDimension(7, -1);
		if(editTextPaddingTop >= 0){
			editText.setPadding(editText.getPaddingLeft(), (int)editTextPaddingTop, 
					editText.getPaddingRight(), editText.getPaddingBottom());
		}
		editTextPaddingRight = typedArray.getDimension(6, -1);
		if(editTextPaddingRight >= 0){
			editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), 
					(int)editTextPaddingRight, editText.getPaddingBottom());
		}
		editTextPaddingBottom = typedArray.getDimension(8, -1);
		if(editTextPaddingBottom >= 0){
			editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), 
					editText.getPaddingRight(), (int)editTextPaddingBottom);
		}
		
		typedArray.recycle();
		if(centerIcon != null){
			icon.setImageDrawable(centerIcon);
		}else{
			// Without an icon attribute the icon is removed from layout entirely.
			icon.setVisibility(View.GONE);
		}
		if(text != null){
			textView.setText(text);
		}
		if(hint != null){
			editText.setHint(hint);
		}
	}
	
	public interface TextChangeListener{
		/**
		 * Receives the field text with a leading prefix removed.
		 */
		public abstract void onTextChanged2(String s);
	}
	
	public void setEditTextFilter(InputFilter[] filters){
		editText.setFilters(filters);
	}

	/**
	 * The prefix is prepended here. A null clears the field, which makes the watcher put a
	 * non-empty prefix back.
	 */
	public void setEditText(String editText){		
		if(editText != null){
			this.editText.setText(prefix + editText);
		}else{
			this.editText.setText(null);
		}
	}
	
	public void setPrefix(String prefix){
		this.prefix = prefix;
	}
	
	public EditText getEditText(){
		return editText;
	}
	
	public String getEditTextString(){
		return stripPrefix(editText.getText().toString());
	}

	/**
	 * Only a leading prefix is removed: with prefix "+", "+1+2" becomes "1+2", and "12" is
	 * returned unchanged.
	 */
	private String stripPrefix(String s){
		return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
	}
	
	public void setEditTextType(int inputType){
		editText.setInputType(inputType);
	}
	
	public void setHint(String hint){
		if(hint != null){
			editText.setHint(hint);
		}
	}

	public void setText(String text) {
		if(text != null){
			textView.setText(text);
		}
	}
	
	public void setText(Spannable s) {
		if(s != null){
			textView.setText(s);
		}
	}
	
	/**
	 * Replaces the whole filter array, dropping any filters set through setEditTextFilter.
	 */
	public void setMaxLength(int length){
		InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(length);
	    editText.setFilters(FilterArray);
	}
	
	public void setListener(TextChangeListener listener){
		this.listener = listener;
	}
	
	public final void useNumericInput(){
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
}
