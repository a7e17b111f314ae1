/*
 * Builds a compound input row from an inflated layout holding an EditText, a text button and an
 * underline view. The underline's color follows the EditText's focus. The hint, button text,
 * button visibility and input type are read once from XML attributes in the two-argument
 * constructor. The public setters and getters then work directly on the inner EditText.
 */
package com.app.dragondrum.customlayout.customView.EditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class EditTextActiveLine extends LinearLayout {

    private EditText editText;
    private TextView functionButton;
    private View underLine;
    private String hint;
    private String buttonText;
    private int inputType;
    private boolean showButton;
    private Listener listener;

    public EditTextActiveLine(Context c) {
        super(c);
    }

    public EditTextActiveLine(Context c, AttributeSet attrs) {
        super(c, attrs);

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frg_edittext_active_line, this);

        editText = (EditText) findViewById(R.id.EditTextView);
        functionButton = (TextView) findViewById(R.id.functionButton);
        underLine = findViewById(R.id.UnderLine);
        // The field has no focus yet, so the underline starts in the hint color; the focus
        // listener below switches it to the theme color and back.
        underLine.setBackgroundResource(R.color.hint);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Changes bar color to theme color when EditText is active line
                    underLine.setBackgroundResource(R.color.theme);
                } else {
                    underLine.setBackgroundResource(R.color.hint);
                }
            }
        });

        functionButton.setOnClickListener(new OnClickListener() {  // Listener for function button in EditText with active line
            public void onClick(View v) {
            }
        });

        // Indices 0 to 3 are positions in this styleable array: 0 is input type, 1 is hint, 2 is
        // button text and 3 is the show-button flag.
        TypedArray typedArray = c.obtainStyledAttributes(attrs, Styles.Styleables.EditTextActiveLine);
        hint = typedArray.getString(1);
        buttonText = typedArray.getString(2);
        showButton = typedArray.getBoolean(3, false);
        // A default of -1 marks the attribute as absent, so the check below keeps the layout's own
        // input type; a value such as 1 is applied.
        inputType = typedArray.getInt(0, -1);

        if (inputType >= 0) {
            editText.setInputType(inputType);
        }

        // All attribute values are already copied into fields, because the TypedArray must not be
        // read after recycle.
        typedArray.recycle();

        if (hint != null) {
            editText.setHint(hint);
        }

        // GONE hides the button and also removes its space from the layout, so when the flag is
        // unset the button text is not applied.
        if (showButton) {
            functionButton.setVisibility(View.VISIBLE);
            functionButton.setText(buttonText);
        } else {
            functionButton.setVisibility(View.GONE);
        }
    }

    /***
     * @return EditText
     */
    public EditText getEditText() {
        return editText;
    }

    /***
     * @return String in EditText
     */
    public String getEditTextString() {
        return editText.getText().toString();
    }

    /**
     * @param s fill s onto no hint EditText
     */
    public void setEditText(String s) {
        // Passing null clears the field, and any other string replaces its whole contents.
        if (s != null){
            editText.setText(s);
        }
        else{
            editText.setText(null);
        }
    }

    /**
     * setFilters replaces every filter already on the field, including any set in the layout.
     */
    public void setEditTextFilter(InputFilter[] filter) {
        editText.setFilters(filter);
    }

    public void setEditTextType(int input){
        editText.setInputType(input);
    }

    /**
     * @param s null leaves the hint unchanged
     */
    public void setHint(String s) {
        if (s != null) {
            editText.setHint(s);
        }
    }

    /**
     * Has the same effect as setEditTextType.
     */
    public void setInputType(int s) {
        editText.setInputType(s);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
    }
}
