/*
 * Screen listing a user's comments in two tabs. The user id and name come from the starting
 * intent. The name builds the title, and the id is passed to a CommentListFragment that the
 * FragmentPagerAdapter creates for each tab, together with the tab index as page. TabLayout is
 * bound to the ViewPager after the adapter is set, so the tab labels come from getPageTitle. The
 * back icon finishes with RESULT_OK and a slide-out animation.
 */
package com.app.dragondrum.shareapp.ui_contract_comment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.application_variable;

public class act_contract_comment extends AppCompatActivity {

    private static String TAG = "act_contract_comment";

    private application_variable appVariables;

    private TabLayout    tabs;
    private ViewPager    viewPager;
    private FragmentPagerAdapter pagerAdapter;

    String uid;
    private String userName;

    private LoadingDialog extendedView;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled at once so repeated taps don't run finish again.
            v.setEnabled(false);

            setResult(Activity.RESULT_OK);
            finish();
            // Called right after finish to set this activity's exit transition.
            overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
        }
    };





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contract_comment);

        appVariables = (application_variable) getApplication();
        appVariables.ensureReady();

        uid = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("name");

        ((AdjustableImageView) findViewById(R.id.icon_back)).setOnClickListener(backClickListener);
        ((TextView) findViewById(R.id.title)).setText(userName + "的評價");

        extendedView = new LoadingDialog(act_contract_comment.this);

        viewPager = findViewById(R.id.mViewPager);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            // The tab labels; their count sets how many pages the pager has, and their indices are
            // the page values 0 and 1 that CommentListFragment uses to choose its request.
            private final String[] titles = {
                    "作為分享人",
                    "作為使用人"
            };


            @Override
            public int getCount() {
                return titles.length;
            }





            @Override
            public Fragment getItem(int position) {
                // Each position gets a new fragment with uid and its own position as page.
                // getCount limits positions to 0 and 1, so the null default is not returned.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new CommentListFragment();
                        Bundle args0 = new Bundle();
                        args0.putString("uid", uid);
                        args0.putInt("page", position);
                        fragment.setArguments(args0);
                        break;

                    case 1:
                        fragment = new CommentListFragment();
                        Bundle args1 = new Bundle();
                        args1.putString("uid", uid);
                        args1.putInt("page", position);
                        fragment.setArguments(args1);
                        break;

                }
                return fragment;
            }





            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }





            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };

        // The adapter is set before setupWithViewPager so the tabs are built from its titles.
        viewPager.setAdapter(pagerAdapter);

        tabs = (TabLayout) findViewById(R.id.Tabs);
        tabs.setupWithViewPager(viewPager);



    }



}
