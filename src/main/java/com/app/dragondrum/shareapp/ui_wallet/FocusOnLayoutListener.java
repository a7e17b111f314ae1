/*
 * Acts as a one-shot layout listener for WalletPasswordFragment. After the first global layout it
 * focuses the password field and asks the input method service to show the keyboard with flag 1
 * (SHOW_IMPLICIT). It then unregisters itself, so later layouts do not repeat this.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

final class FocusOnLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    final WalletPasswordFragment fragment;

    FocusOnLayoutListener(WalletPasswordFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout()
    {
        this.fragment.passwordEdit.requestFocus();
        ((InputMethodManager)this.fragment.getActivity().getSystemService("input_method")).showSoftInput(this.fragment.passwordEdit, 1);
        this.fragment.passwordEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
