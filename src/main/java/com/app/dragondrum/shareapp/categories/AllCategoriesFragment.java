/*
 * Shows categories as swipeable pages, with a selector bar kept in step with a ViewPager. The
 * category list is loaded in onCreateView and shared with CategoryPagerAdapter, which builds one
 * CategoryListFragment per entry and records live pages in the fragments map. The two listeners
 * link the widgets both ways: picking a selector status moves the pager, and a settled page moves
 * the selector.
 */
package com.app.dragondrum.shareapp.categories;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.SelectorStyle.SelectorStyle6;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.act_base_search;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;
import java.util.HashMap;

public final class AllCategoriesFragment extends cus_fragment {


    private application_variable application;
    private act_base_search activity;

    private ViewPager viewPager;
    private SelectorStyle6 selector;

    /**
     * Live page fragments keyed by page position. CategoryPagerAdapter adds entries in getItem and
     * removes them in destroyItem. It is recreated empty on each onCreateView.
     */
    HashMap<Integer, cus_fragment> fragments;

    /**
     * One entry per pager page. The pager adapter reads its size for getCount and each entry's id
     * for the page arguments, so it must be set before setAdapter runs.
     */
    ArrayList<category> categories;

    /**
     * Treats the selector status as a page index, so selector statuses and page positions must use
     * the same numbering.
     */
    private SelectorStyle6.OnStatusChangeListener selectorListener = new SelectorStyle6.OnStatusChangeListener() {
        @Override
        public final void onStatusChanged(int status) {
            viewPager.setCurrentItem(status);
        }
    };

    /**
     * Only onPageSelected is used, so the selector updates once a page is chosen rather than while
     * it is being dragged.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int position) {
            //1.檢查游標    	
            selector.setStatus(position);
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int position) {
        }
    };

    @Override
    public final String getTagName() {
        return "frg_all_categories";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The casts fail when the host activity or application is of another type, and the
            // failure is rethrown as a ClassCastException with its own message.
            application = (application_variable) getActivity().getApplication();
            activity = (act_base_search) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_all_categories, null);

        fragments = new HashMap<Integer, cus_fragment>();

        selector = (SelectorStyle6) rootView.findViewById(R.id.mSelector);

        selector.setmSS6Listener(selectorListener);

        // Loaded before the adapter is set, because the adapter's count and page arguments come
        // from this list.
        categories = CategoryDatabase.getSubCategories(null, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        viewPager.setAdapter(new CategoryPagerAdapter(AllCategoriesFragment.this, getActivity().getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(pageListener);

        return rootView;
    }


}
