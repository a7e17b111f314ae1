/*
 * Builds a flat, ordered list of categories from the local category table, shows it in a
 * RecyclerView with a tick beside the marked row, and hands a choice back to the host activity
 * through BaseCallback.onResult. onCreate must run first, because it reads the page, parent id,
 * flags and initial selection that onCreateView and loadCategories rely on. Row taps only change
 * selectedCategoryId and redraw the list. The host learns the choice through submitSelection, or
 * at once through the all-categories button, and both paths end in report.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;

import java.util.ArrayList;

/**
 * Category picker for one top-level category ("ParentCategoryId"): its sub-categories, each
 * followed by its own children, from the local category table. With "is_show_top_level_category"
 * the parent itself is the first row; with "is_show_all_btn" a button picks every category
 * (CategoryId 0). A tap only marks a row; submitSelection reports it to the host with
 * "CategoryId", "CategoryName" and "CategoryPage".
 */
public final class CategoryFragment extends cus_fragment {
    /**
     * The host activity; onCreate throws ClassCastException unless it implements BaseCallback.
     */
    private BaseCallback callbacks;
    private int page;
    private int categoryPage;
    private Integer parentCategoryId;
    private boolean showTopLevelCategory;
    private boolean showAllButton;
    private int selectedCategoryId;

    ArrayList<category> categories = new ArrayList<>();
    private CategoryListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
        Bundle args = getArguments();
        // Without a "page" argument this keeps the field's default of 0; the value is sent back
        // unchanged as the first argument of onResult, so the host can tell which page answered.
        page = args.getInt("page", page);
        categoryPage = args.getInt("CategoryPage", 0);
        // Null when the argument is absent, so no parent row is added and the null id is passed on
        // to getCategories as it is.
        parentCategoryId = args.containsKey("ParentCategoryId") ? args.getInt("ParentCategoryId") : null;
        showTopLevelCategory = args.getBoolean("is_show_top_level_category", false);
        showAllButton = args.getBoolean("is_show_all_btn", false);
        // 0 when absent; submitSelection then shows its dialog unless a listed category has id 0.
        selectedCategoryId = args.getInt("CategoryId", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_category, null);

        TextView allButton = (TextView) rootView.findViewById(R.id.allCategoryButton);
        if (showAllButton) {
            allButton.setOnClickListener(new CategoryFragment$1(this));
        } else {
            allButton.setVisibility(View.GONE);
        }

        loadCategories();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CategoryListAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void loadCategories() {
        // Emptied first so that building the view again does not append a second copy of every
        // row.
        categories.clear();
        // The parent row needs both the flag and a parent id; either one alone adds nothing.
        if (showTopLevelCategory && parentCategoryId != null) {
            category parent = new category();
            parent.setId(parentCategoryId);
            parent.setName(CategoryDatabase.getCategoryName(parentCategoryId));
            categories.add(parent);
        }
        addWithChildren(CategoryDatabase.getCategories(parentCategoryId, false));
    }

    /**
     * Adds depth-first, each category before its children: A with children A1 (which has child
     * A1a) and A2 gives A, A1, A1a, A2. A null list adds nothing and ends that branch.
     */
    private void addWithChildren(ArrayList<category> list) {
        if (list == null) {
            return;
        }
        for (category cat : list) {
            categories.add(cat);
            addWithChildren(cat.getChildren());
        }
    }

    /**
     * Reports the marked category. With none marked, a dialog asks for one and nothing is
     * reported.
     */
    public void submitSelection() {
        // The first row whose id equals the marked id is reported, with that row's name.
        for (category cat : categories) {
            if (cat.getId() == selectedCategoryId) {
                report(cat.getId(), cat.getName());
                return;
            }
        }
        new ConfirmDialog(getActivity(), "好像有問題", "請選擇一種分類", null)
                .setIcon(R.drawable.topbar_icon_appeal)
                .setAcceptText("我知道了").show();
    }

    /**
     * The 全部分類 button's listener, kept under its original name: it reports category 0.
     */
    final class CategoryFragment$1 implements View.OnClickListener {
        final CategoryFragment categoryFragment;

        CategoryFragment$1(CategoryFragment categoryfragment){
          categoryFragment =  categoryfragment;
        }

        @Override
        public final void onClick(View view) {
          CategoryFragment.access$4600(categoryFragment, "全部分類");
        }
    }

    /**
     * Reports id 0 with the button's label as its name, whatever selectedCategoryId holds.
     */
    static void access$4600(CategoryFragment fragment, String allCategoriesName) {
        fragment.report(0, allCategoriesName);
    }

    private void report(int categoryId, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putInt("CategoryId", categoryId);
        bundle.putString("CategoryName", categoryName);
        bundle.putInt("CategoryPage", categoryPage);
        // The second argument is always 0; CategoryPage echoes the value read in onCreate.
        callbacks.onResult(page, 0, bundle);
    }

    final class CategoryListAdapter extends RecyclerView.Adapter<SelectNumberFragment.NumberViewHolder> {
        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public SelectNumberFragment.NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_select_number, parent, false);
            final SelectNumberFragment.NumberViewHolder vh = new SelectNumberFragment.NumberViewHolder(v);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only marks the row; the whole list is redrawn so the old tick disappears and
                    // the new one shows.
                    selectedCategoryId = categories.get(vh.getAdapterPosition()).getId();
                    notifyDataSetChanged();
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(SelectNumberFragment.NumberViewHolder holder, int position) {
            category cat = categories.get(position);
            holder.textView.setText(cat.getName());
            // Ticks every row whose id equals the marked id.
            holder.selectedIcon.setVisibility(cat.getId() == selectedCategoryId ? View.VISIBLE : View.GONE);
        }
    }
}
