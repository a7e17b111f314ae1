/*
 * Collects a feedback email address and message and checks both when the complete button is
 * tapped. On success it hands them, with the stored user's name, to the host's BaseCallback under
 * this fragment's page index. onCreate must have run before the tap so that listener and pageIndex
 * are set.
 */
package com.app.dragondrum.shareapp.ui_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.InputStyle.InputStyle2;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle2;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;

public final class FeedbackFragment extends cus_fragment {
    private int pageIndex;
    private BaseCallback listener;
    EditText emailInput;
    InputStyle2 messageInput;
    private RoundButtonStyle2 completeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // The host activity must implement BaseCallback, or the rethrown cast error stops
            // creation.
            listener = (BaseCallback) getActivity();
            // Defaults to 0 when the arguments carry no "page" value.
            pageIndex = getArguments().getInt("page", pageIndex);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_feedback, null);

        emailInput = (EditText) rootView.findViewById(R.id.editText);
        messageInput = (InputStyle2) rootView.findViewById(R.id.message);

        completeButton = (RoundButtonStyle2) rootView.findViewById(R.id.complete);
        completeButton.setOnClickListener(submitClickListener);

        return rootView;
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Nothing is sent unless checkInput passes; checkInput shows its own toast on failure.
            if(checkInput()) {
                Bundle param = new Bundle();
                param.putString("email", emailInput.getText().toString());
                param.putString("message", messageInput.getResult().toString());
                // The name is read from the stored user profile at tap time, not entered on this
                // screen.
                param.putString("name", UserProfileStore
                        .loadUserProfile(getActivity().getApplication()).name);

                // Sends result code 0 with keys "email", "message" and "name"; what happens next
                // is up to the host activity.
                listener.onResult(pageIndex, 0, param);
            }
        }
    };

    /**
     * Checks the email format first and the message second, stopping at the first failure with a
     * toast. So an invalid email hides an empty-message error until the email is fixed.
     */
    private boolean checkInput() {
        if (!ValidationUtils.isEmail(emailInput.getText().toString())) {
            CommonUtil.showToast(getActivity(), "信箱格式錯誤!");
            return false;
        } else if (messageInput.getResult().toString() == null || messageInput.getResult().toString().isEmpty()) {
            CommonUtil.showToast(getActivity(), "問題敘述未填!");
            return false;
        }

        return true;
    }
}
