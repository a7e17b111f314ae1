/*
 * Runs a five-page swipeable tutorial in which each page pairs one image with one background, both
 * looked up by page position. A page-change listener swaps the page dots and skip control for an
 * animated start label once the last page is selected, and swaps them back when the user swipes
 * away. The start label and the skip control share one click handler. It stores "firstTime" as
 * false, opens act_main with any data URI this activity was launched with, and finishes.
 */
package com.app.dragondrum.shareapp.ui_splash;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_main.act_main;

public class act_tutorial extends AppCompatActivity {

    private ViewPager viewPager;
    private TutorialPagerAdapter adapter;
    private TabLayout tabLayout;
    private TextView startTextView;
    private LinearLayout skipLayout;

    // 頁面代碼
    private final static SparseIntArray pageImages = new SparseIntArray();

    static {
        // Keys 0–4 match ViewPager positions; getCount returns 5, so every position has an entry,
        // whereas SparseIntArray.get would return 0 for a missing key.
        pageImages.append(0, R.drawable.tutorial1);
        pageImages.append(1, R.drawable.tutorial2);
        pageImages.append(2, R.drawable.tutorial3);
        pageImages.append(3, R.drawable.tutorial4);
        pageImages.append(4, R.drawable.tutorial5);
    }

    // 背景代碼
    private final static SparseIntArray themeBackgrounds = new SparseIntArray();

    static {
        // Keyed the same way as pageImages, so page n always shows image n on background n.
        themeBackgrounds.append(0, R.drawable.bkg_tutorial_theme_1);
        themeBackgrounds.append(1, R.drawable.bkg_tutorial_theme_2);
        themeBackgrounds.append(2, R.drawable.bkg_tutorial_theme_3);
        themeBackgrounds.append(3, R.drawable.bkg_tutorial_theme_4);
        themeBackgrounds.append(4, R.drawable.bkg_tutorial_theme_5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 取消標題和工具狀態列
        final View decorView = getWindow().getDecorView();
        // Hides the status bar for the tutorial screens.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // getActionBar returns the platform action bar rather than the support one; it can be null
        // under an AppCompat theme, hence the check.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // 設定頁面
        setContentView(R.layout.frg_tutorial);

        adapter = new TutorialPagerAdapter(this);

        // find views
        viewPager = findViewById(R.id.mViewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With five pages, a limit of 4 keeps every page alive from any position, so each page is
        // normally inflated once and not destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);

        // tabLayout
        tabLayout = findViewById(R.id.tabDots);
        // Passing false turns off auto-refresh, so the dots are built once from getCount and not
        // rebuilt on adapter changes.
        tabLayout.setupWithViewPager(viewPager, false);

        // start text view
        startTextView = findViewById(R.id.StartTextView);
        startTextView.setOnClickListener(startClickListener);

        // skip button
        skipLayout = findViewById(R.id.SkipLayout);
        // Skip runs the same handler as start, so both leave the tutorial the same way.
        skipLayout.setOnClickListener(startClickListener);

    }

    // 分頁主頁面轉接卡
    private final class TutorialPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater layoutInflater;

        TutorialPagerAdapter(Context mContext4) {
            context = mContext4;
            // The inflater comes from the activity context passed in, which instantiateItem uses
            // for every page.
            layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // 綁定xml->UI
            View view = layoutInflater.inflate(R.layout.view_holder_tutorial_image, container, false);

            // 初始化view
            RelativeLayout mLayout = view.findViewById(R.id.Layout);
            ImageView mImageView = view.findViewById(R.id.image);

            // The position doubles as the key into both static arrays, so it must stay within 0–4.
            mLayout.setBackgroundResource(themeBackgrounds.get(position));
            mImageView.setImageResource(pageImages.get(position));

            // 增加物件
            container.addView(view);
            return view;
        }

        // 刪除物件
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object passed in is the inflated page returned by instantiateItem, and it is
            // detached from the pager here.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the page view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // This count must match the entries in both static arrays; onPageSelected treats
            // position getCount() - 1, which is 4, as the last page.
            return 5;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private int currentPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            currentPosition = position;

            // Only a real selection reaches this code; before the first swipe, visibility comes
            // from the layout.
            if (currentPosition == adapter.getCount() - 1) {
                // last page
                startTextView.startAnimation(AnimationUtils.loadAnimation(act_tutorial.this, R.anim.anim_accelerate_scale));
                startTextView.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);

            } else {

                // Stops the scale animation that was started on the last page, so it does not run
                // on a hidden label.
                startTextView.clearAnimation();
                startTextView.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        // One handler serves both the start label and the skip control.
        @Override
        public void onClick(View view) {

            // 第一次登入完成

            PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                    .putBoolean("firstTime", false)
                    .apply();

            Intent intent = new Intent(act_tutorial.this, act_main.class);

            // Forwards the launch data URI, if any, so act_main receives what this activity was
            // opened with.
            if (getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }

            startActivity(intent);
            // Finishing removes the tutorial from the back stack, so Back from act_main does not
            // return here.
            finish();
        }
    };
}
