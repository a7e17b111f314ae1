/*
 * Handles the verification-code step shared by the registration and forgot-password flows,
 * choosing endpoints by registerMode and by the login screen's phone or email mode. Once the input
 * holds exactly four characters that differ from the last code sent, the text watcher posts them
 * for checking; the resend button asks for a new code the same way. All three request adapters
 * carry this fragment's tag name, so their replies pass the receiver's tag filter, and the route
 * number then picks the outcome: route 1 shows a sent dialog, 4 moves the forgot-password flow on
 * with result code 2, and 5 saves the returned login info and reports result code 1. The receiver
 * is registered in onResume and unregistered in onPause.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.GenericApi;
import com.app.dragondrum.shareapp.api_adapter.ForgotPasswordAdapter;
import com.app.dragondrum.shareapp.api_adapter.LoginAdapter;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.LoginInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.HashMap;
import java.util.Map;

/**
 * *************** 輸入 PINCODE 驗證碼的 Fragment
 * ********************************
 */
public final class LoginPinFragment extends cus_fragment
{
    @Override
    public String getTagName() { return "frg_login_pin"; }

    private int pageIndex                  = 0;
    /**
     * Read from the "registMode" argument and true when it is missing; true selects the
     * registration endpoints, false the forgot-password ones.
     */
    private boolean registerMode           = false;

    /**
     * Holds the last four-character code sent for checking, or "FFFF" when none is pending; it
     * prevents the same code being posted twice while the text is unchanged.
     */
    private String lastCode                = "FFFF";
    private LoginProvider activityCallback = null;
    private application_variable appVariables = null;

    // Service
    private ForgotPasswordAdapter httpRequester = null;
    private GenericApi apiClient = null;
    /**
     * Used only when a registration code is accepted, to store the returned login info.
     */
    private LoginAdapter userSessionStore = null;
    
    // UI
    private EditText codeInput          = null;
    private TextView resendButton       = null;
    private TextView errorText          = null;
    private AdjustableImageView backIcon  = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            activityCallback = (LoginProvider) getActivity();
            // The arguments Bundle must be set before onCreate; only ClassCastException is caught
            // here, from the LoginProvider cast or the AppCompatActivity casts.
            pageIndex        = getArguments().getInt("page", pageIndex);
            registerMode     = getArguments().getBoolean("registMode",  true);
            appVariables     = (application_variable)getActivity().getApplication();

