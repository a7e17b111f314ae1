/*
 * Callback whose host also exposes its bank info screen.
 */
package com.app.dragondrum.shareapp.callback;

import com.app.dragondrum.shareapp.ui_wallet.BankInfo;

public interface WalletProvider extends BaseCallback {
    public BankInfo getWalletScreen();
}
