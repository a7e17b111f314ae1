/*
 * Host callback that lets fragments ask to be shown or hidden.
 */
package com.app.dragondrum.shareapp.callback;

import com.app.dragondrum.shareapp.object.cus_fragment;

public interface FragmentListener extends BaseCallback {
    public void showFragment(cus_fragment fragment);
    public void hideFragment(cus_fragment fragment);
}
