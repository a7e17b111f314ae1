/*
 * Shows the item sort choices of the filter screen as a tappable list under a collapsible title
 * bar, and tracks which one is selected. onCreateView fills the shared static sortOptions map and
 * starts on the option that matches the "ItemSort" argument, or def_filter.defaultItemSort when
 * there is none. It then hands the list to FilterSortAdapter. Tapping a row moves selectedIndex,
 * redraws the old and new rows and refreshes the summary text, and the host reads the result
 * through getSelectedSort.
 */
package com.app.dragondrum.shareapp.ui_filter_condition;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.def_filter;
import com.app.dragondrum.shareapp.enums.ItemSortColumn;
import com.app.dragondrum.shareapp.enums.SortType;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.req.ItemSort;

import java.util.LinkedHashMap;

public final class FilterSortFragment extends cus_fragment {
    private act_filter_condition activity;
    RecyclerView.Adapter adapter;
    /**
     * Static and keyed by list position 0 to 3, so every instance shares it; each onCreateView
     * puts the same four keys again, which overwrites the entries rather than growing the map, and
     * LinkedHashMap keeps them in insertion order.
     */
    public static final LinkedHashMap<Integer, SortOption> sortOptions;
    /**
     * Position in sortOptions of the chosen option; it stays 0 when no option matches the starting
     * sort.
     */
    int selectedIndex;
    private TextView sortTypeText;

    public FilterSortFragment() {
        selectedIndex = 0;
    }


    final void updateSortTypeText() {
        sortTypeText.setText(sortOptions.get(selectedIndex).label);
    }

    /**
     * Reads from the static map, so it only finds an entry once onCreateView has filled
     * sortOptions; before that get returns null and the field access throws.
     */
    public final ItemSort getSelectedSort() {
        return sortOptions.get(selectedIndex).sort;
    }

    @Override
    public final String getTagName() {
        return "frg_filter_sort";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The host must be act_filter_condition; with any other activity the cast fails and
            // the exception is rethrown with its own message.
            this.activity = (act_filter_condition) this.getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_filter_sort, null);
        // Each key is also the row position the adapter binds, and each label appears both in its
        // row and in the summary text.
        sortOptions.put(0, new SortOption(new ItemSort(ItemSortColumn.time, SortType.desc), "最新上架"));
        sortOptions.put(1, new SortOption(new ItemSort(ItemSortColumn.view, SortType.desc), "人氣好物"));
        sortOptions.put(2, new SortOption(new ItemSort(ItemSortColumn.price, SortType.asc), "價格由低至高"));
        sortOptions.put(3, new SortOption(new ItemSort(ItemSortColumn.price, SortType.desc), "價格由高至低"));
        RelativeLayout sortTitleBar = (RelativeLayout) view.findViewById(R.id.SortTitleBar);
        sortTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((ExpandableLayout) view.findViewById(R.id.SortExpandableLayout)).toggleExpansion();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.adapter = new FilterSortAdapter();
        recyclerView.setAdapter(this.adapter);
        // A zero change duration makes notifyItemChanged swap the check mark at once instead of
        // cross-fading the old and new row contents.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        this.sortTypeText = (TextView) view.findViewById(R.id.SortTypeText);
        // getArguments must not be null, so the fragment has to be created with an arguments
        // Bundle; only the "ItemSort" entry inside it may be missing.
        ItemSort argSort = (ItemSort) this.getArguments().getSerializable("ItemSort");
        ItemSort defaultSort = argSort == null ? def_filter.defaultItemSort : argSort;

        int sz = sortOptions.size();

        // Picks the first option whose column and type both equal the starting sort, e.g. price
        // with desc gives index 3; with no match selectedIndex keeps its earlier value.
        for (int i = 0; i < sz; i++) {
            if (sortOptions.get(i).sort.getColumn() == defaultSort.getColumn() && sortOptions.get(i).sort.getType() == defaultSort.getType()) {
                this.selectedIndex = i;
                break;
            }
        }
        this.updateSortTypeText();
        return view;
    }

    final class FilterSortAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            return sortOptions.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_filter_item, parent, false);
            FilterSortHolder vh = new FilterSortHolder(v);
            vh.root.setTag(vh);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FilterSortHolder holder = (FilterSortHolder) view.getTag();
                    // Both rows are only marked for rebinding here; the rebind runs on a later
                    // layout pass, after selectedIndex below has changed, so the old row loses its
                    // check and the new one gains it. Tapping the already selected row just
                    // rebinds it.
                    FilterSortAdapter.this.notifyItemChanged(selectedIndex);
                    FilterSortAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    selectedIndex = holder.getAdapterPosition();
                    updateSortTypeText();
                }
            });
            return vh;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FilterSortHolder holder1 = (FilterSortHolder) holder;
            holder1.nameText.setText(sortOptions.get(position).label);
            // The selected row shows the check image with full white text; the other rows hide it
            // with INVISIBLE, so their text stays aligned, and use the faded white_40 color.
            if (position == selectedIndex) {
                holder1.checkImage.setVisibility(View.VISIBLE);
                holder1.nameText.setTextColor(android.support.v4.app.ActivityCompat.getColor(FilterSortFragment.this.getContext(), R.color.white));
            } else {
                holder1.checkImage.setVisibility(View.INVISIBLE);
                holder1.nameText.setTextColor(android.support.v4.app.ActivityCompat.getColor(FilterSortFragment.this.getContext(), R.color.white_40));
            }

            // With four options only row 3 hides its divider, and GONE also drops the space it
            // took.
            if (position == sortOptions.size() - 1) {
                holder1.bottomLine.setVisibility(View.GONE);
            } else {
                holder1.bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    final class FilterSortHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameText;
        ImageView checkImage;
        View bottomLine;
        FilterSortHolder(View v) {
            super(v);
            this.root = v;
            this.nameText = (TextView) this.root.findViewById(R.id.Name);
            this.checkImage = (ImageView) this.root.findViewById(R.id.CheckImage);
            this.bottomLine = this.root.findViewById(R.id.BottomLine);
        }
    }

    static {
        sortOptions = new LinkedHashMap<>();
    }

    /**
     * Pairs the request sort with the label shown for it in the list and the summary.
     */
    private static final class SortOption {
        public ItemSort sort;
        public String label;

        SortOption(ItemSort sort, String label) {

            this.sort = sort;
            this.label = label;
        }
    }
}
