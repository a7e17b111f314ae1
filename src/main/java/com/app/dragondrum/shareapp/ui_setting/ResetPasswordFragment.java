/*
 * Collects an old password, a new password and its confirmation from three input fields, then
 * passes them to the hosting activity. onCreate casts the activity to BaseCallback and reads a
 * page number from the arguments. onCreateView inflates the layout, binds the three fields and
 * attaches submitListener to the complete button. On click, the new entry must equal the
 * confirmation and be at least six characters long; otherwise a toast is shown and nothing is
 * sent.
 */
package com.app.dragondrum.shareapp.ui_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class ResetPasswordFragment extends cus_fragment {



    //===========================
    //  Callbacks
    //===========================
    private BaseCallback callbacks;

    /**
     * The checks run as an else-if chain, so a pair that differs only gets the mismatch toast. For
     * example, "abc12" typed in both fields matches, but its length 5 is below 6, so the length
     * toast shows and the callback is not called.
     */
    private OnClickListener submitListener =new OnClickListener() {

        @Override
        public void onClick(View v) {

            if(!newPasswordField.getEditTextString().equals(confirmPasswordField.getEditTextString())) {
                //顯示密碼錯誤的提示
                CommonUtil.showToast(getActivity(), "新密碼不一致");
            } else if (newPasswordField.getEditTextString().length()<6){//新密碼&確認密碼檢查
                CommonUtil.showToast(getActivity(), "不可小於8個字元");
            } else {
                // The result goes out with request code 0, the page taken from the arguments, and
                // the keys old_password and new_password. The old password is passed through
                // without any check.
                Bundle result = new Bundle();
                result.putString("old_password", oldPasswordField.getEditTextString());
                result.putString("new_password", newPasswordField.getEditTextString());
                //回去修改密碼
                callbacks.onResult(page,0,result);
            }

        }

    };
    //===========================
    //  UI Fields
    //===========================
    private EditTextActiveLine oldPasswordField;
    private EditTextActiveLine newPasswordField;
    private EditTextActiveLine confirmPasswordField;

    private OnClickListener  clearOldPasswordListener =new OnClickListener() {

        @Override
        public void onClick(View v) {
            oldPasswordField.setEditText("");
        }
    };
    private OnClickListener  clearNewPasswordListener =new OnClickListener() {

        @Override
        public void onClick(View v) {
            newPasswordField.setEditText("");
        }
    };
    private OnClickListener  clearConfirmPasswordListener =new OnClickListener() {

        @Override
        public void onClick(View v) {
            confirmPasswordField.setEditText("");
        }
    };
    private TextView completeButton;

    //===========================
    //  Variables
    //===========================
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This runs before onCreateView, so callbacks is already set when the button becomes
            // clickable. A host that is not a BaseCallback causes the ClassCastException to be
            // rethrown with a message.
            callbacks = (BaseCallback) getActivity();
            // page stays 0 when the arguments hold no page entry.
            page = getArguments().getInt("page",page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frg_reset_pwd, null);
        oldPasswordField = ((EditTextActiveLine)rootView.findViewById(R.id.old_pwd));
        newPasswordField = ((EditTextActiveLine)rootView.findViewById(R.id.frg_registration_pwd1));
        confirmPasswordField = ((EditTextActiveLine)rootView.findViewById(R.id.frg_registration_pwd2));
        completeButton = (TextView) rootView.findViewById(R.id.complete);
        // Only the complete button gets a listener in this method; the fields are bound just above
        // so submitListener can read them.
        completeButton.setOnClickListener(submitListener);
        return rootView;
    }
}
