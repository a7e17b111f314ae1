/*
 * Asks for the wallet password in a single field, with an erase button and a complete action.
 * FocusOnLayoutListener gives the field focus and raises the soft keyboard once the first layout
 * pass finishes. On complete, a password shorter than 6 characters shows a toast; otherwise it
 * goes to the host activity under "password" with result code 0.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.WalletProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class WalletPasswordFragment
        extends cus_fragment
{
    private int page;
    private WalletProvider callback;
    /**
     * Package-private so that FocusOnLayoutListener can focus it and show the keyboard for it.
     */
    EditTextActiveLine passwordEdit;
    private AdjustableImageView eraseButton;
    private TextView completeView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.callback = (WalletProvider)getActivity();
            this.page = getArguments().getInt("page", this.page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_wallet_pwd, null);

        this.passwordEdit = (EditTextActiveLine)view.findViewById(R.id.editText);
        // Focus is requested at once, but showing the keyboard waits for layout, so a listener is
        // registered for that.
        this.passwordEdit.requestFocus();
        this.passwordEdit.getViewTreeObserver().addOnGlobalLayoutListener(new FocusOnLayoutListener(this));

        this.eraseButton = (AdjustableImageView)view.findViewById(R.id.erase);
        this.eraseButton.setOnClickListener(this.eraseClickListener);
        this.completeView = (TextView)view.findViewById(R.id.complete);
        this.completeView.setOnClickListener(this.completeClickListener);

        return view;
    }

    private View.OnClickListener eraseClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            // Clears the field through the custom view's setEditText.
            WalletPasswordFragment.this.passwordEdit.setEditText("");
        }
    };
    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            String password = WalletPasswordFragment.this.passwordEdit.getEditText().getText().toString();
            // The length is counted in chars: "12345" (5) is rejected and "123456" (6) is sent. No
            // other checks are made here.
            if (password.length() < 6) {
                CommonUtil.showToast(getActivity(), "密碼長度不對");
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putString("password", password);
                WalletPasswordFragment.this.callback.onResult(WalletPasswordFragment.this.page, 0, bundle);
            }
        }
    };
}
