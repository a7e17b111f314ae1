/*
 * Lets the user choose a password by typing it twice, with an erase button that clears each field.
 * On complete, three checks run in a fixed order: the two entries must match, must be at least 8
 * characters long, and must contain none of the characters in invalidCharPattern. The first failed
 * check shows a toast and stops the others. Only a password that passes all three is sent to the
 * host activity under "password" with result code 0.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle2;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.WalletProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SetPasswordFragment
    extends cus_fragment {

    private int page;
    EditText password1Edit;
    EditText password2Edit;

    private AdjustableImageView erasePassword1Button;
    private AdjustableImageView erasePassword2Button;
    private RoundButtonStyle2 completeButton;

    private WalletProvider callback;

    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            boolean valid;
            // Matching is checked before length, so two different short entries get the mismatch
            // toast.
            if (!SetPasswordFragment.this.password1Edit.getText().toString().equals(SetPasswordFragment.this.password2Edit.getText().toString()))
            {
                CommonUtil.showToast(SetPasswordFragment.this.getActivity(), "\u5bc6\u78bc\u4e0d\u4e00\u81f4");
                valid = false;
            }
            else if (SetPasswordFragment.this.password1Edit.getText().toString().length() < 8)
            {
                CommonUtil.showToast(SetPasswordFragment.this.getActivity(), "\u5bc6\u78bc\u9577\u5ea6\u4e0d\u5920\uff0c\u81f3\u5c118\u500b\u5b57\u5143");
                valid = false;
            }
            else
            {
                // find runs over the whole string, and group 1 captures one disallowed character.
                // Because the leading ".*" is greedy, the last such character is the one reported
                // when several appear: "pass#word@1" reports "@".
                Matcher matcher = SetPasswordFragment.invalidCharPattern.matcher(SetPasswordFragment.this.password1Edit.getText().toString());
                if (matcher.find())
                {
                    // The toast text puts the found character between two fixed pieces of text.
                    CommonUtil.showToast(SetPasswordFragment.this.getActivity(), "\u4e0d\u652f\u6301" + matcher.group(1).toString() + "\u5b57\u7b26");
                    valid = false;
                }
                else
                {
                    valid = true;
                }
            }
            if (valid)
            {
                Bundle bundle = new Bundle();
                bundle.putString("password", SetPasswordFragment.this.password1Edit.getText().toString());
                SetPasswordFragment.this.callback.onResult(SetPasswordFragment.this.page, 0, bundle);
            }
        }
    };


    /**
     * The character class matches ~ # @ & $ * + % { } < > [ ] | " and _ ; "\\_" in the regex is an
     * escaped underscore, so a backslash itself is not matched.
     */
    static final Pattern invalidCharPattern = Pattern.compile("^.*([~#@&$*+%{}<>\\[\\]|\"\\_]).*$");


    private View.OnClickListener erasePassword1ClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            SetPasswordFragment.this.password1Edit.setText("");
        }
    };
    private View.OnClickListener erasePassword2ClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            SetPasswordFragment.this.password2Edit.setText("");
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callback = (WalletProvider) getActivity();
            // The page index stays 0 when the arguments lack "page".
            page = this.getArguments().getInt("page", page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_set_pwd, null);

        this.password1Edit = (EditText)rootView.findViewById(R.id.frg_registration_pwd1);
        this.password2Edit = (EditText)rootView.findViewById(R.id.frg_registration_pwd2);
        this.erasePassword1Button = (AdjustableImageView)rootView.findViewById(R.id.frg_registration_pwd1_erase);
        this.erasePassword2Button = (AdjustableImageView)rootView.findViewById(R.id.frg_registration_pwd2_erase);
        this.erasePassword1Button.setOnClickListener(this.erasePassword1ClickListener);
        this.erasePassword2Button.setOnClickListener(this.erasePassword2ClickListener);
        this.completeButton = (RoundButtonStyle2)rootView.findViewById(R.id.complete);
        this.completeButton.setOnClickListener(this.completeClickListener);
        return rootView;
    }
}
