/*
 * Runs one of three account-editing flows, chosen by the "updateType" argument: changing the
 * mobile number, changing the email, or linking and unlinking Facebook. Mobile and email take two
 * steps: the password and new value request a verification code, then that code confirms the
 * change. Every API call carries requestTag and a route number. resultReceiver matches replies by
 * tag and dispatches on the route to update the profile or unlock inputs. The Facebook flow passes
 * through FacebookBindClickListener, facebookLoginCallback and FacebookProfileCallback, which all
 * share this fragment's package-private fields.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.LoginType;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.util.LoginHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.UUID;

/**
 * 修改聯絡資訊
 */

public class UpdateContactFragment extends cus_fragment {
    /**
     * Log tag shared with FacebookBindClickListener and FacebookProfileCallback.
     */
    static final String TAG = UpdateContactFragment.class.getSimpleName();

    /**
     * Package-private so FacebookProfileCallback can post bind and unbind requests; it is created
     * in onCreate with requestTag so that replies can be recognised.
     */
    UserApi                 apiRequester;
    /**
     * Set by facebookLoginCallback.onSuccess, sent as access_token by FacebookProfileCallback, and
     * stored as the passkey after a successful bind.
     */
    String                  fbAccessToken;
    /**
     * Facebook id of the current profile, written by the dialog listener and the profile tracker;
     * it is copied into userProfile.fbid only when the bind reply succeeds.
     */
    String                  fbId;
    /**
     * Null until the dialog's positive button is first pressed; onActivityResult forwards login
     * results to it.
     */
    CallbackManager         callbackManager;

    /**
     * Loaded in onCreate. Its uid goes into every request, and its fbid decides between bind and
     * unbind in onCreateView.
     */
    user_profile_data userProfile;
    LoadingDialog     progressDialog;

    private FragmentManager fragmentManager;

    private UpdateType updateType;

    /**
     * Random for each fragment instance. resultReceiver ignores broadcasts whose tag differs, so
     * replies to requests made by other screens on the same action are skipped.
     */
    private String requestTag = UUID.randomUUID().toString();

    private LinearLayout    titleBackLayout;
    private TextView        titleText;

    private LinearLayout askVcodeLayout;
    private TextView     tip1Text;
    private EditTextActiveLine passwordInput;
    private EditTextActiveLine newValueInput;
    private Button               askVcodeButton;

    private LinearLayout verifyLayout;
    private TextView     tip2Text;
    private EditText     vcodeInput;
    private Button       verifyButton;

    private LinearLayout linkLayout;
    private LinearLayout bindFacebookLayout;
    private TextView     bindFacebookText;
    /**
     * True when the stored profile has no fbid. FacebookProfileCallback uses it to choose
     * set_facebook (route 4) or unbind (route 5).
     */
    boolean isBindingFacebook;
    /**
     * Set when the dialog starts a Facebook login and cleared when the route 4 or 5 reply arrives.
     * While it is true, onResume leaves the progress dialog up.
     */
    boolean isFacebookRequestPending;

    /**
     * Passed as a serializable argument under "updateType". MOBILE and EMAIL use the two-step code
     * flow, while LINK shows the Facebook section.
     */
    public enum UpdateType {
        MOBILE, EMAIL, LINK
    }

