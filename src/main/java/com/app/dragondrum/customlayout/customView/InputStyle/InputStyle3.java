/*
 * A numeric stepper with a minus button, an editable number field and a plus button, inflated from
 * a layout and set up by an integer style attribute. Style 0 is a dollar amount from 0 to 99999 in
 * steps of 100, shown with a "$" prefix that a text watcher keeps in place. Any other style is a
 * plain count from 1 to 99 in steps of 1, with every child sized from unitSize. The buttons, focus
 * listener, watcher and clearFocus share value and the ignoreTextChange flag. The constructors
 * read attributes before initViews because initViews branches on style and unitSize.
 */
package com.app.dragondrum.customlayout.customView.InputStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class InputStyle3 extends RelativeLayout {
    private TextView plusButton, minusButton;
    private EditText valueEditText;
    private int value, maxValue,minValue, step, unitSize;
    private float scale;
    private String prefix;

    private FocusCallback focusCallback;
    private int style = 0;
    private int textColor;

    /**
     * The button, focus and clearFocus handlers raise this just before their own setText, so
     * afterTextChanged returns without parsing or re-prefixing that one change and then clears it.
     */
    private boolean ignoreTextChange;

    /**
     * Re-reads the field rather than trusting value, since the user may have typed; an empty field
     * or a lone "$" counts as 0. The decrement is clamped: with step 100 and min 0, 150 becomes 50
     * and 50 becomes 0. At or below min nothing is written.
     */
    private OnClickListener minusListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            String tempString = valueEditText.getText().toString();
            if(tempString.replace("$", "").equals("")){
                value = 0;
            } else{
                value = Integer.parseInt(valueEditText.getText().toString().replace("$", ""));
            }
            if (value > minValue) {
                if(value - step < minValue){
                    value = minValue;
                }
                else{
                    value -= step;
                }
                ignoreTextChange = true;
                valueEditText.setText(prefix + value);
                // Moves the cursor to the end so further typing appends after the new number.
                valueEditText.setSelection(valueEditText.length());
            }
        }
    };
    /**
     * Mirror of the minus listener, clamped at maxValue instead: in style 0, 99950 plus 100 gives
     * 99999, and at 99999 the field is left untouched.
     */
    private OnClickListener plusListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            String tempString = valueEditText.getText().toString();
            if(tempString.replace("$", "").equals("")){
                value = 0;
            } else{
                value = Integer.parseInt(valueEditText.getText().toString().replace("$", ""));
            }
            if (value < maxValue){
                if(value + step > maxValue){
                    value = maxValue;
                } else{
                    value += step;
                }
                ignoreTextChange = true;
                valueEditText.setText(prefix + value);
                valueEditText.setSelection(valueEditText.length());
            }
        }
    };

    /**
     * Empties the field when it gains focus so the user types a fresh number, with the flag set so
     * the watcher ignores the clear. Losing focus does nothing here; clearFocus puts text back.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View view, boolean bool) {
            if (bool) {
                ignoreTextChange = true;
                EditText editText = (EditText)view;
                editText.setText("");
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public final void afterTextChanged(Editable editable) {
            // Skips a change this class made itself and resets the flag so the next user edit is
            // processed.
            if (ignoreTextChange) {
                ignoreTextChange = false;
                return;
            }
            if (editable.length() > 0) {
                String tempString = editable.toString();
                tempString = tempString.replace("$", "");
                if(!tempString.equals("")) {
                    // value follows what was typed, so clearFocus and getValue can fall back to
                    // it.
                    value = Integer.parseInt(tempString);

                    // Typing into the emptied field gives e.g. "5", which is rewritten as "$5";
                    // the flag is set first so this rewrite does not come back through here.
                    if(!editable.toString().contains("$")){
                        ignoreTextChange = true;
                        valueEditText.setText("$" + editable);
                        valueEditText.setSelection(valueEditText.length());
                    }

                }
            }
        }
    };

    /**
     * No attributes are read here, so style stays 0, unitSize keeps its field default and the text
     * colour is the theme colour.
     */
    public InputStyle3(Context context) {
        super(context);
        textColor = ContextCompat.getColor(context, R.color.theme);
        initViews(LayoutInflater.from(context));
    }

    public InputStyle3(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews(LayoutInflater.from(context));
    }

    public InputStyle3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(LayoutInflater.from(context));
    }

    /**
     * Attribute indices follow Styles.Styleables.InputStyle3: 2 is the text colour (theme colour
     * by default), 0 the style and 1 unitSize in pixels, truncated to int. The TypedArray is
     * recycled even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.InputStyle3, 0, 0);
        try {
            textColor = a.getInteger(2, ContextCompat.getColor(getContext(), R.color.theme));
            style = a.getInteger(0, 0);
            unitSize = (int) a.getDimension(1, 0);
        } finally {
            a.recycle();
        }
    }

    private void initViews(LayoutInflater layoutInflater) {
        scale = GlobalState.scaleFactor;
        View rootView = layoutInflater.inflate(R.layout.input_style_3, this, true);
        plusButton = (TextView) rootView.findViewById(R.id.plus);
        plusButton.setOnClickListener(plusListener);
        minusButton = (TextView) rootView.findViewById(R.id.minus);
        minusButton.setOnClickListener(minusListener);
        valueEditText = (EditText) rootView.findViewById(R.id.editText);
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueEditText.setOnFocusChangeListener(focusListener);
        valueEditText.setTextColor(textColor);

        // Style 0 keeps the layout's own sizes and sets only ranges, prefix and a six-character
        // limit, which fits "$" plus five digits up to 99999.
        if(style == 0){
            value = 100;
            maxValue = 99999;
            minValue = 0;
            step = 100;
            prefix = "$";
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            valueEditText.addTextChangedListener(textWatcher);
        } else{

            // Other styles size everything from unitSize: with 30 px the row is 30 high, the field
            // 60 wide and each button 30 square. The casts expect content to sit in a LinearLayout
            // and the other views in RelativeLayouts.
            RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.content);
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams)content.getLayoutParams();
            contentLayoutParams.height = unitSize;
            content.setLayoutParams(contentLayoutParams);
            LayoutParams valueEditTextLayoutParams = (LayoutParams)valueEditText.getLayoutParams();
            valueEditTextLayoutParams.width = unitSize*2;
            valueEditTextLayoutParams.height = unitSize;
            valueEditText.setLayoutParams(valueEditTextLayoutParams);
            LayoutParams minusLayoutParams = (LayoutParams)minusButton.getLayoutParams();
            minusLayoutParams.width = unitSize;
            minusLayoutParams.height = unitSize;
            minusButton.setLayoutParams(minusLayoutParams);
            LayoutParams plusLayoutParams = (LayoutParams)plusButton.getLayoutParams();
            plusLayoutParams.width = unitSize;
            plusLayoutParams.height = unitSize;
            plusButton.setLayoutParams(plusLayoutParams);

            // The minus and plus glyph views are a third of unitSize wide with a left margin of a
            // third; with 30 px the minus bar is 10 by 2 (30/12 rounds down) and the plus is 10 by
            // 10.
            View view = rootView.findViewById(R.id.minus_sign);
            LayoutParams tempLayout = (LayoutParams)view.getLayoutParams();
            tempLayout.width = unitSize/3;
            tempLayout.height = unitSize/12;
            tempLayout.setMargins(unitSize/3, 0, 0, 0);
            view.setLayoutParams(tempLayout);

            view = rootView.findViewById(R.id.plus_sign);
            tempLayout = (LayoutParams)view.getLayoutParams();
            tempLayout.width = unitSize/3;
            tempLayout.height = unitSize/3;
            tempLayout.setMargins(unitSize/3, 0, 0, 0);
            view.setLayoutParams(tempLayout);

            // line1 and line2 span the field's width, offset by one button width from the left.
            view = rootView.findViewById(R.id.line1);
            tempLayout = (LayoutParams)view.getLayoutParams();
            tempLayout.width = unitSize*2;
            tempLayout.setMargins(unitSize, 0, 0, 0);
            view.setLayoutParams(tempLayout);
            view = rootView.findViewById(R.id.line2);
            tempLayout = (LayoutParams)view.getLayoutParams();
            tempLayout.width = unitSize*2;
            tempLayout.setMargins(unitSize, 0, 0, 2);
            view.setLayoutParams(tempLayout);

            valueEditText.setTextSize(14f);

            value = 1;
            plusButton.setTextSize(10f);
            maxValue = 99;
            minValue = 1;
            step = 1;
            prefix = "";
            // Two characters hold values up to 99; no watcher is attached in this style, so typed
            // text is never prefixed.
            valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        }

        // In style 0 the watcher is already attached; "$100" contains "$", so it only stores 100
        // and does not rewrite the text.
        valueEditText.setText(prefix + value);
    }

    /**
     * If the field was left empty after gaining focus, the last known value is written back (e.g.
     * "$100" in style 0) before focus is released.
     */
    @Override
    public void clearFocus() {
        String tempString = valueEditText.getText().toString();
        if(tempString.isEmpty() == true){
            ignoreTextChange = true;
            valueEditText.setText(prefix + value);
        }

        valueEditText.clearFocus();
    }

    /**
     * Reads the field with "$" removed, and falls back to the cached value only when the field
     * holds no digits.
     */
    public int getValue() {
        if(valueEditText.getText().toString().replace("$", "").length() > 0){
            return Integer.parseInt(valueEditText.getText().toString().replace("$", ""));
        } else{
            return value;
        }
    }

    public void setOnFocusCallback(FocusCallback callback) {
        this.focusCallback = callback;
    }

    /**
     * No range check and no flag here; in style 0 the watcher sees the prefixed text and stores
     * the same value again.
     */
    public void setValue(int value) {
        this.value = value;
        valueEditText.setText(prefix + value);
    }

    /**
     * Only the upper bound changes; the current value is not re-clamped, but the next plus press
     * respects the new limit.
     */
    public void setMax_value(int v) {
        maxValue = v;
    }

    public interface FocusCallback {}
}
