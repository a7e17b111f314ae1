/*
 * Shows a menu with two rows. Tapping bank sends result code 2 and tapping backend sends code 3 to
 * the host activity. Each result carries the page index from the arguments and an empty bundle,
 * and the activity handles what follows.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHolderStyle8;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.WalletProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class WalletOptionFragment
        extends cus_fragment
{
    private TextHolderStyle8 bankView;
    private TextHolderStyle8 backendView;
    /**
     * Keeps 0 when the arguments lack "page".
     */
    private int page = 0;

    private WalletProvider callback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The host must implement WalletProvider; otherwise the ClassCastException is rethrown
            // with a fixed message.
            this.callback = (WalletProvider)getActivity();
            this.page = getArguments().getInt("page", this.page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_wallet_option, null);

        this.bankView = (TextHolderStyle8)view.findViewById(R.id.profile_bank);
        this.bankView.setOnClickListener(this.bankClickListener);
        this.backendView = (TextHolderStyle8)view.findViewById(R.id.profile_backend);
        this.backendView.setOnClickListener(this.backendClickListener);

        return view;
    }

    private View.OnClickListener bankClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            // Bundle.EMPTY is a shared, immutable empty bundle, so receivers must not put values
            // into it.
            WalletOptionFragment.this.callback.onResult(WalletOptionFragment.this.page, 2, Bundle.EMPTY);
        }
    };
    private View.OnClickListener backendClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            WalletOptionFragment.this.callback.onResult(WalletOptionFragment.this.page, 3, Bundle.EMPTY);
        }
    };
}
