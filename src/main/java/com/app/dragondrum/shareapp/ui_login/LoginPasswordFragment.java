/*
 * Lets the user type a new password twice, checks it on the device, then posts it with a stored
 * token to the email or phone reset endpoint, chosen by the login screen's mode. onCreate takes
 * the page index, the host activity as a LoginProvider and a request adapter tagged with this
 * fragment's tag name, and onCreateView wires the back and submit buttons. The server's answer
 * comes back as a broadcast, which the receiver filters by tag and route. The receiver is
 * registered in onResume and unregistered in onPause, so replies reach the fragment only while it
 * is resumed. Back reports result code 0 to the host; a successful reset stores the new password
 * on the login screen and reports code 1.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle1;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.ForgotPasswordAdapter;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * *************** 變更密碼
 * ********************************
 */
public final class LoginPasswordFragment extends cus_fragment
{
    @Override
    public String getTagName() { return "frg_login_pwd"; }

    /**
     * Read from the "page" argument in onCreate and passed as the first argument of every onResult
     * call, so the host can tell which page answered; it stays 0 if the argument is absent.
     */
    private int pageIndex                  = 0;
    private LoginProvider activityCallback = null;

    // Server API
    private ForgotPasswordAdapter httpRequester = null;

    // UI
    EditText passwordInput = null;
    EditText confirmInput  = null;
    private application_variable appVariables = null;
    private RoundButtonStyle1 submitButton  = null;
    private AdjustableImageView backIcon  = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Both casts here throw ClassCastException if the activity does not implement
            // LoginProvider or is not an AppCompatActivity; only that exception is caught and
            // rethrown with a fixed message, so the fragment must still be created with arguments
            // set.
            activityCallback = (LoginProvider) getActivity();
            pageIndex = getArguments().getInt("page", pageIndex);
            appVariables = (application_variable)getActivity().getApplication();
            // The tag given here is the one the adapter puts on ResultParams, and it is what the
            // receiver compares against getTagName() to accept a reply.
            httpRequester = new ForgotPasswordAdapter((android.support.v7.app.AppCompatActivity)getActivity(), getTagName());
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_login_pwd, null);

        // 密碼
        passwordInput = (EditText)view.findViewById(R.id.frg_registration_pwd1);
        confirmInput  = (EditText)view.findViewById(R.id.frg_registration_pwd2);

        // 返回
        backIcon = (AdjustableImageView)view.findViewById(R.id.icon_back);
        // Back is handled by the fragment itself and reported to the host, not by the system back
        // stack.
        backIcon.setOnClickListener(backClickListener);

        // 提交
        submitButton = (RoundButtonStyle1)view.findViewById(R.id.frg_login_send);
        submitButton.setOnClickListener(submitClickListener);

        return view;
    }

    //
    // 返回
    //
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Bundle result  = new Bundle();
            // Result code 0 with "setReturn" set to true tells the host to step back from this
            // page.
            result.putBoolean("setReturn", true);
            // 結果碼 0 : 返回
            activityCallback.onResult(pageIndex, 0, result);
        }
    };

    // *** 密碼不允許的特殊字元
    static final Pattern ILLEGAL_CHAR_PATTERN = Pattern.compile("^.*([~#@&$*+%{}<>\\[\\]|\"\\_]).*$");

    //
    // 單擊確定 變更
    //
    private View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The checks run in a fixed order and stop at the first failure, so only one toast is
            // shown: mismatch, then under 8 characters, then over 12, then a reserved character.
            // For example, "abcdefgh" against "abcdefgi" reports only the mismatch, and
            // "abc_12345" passes both length checks but fails on "_".
            boolean valid  = true;

            if (!passwordInput.getText().toString().equals(confirmInput.getText().toString()))
            {
                valid = false;
                CommonUtil.showToast(getActivity(), "密碼不一致");
            }
            else
            {
                // Length is String.length(), which counts UTF-16 units, so 8 to 12 units inclusive
                // are accepted.
                if (passwordInput.getText().toString().length() < 8)
                {
                    // *** 限制密碼長度最少有 8 個字元
                    valid = false;
                    CommonUtil.showToast(getActivity(), "密碼長度不夠，至少8個字元");
                }
                else
                {
                    int MAX_LENGTH = 12;
                    if (passwordInput.getText().toString().length() > MAX_LENGTH)
                    {
                        // *** 限制密碼最大長度
                        valid = false;
                        CommonUtil.showToast(getActivity(), "密碼長度不可超過" + String.valueOf(MAX_LENGTH) + "個字元");
                    }
                    else
                    {
                        // *** 限制使用 ~ # @ & $ * + % { } < > [ ] | " _ 特定保留字元
                        Matcher regexMatcher = ILLEGAL_CHAR_PATTERN.matcher(passwordInput.getText().toString());

                        // Because the leading ".*" is greedy, group(1) captures the last reserved
                        // character in the text; "a#b@cdefg" reports "@", not "#".
                        if (regexMatcher.find())
                        {
                            valid = false;
                            CommonUtil.showToast(getActivity(), "不支持" + regexMatcher.group(1).toString() + "字符");
                        }
                    }
                }
            }

            if (valid)
            {
                // The value stored as the account's password in AccountPrefs is sent as the
                // "token" field of the reset request.
                AccountPrefs pref = AccountPrefs.getInstance();
                String pincode = pref.getPassword(getActivity().getApplicationContext());

                // Sets the host's busy status before the request; the receiver clears it on a
                // server error code or a non-200 reply.
                activityCallback.onStatusChanged2(true);
                // EMAIL sends the account under "email" to the mail endpoint; any other mode sends
                // it under "phone" to the mobile endpoint.
                if (activityCallback.getLoginScreen().phoneMode == LoginState.EMAIL)
                {
                    // 使用 email
                    Map<String, Object> params = new HashMap<>();
                    params.put("email",    activityCallback.getLoginScreen().account);
                    params.put("password", passwordInput.getText().toString());
                    params.put("token",    pincode);
                    // Route 0 is the value the receiver's switch matches to finish the reset.
                    httpRequester.postJson(
                            "client/fogetpassword/mail/reset",
                            0,
                            params,
                            null);
                }
                else
                {
                    // 使用 phone number
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone",    activityCallback.getLoginScreen().account);
                    params.put("password", passwordInput.getText().toString());
                    params.put("token",    pincode);
                    httpRequester.postJson(
                            "client/fogetpassword/mobile/reset",
                            0,
                            params,
                            null);
                }
            }
        }
    };

    //
    // 接收各種 http 回應的結果
    //
    private BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every reply from the HTTP adapter is broadcast with the same action, so replies for
            // other fragments are dropped by the tag check.
            ResultParams result = (ResultParams)intent.getSerializableExtra("ResultParams");
            // 不屬於在此 Fragment 應該接收的事件
            if (result == null || !result.getTag().equals(getTagName()))
                return;

            // A 200 status only means the request reached the server; the body's error code still
            // decides success.
            if (result.getHttp_response_code().equals(200))
            {
                GenericRsp response = (GenericRsp)result.getData();
                if (response.getError().getErrorCode().equals(APIErrorCode.Success))
                {
                    switch (result.getRoute())
                    {
                        // Only route 0 has a case; a successful reply on any other route is
                        // ignored.
                        case 0:
                        {
                            // 記下新密碼後 ....
                            activityCallback.getLoginScreen().password = passwordInput.getText().toString();
                            activityCallback.onResult(pageIndex, 1, new Bundle());
                            break;
                        }
                    }
                }
                else
                {
                    // Clears the busy status set at submit time so the user can try again.
                    activityCallback.onStatusChanged2(false);
                    CommonUtil.showToast(getActivity(), response.getError().getErrorCode().getMessage());
                }
            }
            else
            {
                // 回應非 200
                activityCallback.onStatusChanged2(false);
                CommonUtil.showToast(getActivity(), "網路錯誤");
            }
        }
    };

    @Override
    public void onPause()
    {
        // Paired with the registration in onResume, which keeps the receiver registered exactly
        // once while the fragment is visible.
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This action must match the one the HTTP adapter broadcasts, or no reply ever reaches
        // resultReceiver.
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, intentFilter);
    }
}
