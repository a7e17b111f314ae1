/*
 * Builds the account management screen, which has a back row, a fixed title and two rows that each
 * open another screen. The back row finishes the host activity. The verification row starts
 * FragmentViewActivity with the ACCOUNT_VERIFICATION fragment type and a slide transition. The
 * bank account row starts act_wallet with a "mode" extra of 0. Each row click builds a new Intent,
 * so the fragment carries no state from one click to the next.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.ui_wallet.act_wallet;

public class AccountManagementFragment extends cus_fragment {
    private static final String TAG = AccountManagementFragment.class.getSimpleName();
    private FragmentManager fragmentManager;

    private LinearLayout titleBack;
    private TextView titleText;
    private TextHintHolder accountVerification;
    private TextHintHolder bankAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the host activity's support fragment manager, not this fragment's child manager.
        this.fragmentManager = this.getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null parent, the layout's root layout_ attributes are not applied; the container
        // the host adds the view to decides its size.
        View fragmentView = inflater.inflate(R.layout.account_management, null);

        this.titleBack = (LinearLayout) fragmentView.findViewById(R.id.title_back);
        this.titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not pop a fragment here; it ends the whole host activity.
                AccountManagementFragment.this.getActivity().finish();
            }
        });
        this.titleText = (TextView) fragmentView.findViewById(R.id.title_text);
        this.titleText.setText("帳戶管理");

        this.accountVerification = (TextHintHolder) fragmentView
                .findViewById(R.id.account_verification);
        this.accountVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementFragment.this.getActivity(), FragmentViewActivity.class);
                // FragmentViewActivity reads the "type" extra to know which screen to show.
                intent.putExtra("type", FragmentViewActivity.FragmentType.ACCOUNT_VERIFICATION);
                AccountManagementFragment.this.startActivity(intent);
                // overridePendingTransition has to follow startActivity directly, so the slide
                // applies to the transition just started.
                AccountManagementFragment.this.getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            }
        });

        this.bankAccount = (TextHintHolder) fragmentView.findViewById(R.id.bankaccount);
        this.bankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementFragment.this.getActivity(), act_wallet.class);
                // This entry sets no custom transition, so the default activity animation is used.
                intent.putExtra("mode", 0);
                AccountManagementFragment.this.startActivity(intent);
            }
        });
        return fragmentView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
