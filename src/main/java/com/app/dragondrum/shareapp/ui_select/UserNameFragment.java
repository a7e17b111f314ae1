/*
 * Shows an editable user name, seeded from the "UserName" argument, in a counted text input that
 * allows line breaks. The host must implement BaseCallback, and the page number is read from the
 * arguments in onCreate.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class UserNameFragment extends cus_fragment {
    BaseCallback callbacks;
    int page;
    String userName;
    EditTextWithCounter nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
        page = getArguments().getInt("page", page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_select_user_name, null);
        nameInput = (EditTextWithCounter) v.findViewById(R.id.EditTextWithCounterUserName);
        // Both the input and the userName field take the same argument, so userName holds the
        // starting value, not what the user types.
        nameInput.setText(getArguments().getString("UserName"));
        nameInput.setChangeLineEnable(true);
        userName = getArguments().getString("UserName");
        return v;
    }
}
