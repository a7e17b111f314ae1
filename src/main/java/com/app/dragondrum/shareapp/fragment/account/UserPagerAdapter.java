/*
 * Supplies the two pages of a user's profile pager. Position 0 is a ViewItemFragment and position
 * 1 a frg_home_wish. Each page gets the viewed user's id under "uid" and a VIEW_USER request type.
 * The id is read from the owning ViewUserFragment when a page is first built, and the titles array
 * gives each page's tab label.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.app.dragondrum.shareapp.fragment.item.ViewItemFragment;
import com.app.dragondrum.shareapp.ui_main.frg_home_wish;

final class UserPagerAdapter extends FragmentPagerAdapter {
    /**
     * This array is indexed by position, so its length has to match getCount.
     */
    private final String[] titles = new String[]{"發佈分享", "許願紙條"};

    private ViewUserFragment userFragment;

    UserPagerAdapter(ViewUserFragment userFragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.userFragment = userFragment;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                fragment = new ViewItemFragment();
                args.putString("uid", this.userFragment.userId);
                // Only the item list page is told not to show its own progress indicator; the wish
                // page gets no such flag.
                args.putBoolean("needProgress", false);
                args.putSerializable("RequestType", ViewItemFragment.RequestType.VIEW_USER);
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new frg_home_wish();
                args.putString("uid", this.userFragment.userId);
                args.putSerializable("RequestType", frg_home_wish.RequestType.VIEW_USER);
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Position must be 0 or 1, or the array index throws.
        return this.titles[position];
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
