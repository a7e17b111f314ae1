/*
 * Collects an account and password in phone or e-mail mode and passes the user's choice to the
 * hosting activity as result codes through LoginProvider.onResult. The selector listener switches
 * the shared login state between phone and e-mail mode and updates the icon, hint and length
 * filter. The login button checks the account for the current mode, copies the account and
 * password into the shared login state and GlobalState.userProfile, then reports code 2. The
 * register, Facebook and forgot buttons report codes 1, 3 and 4 without any checks, and the
 * fragment itself sends no network request.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle1;
import com.app.dragondrum.customlayout.customView.SelectorStyle.SelectorStyle1;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.bumptech.glide.Glide;

public final class LoginFragment extends cus_fragment {
    /**
     * Taken from the "page" argument and passed to onResult by every button except back.
     */
    private int pageIndex = 0;
    private static boolean useAnimation = true;
    private LoginProvider callbacks;
    private AdjustableImageView backIcon;
    private EditText accountInput, passwordInput;
    private TextView registerText, forgotText, phoneCodeText;
    private RoundButtonStyle1 loginButton, facebookLoginButton;
    private ImageView accountIcon;
    /**
     * Length limits are 10 characters for a phone number and 45 for an e-mail address. Only the
     * selector listener applies them, so until it first runs the account field keeps the layout's
     * filters.
     */
    private InputFilter[] phoneFilters;
    private InputFilter[] emailFilters;

    private SelectorStyle1.StatusListener phoneEmailListener =
            new SelectorStyle1.StatusListener() {
                @Override
                public void onStatusChanged(boolean status) {
                    // When status is true the page switches to phone mode, and when it is false to
                    // e-mail mode. Both branches update the icon, code label, hint, filter and
                    // shared mode together.
                    if (status) {
                        Glide.with(getActivity())
                                .load(R.drawable.icon_phone)
                                .into(accountIcon);
                        phoneCodeText.setVisibility(View.VISIBLE);
                        accountInput.setHint(getActivity().getResources().getString(R.string.enter_phone));
                        accountInput.setFilters(phoneFilters);
                        callbacks.getLoginScreen().setPhoneMode(LoginState.PHONE);
                    } else {
                        Glide.with(getActivity())
                                .load(R.drawable.icon_email)
                                .into(accountIcon);
                        phoneCodeText.setVisibility(View.GONE);
                        accountInput.setHint(getActivity().getResources().getString(R.string.enter_email));
                        accountInput.setFilters(emailFilters);
                        callbacks.getLoginScreen().setPhoneMode(LoginState.EMAIL);
                    }
                }
            };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle b = new Bundle();
            // Back reports page 0 rather than pageIndex, with code 0 and a new empty bundle.
            callbacks.onResult(0, 0, b);
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();

            // phoneMode is a Boolean that is unboxed here, and true takes the phone branch. Each
            // branch stops with a toast on a bad format before it changes any state.
            if (callbacks.getLoginScreen().phoneMode) {
                if (ValidationUtils.isMobileNumber(accountInput.getText().toString()) == false) {
                    CommonUtil.showToast(getActivity(), "手機格式錯誤!");
                    return;
                }
                // The phone branch records the number in the global profile but does not write the
                // profile to storage.
                GlobalState.userProfile.mobilephone = accountInput.getText().toString();
                callbacks.getLoginScreen().account = accountInput.getText().toString();
                callbacks.getLoginScreen().password = passwordInput.getText().toString();

            } else {
                if (ValidationUtils.isEmail(accountInput.getText().toString()) == false) {
                    CommonUtil.showToast(getActivity(), "信箱格式錯誤!");
                    return;
                }
                GlobalState.userProfile.email = accountInput.getText().toString();
                callbacks.getLoginScreen().account = accountInput.getText().toString();
                callbacks.getLoginScreen().password = passwordInput.getText().toString();
                // Only the e-mail branch saves the profile through UserProfileStore, with the
                // e-mail set just above.
                UserProfileStore.saveUserProfile(getActivity().getApplication(), GlobalState.userProfile);
            }

            // Code 2 is reported only after the account and password are in the shared state, and
            // Bundle.EMPTY carries no extras.
            callbacks.onResult(pageIndex, 2, Bundle.EMPTY);
        }
    };

    /**
     * Result codes on this page are 1 for register, 2 for login, 3 for Facebook and 4 for forgot
     * password, each sent with pageIndex and an empty bundle.
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onResult(pageIndex, 1, Bundle.EMPTY);
        }
    };

    private View.OnClickListener forgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onResult(pageIndex, 4, Bundle.EMPTY);
        }
    };

    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onResult(pageIndex, 3, Bundle.EMPTY);
        }
    };

    // 為了方便與Activity進行訊息交流，會建立一個介面回呼函式(Callbacks)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A host activity that does not implement LoginProvider fails here. The next line
            // needs an arguments bundle, because the catch handles only ClassCastException.
            callbacks = (LoginProvider) getActivity();
            // get bundle argument
            pageIndex = getArguments().getInt("page", pageIndex);
        } catch (ClassCastException e) {
            // error happen, implement QuickMenuCallback to your Activity.
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_login, null);

        SelectorStyle1 ss1 = (SelectorStyle1) v.findViewById(R.id.frg_login_SS1);
        ss1.setmSS1Listener(phoneEmailListener);

        backIcon = (AdjustableImageView) v.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        accountInput = (EditText) v.findViewById(R.id.frg_login_account);
        passwordInput = (EditText) v.findViewById(R.id.frg_login_pwd);
        registerText = (TextView) v.findViewById(R.id.register);
        registerText.setOnClickListener(registerClickListener);
        forgotText = (TextView) v.findViewById(R.id.forgot);
        forgotText.setOnClickListener(forgotClickListener);
        loginButton = (RoundButtonStyle1) v.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(loginClickListener);
        facebookLoginButton = (RoundButtonStyle1) v.findViewById(R.id.btn_facebook_login);
        facebookLoginButton.setOnClickListener(facebookClickListener);

        phoneCodeText = (TextView) v.findViewById(R.id.frg_login_phone_code);
        // The code label starts visible to match phone mode, which relies on LoginState's default
        // phoneMode of true, since this page never sets the mode when it is created.
        phoneCodeText.setVisibility(View.VISIBLE);
        accountIcon = (ImageView) v.findViewById(R.id.icon_account);

        phoneFilters = new InputFilter[] {
                new InputFilter.LengthFilter(10)
        };

        emailFilters = new InputFilter[] {
                new InputFilter.LengthFilter(45)
        };

        return v;
    }
}
