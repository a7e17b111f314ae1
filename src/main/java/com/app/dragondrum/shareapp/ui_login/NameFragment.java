/*
 * Asks the user for a nickname and saves it both through UserApi and to the local profile store.
 * The done button is clickable only while the name field has text, and back shows a dialog instead
 * of leaving the page. The save request uses route 0. Replies arrive as broadcasts, and the
 * receiver registered in onResume turns a successful route 0 reply tagged for this fragment into
 * result code 1 for the hosting activity, or shows a toast on failure.
 */
package com.app.dragondrum.shareapp.ui_login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle1;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.LoginAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.LoginProvider;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;

public final class NameFragment extends cus_fragment {
    private int pageIndex = 0;

    private LoginProvider callbacks;
    private AdjustableImageView backIcon;
    private EditText nameInput;
    private RoundButtonStyle1 doneButton;
    /**
     * Both API objects are built with this fragment's tag name, which the receiver compares
     * against rp.getTag().
     */
    private UserApi nameApi;
    private LoginAdapter userApi;
    private application_variable appState;

    @Override
    public String getTagName() {
        return "frg_login_name";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A host activity that does not implement LoginProvider, or an application that is not
            // application_variable, fails with ClassCastException and is rethrown with a fixed
            // message.
            callbacks = (LoginProvider) getActivity();
            // get bundle argument
            pageIndex = getArguments().getInt("page", pageIndex);

            appState = (application_variable) getActivity().getApplication();
            nameApi = new UserApi(getActivity(), getTagName());
            // LoginAdapter takes an AppCompatActivity, so a host of another type fails in the same
            // catch.
            userApi = new LoginAdapter((android.support.v7.app.AppCompatActivity) getActivity(), getTagName());

        } catch (ClassCastException e) {
            // error happen, implement QuickMenuCallback to your Activity.
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_login_name, null);

        backIcon = (AdjustableImageView) v.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        nameInput = (EditText) v.findViewById(R.id.frg_login_name);
        // doneButton is assigned after this watcher is added, but the watcher runs only on later
        // edits, and by then the button is set.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing one character gives length 1, which activates the button and
                // attaches the click listener. Deleting it back to length 0 deactivates the button
                // and removes the listener, so taps do nothing.
                if (s.length() > 0) {
                    doneButton.setActive(true);
                    doneButton.setOnClickListener(doneClickListener);
                } else {
                    doneButton.setActive(false);
                    doneButton.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        doneButton = (RoundButtonStyle1) v.findViewById(R.id.frg_login_done);
        // The button starts inactive with no click listener, and only the watcher attaches
        // doneClickListener.
        doneButton.setActive(false);

        return v;
    }

    // Events

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    };
            // Back never leaves this page: it shows a dialog asking for the nickname, and the
            // dialog's single button only closes it.
            new AlertDialog.Builder(getActivity()).setMessage("請完成輸入暱稱").
                    setPositiveButton("是", dialogClickListener).show();
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isEmpty does not trim, so a name made only of spaces is accepted and sent.
            if (nameInput.getText().toString().isEmpty())
                CommonUtil.showToast(getActivity(), "請輸入暱稱");
            else {
                // The User sent with route 0 carries only the uid from the global profile and the
                // new name.
                User user = new User();
                user.setUid(GlobalState.userProfile.uid);
                user.setName(nameInput.getText().toString());

                nameApi.saveUser(0, user);
                // The local save runs right away, whether or not the server save succeeds. Only the
                // name changes; the rest of the stored profile (the phone or e-mail just registered) stays.
                GlobalState.userProfile.name = user.getName();
                UserProfileStore.saveUserProfile(appState, GlobalState.userProfile);
            }
        }
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The busy flag is cleared for every broadcast with this action, before the tag check,
            // so replies meant for other fragments clear it as well.
            callbacks.onStatusChanged2(false);
            ResultParams rp = (ResultParams) intent.getSerializableExtra("ResultParams");
            // A broadcast without ResultParams, or one tagged for another fragment, is ignored
            // after the flag is cleared.
            if (rp != null && rp.getTag().equals(getTagName())) {
                if (rp.getHttp_response_code().equals(Integer.valueOf(200))) {
                    GenericRsp rsp = (GenericRsp) rp.getData();
                    if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {

                        switch (rp.getRoute()) {
                            // Route 0 matches saveUser(0, ...), and a successful reply reports
                            // code 1 with an empty bundle.
                            case 0://新增暱稱
                                callbacks.onResult(pageIndex, 1, new Bundle());
                                break;
                        }
                    } else {
                        // On a server-side error the toast shows the message attached to the
                        // returned APIErrorCode, and the page stays open.
                        CommonUtil.showToast(getActivity(), rsp.getError().getErrorCode().getMessage());
                    }
                } else {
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
        // Registering on resume and unregistering on pause means broadcasts sent while this page
        // is paused are not delivered to it.
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }
}