            // All three adapters get the same tag, so replies from any of them are accepted by
            // resultReceiver.
            httpRequester    = new ForgotPasswordAdapter((android.support.v7.app.AppCompatActivity)getActivity(), getTagName());
            apiClient        = new GenericApi((android.support.v7.app.AppCompatActivity)getActivity(), getTagName());
            userSessionStore = new LoginAdapter((android.support.v7.app.AppCompatActivity)getActivity(), getTagName());
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_login_pin, null);

        // 手機、email 帳號與提示文
        TextView accountText = (TextView)view.findViewById(R.id.frg_login_account_text);
        TextView hintText    = (TextView)view.findViewById(R.id.frg_login_hint);

        // 返回
        backIcon = (AdjustableImageView)view.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        // 輸入的 verify code
        codeInput = (EditText)view.findViewById(R.id.frg_login_vcode);
        codeInput.addTextChangedListener(codeWatcher);

        // 重送
        resendButton = (TextView)view.findViewById(R.id.frg_login_resend);
        resendButton.setOnClickListener(resendClickListener);

        // 錯誤訊息
        errorText = (TextView)view.findViewById(R.id.err);

        // 顯示手機或 email 帳號
        String account = activityCallback.getLoginScreen().account;

        // Any mode other than PHONE shows the account unchanged with the second hint.
        if (activityCallback.getLoginScreen().phoneMode == LoginState.PHONE)
        {
            // 手機號碼以 4-3-其餘 分段顯示
            if (account.length() > 7)
            {
                // Splits the number 4-3-rest, so "0912345678" is shown as "0912 345 678"; an
                // account of seven characters or fewer is not set here, leaving whatever text the
                // layout holds.
                accountText.setText(account.substring(0, 4) + " " + account.substring(4, 7) + " " + account.substring(7));
            }
            hintText.setText(R.string.hint_1);
        }
        else
        {
            accountText.setText(account);
            hintText.setText(R.string.hint_2);
        }

        return view;
    }

    @Override
    public void onPause()
    {
        // Paired with the registration in onResume so the receiver is registered only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The action must match the HTTP adapter's broadcast, or no reply reaches resultReceiver.
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, intentFilter);
    }

    //
    // 返回上一步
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

    //
    // 點選重送
    //
    private View.OnClickListener resendClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // 選重送時，回報訊息等待
            if (registerMode)
            {
                // 註冊流程與忘記密碼不同
                if (activityCallback.getLoginScreen().phoneMode == LoginState.EMAIL)
                {
                    // 使用 Email
                    Map<String, Object> params = new HashMap<>();
                    // Registration resends go through GenericApi on route 1, which the receiver
                    // answers with a "sent" dialog.
                    params.put("email", activityCallback.getLoginScreen().account);
                    apiClient.post(
                            "client/register/email/resend_verify",
                            1,
                            params);
                }
                else
                {
                    // 使用 phone number
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", activityCallback.getLoginScreen().account);
                    apiClient.post(
                            "client/register/moblie/resend_verify",
                            1,
                            params);
                }
            }
            else
            {
                // 忘記密碼流程與註冊不同
                if (activityCallback.getLoginScreen().phoneMode == LoginState.EMAIL)
                {
                    // 使用 Email
                    httpRequester.resendEmailVerify(
                            2,
                            activityCallback.getLoginScreen().account);
                }
                else
                {
                    // 使用 phone number
                    httpRequester.resendPhoneVerify(
                            2,
                            activityCallback.getLoginScreen().account);
                }
            }
        }
    };


    //
    // PINCODE 全部輸入完畢後打去伺服器比對
    //
    private TextWatcher codeWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // 確定輸入完 PINCODE 的四個字元才打 API
            if (s.length() == 4)
            {
                // 如果是新開頁或是用刪除方式短了也再去要一次
                if (!s.toString().equals(lastCode))
                {
                    // Recording the code before posting means another change that leaves the same
                    // four characters sends nothing more. For example, typing 1234 sends it;
                    // deleting the 4 resets lastCode to "FFFF"; retyping 4 gives 1234 again, which
                    // differs from "FFFF" and is sent again.
                    lastCode = s.toString();

                    // 比對 PINCODE
                    if (registerMode)
                    {
                        // 註冊流程與忘記密碼不同
                        if (activityCallback.getLoginScreen().phoneMode == LoginState.EMAIL)
                        {
                            // 使用 Email
                            Map<String, Object> params = new HashMap<>();
                            // Registration by email sends the code under "verifycode", while the
                            // phone branch below sends it under "sms".
                            params.put("email",       activityCallback.getLoginScreen().account);
                            params.put("verifycode",  lastCode);
                            params.put("os_type",     "Android");
                            // The device type joins the manufacturer and model with an underscore;
                            // both registration branches send it along with "os_type".
                            params.put("device_type", Build.MANUFACTURER + "_" + Build.MODEL);
                            // Route 5 with LoginInfo.class lets the receiver cast the reply data
                            // to LoginInfo once the code is accepted.
                            apiClient.postWithToken(
                                    "client/register/email/verify",
                                    5,
                                    params,
                                    LoginInfo.class);
                        }
                        else
                        {
                            // 使用 phone number
                            Map<String, Object> params = new HashMap<>();
                            params.put("phone",       activityCallback.getLoginScreen().account);
                            params.put("sms",         lastCode);
                            params.put("os_type",     "Android");
                            params.put("device_type", Build.MANUFACTURER + "_" + Build.MODEL);
                            apiClient.postWithToken(
                                    "client/register/mobile/verify",
                                    5,
                                    params,
                                    LoginInfo.class);
                        }
                    }
                    else
                    {
                        // 忘記密碼流程與註冊不同
                        if (activityCallback.getLoginScreen().phoneMode == LoginState.EMAIL)
                        {
                            // 使用 Email
                            Map<String, Object> params = new HashMap<>();
                            params.put("email",      activityCallback.getLoginScreen().account);
                            params.put("verifycode", lastCode);
                            // Forgot-password checks use route 4 and ask for no typed data, since
                            // the receiver only needs success to move on.
                            httpRequester.postWithToken(
                                    "client/fogetpassword/mail/get_token",
                                    4,
                                    params,
                                    null);
                        }
                        else
                        {
                            // 使用 phone number
                            Map<String, Object> params = new HashMap<>();
                            params.put("phone", activityCallback.getLoginScreen().account);
                            params.put("sms",   lastCode);
                            httpRequester.postWithToken(
                                    "client/fogetpassword/mobile/get_token",
                                    4,
                                    params,
                                    null);
                        }
                    }
                }
            }
            else
            {
                // Any length other than four clears the pending code, so the next complete entry
                // is always sent.
                lastCode = "FFFF";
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
            ResultParams result = (ResultParams)intent.getSerializableExtra("ResultParams");
            // 不屬於在此 Fragment 應該接收的事件
            if (result == null || !result.getTag().equals(getTagName()))
                return;

            // A 200 status only means the server answered; the body's error code decides success.
            if (result.getHttp_response_code().equals(200))
            {
                GenericRsp response = (GenericRsp)result.getData();
                if (response.getError().getErrorCode().equals(APIErrorCode.Success))
                {
                    // Only routes 1, 4 and 5 have cases; a successful reply on any other route
                    // passes through with no action.
                    switch (result.getRoute())
                    {
                        case 1:
                        {
                            // 新的 PINCODE 寄出成功
                            MessageDialog2 dialog = new MessageDialog2(getActivity(), null, "寄送成功");
                            dialog.acceptText = "確定";
                            dialog.show();
                            break;
                        }
                        case 4:
                        {
                            // 忘記密碼 : PINCODE 比對成功，進入重設密碼
                            activityCallback.onResult(pageIndex, 2, new Bundle());
                            break;
                        }
                        case 5:
                        {
                            // 驗證 PINCODE 成功
                            LoginInfo loginInfo = (LoginInfo) response.getData();
                            // The login info returned by registration verification is handed to
                            // LoginAdapter with the Application before the host is told to
                            // continue.
                            userSessionStore.onLoginSuccess(getActivity().getApplication(), loginInfo);

                            // 已經產生 Token 了
                            activityCallback.onResult(pageIndex, 1, new Bundle());
                            break;
                        }
                    }
                }
                else
                {
                    // 顯示錯誤訊息
                    CommonUtil.showToast(getActivity(), response.getError().getErrorCode().getMessage());
                }
            }
            else
            {
                // 回應非 200
                CommonUtil.showToast(getActivity(), "網路錯誤");
            }
        }
    };

}
