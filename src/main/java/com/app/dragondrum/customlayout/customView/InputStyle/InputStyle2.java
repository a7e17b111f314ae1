/*
 * Builds a titled text input from input_style_2: a title label, an EditText limited to maxLength
 * characters, and a "length / max" counter. Settings come from the value constructor, from styled
 * attributes through readAttributes, or stay at the field defaults with the context-only
 * constructor; initViews then applies them once. counterWatcher keeps the counter current and
 * strips line breaks unless setChangeLineEnable(true) is called. Tapping the counter focuses the
 * field and shows the keyboard.
 */
package com.app.dragondrum.customlayout.customView.InputStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class InputStyle2 extends RelativeLayout {

    private String title, hint;
    private int textColor, titleStyle;
    private float titleSize, topMargin;
    private int maxLength;
    /**
     * When true, titleSize from attributes is taken as pixels and turned into dp before use.
     */
    private boolean titleInDp = false;

    private Context context;

    private EditText editText;
    private TextView counterView;
    private boolean editable = true;

    private boolean changeLineEnabled = false;
    private TextWatcher counterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            counterView.setText(s.length() + " / " + maxLength);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A lone line break is cleared whatever changeLineEnabled says. Otherwise, with breaks
            // disabled, the last break from index 1 on is deleted; that deletion runs this
            // callback again, so every such break is removed, one per pass.
            if (s.length() == 1) {
                if (s.charAt(0) == '\n') {
                    s.clear();
                    counterView.setText("0 / " + maxLength);
                }
            } else {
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

    /**
     * Values are used as given: titleSize is in dp, topMargin is in pixels and titleStyle is a
     * Typeface style.
     */
    public InputStyle2(Context context, String title, String hint, int maxLength, float topMargin, int textColor, int titleStyle, float titleSize) {
        super(context);
        LayoutInflater li = LayoutInflater.from(context);
        this.context = context;

        this.title = title;
        this.hint = hint;
        this.maxLength = maxLength;
        this.topMargin = topMargin;
        this.textColor = textColor;
        this.titleStyle = titleStyle;
        this.titleSize = titleSize;

        initViews(li);
    }


    public InputStyle2(Context context) {
        super(context);
        LayoutInflater li = LayoutInflater.from(context);

        initViews(li);
    }

    public InputStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        readAttributes(context, attrs);

        LayoutInflater li = LayoutInflater.from(context);

        initViews(li);
    }

    public InputStyle2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);

        LayoutInflater li = LayoutInflater.from(context);

        initViews(li);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleable.InputStyle2, 0, 0);
        // Defaults are set before the try so that an exception while reading keeps them; the
        // indices are positions in the InputStyle2 styleable array.
        maxLength = 15;
        textColor = ActivityCompat.getColor(context, R.color.black);
        titleStyle = 1;
        titleSize = 14;
        try {
            maxLength = a.getInteger(7, 15);
            title = a.getString(0);
            hint = a.getString(5);
            topMargin = a.getDimension(6, 0f);
            textColor = a.getColor(1, ActivityCompat.getColor(context, R.color.black));
            titleStyle = a.getInteger(2, 1);
            // getDimension returns pixels when the attribute is set, but the fallback 14 comes
            // back unchanged.
            titleSize = a.getDimension(3, 14);
            titleInDp = a.getBoolean(4, false);
        } catch (Exception e) {
        } finally {
            a.recycle();
        }
    }

    private void initViews(LayoutInflater li) {
        View view = li.inflate(R.layout.input_style_2, this, true);
        ViewGroup frame = (ViewGroup) view.findViewById(R.id.content);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        if (title != null && !title.equals("")) {
            titleTv.setText(title);
            if (titleInDp) {
                DisplayMetrics metrics =
                        getContext()
                                .getResources()
                                .getDisplayMetrics();

                // Turns pixels into dp: a 42 px title at density 3.0 becomes 14 dp, which
                // setTextSize below scales back to 42 px.
                float dp = titleSize / metrics.density;
                titleSize = dp;
            }
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            titleTv.setTextColor(textColor);
            // titleStyle is a Typeface style; the default 1 is Typeface.BOLD.
            titleTv.setTypeface(null, titleStyle);
        } else {
            // With no title the label is GONE and takes no space.
            titleTv.setVisibility(View.GONE);
        }

        editText = (EditText) frame.findViewById(R.id.editText);
        if (topMargin > 0) {
            // The cast requires the EditText's parent in input_style_2 to be a LinearLayout; the
            // margin is written into the existing params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            params.setMargins(0, (int) topMargin, 0, 0);
        }
        editText.setFilters(new InputFilter[]
                {
                        new InputFilter.LengthFilter(maxLength)
                });
        editText.setHint(hint);
        editText.addTextChangedListener(counterWatcher);

        // editable is still true here for every constructor; only setEditable changes it.
        editText.setEnabled(editable);

        counterView = (TextView) frame.findViewById(R.id.textLength);
        // Shown before any typing; the watcher replaces it on the first change.
        counterView.setText("0 / " + maxLength);
        counterView.setOnClickListener(focusClickListener);
    }

    private OnClickListener focusClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is asked for 50 ms after focus is taken, and only when requestFocus
            // succeeds.
            if(editText.requestFocus()){
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)
                                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                }, 50);

            }
        }
    };


    public String getResult() {
        return editText.getText().toString();
    }

    public void setChangeLineEnable(boolean isEnable) {
        changeLineEnabled = isEnable;
    }

    public void setCountWordsVisible(boolean isVisible) {
        if (isVisible) {
            counterView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the counter's space in the layout.
            counterView.setVisibility(INVISIBLE);
        }
    }

    public void setEditable(boolean b) {
        editable = b;
        editText.setEnabled(editable);
    }

    /**
     * Null leaves the text unchanged; other text is cut by the length filter and updates the
     * counter through the watcher.
     */
    public void setResult(String string) {
        if (string == null) {
            return;
        }
        editText.setText(string);
    }

}