    private View.OnClickListener bindFacebookClickListener =
            new View.OnClickListener() {
                // Built on the first click and reused, so later clicks show the same dialog
                // without rebuilding it.
                android.support.v7.app.AlertDialog.Builder builder = null;

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BindFacebook");
                    if (builder == null) {
                        builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder.setMessage("\u662f\u5426\u8981\u7d81\u5b9aFACEBOOK\u5e33\u865f?")
                                .setPositiveButton("\u662f", confirmDialogListener)
                                .setNegativeButton("\u5426", null);
                    }
                    builder.show();
                }
            };
    /**
     * Confirming this dialog runs the same confirmDialogListener as binding. The unbind endpoint
     * is picked later because isBindingFacebook is false whenever this listener is the one
     * attached.
     */
    private View.OnClickListener unbindFacebookClickListener = new View.OnClickListener() {
        android.support.v7.app.AlertDialog.Builder builder = null;

        @Override
        public void onClick(View v) {
            Log.d(TAG, "UnbindFacebook");
            if (builder == null) {
                builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage("\u662f\u5426\u8981\u53d6\u6d88\u7d81\u5b9aFACEBOOK\u5e33\u865f?")
                        .setPositiveButton("\u662f", confirmDialogListener)
                        .setNegativeButton("\u5426", null);
            }
            builder.show();
        }
    };
    /**
     * One shared instance for both dialogs; onDestroy casts it back to reach the profile tracker
     * it creates.
     */
    DialogInterface.OnClickListener confirmDialogListener = new FacebookBindClickListener(this);

    /**
     * Registered with the login manager by FacebookBindClickListener. Cancel and error end the
     * wait here. Success only records the token and leaves dismissing the progress dialog to the
     * route 4 or 5 handling in resultReceiver.
     */
    FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback() {
        @Override
        public void onCancel() {
            Log.d(TAG, "ON CANCEL");
            progressDialog.dismiss();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "ON ERROR");
            Log.d(TAG, Log.getStackTraceString(error));
            progressDialog.dismiss();
            CommonUtil.showToast(getActivity(), "\u767b\u5165\u5931\u6557");
        }

        @Override
        public void onSuccess(Object o) {
            LoginResult result = (LoginResult) o;
            fbAccessToken = result.getAccessToken().getToken();
            Log.d(TAG, "fb_accessToken received");
        }
    };

    /**
     * Checks run in order: password present, new value present, then new value in the right format
     * for the type. The first failure shows a toast, focuses the field and sends nothing. For
     * example, an empty password stops at the first check even if the new value is empty too.
     */
    private View.OnClickListener askVcodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (passwordInput.getEditTextString().isEmpty()) {
                CommonUtil.showToast(getActivity(), "\u8acb\u8f38\u5165\u5bc6\u78bc");
                passwordInput.requestFocus();
            } else if (newValueInput.getEditTextString().isEmpty()) {
                switch (updateType) {
                    case MOBILE:
                        CommonUtil.showToast(getActivity(), "\u8acb\u8f38\u5165\u624b\u6a5f\u865f\u78bc");
                        break;
                    case EMAIL:
                        CommonUtil.showToast(getActivity(), "\u8acb\u8f38\u5165\u4fe1\u7bb1");
                        break;
                    default:
                        break;
                }
                newValueInput.requestFocus();
            } else {
                // Stays true for types other than MOBILE and EMAIL, so only those two get a format
                // check.
                boolean isValid = true;
                switch (updateType) {
                    case MOBILE:
                        if(!ValidationUtils.isMobileNumber(newValueInput.getEditTextString())) {
                            isValid = false;
                            CommonUtil.showToast(getActivity(), "\u624b\u6a5f\u683c\u5f0f\u932f\u8aa4");
                            newValueInput.requestFocus();
                        }
                        break;
                    case EMAIL:
                        if(!ValidationUtils.isEmail(newValueInput.getEditTextString())) {
                            isValid = false;
                            CommonUtil.showToast(getActivity(), "\u4fe1\u7bb1\u683c\u5f0f\u932f\u8aa4");
                            newValueInput.requestFocus();
                        }
                        break;
                    default:
                        break;
                }

                if(isValid) {
                    // Inputs are locked while the request runs. Cases 0 and 2 of resultReceiver
                    // unlock them only on failure. On success the value stays in newValueInput for
                    // the reply handling to read later.
                    passwordInput.setEnabled(false);
                    newValueInput.setEnabled(false);
                    progressDialog.show();
                    // Route 0 (mobile) and route 2 (email) both land in the shared 0/2 case of
                    // resultReceiver.
                    switch (updateType) {
                        case MOBILE:
                            apiRequester.requestPhoneVerifyCode(0, userProfile.uid, newValueInput.getEditTextString(), passwordInput.getEditTextString());
                            break;
                        case EMAIL:
                            apiRequester.requestEmailVerifyCode(2, userProfile.uid, newValueInput.getEditTextString(), passwordInput.getEditTextString());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Second step, reached once cases 0 and 2 show verifyLayout. An empty code shows a toast and
     * refocuses the field. Otherwise the code is sent on route 1 (mobile) or route 3 (email), and
     * the field stays disabled unless a failure reply unlocks it.
     */
    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (vcodeInput.getText().toString().isEmpty()) {
                CommonUtil.showToast(getActivity(), "\u8acb\u8f38\u5165\u9a57\u8b49\u78bc");
                vcodeInput.requestFocus();
            } else {
                vcodeInput.setEnabled(false);
                progressDialog.show();
                switch (updateType) {
                    case MOBILE:
                        apiRequester.updatePhone(1, userProfile.uid, vcodeInput.getText().toString());
                        break;
                    case EMAIL:
                        apiRequester.updateEmail(3, userProfile.uid, vcodeInput.getText().toString());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the Facebook login activity returns, its result is passed to callbackManager, which
        // delivers it to facebookLoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised here, before the dialog listener touches Profile or LoginManager.
        FacebookSdk.sdkInitialize(this.getActivity().getApplicationContext());
        // The fragment must be created with arguments holding an UpdateType under "updateType";
        // onCreateView and both form listeners switch on it.
        updateType = (UpdateType)getArguments().getSerializable("updateType");
        this.userProfile = UserProfileStore.loadUserProfile(getActivity().getApplication());
        this.fragmentManager = getActivity().getSupportFragmentManager();
        // Requests made through this UserApi carry requestTag, which resultReceiver compares
        // before handling a reply.
        apiRequester = new UserApi((android.support.v7.app.AppCompatActivity) getActivity(), requestTag);
        progressDialog = new LoadingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View returnView = inflater.inflate(R.layout.update_contact_view, null);

        //region Title bar
        titleBackLayout = (LinearLayout) returnView.findViewById(R.id.title_back);
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        titleText = (TextView) returnView.findViewById(R.id.title_text);
        //endregion

        //region Ask Vcode
        askVcodeLayout = (LinearLayout) returnView.findViewById(R.id.layout_ask_vcode);
        tip1Text = (TextView) returnView.findViewById(R.id.tip_1);
        passwordInput = (EditTextActiveLine) returnView.findViewById(R.id.password);
        newValueInput = (EditTextActiveLine) returnView.findViewById(R.id.new_value);
        askVcodeButton = (Button) returnView.findViewById(R.id.btn_ask_vcode);
        askVcodeButton.setOnClickListener(askVcodeClickListener);
        //endregion

        //region Verify
        verifyLayout = (LinearLayout) returnView.findViewById(R.id.layout_verify);
        tip2Text = (TextView) returnView.findViewById(R.id.tip_2);
        vcodeInput = (EditText) returnView.findViewById(R.id.vcode);
        verifyButton = (Button) returnView.findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(verifyClickListener);
        //endregion

        //region Link
        linkLayout = (LinearLayout) returnView.findViewById(R.id.layout_link);
        bindFacebookLayout = (LinearLayout) returnView.findViewById(R.id.btn_bind_facebook);
        bindFacebookText = (TextView) returnView.findViewById(R.id.txt_bind_facebook);
        //endregion

        switch (updateType) {
            // Only the section for the chosen type is made visible here. verifyLayout is shown
            // later, by the successful reply to the code request.
            case MOBILE:
                titleText.setText("\u4fee\u6539\u624b\u6a5f\u865f\u78bc");
                askVcodeLayout.setVisibility(View.VISIBLE);
                tip1Text.setText("\u70ba\u4e86\u4fdd\u8b77\u60a8\u7684\u5e33\u865f\u5b89\u5168\uff0c\u8acb\u8f38\u5165\u5bc6\u78bc\u4ee5\u53ca\u65b0\u7684\u624b\u6a5f\u865f\u78bc\u9032\u884c\u9a57\u8b49");
                tip2Text.setText("\u70ba\u4e86\u78ba\u8a8d\u4fee\u6539\uff0c\u8acb\u8f38\u5165\u5bc4\u5230\u65b0\u624b\u6a5f\u7684\u9a57\u8b49\u78bc\uff0c\u4ee5\u78ba\u4fdd\u969c\u865f\u5b89\u5168");
                newValueInput.setHint("\u8f38\u5165\u65b0\u7684\u624b\u6a5f\u865f\u78bc");
                // Numeric input for the mobile number; EMAIL keeps the layout's own input type.
                newValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case EMAIL:
                titleText.setText("\u4fee\u6539\u4fe1\u7bb1");
                askVcodeLayout.setVisibility(View.VISIBLE);
                tip1Text.setText("\u70ba\u4e86\u4fdd\u8b77\u60a8\u7684\u5e33\u865f\u5b89\u5168\uff0c\u8acb\u8f38\u5165\u5bc6\u78bc\u4ee5\u53ca\u65b0\u7684\u4fe1\u7bb1\u9032\u884c\u9a57\u8b49");
                tip2Text.setText("\u70ba\u4e86\u78ba\u8a8d\u4fee\u6539\uff0c\u8acb\u8f38\u5165\u5bc4\u5230\u65b0\u4fe1\u7bb1\u7684\u9a57\u8b49\u78bc\uff0c\u4ee5\u78ba\u4fdd\u969c\u865f\u5b89\u5168");
                newValueInput.setHint("\u8f38\u5165\u65b0\u7684\u4fe1\u7bb1");
                break;
            case LINK:
                titleText.setText("\u793e\u7fa4\u9023\u7d50");
                linkLayout.setVisibility(View.VISIBLE);
                // A null or empty fbid both count as not linked, so either case offers the bind
                // action.
                if (userProfile.fbid == null || userProfile.fbid.isEmpty()) {
                    isBindingFacebook = true;
                    bindFacebookText.setText("\u9023\u7d50");
                    bindFacebookLayout.setOnClickListener(bindFacebookClickListener);
                } else {
                    isBindingFacebook = false;
                    bindFacebookText.setText("\u53d6\u6d88\u9023\u7d50");
                    bindFacebookLayout.setOnClickListener(unbindFacebookClickListener);
                }
                break;
            default:
                break;
        }

        return returnView;
    }

    /**
     * Receives API results broadcast by the HTTP service. A missing ResultParams or a tag other
     * than requestTag is ignored. The route tells which request is being answered: 0 and 2 are
     * code requests, 1 and 3 are verifications, and 4 and 5 are Facebook bind and unbind.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams result = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (result == null)
                return;
            if (result.getTag().equals(requestTag)) {
                switch (result.getRoute()) {
                    case 0:
                    case 2:
                        progressDialog.dismiss();
                        GenericRsp responseAskVcode;
                        responseAskVcode = (GenericRsp) result.getData();
                        // On success the form swaps to the verify section. On failure the server's
                        // error message is shown and both inputs are unlocked so the user can
                        // retry.
                        if (responseAskVcode.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            CommonUtil.showToast(getActivity(), "\u5df2\u9001\u51fa\u8acb\u6c42\uff0c\u5c07\u6703\u6536\u5230\u9a57\u8b49\u78bc");
                            askVcodeLayout.setVisibility(View.GONE);
                            verifyLayout.setVisibility(View.VISIBLE);
                        } else {
                            CommonUtil.showToast(getActivity(), responseAskVcode.getError().getErrorCode().getMessage());
                            passwordInput.setEnabled(true);
                            newValueInput.setEnabled(true);
                        }
                        break;
                    case 1:
                        progressDialog.dismiss();
                        GenericRsp responseVerifyPhone;
                        responseVerifyPhone = (GenericRsp) result.getData();
                        if (responseVerifyPhone.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            // newValueInput still holds the number typed in the first step,
                            // because it was disabled rather than cleared.
                            userProfile.mobilephone = newValueInput.getEditTextString();
                            // The saved login identifier is rewritten only when the user logs in
                            // by mobile; a login of any other type is left unchanged.
                            if (LoginHelper.getLoginType(getActivity().getApplication()).equals(LoginType.MOBILE)) {
                                LoginHelper.saveLogin(getActivity().getApplication(), LoginType.MOBILE, userProfile.mobilephone);
                            }
                            CommonUtil.showToast(getActivity(), "\u4fee\u6539\u5b8c\u6210");
                            // Removing this fragment and popping the back stack closes the screen
                            // once the change is accepted.
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                            transaction.remove(UpdateContactFragment.this);
                            transaction.commit();
                            fragmentManager.popBackStack();
                        } else {
                            // Only the code field is unlocked, so another code can be entered
                            // while the new value stays fixed.
                            CommonUtil.showToast(getActivity(), responseVerifyPhone.getError().getErrorCode().getMessage());
                            vcodeInput.setEnabled(true);
                        }
                        break;
                    case 3:
                        progressDialog.dismiss();
                        GenericRsp responseVerifyEmail;
                        responseVerifyEmail = (GenericRsp) result.getData();
                        if (responseVerifyEmail.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            // Same handling as the mobile case: the value from the first step is
                            // stored, and the saved login is updated only for email logins.
                            userProfile.email = newValueInput.getEditTextString();
                            if (LoginHelper.getLoginType(getActivity().getApplication()).equals(LoginType.EMAIL)) {
                                LoginHelper.saveLogin(getActivity().getApplication(), LoginType.EMAIL, userProfile.email);
                            }
                            CommonUtil.showToast(getActivity(), "\u4fee\u6539\u5b8c\u6210");
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                            transaction.remove(UpdateContactFragment.this);
                            transaction.commit();
                            fragmentManager.popBackStack();
                        } else {
                            CommonUtil.showToast(getActivity(), responseVerifyEmail.getError().getErrorCode().getMessage());
                            vcodeInput.setEnabled(true);
                        }
                        break;
                    case 4:
                        GenericRsp responseBindFacebook;
                        responseBindFacebook = (GenericRsp) result.getData();
                        if (responseBindFacebook.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            // A successful bind stores the Facebook token as the account passkey
                            // and copies fbId into the profile; the saved login is refreshed only
                            // for Facebook logins.
                            AccountPrefs.getInstance().setPasskey(getActivity().getApplicationContext(), fbAccessToken);
                            userProfile.fbid = fbId;
                            if (LoginHelper.getLoginType(getActivity().getApplication()).equals(LoginType.FACEBOOK)) {
                                LoginHelper.saveLogin(getActivity().getApplication(), LoginType.FACEBOOK, userProfile.fbid);
                            }
                            CommonUtil.showToast(getActivity(), "\u4fee\u6539\u5b8c\u6210");
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                            transaction.remove(UpdateContactFragment.this);
                            transaction.commit();
                            fragmentManager.popBackStack();
                        } else {
                            CommonUtil.showToast(getActivity(), responseBindFacebook.getError().getErrorCode().getMessage());
                        }
                        // Cleared on both outcomes, so onResume may dismiss the progress dialog
                        // again.
                        isFacebookRequestPending = false;
                        progressDialog.dismiss();
                        break;
                    case 5:
                        GenericRsp responseUnbindFacebook;
                        responseUnbindFacebook = (GenericRsp) result.getData();
                        if (responseUnbindFacebook.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            // Unbinding clears the passkey and the profile's fbid. For a Facebook
                            // login, the saved login is rewritten with a null id.
                            AccountPrefs.getInstance().setPasskey(getActivity().getApplicationContext(), null);
                            userProfile.fbid = null;
                            if (LoginHelper.getLoginType(getActivity().getApplication()).equals(LoginType.FACEBOOK)) {
                                LoginHelper.saveLogin(getActivity().getApplication(), LoginType.FACEBOOK, userProfile.fbid);
                            }
                            CommonUtil.showToast(getActivity(), "\u4fee\u6539\u5b8c\u6210");
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                            transaction.remove(UpdateContactFragment.this);
                            transaction.commit();
                            fragmentManager.popBackStack();
                        } else {
                            CommonUtil.showToast(getActivity(), responseUnbindFacebook.getError().getErrorCode().getMessage());
                        }
                        isFacebookRequestPending = false;
                        progressDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the Facebook login resumes this fragment while the bind or unbind call
        // may still be running. The pending flag keeps the progress dialog up until resultReceiver
        // clears it.
        if (!isFacebookRequestPending)
            progressDialog.dismiss();
    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so replies broadcast while the fragment is
        // stopped never reach resultReceiver.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(resultReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The profile tracker that confirming the bind dialog started ends with the fragment.
        if (((FacebookBindClickListener) confirmDialogListener).profileTracker != null)
            ((FacebookBindClickListener) confirmDialogListener).profileTracker.stopTracking();
        super.onDestroy();
    }
}
