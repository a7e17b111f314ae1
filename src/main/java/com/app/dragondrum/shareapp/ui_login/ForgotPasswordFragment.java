/*
 * Lets the user submit a phone number or e-mail address through ForgotPasswordAdapter's
 * resend-verify calls and reports the outcome to the hosting activity through LoginProvider. The
 * selector listener switches the shared login state between phone and e-mail mode and swaps the
 * icon, hint and length limit to match. The send button checks the input for the current mode,
 * calls the adapter with route 1 and sets the activity's busy flag. Replies come back as
 * broadcasts, which the receiver registered in onResume matches by this fragment's tag, turning a
 * successful route 1 reply into result code 1 and any failure into a toast.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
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
import com.app.dragondrum.shareapp.api_adapter.ForgotPasswordAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.bumptech.glide.Glide;

public final class ForgotPasswordFragment extends cus_fragment {
    /**
     * Page number taken from the "page" argument and passed as the first argument of each onResult
     * call in this fragment.
     */
    private int pageIndex = 0;

    private LoginProvider callbacks;
    private AdjustableImageView backIcon;
    private EditText accountInput;
    private TextView phoneCodeText;
    private RoundButtonStyle1 sendButton;
    private ImageView accountIcon;
    private application_variable appState;
    /**
     * Length limits are 10 characters in phone mode and 45 in e-mail mode, and only the selector
     * listener applies them.
     */
    private InputFilter[] phoneFilters;
    private InputFilter[] emailFilters;
    /**
     * Created with the same tag name that the receiver compares against rp.getTag(), which is how
     * replies to this fragment's requests are picked out.
     */
    private ForgotPasswordAdapter apiClient;

    @Override
    public String getTagName() {
        return "frg_login_forgot";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A host activity that does not implement LoginProvider fails here, and the catch
            // rethrows with a fixed message.
            callbacks = (LoginProvider) getActivity();
            // get bundle argument
            pageIndex = getArguments().getInt("page", pageIndex);
            // This needs the Application subclass application_variable, and a mismatch lands in
            // the same catch. getArguments must not return null above, because the catch handles
            // only ClassCastException.
            appState = (application_variable) getActivity().getApplication();
            // The adapter takes an AppCompatActivity, so a host of another type also fails with
            // ClassCastException.
            apiClient = new ForgotPasswordAdapter((android.support.v7.app.AppCompatActivity) getActivity(), getTagName());

        } catch (ClassCastException e) {
            // error happen, implement QuickMenuCallback to your Activity.
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_login_forgot, null);

        accountInput = (EditText) v.findViewById(R.id.frg_login_account);
        // The page starts in phone mode: it shows the phone hint and sets the shared state to
        // PHONE. Until the selector listener first runs, the account field keeps whatever filters
        // the layout gives it.
        accountInput.setHint(getResources().getString(R.string.enter_phone));
        phoneCodeText = (TextView) v.findViewById(R.id.frg_login_phone_code);
        callbacks.getLoginScreen().setPhoneMode(LoginState.PHONE);

        SelectorStyle1 ss1 = (SelectorStyle1) v.findViewById(R.id.frg_login_SS1);
        ss1.setmSS1Listener(phoneEmailListener);

        backIcon = (AdjustableImageView) v.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        sendButton = (RoundButtonStyle1) v.findViewById(R.id.frg_login_send);
        sendButton.setOnClickListener(sendClickListener);

        accountIcon = (ImageView) v.findViewById(R.id.icon_account);

        phoneFilters = new InputFilter[] { new InputFilter.LengthFilter(10) };
        emailFilters = new InputFilter[] { new InputFilter.LengthFilter(45) };


        return v;
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The account is copied into the shared state before validation, so it is kept
                // even when the format check fails.
                callbacks.getLoginScreen().account = accountInput.getText().toString();

                // In e-mail mode the text must pass isEmail, otherwise it must pass
                // isMobileNumber. A failed check shows a toast and returns before any request is
                // made or the busy flag is set.
                if (callbacks.getLoginScreen().phoneMode == LoginState.EMAIL) {
                    if (ValidationUtils.isEmail(accountInput.getText().toString()) == false) {
                        CommonUtil.showToast(getActivity(), "信箱格式錯誤!");
                        return;
                    }

                    // Route 1 is the value the receiver's switch expects on the reply to either
                    // send.
                    apiClient.resendEmailVerify(1, accountInput.getText().toString());
                } else {
                    if (ValidationUtils.isMobileNumber(accountInput.getText().toString()) == false) {
                        CommonUtil.showToast(getActivity(), "手機格式錯誤!");
                        return;
                    }
                    apiClient.resendPhoneVerify(1, accountInput.getText().toString());
                }
                // Set true once a request has been sent. Any reply for this fragment sets it back
                // to false.
                callbacks.onStatusChanged2(true);
            } catch (Exception e) {
                // An exception from validation or the request call is logged with its stack trace
                // and shown as a network error toast. If the request call throws, the busy flag is
                // never set.
                Log.e(getTagName(), Log.getStackTraceString(e));
                CommonUtil.showToast(getActivity(), "網路錯誤");
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back reports code 0 with setReturn true in the bundle.
            Bundle b = new Bundle();
            b.putBoolean("setReturn", true);
            callbacks.onResult(pageIndex, 0, b);
        }
    };

    private SelectorStyle1.StatusListener phoneEmailListener =
            new SelectorStyle1.StatusListener() {
                @Override
                public void onStatusChanged(boolean status) {
                    // When status is true the page switches to phone mode, and when it is false to
                    // e-mail mode. Each branch keeps the icon, the code label's visibility, the
                    // shared mode, the hint and the length filter in step.
                    if (status) {
                        Glide.with(getActivity())
                                .load(R.drawable.icon_phone)
                                .into(accountIcon);
                        phoneCodeText.setVisibility(View.VISIBLE);
                        callbacks.getLoginScreen().setPhoneMode(LoginState.PHONE);
                        accountInput.setHint(getResources().getString(R.string.enter_phone));
                        accountInput.setFilters(phoneFilters);
                    } else {
                        Glide.with(getActivity())
                                .load(R.drawable.icon_email)
                                .into(accountIcon);
                        phoneCodeText.setVisibility(View.GONE);
                        callbacks.getLoginScreen().setPhoneMode(LoginState.EMAIL);
                        accountInput.setHint(getResources().getString(R.string.enter_email));
                        accountInput.setFilters(emailFilters);
                    }
                }
            };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams rp = (ResultParams) intent.getSerializableExtra("ResultParams");
            // Every broadcast with the adapter action reaches this receiver, so it handles only
            // those whose tag equals this fragment's tag and ignores a broadcast without
            // ResultParams.
            if (rp != null && rp.getTag().equals(getTagName())) {
                // On HTTP 200 the payload is cast to GenericRsp and its error code decides
                // success. Any other status clears the busy flag and shows a network error toast.
                if (rp.getHttp_response_code().equals(Integer.valueOf(200))) {
                    GenericRsp rsp = (GenericRsp) rp.getData();
                    if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {

                        // For example, an e-mail send uses route 1, so a successful reply clears
                        // the busy flag and reports code 1 with an empty bundle. A successful
                        // reply on any other route matches no case and does nothing.
                        switch (rp.getRoute()) {
                            case 1://發送信箱跟簡訊的震證碼
                                callbacks.onStatusChanged2(false);
                                callbacks.onResult(pageIndex, 1, new Bundle());
                                break;
                        }
                    } else {
                        callbacks.onStatusChanged2(false);
                        // The toast shows the message attached to the APIErrorCode the server
                        // returned.
                        CommonUtil.showToast(getActivity(), rsp.getError().getErrorCode().getMessage());
                    }
                } else {
                    callbacks.onStatusChanged2(false);
                    CommonUtil.showToast(getActivity(), "網路錯誤");
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(
                "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from this
        // app. Older versions use the two-argument form.
        // Registration here must pair with the unregister in onPause. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }
}
