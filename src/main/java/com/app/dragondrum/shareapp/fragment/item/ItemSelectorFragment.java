/*
 * Shows four tabbed pages, each a MyItemFragment that reads a RequestType enum from its arguments
 * to pick which kind of item list it shows. The pager adapter builds one page per title and gives
 * each page its own enum value. The TabLayout is bound to the pager so tabs and swipes stay in
 * step. The back icon closes the hosting activity.
 */
package com.app.dragondrum.shareapp.fragment.item;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.cus_fragment;

public class ItemSelectorFragment extends cus_fragment {
    private final static String TAG = ItemSelectorFragment.class.getSimpleName();

    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_my_item_seletor, null);

        AdjustableImageView backIcon = (AdjustableImageView)view.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        viewPager = (ViewPager)view.findViewById(R.id.mViewPager);
        // The adapter uses the activity's fragment manager, so the page fragments are registered
        // with the activity and not nested under this fragment.
        pagerAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            // getCount returns the length of this array, so it must stay in step with the cases in
            // getItem: a fifth title with no matching case would make getItem return null for that
            // page.
            private final String[] titles = { "服務", "空間", "物品", "二手" };

            @Override
            public Fragment getItem(int position) {
                Fragment contentFragment = null;

                // Positions map one-to-one to enum values: 0 SERVICE, 1 SPACE, 2 ITEM, 3
                // SECOND_HAND, each stored under the "RequestType" argument key.
                switch(position) {
                    case 0:
                        contentFragment = new MyItemFragment();

                        Bundle serviceBundle = new Bundle();
                        serviceBundle.putSerializable("RequestType", MyItemFragment.RequestType.SERVICE);
                        contentFragment.setArguments(serviceBundle);
                        break;
                    case 1:
                        contentFragment = new MyItemFragment();

                        Bundle spaceBundle = new Bundle();
                        spaceBundle.putSerializable("RequestType", MyItemFragment.RequestType.SPACE);
                        contentFragment.setArguments(spaceBundle);
                        break;
                    case 2:
                        contentFragment = new MyItemFragment();

                        Bundle itemBundle = new Bundle();
                        itemBundle.putSerializable("RequestType", MyItemFragment.RequestType.ITEM);
                        contentFragment.setArguments(itemBundle);
                        break;
                    case 3:
                        contentFragment = new MyItemFragment();

                        Bundle secondHandBundle = new Bundle();
                        secondHandBundle.putSerializable("RequestType", MyItemFragment.RequestType.SECOND_HAND);
                        contentFragment.setArguments(secondHandBundle);
                        break;
                }

                return contentFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) { return titles[position]; }

            @Override
            public int getCount() {
                return titles.length;
            }

            // Only delegates; FragmentPagerAdapter detaches the fragment rather than removing it,
            // so its state can come back when the page is shown again.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side alive. With four pages, standing on tab 0 keeps tabs 1 and
        // 2; standing on tab 1 or 2 keeps every tab loaded.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout)view.findViewById(R.id.Tabs);
        // Tabs are built from getPageTitle, and selecting a tab or swiping the pager updates the
        // other one.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Finishes the whole activity rather than popping this fragment.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
}
