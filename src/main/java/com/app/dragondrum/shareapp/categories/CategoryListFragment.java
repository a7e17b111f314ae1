/*
 * Shows categories in a three-column grid by handing a list to CategoryAdapter. The "Mode"
 * argument chooses the source. Mode 1 uses the application's shared category list, and mode 2
 * loads the subcategories of the parent id given in the arguments. Arguments must be set before
 * the view is created, since getArguments() is read without a null check.
 */
package com.app.dragondrum.shareapp.categories;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;

public final class CategoryListFragment extends cus_fragment {
    private application_variable application;

    /**
     * Null when the arguments carry no "ParentCategoryId". It is passed unchanged to the
     * subcategory lookup in mode 2.
     */
    private Integer parentCategoryId;

    private RecyclerView.Adapter adapter;

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private ArrayList<category> categories = new ArrayList<category>();

    /*MODE*/
    private int mode;//1:全部 2: categoryId

    /**
     * Only set in mode 2. In other modes it keeps its previous value, which starts at 0.
     */
    private int categoryPage;

    @Override
    public final String getTagName() {
        return "frg_category_list";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        application = (application_variable) getActivity().getApplication();

        // Runs before application_variable.getCategories() is read in mode 1.
        application.ensureReady();

        mode = getArguments().getInt("Mode");

        if (mode == 2)
            categoryPage = getArguments().getInt("CategoryPage");

        // containsKey is checked because getInt would return 0 for a missing key. A missing key
        // becomes null instead.
        parentCategoryId = getArguments().containsKey("ParentCategoryId") ? getArguments().getInt("ParentCategoryId") : null;

        View rootView = inflater.inflate(R.layout.frg_category_list, null);

        // Any mode other than 1 or 2 leaves the list as it was, which on first creation is empty,
        // so the grid shows nothing.
        switch (mode) {
            case 1:
                categories.clear();
                // The field now refers to the application's list itself, so the adapter shows that
                // shared list.
                categories = application_variable.getCategories();
                break;
            case 2:
                categories = CategoryDatabase.getSubCategories(parentCategoryId, true);
                break;
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a grid layout manager
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // A span count of 3 places each category in a column, so 7 categories fill rows of 3, 3
        // and 1.
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new CategoryAdapter(getActivity(), categories);//新的adapter
        recyclerView.setAdapter(adapter);

        // Nested scrolling is off so that a scrolling parent layout scrolls the page rather than
        // the grid alone.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        return rootView;
    }
}
