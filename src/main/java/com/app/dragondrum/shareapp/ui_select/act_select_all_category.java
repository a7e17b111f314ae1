/*
 * Lets the user pick a category from a set of pages, one CategoryFragment per top-level category,
 * and returns the choice to the caller. The SelectorStyle6 tabs and the pager follow each other
 * through two listeners. Save asks the current page's fragment to submit its selection, and that
 * fragment calls back into onResult. onResult packs the result and closes the activity. The
 * fragments map links pager positions to fragment instances, so Save can reach the visible page.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.SelectorStyle.SelectorStyle6;
import com.app.dragondrum.customlayout.customView.ViewPager.CustomViewPager;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;
import java.util.HashMap;

public class act_select_all_category extends android.support.v7.app.AppCompatActivity implements BaseCallback {
    private application_variable appVariable;


    ArrayList<category> categories;
    /**
     * Filled both in getItem and in instantiateItem, so it also holds fragments that the
     * FragmentManager restores without getItem being called.
     */
    HashMap<Integer, cus_fragment> fragments;

    private CustomViewPager viewPager;
    private TextView saveButton;
    private SelectorStyle6 selector;
    private int filterFrom;

    boolean showTopLevelCategory = true;
    boolean showAllButton = false;
    Integer selectedCategoryId = null;//default CategoryId even it is top level or sub level category
    private SelectorStyle6.OnStatusChangeListener selectorListener = new SelectorStyle6.OnStatusChangeListener() {
        @Override
        public void onStatusChanged(int status) {
            // The selector status is used as the page index, and onPageSelected sends the page
            // back to the selector, keeping the two in step.
            viewPager.setCurrentItem(status);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float f, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selector.setStatus(position);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeWithAnimation();
        }
    };

    /**
     * The current page must already be in the fragments map and must be a CategoryFragment, or the
     * cast or the call fails.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((CategoryFragment) fragments.get(viewPager.getCurrentItem())).submitSelection();
        }
    };

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
    }

    @Override
    public void onResult(int page, int resultCode, Bundle data) {
        Intent goBack = new Intent();
        goBack.putExtra("CategoryId", data.getInt("CategoryId"));
        goBack.putExtra("CategoryName", data.getString("CategoryName"));
        goBack.putExtra("page", page);
        goBack.putExtra("FilterFrom", filterFrom);
        goBack.putExtra("CategoryPage", data.getInt("CategoryPage"));
        setResult(Activity.RESULT_OK, goBack);
        closeWithAnimation();
    }

    @Override
    public void onStatusChanged2(Boolean boo) {
    }

    @Override
    public void onBackPressed() {
        // Back closes without setResult, so the caller gets the default canceled result instead of
        // a category.
        closeWithAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appVariable = (application_variable) getApplication();
        setContentView(R.layout.frg_select_all_category);

        // -1 when absent, which leads to the default branch of the page choice below.
        filterFrom = getIntent().getIntExtra("FilterFrom", -1);
        Bundle bundleExtra = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras.
        showTopLevelCategory = bundleExtra.getBoolean("is_show_top_level_category", true);
        showAllButton = getIntent().getBooleanExtra("is_show_all_btn", false);
        // Both checks keep selectedCategoryId null when the key is missing or holds null, because
        // getInt would otherwise give 0 and that would be sent on to every page.
        if (bundleExtra.containsKey("selected_cat_id") && bundleExtra.get("selected_cat_id") != null) {
            selectedCategoryId = bundleExtra.getInt("selected_cat_id");
        }
        fragments = new HashMap<>();
        selector = (SelectorStyle6) findViewById(R.id.mSelector);
        selector.setmSS6Listener(selectorListener);
        // SelectMode 1 hides the tab selector, which leaves the pager as the only way to change
        // pages.
        if (getIntent().getIntExtra("SelectMode", 0) == 1)
            selector.setVisibility(View.GONE);
        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);

        // Loaded once; each entry becomes one page, and its id is that page's ParentCategoryId.
        categories = CategoryDatabase.getSubCategories(null, false);
        viewPager = (CustomViewPager) findViewById(R.id.mViewPager);
        viewPager.setAdapter(new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                cus_fragment fragment = new CategoryFragment();
                Bundle args = new Bundle();
                args.putInt("ParentCategoryId", categories.get(position).getId());
                args.putBoolean("is_show_top_level_category", showTopLevelCategory);
                args.putBoolean("is_show_all_btn", showAllButton);
                if (selectedCategoryId != null) {
                    args.putInt("CategoryId", selectedCategoryId);
                }
                // Every page is built with SelectMode 2, whatever SelectMode this activity was
                // started with; CategoryPage lets the page report its own index back through
                // onResult.
                args.putInt("SelectMode", 2);
                args.putInt("CategoryPage", position);
                fragment.setArguments(args);
                fragments.put(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a fragment it already holds by tag and calls getItem
                // only when none exists, so the map is updated here as well.
                Object item = super.instantiateItem(container, position);
                fragments.put(position, (cus_fragment) item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The map entry is kept when a page is detached, so the map still points to the
                // last fragment made for that position.
                super.destroyItem(container, position, object);
            }

        });
        viewPager.addOnPageChangeListener(pageChangeListener);

        // FilterFrom 1, 2 or 3 opens page 0, 1 or 2. Otherwise the starting page comes from the
        // top-level category of the preselected id; for example, an id whose top level is 2 opens
        // page 1. With no id or any other value, the pager stays on page 0.
        switch (filterFrom) {
            case 1: {
                viewPager.setCurrentItem(0);
                break;
            }
            case 2: {
                viewPager.setCurrentItem(1);
                break;
            }
            case 3: {
                viewPager.setCurrentItem(2);
                break;
            }
            default: {
                if (selectedCategoryId != null) {
                    switch (CategoryDatabase.getTopLevelCategory(selectedCategoryId)) {
                        case 1: {
                            viewPager.setCurrentItem(0);
                            break;
                        }
                        case 2: {
                            viewPager.setCurrentItem(1);
                            break;
                        }
                        case 3: {
                            viewPager.setCurrentItem(2);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
        }

        ((LinearLayout) findViewById(R.id.icon_back)).setOnClickListener(backClickListener);
    }
}
