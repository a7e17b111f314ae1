/*
 * Shows one text field with a note, hint, erase button and confirm button, all set from the
 * fragment arguments, and returns the typed text to the host. onCreate reads the page, and
 * onCreateView reads the other arguments and builds the view. A tap on the confirm button sends
 * the field's text under "value" through callbacks.onResult.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle2;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class StringInputFragment extends cus_fragment {
    private BaseCallback callbacks;
    private int page;
    private String note = "";
    private String hint = "";
    private String value;
    private int inputType;
    private InputFilter[] filters;
    private String completeText = "";
    private boolean mode;
    private EditText editText;
    private AdjustableImageView eraseButton;
    RoundButtonStyle2 completeButton;

    /**
     * Sends the current text, which may be empty, under "value" with page as the first argument.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("value", editText.getText().toString());
            callbacks.onResult(page,0,bundle);
        }
    };
    private View.OnClickListener eraseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only clears the field; nothing is sent to the host.
            editText.setText("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
            Bundle arg = getArguments();
            page = arg.getInt("page", page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Bundle arg = getArguments();
            note = arg.getString("note");
            mode = arg.getBoolean("mode",false);
            hint = arg.getString("hint");
            value = arg.getString("value");
            inputType = arg.getInt("InputType", InputType.TYPE_CLASS_TEXT);
            completeText = arg.getString("completeText");
            int length = arg.getInt("length", 45);
            // The length filter caps the field at the "length" argument, which is 45 characters
            // when absent.
            filters = new InputFilter[]{new InputFilter.LengthFilter(length)};
            // An absent completeText falls back to a fixed default label for the button.
            if(completeText == null ) completeText = "完成";
        }
        catch(NullPointerException ne){
            Log.getStackTraceString(ne);
        }

        View rootView = inflater.inflate(R.layout.frg_select_string2, null);

        TextView noteLabel = (TextView) rootView.findViewById(R.id.note);
        noteLabel.setText(note);
        // With mode true, the note is shown at 15sp in bold.
        if(mode) {
            noteLabel.setTextSize(15);
            noteLabel.setTypeface(noteLabel.getTypeface(), Typeface.BOLD);
        }

        editText = (EditText) rootView.findViewById(R.id.editText);
        editText.setHint(hint);
        editText.setInputType(inputType);
        // setFilters replaces any filters from the layout with this single length filter.
        editText.setFilters(filters);
        if(value != null ){
            editText.setText(value);
            // Places the cursor after the preset text.
            editText.setSelection(value.length());
        }
        eraseButton = (AdjustableImageView) rootView.findViewById(R.id.erase);
        eraseButton.setOnClickListener(eraseClickListener);
        completeButton = (RoundButtonStyle2) rootView.findViewById(R.id.complete);
        completeButton.setText(completeText);
        completeButton.setOnClickListener(completeClickListener);
        // The button is made visible only for pages of 200 or above; lower pages keep the
        // visibility from the layout.
        if(page >= 200){
            completeButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
