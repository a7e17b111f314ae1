/*
 * Asks for a street address under a city and area chosen earlier, and hands the three values back
 * to the host activity. The host must implement BaseCallback, and the fragment reads page, city
 * and area from its arguments in onCreate. When the address passes the length checks, it goes back
 * through onResult(page, 0, bundle). The input field gets focus and the soft keyboard once, on its
 * first layout.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class AddressFragment extends cus_fragment {
    private BaseCallback callbacks;
    private int page;
    private EditText addressInput;
    private AdjustableImageView deleteButton;
    TextView completeButton;
    private String city;
    private String area;
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addressInput.setText("");
        }
    };

    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: an empty field shows one toast, and a field with one character,
            // such as "A", shows a second one. Two or more characters build the result bundle.
            if (addressInput.getText().toString().isEmpty()) {
                CommonUtil.showToast(getActivity(), "未填寫地址");
            } else if (addressInput.getText().toString().length() < 2) {
                CommonUtil.showToast(getActivity(), "請輸入正確地址");
            } else {
                if (addressInput.getText().toString() != null) {
                    Bundle bundle = new Bundle();
                    // The bundle keys city, area and address are what the host reads from
                    // onResult, and the city and area are passed back as received.
                    bundle.putString("city", city);
                    bundle.putString("area", area);
                    bundle.putString("address", addressInput.getText().toString());
                    callbacks.onResult(page, 0, bundle);
                } else {
                    CommonUtil.showToast(getActivity(), "請輸入中文跟數字!");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Throws with its own message if the host activity does not implement BaseCallback, so
            // the fragment can only be placed in activities that do.
            callbacks = (BaseCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
        // The arguments must be set before this point. The default is the field's current value,
        // which is 0 on a new instance.
        page = getArguments().getInt("page", page);
        city = getArguments().getString("city");
        area = getArguments().getString("area");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_select_address, null);
        TextView itemLocation = (TextView) v.findViewById(R.id.item_location);
        itemLocation.setText(city + " " + area);
        addressInput = (EditText) v.findViewById(R.id.item_address);
        // Focus and the soft keyboard are requested only once the view has been laid out, because
        // showing the keyboard for a view that is not yet attached may have no effect.
        addressInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addressInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(addressInput, InputMethodManager.SHOW_IMPLICIT);
                // The listener removes itself, so later layouts, such as the one the keyboard
                // causes, do not refocus the field or request the keyboard again.
                addressInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        deleteButton = (AdjustableImageView) v.findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteClickListener);
        completeButton = (TextView) v.findViewById(R.id.complete);
        completeButton.setOnClickListener(completeClickListener);
        return v;
    }
}
