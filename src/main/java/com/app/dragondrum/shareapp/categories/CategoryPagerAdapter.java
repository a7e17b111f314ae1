/*
 * Supplies AllCategoriesFragment's pager with one CategoryListFragment per entry in that
 * fragment's categories list. It reads and writes the owner's fields directly. Each page is set to
 * mode 2 for its category's id, and the owner's fragments map is kept in step with created and
 * destroyed pages.
 */
package com.app.dragondrum.shareapp.categories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.app.dragondrum.shareapp.object.cus_fragment;

/**
 * Pages through the top-level categories, one CategoryListFragment per page.
 */
final class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * The owner whose categories decide the page count and arguments, and whose fragments map this
     * adapter keeps up to date.
     */
    final AllCategoriesFragment fragment;

    CategoryPagerAdapter(AllCategoriesFragment allCategoriesFragment, FragmentManager fm) {
        super(fm);
        fragment = allCategoriesFragment;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment for this position exists in the
        // manager yet. For example, position 2 gets ParentCategoryId = categories.get(2).getId(),
        // Mode 2 and CategoryPage 2.
        cus_fragment frg = new CategoryListFragment();

        Bundle data = new Bundle();
        int categoryId = fragment.categories.get(position).getId();
        data.putInt("ParentCategoryId", categoryId);
        data.putInt("page", position);
        data.putInt("Mode", 2);
        data.putInt("CategoryPage", position);
        frg.setArguments(data);

        // Overwrites any earlier entry for the same position.
        fragment.fragments.put(position, frg);

        return frg;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        // Drops the entry after the base class detaches the page, so the map holds only pages the
        // pager still manages.
        fragment.fragments.remove(position);

    }

    @Override
    public final int getCount() {
        return fragment.categories.size();
    }


}
