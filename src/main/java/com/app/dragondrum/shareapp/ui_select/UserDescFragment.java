/*
 * Shows an editable multi-line user description, prefilled from the "UserDesc" argument. onCreate
 * stores the host activity as a BaseCallback and reads the page index from the arguments.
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

public final class UserDescFragment extends cus_fragment {
    BaseCallback listener;
    EditTextWithCounter descriptionInput;
    int pageIndex;
    String userDesc;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // The host activity must implement BaseCallback; otherwise the cast failure is
            // rethrown with a fixed message.
            listener = (BaseCallback) getActivity();
            // Defaults to 0 on a fresh instance when the arguments carry no "page" value.
            pageIndex = getArguments().getInt("page", pageIndex);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_user_desc, null);

        descriptionInput = (EditTextWithCounter) rootView.findViewById(R.id.EditTextWithCounterUserDesc);
        descriptionInput.setText(getArguments().getString("UserDesc"));
        // Allows line breaks, so the description can span several lines.
        descriptionInput.setChangeLineEnable(true);

        // Keeps the description as it was passed in, separately from the text the user may edit.
        userDesc = getArguments().getString("UserDesc");

        return rootView;
    }
}
