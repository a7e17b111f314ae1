/*
 * Builds the home screen as a tabbed pager of six child fragments: a recommendation page, four
 * item-list pages that differ only by an ItemType argument, and a wish-list page. The adapter
 * creates the pages, and the tab strip takes its labels from the adapter's page titles. The
 * page-change listener and setPrimaryItem share three fields. The listener records the scroll
 * state and marks that the selection moved, and once scrolling rests, setPrimaryItem starts the
 * first load of the newly shown page.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.ViewPager.CustomViewPager;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class HomeFragment extends cus_fragment {
    /**
     * The {@link PagerAdapter} that will provide fragments for
     * each of the sections.
     */
    private PagerAdapter adapter;
    /**
     * The {@link CustomViewPager} that will host the section contents.
     */
    CustomViewPager pager;
    private TabLayout tabs;
    /**
     * Holds the last value passed to onPageScrollStateChanged, which is the pager's scroll state,
     * not a page index. 0 is ViewPager.SCROLL_STATE_IDLE, so setPrimaryItem loads only while the
     * pager is at rest.
     */
    int currentPage = 0;
    /**
     * The first scroll-state change sets this flag, and the next one sets selectionChanged. A
     * swipe goes dragging (1), settling (2), idle (0), so both flags are true by idle.
     * setPrimaryItem clears both after it runs.
     */
    boolean selectionPending = false;
    boolean selectionChanged = false;

    public HomeFragment() {
    }

    @Override
    public String getTagName() {
        return "frg_home";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_home, null);

        // Create the adapter that will return a fragment for each of the six
        // pages.
        adapter = new FragmentStatePagerAdapter(this.getChildFragmentManager()) {
            // Position that setPrimaryItem last handled, or -1 before the first. It keeps the same
            // position from being handled twice in a row.
            private int lastPosition = -1;

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                Bundle args = new Bundle();

                // Positions 1 to 4 all build an ItemListFragment and set ItemType to 2, 3, 1 and 4
                // in turn. Any other position returns null, but getCount keeps the pager within 0
                // to 5.
                switch (position){
                    case 0:
                        fragment = new HomeRecommendFragment();
                        break;
                    case 1:
                        args.putInt("ItemType", 2);
                        fragment = new ItemListFragment();
                        fragment.setArguments(args);
                        break;
                    case 2:
                        args.putInt("ItemType", 3);
                        fragment =  new ItemListFragment();
                        fragment.setArguments(args);
                        break;
                    case 3:
                        args.putInt("ItemType", 1);
                        fragment = new ItemListFragment();
                        fragment.setArguments(args);
                        break;
                    case 4:
                        args.putInt("ItemType", 4);
                        fragment =  new ItemListFragment();
                        fragment.setArguments(args);
                        break;
                    case 5:
                        fragment = new frg_home_wish();
                        args.putSerializable("RequestType", frg_home_wish.RequestType.UI_MAIN);
                        fragment.setArguments(args);
                        break;

                    default:
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // Must agree with the cases in getItem and getPageTitle and with the casts in
                // setPrimaryItem.
                return 6;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Fallback title, returned only for a position outside 0 to 5.
                String rtnVal = "標題";
                switch (position) {
                    case 0:
                        rtnVal = getResources().getString(R.string.topic_view);
                        break;
                    case 1:
                        rtnVal = "服務分享";
                        break;
                    case 2:
                        rtnVal = "空間分享";
                        break;
                    case 3:
                        rtnVal = "物品租借";
                        break;
                    case 4:
                        rtnVal = "二手出清";
                        break;
                    case 5:
                        rtnVal = getResources().getString(R.string.topic_wish_list);
                        break;

                }
                return rtnVal;
            }

            // Loads the content of a page the first time it becomes the shown page after a swipe
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Example: after a swipe from page 0 to page 2, the state is idle (0),
                // selectionChanged is true and lastPosition is -1, so page 2 loads. Later calls
                // for page 2 are skipped because lastPosition equals 2 and the flags are cleared.
                if (currentPage == 0 && selectionChanged && (lastPosition < 0 || lastPosition != position)) {
                    lastPosition = position;
                    switch (position) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // The object is the fragment getItem built for this position, so
                            // positions 1 to 4 are always ItemListFragment and 5 is frg_home_wish.
                            ItemListFragment fragment1 = (ItemListFragment) object;
                            // Requires a created view because loadingText belongs to it.
                            // isAttached then stops later visits from reloading the list.
                            if (fragment1.viewCreated && !fragment1.isAttached) {
                                fragment1.loadingText.setVisibility(View.VISIBLE);
                                fragment1.isAttached = true;
                                fragment1.reloadItems();
                            }
                            break;

                        case 5:
                            frg_home_wish fragment2 = (frg_home_wish) object;
                            if (fragment2.viewCreated && !fragment2.initialized) {
                                fragment2.initialized = true;
                                // Requests the first page of wishes, from offset 0 with pageSize
                                // entries. categoryId is passed as text, or null when unset.
                                fragment2.apiRequester.searchWishes(0, null, fragment2.userId, null,
                                        fragment2.categoryId == null ? null : fragment2.categoryId.toString(), fragment2.cityAreas,
                                        0, fragment2.pageSize);
                            }
                            break;
                    }

                    // Reset even when no case matched, such as page 0, so the next load again
                    // needs a fresh scroll sequence.
                    selectionPending = false;
                    selectionChanged = false;
                }

                // Always called, so the base adapter still updates which child fragment counts as
                // the primary one.
                super.setPrimaryItem(container, position, object);
            }
        };

        // Set up the ViewPager with the sections adapter.
        pager = rootView.findViewById(R.id.mViewPager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                if (!selectionPending) {
                    selectionPending = true;
                } else {
                    selectionChanged = true;
                }
                // Stores the new scroll state after the flags are updated, so setPrimaryItem sees
                // idle only once scrolling has ended.
                currentPage = position;
            }
        });

        tabs = rootView.findViewById(R.id.Tabs);
        // Builds one tab per adapter page, labelled by getPageTitle, and keeps tab selection and
        // pager position in sync.
        tabs.setupWithViewPager(pager);

        return rootView;
    }

}
