/*
 * Shows the account verification screen, with three entries for updating a contact detail: mobile,
 * email and link. Mobile and email start FragmentViewActivity with the UPDATE_CONTRACT type and an
 * UpdateType extra. Link instead swaps an UpdateContactFragment into the host's content view
 * through the activity's fragment manager and puts that change on the back stack. The profile
 * loaded in onCreate feeds onResume, which writes the stored mobile number and email into their
 * entries each time the screen becomes visible.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHolderStyle8;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;

public final class AccountVerificationFragment extends cus_fragment {
    /**
     * This is the host activity's manager, not a child manager, so the link screen replaces the
     * whole activity content rather than a region inside this fragment's view.
     */
    private FragmentManager fragmentManager;

    private user_profile_data userProfile;

    private LinearLayout titleBack;
    private TextView titleText;
    private TextHolderStyle8 mobileButton;
    private TextHolderStyle8 emailButton;
    private TextHolderStyle8 linkButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentManager = this.getActivity().getSupportFragmentManager();
        // The profile is read once per instance; it is the cached object that the update screens
        // change, and onResume shows its values again when the user comes back from one.
        this.userProfile = UserProfileStore.loadUserProfile(this.getActivity().getApplication());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.account_verification, null);

        this.titleBack = (LinearLayout) fragmentView.findViewById(R.id.title_back);
        this.titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Back finishes the host activity; it does not pop the back stack entry that the
                // link entry may have added.
                AccountVerificationFragment.this.getActivity().finish();
            }
        });
        this.titleText = (TextView) fragmentView.findViewById(R.id.title_text);
        this.titleText.setText("帳號驗證");

        this.mobileButton = (TextHolderStyle8) fragmentView.findViewById(R.id.btn_mobile);
        this.mobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(AccountVerificationFragment.this.getActivity(), FragmentViewActivity.class);
                // The mobile and email entries differ only in the "updateType" extra; "type" is
                // UPDATE_CONTRACT for both.
                intent.putExtra("type", FragmentViewActivity.FragmentType.UPDATE_CONTRACT);
                intent.putExtra("updateType", UpdateContactFragment.UpdateType.MOBILE);
                AccountVerificationFragment.this.startActivity(intent);
                // The transition override must come right after startActivity to affect this
                // launch.
                AccountVerificationFragment.this.getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            }
        });
        this.emailButton = (TextHolderStyle8) fragmentView.findViewById(R.id.btn_email);
        this.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(AccountVerificationFragment.this.getActivity(), FragmentViewActivity.class);
                intent.putExtra("type", FragmentViewActivity.FragmentType.UPDATE_CONTRACT);
                intent.putExtra("updateType", UpdateContactFragment.UpdateType.EMAIL);
                AccountVerificationFragment.this.startActivity(intent);
                AccountVerificationFragment.this.getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            }
        });
        this.linkButton = (TextHolderStyle8) fragmentView.findViewById(R.id.btn_link);
        this.linkButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Open the link update screen in a transaction that is kept on the back stack
                        Fragment fragment = new UpdateContactFragment();
                        Bundle args = new Bundle();
                        // Unlike the other two entries, the kind is passed as a fragment argument
                        // under "updateType", which UpdateContactFragment reads, not as an intent extra.
                        args.putSerializable("updateType", UpdateContactFragment.UpdateType.LINK);
                        fragment.setArguments(args);
                        FragmentTransaction transaction = AccountVerificationFragment.this.fragmentManager.beginTransaction();
                        // Custom animations apply only to operations added after them, so this
                        // call has to come before replace.
                        transaction.setCustomAnimations(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                        // android.R.id.content is the activity's root content container, so the
                        // new fragment covers the whole screen. Because the change is on the back
                        // stack, this fragment's view is torn down and rebuilt when the user
                        // returns, but onCreate does not run again.
                        transaction.replace(android.R.id.content, fragment);
                        // A null back stack name is enough for the back button to pop this
                        // transaction and show the verification screen again.
                        transaction.addToBackStack(null);
                        // The commit goes through even if the activity has already saved its
                        // state; in that case this transaction may be lost if the activity is
                        // later restored.
                        transaction.commitAllowingStateLoss();
                    }
                });

        return fragmentView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onCreateView has always run by now, so both holders exist. Only non-empty values are
        // written; a null or empty field leaves the holder showing whatever value text it already
        // has.
        if (this.userProfile.mobilephone != null && !this.userProfile.mobilephone.isEmpty()) {
            this.mobileButton.setValueText(this.userProfile.mobilephone);
        }
        if (this.userProfile.email != null && !this.userProfile.email.isEmpty()) {
            this.emailButton.setValueText(this.userProfile.email);
        }
    }
}
