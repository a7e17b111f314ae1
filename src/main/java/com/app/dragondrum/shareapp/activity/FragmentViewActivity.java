/*
 * Hosts one screen picked by the launching intent. onCreate reads a FragmentType from the "type"
 * extra, builds the matching fragment, hands it all the intent's extras as arguments and puts it
 * into the content view on the back stack. A back-stack listener finishes the activity once that
 * stack is empty, so popping the only fragment closes the screen. The intent must carry a
 * FragmentType under "type". onStart calls the application's ensureReady each time the activity
 * starts.
 */
package com.app.dragondrum.shareapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.FragmentListener;
import com.app.dragondrum.shareapp.fragment.account.AccountManagementFragment;
import com.app.dragondrum.shareapp.fragment.account.AccountVerificationFragment;
import com.app.dragondrum.shareapp.fragment.account.UpdateContactFragment;
import com.app.dragondrum.shareapp.fragment.account.ViewUserFragment;
import com.app.dragondrum.shareapp.fragment.item.ItemSelectorFragment;
import com.app.dragondrum.shareapp.fragment.message.MessageListFragment;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_main.frg_home_wish;

public class FragmentViewActivity extends AppCompatActivity implements FragmentListener {
    /**
     * Each constant selects exactly one fragment class in the switch in onCreate.
     */
    public static enum FragmentType {
        USER_WISH_LIST, ACCOUNT_MANAGEMENT, VIEW_USER, MESSAGE_BOARD,
        MY_ITEM_LIST, ACCOUNT_VERIFICATION, UPDATE_CONTRACT
    }
    private static final String TAG = FragmentViewActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private application_variable app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment);
        this.app = (application_variable) getApplication();
        this.fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // The launcher must put a FragmentType under this key, because the switch below cannot
        // handle a missing value.
        FragmentType type = (FragmentType) intent.getSerializableExtra("type");
        cus_fragment fragment = null;
        switch (type) {
            case USER_WISH_LIST:
                fragment = new frg_home_wish();
                break;
            case ACCOUNT_MANAGEMENT :
                fragment = new AccountManagementFragment();
                break;
            case VIEW_USER:
                fragment = new ViewUserFragment();
                break;
            case MESSAGE_BOARD:
                fragment = new MessageListFragment();
                break;
            case MY_ITEM_LIST:
                fragment = new ItemSelectorFragment();
                break;
            case ACCOUNT_VERIFICATION:
                fragment = new AccountVerificationFragment();
                break;
            case UPDATE_CONTRACT:
                fragment = new UpdateContactFragment();
                break;
        }
        // On recreation the fragment manager restores the earlier fragment itself, so the new
        // instance is only committed on first creation.
        if (savedInstanceState == null) {
            // The whole extras bundle is passed on, including the "type" entry, so the fragment
            // reads its own inputs from the same intent.
            fragment.setArguments(intent.getExtras());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            // Putting the first fragment on the back stack lets Back pop it, and the listener
            // below then ends the activity.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        // Close the activity once the back stack is empty
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void showFragment(cus_fragment fragment) {
    }

    @Override
    public void hideFragment(cus_fragment fragment) {
    }

    @Override
    public void onStatusChanged2(Boolean status) {
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultBundle) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when the user returns from another activity.
        this.app.ensureReady();
    }
}
