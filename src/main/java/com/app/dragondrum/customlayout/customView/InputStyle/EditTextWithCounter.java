/*
 * Wraps an EditText from frg_input_with_counter with a "length / max" counter, set up from styled
 * attributes. The constructor reads the text, hint, maximum length, size and colour and applies
 * them. It shows the counter, with a matching length filter, only when the maximum is positive.
 * counterWatcher keeps the counter current and removes line breaks unless
 * setChangeLineEnable(true) was called. Tapping the counter moves focus into the field and then
 * brings up the soft keyboard.
 */
package com.app.dragondrum.customlayout.customView.InputStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class EditTextWithCounter extends RelativeLayout {

    /**
     * Replaced in the attribute constructor, which every constructor reaches; with no maximum
     * attribute it becomes -1 and the counter stays hidden.
     */
    private int maxLength = 100;
    private boolean changeLineEnabled = false;
    private TextView counterView;
    private String text, hint;
    private int textColor;

    private float textSize;

    private EditText editText;

    public EditText getEditText() {
        return editText;
    }

    private TextWatcher counterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs again after each deletion made in afterTextChanged, so the count ends up
            // matching the final text.
            counterView.setText(s.length() + " / " + maxLength);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A lone line break is always cleared, even when line breaks are enabled.
            if (s.length() == 1) {
                if (s.charAt(0) == '\n') {
                    s.clear();
                    counterView.setText("0 / " + maxLength);
                }
            } else {
                // Removes only the last line break found, scanning down to index 1. Each deletion
                // runs this callback again, so "ab\ncd\n" loses index 5, then index 2, and ends as
                // "abcd". A break at index 0 of longer text stays.
                if (!changeLineEnabled) {
                    for (int i = s.length() - 1; i > 0; i--) {
                        if (s.charAt(i) == '\n') {
                            s.delete(i, i + 1);
                            break;
                        }
                    }
                }
            }
        }
    };

    public EditTextWithCounter(Context context) {
        this(context, null);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditTextWithCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numeric indices are positions in the EditTextWithCounter styleable array; an
        // exception while reading leaves the later fields at their earlier values.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleable.EditTextWithCounter, 0, 0);
        try {
            text = a.getString(0);
            hint = a.getString(2);
            maxLength = a.getInt(3, -1);
            textSize = a.getDimension(4, 0);
            textColor = a.getColor(1, ActivityCompat.getColor(getContext(), R.color.black2));

        } catch (Exception e) {
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.frg_input_with_counter, this, true);
        ViewGroup frame = (ViewGroup) view.findViewById(R.id.content);
        View title = view.findViewById(R.id.title);

        editText = (EditText) frame.findViewById(R.id.editText);
        counterView = (TextView) frame.findViewById(R.id.textLength);
        // textSize is in pixels, as getDimension returns it; the default 0 keeps the size set by
        // the layout.
        if (textSize > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        editText.addTextChangedListener(counterWatcher);
        editText.setTextColor(textColor);

        if (text != null && !text.equals("")) {
            editText.setText(text);
        }
        if (hint != null && !hint.equals("")) {
            editText.setHint(hint);
        }
        // The length filter caps input at maxLength, so the counter never passes "max / max"; it
        // starts from any text set just above.
        if (maxLength > 0) {
            counterView.setVisibility(VISIBLE);
            editText.setFilters(new InputFilter[]
                    {
                            new InputFilter.LengthFilter(maxLength)
                    });
            counterView.setText(editText.getText().length() + " / " + maxLength);
            counterView.setOnClickListener(focusClickListener);
        } else {
            counterView.setVisibility(GONE);
        }
    }

    private OnClickListener focusClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is requested only when focus was actually taken, and the request is
            // posted 50 ms later rather than made at once.
            if (editText.requestFocus()) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                }, 50);

            }
        }
    };

    public void setChangeLineEnable(boolean isEnable) {
        changeLineEnabled = isEnable;
    }

    /**
     * Uses GONE, so hiding the counter frees its space.
     */
    public void setCountWordsVisible(boolean isVisible) {
        if (isVisible) {
            counterView.setVisibility(VISIBLE);
        } else {
            counterView.setVisibility(GONE);
        }
    }

    /**
     * A null argument is ignored, and the current hint stays.
     */
    public void setHint(String string) {
        if (string == null) {
            return;
        }
        editText.setHint(string);
    }

    /**
     * Null is ignored; other text passes through the length filter and the watcher, which
     * refreshes the counter.
     */
    public void setText(String string) {
        if (string == null) {
            return;
        }
        editText.setText(string);
    }
}
