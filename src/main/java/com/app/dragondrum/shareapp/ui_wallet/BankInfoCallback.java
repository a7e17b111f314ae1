/*
 * Confirmation-dialog accept handler that reports result code 4, with the held BankInfoFragment's
 * page and an empty bundle, to that fragment's WalletProvider callback.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.os.Bundle;

import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;

final class BankInfoCallback
    implements ConfirmDialog2.OnAcceptListener
{
    final BankInfoFragment fragment;

    BankInfoCallback(BankInfoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onAccept()
    {
        this.fragment.callback.onResult(this.fragment.page, 4, Bundle.EMPTY);
    }
}
