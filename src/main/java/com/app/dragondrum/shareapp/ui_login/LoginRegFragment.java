/*
 * A registration screen where the user signs up with a phone number or an email address and a
 * password. A selector switches between phone and email mode. Each switch changes the icon, the
 * hint and the input length limit, and records the mode on the host's login screen. The terms
 * checkbox arms the submit button. Submit checks the password and the account locally, then posts
 * to the phone or email register route as route 0. The reply comes back as a broadcast, which is
 * matched by tag. On success the account is stored in the global profile and on the login screen,
 * result 1 is reported to the host, and the profile is saved.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle1;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle4;
import com.app.dragondrum.customlayout.customView.SelectorStyle.SelectorStyle1;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.GenericApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.ValidationUtils;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoginRegFragment extends cus_fragment {
	private LoginProvider navigationCallbacks;
	private application_variable appVariables;

	/**
	 * Defaults to 0 and is replaced by the "page" argument. It is passed as the first argument to
	 * every onResult call, so the host can tell which page is reporting.
	 */
	private int pageIndex = 0;
	private EditText accountInput;
	EditText passwordInput;
	EditText confirmPasswordInput;
	private RoundButtonStyle1 registerButton;
	private TextView phoneCodeLabel;
	private ImageView accountIcon;
	private TextView serviceLink;
	RoundButtonStyle4 acceptCheckBox;

	/**
	 * Built in onCreateView and swapped by the selector: phone input is limited to 10 characters,
	 * email input to 45.
	 */
	private InputFilter[] phoneFilters;
	private InputFilter[] emailFilters;
	private AdjustableImageView backButton;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If the host activity does not implement LoginProvider, the cast fails and is
			// rethrown with a message. The fragment must also be created with an arguments bundle,
			// because getArguments() is dereferenced directly.
			navigationCallbacks = (LoginProvider) getActivity();
			pageIndex = getArguments().getInt("page", pageIndex);
			appVariables = (application_variable) getActivity().getApplication();
			// The adapter is created with this fragment's tag, and resultReceiver ignores any
			// broadcast whose tag differs.
			httpAdapter = new GenericApi((AppCompatActivity) getActivity(), getTagName());
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_login_reg, null);

		SelectorStyle1 selector = (SelectorStyle1) view.findViewById(R.id.frg_login_SS1);
		selector.setmSS1Listener(selectorListener);
		// The screen starts in phone mode, and this must stay consistent with the phone filter set
		// at the end of this method, because the selector listener is not called on creation.
		navigationCallbacks.getLoginScreen().setPhoneMode(LoginState.PHONE);

		accountInput = (EditText) view.findViewById(R.id.frg_login_account);
		passwordInput = (EditText) view.findViewById(R.id.frg_registration_pwd1);
		confirmPasswordInput = (EditText) view.findViewById(R.id.frg_registration_pwd2);
		backButton = (AdjustableImageView) view.findViewById(R.id.icon_back);
		backButton.setOnClickListener(backClickListener);
		registerButton = (RoundButtonStyle1) view.findViewById(R.id.frg_login_register);
		// The button starts inactive and has no click listener. submitClickListener is attached
		// only while the terms box is checked, so tapping an unchecked form does nothing.
		registerButton.setActive(false);
		phoneCodeLabel = (TextView) view.findViewById(R.id.frg_login_phone_code);
		accountIcon = (ImageView) view.findViewById(R.id.icon_account);
		serviceLink = (TextView) view.findViewById(R.id.service);
		serviceLink.setOnClickListener(serviceClickListener);
		acceptCheckBox = (RoundButtonStyle4) view.findViewById(R.id.accept_service);
		acceptCheckBox.setInitCheck(false);
		acceptCheckBox.setOnCheckListener(new RoundButtonStyle4.OnCheckListener() {
			@Override public void onCheckChanged(boolean isChecked) {
				if (isChecked) {
					registerButton.setActive(true);
					registerButton.setOnClickListener(submitClickListener);
				} else {
					registerButton.setActive(false);
					registerButton.setOnClickListener(null);
				}
			}
		});

		phoneFilters = new InputFilter[1];
		phoneFilters[0] = new InputFilter.LengthFilter(10);

		emailFilters = new InputFilter[1];
		emailFilters[0] = new InputFilter.LengthFilter(45);

		accountInput.setFilters(phoneFilters);

		return view;
	}

	/**
	 * left means phone mode and right means email mode. Both branches set the same five things, so
	 * the two modes never mix a phone hint with an email filter.
	 */
	private SelectorStyle1.StatusListener selectorListener = new SelectorStyle1.StatusListener() {
		@Override
		public final void onStatusChanged(boolean left) {
			if (left) {
				Glide.with(getActivity()).load(Integer.valueOf(R.drawable.icon_phone)).into(accountIcon);
				accountInput.setHint(R.string.enter_phone);
				navigationCallbacks.getLoginScreen().setPhoneMode(LoginState.PHONE);
				phoneCodeLabel.setVisibility(View.VISIBLE);
				accountInput.setFilters(phoneFilters);
			} else {
				Glide.with(getActivity()).load(Integer.valueOf(R.drawable.icon_email)).into(accountIcon);
				accountInput.setHint(R.string.enter_email);
				navigationCallbacks.getLoginScreen().setPhoneMode(LoginState.EMAIL);
				phoneCodeLabel.setVisibility(View.GONE);
				accountInput.setFilters(emailFilters);
			}
		}
	};

	/**
	 * Reports result code 0 with "setReturn" set to true, and leaves navigation to the host.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			Bundle args = new Bundle();
			args.putBoolean("setReturn", true);
			navigationCallbacks.onResult(pageIndex, 0, args);

		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// The checks run in order and only the first failure shows a toast. For example, "abc"
			// typed in both fields passes the match check but fails the 8-character minimum.
			boolean validPassword = true;

			if (!acceptCheckBox.getChecked()) {
				CommonUtil.showToast(getActivity(), "請同意服務條款");
				validPassword = false;
			} else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
				CommonUtil.showToast(getActivity(), "密碼不一致");
				validPassword = false;
			} else if (passwordInput.getText().toString().length() < 8) {
				CommonUtil.showToast(getActivity(), "密碼長度不夠，至少8個字元");
				validPassword = false;
			} else {
				// The greedy leading .* makes group(1) the last forbidden character in the
				// password. For "pa#ss@word1", the toast names "@" rather than "#".
				Matcher match = FORBIDDEN_CHARS.matcher(passwordInput.getText().toString());
				if (match.find()) {
					CommonUtil.showToast(getActivity(), "不支持" + match.group(1).toString() + "字符");
					validPassword = false;
				}
			}

			if (validPassword) {
				// The account format is checked only after the password passes. A badly formatted
				// account shows a toast and sends nothing.
				if (navigationCallbacks.getLoginScreen().phoneMode == LoginState.PHONE) {
					if (ValidationUtils.isMobileNumber(accountInput.getText().toString())) {
						// The busy state is switched on before posting, and resultReceiver
						// switches it back off with false when a tagged reply arrives.
						navigationCallbacks.onStatusChanged2(true);
						String phone = accountInput.getText().toString();
						String password = passwordInput.getText().toString();
						Map<String, Object> params = new HashMap<>();
						params.put("phone", phone);
						params.put("password", password);
						// Route 0 is the value that resultReceiver's switch handles. Any other
						// route number would be ignored on return.
						httpAdapter.post("client/register/mobile/regist", 0, params);
					} else {
						CommonUtil.showToast(getActivity(), "手機格式錯誤");
					}
				} else {
					if (ValidationUtils.isEmail(accountInput.getText().toString())) {
						navigationCallbacks.onStatusChanged2(true);
						String email = accountInput.getText().toString();
						String password = passwordInput.getText().toString();

						Map<String, Object> params = new HashMap<>();
						params.put("email", email);
						params.put("password", password);
						httpAdapter.post("client/register/email/regist", 0, params);
					} else {
						CommonUtil.showToast(getActivity(), "信箱格式錯誤");
					}
				}
			}
		}
	};

	/**
	 * Result code 2 asks the host to show the terms of service.
	 */
	private View.OnClickListener serviceClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			navigationCallbacks.onResult(pageIndex, 2, new Bundle());
		}
	};

	@Override
	public final void onPause() {
		// This unregisters the receiver registered in onResume, so replies that arrive while the
		// fragment is paused are not delivered here.
		getActivity().unregisterReceiver(resultReceiver);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");

			if (resultParams != null) {
				// Every API broadcast uses the same action, so the tag check keeps this fragment
				// to its own requests.
				if (!resultParams.getTag().equals(getTagName())) return;
				navigationCallbacks.onStatusChanged2(false);

				// Any HTTP status other than 200 produces the generic network error toast, without
				// reading the body.
				if (resultParams.getHttp_response_code() == 200) {
					GenericRsp gr = (GenericRsp) resultParams.getData();
					// The two not-verified codes are handled the same way as Success, so
					// registration moves on even when the server reports the new account as
					// unverified.
					if (gr.getError().getErrorCode().equals(APIErrorCode.Success)
							|| gr.getError().getErrorCode().equals(APIErrorCode.EmailNotVerify)
							|| gr.getError().getErrorCode().equals(APIErrorCode.MobileNotVerify)) {
						switch (resultParams.getRoute()) {
							case 0:
								navigationCallbacks.onStatusChanged2(false);
								if (navigationCallbacks.getLoginScreen().phoneMode == LoginState.PHONE) {
									// The account is read from the input field when the reply
									// arrives, not captured at submit time.
									GlobalState.userProfile.mobilephone = accountInput.getText().toString();
								} else {
									GlobalState.userProfile.email = accountInput.getText().toString();
								}

								navigationCallbacks.getLoginScreen().account = accountInput.getText().toString();
								navigationCallbacks.getLoginScreen().password = passwordInput.getText().toString();

								// Result code 1 tells the host that registration finished, after
								// the account and password have been copied to the login screen.
								// The profile is saved after that.
								navigationCallbacks.onResult(pageIndex, 1, new Bundle());
								UserProfileStore.saveUserProfile(getActivity().getApplication(), GlobalState.userProfile);
								break;
							default: break;
						}
					} else {
						CommonUtil.showToast(getActivity(), gr.getError().getErrorCode().getMessage());
					}
				} else {
					CommonUtil.showToast(getActivity(), "網路錯誤");
				}
			}
		}
	};

	/**
	 * Matches any password that contains at least one of the listed characters anywhere. Group 1
	 * captures the offending character for the toast.
	 */
	static final Pattern FORBIDDEN_CHARS = Pattern.compile("^.*([~#@&$*+%{}<>\\[\\]|\"\\_]).*$");

	private GenericApi httpAdapter;

	@Override
	public final String getTagName() {
		return "frg_login_reg";
	}
}
