/*
 * Builds a single-line input by inflating input_style_1 and putting a TextHolderStyle8 at index 0
 * of its content frame, behind the EditText. The holder reports the space left for typing through
 * layoutListener, which sizes and moves the EditText to fit. The focus listener and the optional
 * number watcher share the internalChange flag, so that a watcher skips once the text this class
 * writes itself. Saved state is the holder's Bundle with the EditText's width and left margin
 * added, and onRestoreInstanceState reads them back.
 */
package com.app.dragondrum.customlayout.customView.InputStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHolderStyle8;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class InputStyle1
        extends RelativeLayout {
    private EditText          editText;
    private int               drawableResId;
    private String            title    = "";
    private String            subtitle = "";
    private boolean           showBorder;
    private boolean           visible;
    private boolean           showShadow;
    private int               color;
    private boolean           bold;
    private String            hint     = "";
    private int               inputType;
    private int               maxLength;
    private int               numberLimit;
    /**
     * Text set aside while the field has focus; null until focus is first gained.
     */
    private String            savedValue;
    /**
     * Set just before this class writes text; the next afterTextChanged of a watcher clears it and
     * leaves that change unchecked.
     */
    private boolean           internalChange;
    private TextHolderStyle8 textHolder;


    private TextHolderStyle8.OnWorkSpaceChangedListener layoutListener = new TextHolderStyle8.OnWorkSpaceChangedListener() {
        @Override
        public final void onWorkSpaceChanged(float left, float width) {
            // Float values are cut to whole pixels: left 12.7 and width 200.4 give a margin of 12
            // and a width of 200.
            LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
            layoutParams.width = (int) width;
            layoutParams.leftMargin = (int) left;
            editText.setLayoutParams(layoutParams);
        }
    };
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the current text is kept in savedValue and the field cleared;
            // internalChange makes the watchers ignore that clearing. On losing focus with the
            // field still empty the saved text is put back.
            if (hasFocus) {
                InputStyle1.this.internalChange = true;
                InputStyle1.this.savedValue = ((EditText) v).getText().toString();
                ((EditText) v).setText("");
            } else if (InputStyle1.this.savedValue != null
                    && ((EditText) v).getText().length() == 0) {
                InputStyle1.this.internalChange = true;
                ((EditText) v).setText(InputStyle1.this.savedValue);
            }
        }
    };
    private TextWatcher dollarWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (internalChange) {
                internalChange = false;
            } else if (s.length() > 0) {
                if(!s.toString().replace("$","").equals("")) {
                    if (!s.toString().contains("$")) {
                        internalChange = true;
                        editText.setText("$" + s);
                        editText.setSelection(editText.length());
                    }
                }
            }
        }
    };


    public InputStyle1(Context context) {
        super(context);
        initViews(LayoutInflater.from(context));
    }

    public InputStyle1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initViews(LayoutInflater.from(context));
    }

    public InputStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews(LayoutInflater.from(context));
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, Styles.Styleable.InputStyle1, 0, 0);

        try {
            // The numeric indices are positions in the InputStyle1 styleable array. Defaults are
            // the splash_logo drawable, white colour, visible, input type 1
            // (InputType.TYPE_CLASS_TEXT) and at most 45 characters.
            drawableResId = a.getResourceId(1, R.drawable.splash_logo);

            title = a.getString(0);
            subtitle = a.getString(3);

            showBorder = a.getBoolean(2, false);

            showShadow = a.getBoolean(5, false);

            color = a.getColor(6, Color.WHITE);

            visible = a.getBoolean(7, true);

            bold = a.getBoolean(9, false);

            inputType = a.getInteger(8, 1);

            hint = a.getString(4);

            maxLength = a.getInteger(10, 45);

            // Title and subtitle go on to TextHolderStyle8, so a missing attribute becomes an
            // empty string; hint may stay null.
            if (title == null) {
                title = "";
            }

            if (subtitle == null) {
                subtitle = "";
            }

        } finally {
            a.recycle();
        }
    }

    /**
     * The context-only constructor skips readAttributes, so this runs with the field defaults.
     */
    private void initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.input_style_1, this, true);
        ViewGroup frame = (ViewGroup) view.findViewById(R.id.content);


        editText = (EditText) view.findViewById(R.id.editText);

        editText.setInputType(inputType);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(focusListener);
        editText.setFilters(new InputFilter[]
                {
                        new InputFilter.LengthFilter(maxLength)
                });

        // The holder receives the values read from attributes and layoutListener, through which it
        // reports where the EditText should go.
        textHolder = new TextHolderStyle8(getContext(), 0, drawableResId, title,
                showBorder, subtitle, visible, showShadow, color, bold, layoutListener);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT);
        // Index 0 puts the holder first in the frame, so the EditText is drawn over it.
        frame.addView(textHolder, 0, params);

        // Left set so that the first text change a watcher sees, such as one from setValue before
        // any typing, is skipped.
        internalChange = true;
    }

    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as written by onSaveInstanceState, carries the EditText's size and
        // margin; a missing width key reads as 0.
        if (state instanceof Bundle) { // implicit null check
            Bundle bundle = (Bundle) state;
            LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
            layoutParams.width = bundle.getInt("editWidth");
            layoutParams.leftMargin = bundle.getInt("editLMargin", 0);
            editText.setLayoutParams(layoutParams);
        }

        // The same state is also handed to the holder.
        textHolder.onRestoreInstanceState(state);

        // The base View gets null in place of the Bundle, which it would reject as not its own
        // saved-state type; the call still passes the framework's check that super ran.
        super.onRestoreInstanceState(null);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Called so that the framework's check that super ran passes; the state it returns is
        // dropped.
        super.onSaveInstanceState();
        // The holder's saved state must be a non-null Bundle for the cast and the putInt calls to
        // succeed.
        Bundle bundle = (Bundle) textHolder.onSaveInstanceState();
        LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
        bundle.putInt("editWidth", layoutParams.width);
        bundle.putInt("editLMargin", layoutParams.leftMargin);
        return bundle;
    }

    /**
     * Adds numberWatcher, so values are capped only from this call on; text already in the field
     * is not checked.
     */
    public void setNumberLimit(int limit) {
        numberLimit = limit;
        editText.addTextChangedListener(numberWatcher);
    }

    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips one change written by this class, such as the field cleared on focus or the
            // capped value set below.
            if (internalChange) {
                internalChange = false;
            } else if (s.length() > 0) {
                if(!s.toString().equals("")) {
                    // "$" is stripped before parsing, so with limit 100 "$150" becomes "100".
                    // Text that does not parse is left as typed, except digits too long for an int.
                    boolean overLimit;
                    try {
                        overLimit = Integer.parseInt(s.toString().replace("$","")) > numberLimit;
                    } catch (NumberFormatException e) {
                        overLimit = s.toString().replace("$","").matches("[0-9]+");
                    }
                    if (overLimit) {
                        // The flag keeps the capped text from being checked again when setText
                        // fires this watcher.
                        internalChange = true;
                        editText.setText(numberLimit + "");
                        editText.setSelection(editText.length());
                    }
                }
            }
        }
    };

    /**
     * The value passes through the length filter and any number watcher; if internalChange is
     * still set, that watcher skips this change.
     */
    public void setValue(String value) {
        editText.setText(value);
    }
}
