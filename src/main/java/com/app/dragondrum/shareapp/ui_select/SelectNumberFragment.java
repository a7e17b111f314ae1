/*
 * Shows a list of numbers to choose from and reports the tapped one to the host. onCreate reads
 * the option list, a skip list, the currently selected number and optional prefix, suffix and hint
 * text. It substitutes an empty list when either list is missing. onCreateView drops skipped
 * values from options. NumberAdapter then shows each remaining value wrapped in prefix and suffix
 * and marks the one equal to selectedNumber. On a tap it sends that value under "SelectedNumber"
 * through BaseCallback.onResult.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;

import java.util.ArrayList;

public final class SelectNumberFragment extends cus_fragment {

    BaseCallback callback;
    int pageNumber = 0;

    /**
     * Values in display order; the adapter reads this list directly, so it is filtered before the
     * adapter is set.
     */
    ArrayList<Integer> options = new ArrayList<>();
    private int selectedNumber;

    private ArrayList<Integer> skipList = new ArrayList<>();

    private String prefix = "", suffix = "", hint = "";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callback = (BaseCallback) getActivity();
            pageNumber = getArguments().getInt("page", pageNumber);
            // 0 when absent, so no row is marked unless 0 is one of the options.
            selectedNumber = getArguments().getInt("SelectedNumber", 0);
            options = getArguments().getIntegerArrayList("OptionList");
            if (options == null)
                options = new ArrayList<>();

            skipList = getArguments().getIntegerArrayList("SkipList");
            if (skipList == null)
                skipList = new ArrayList<>();


            prefix = getArguments().getString("Prefix", "");
            suffix = getArguments().getString("Suffix", "");
            hint = getArguments().getString("Hint", "");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_number_of_list, null);

        // drop the options listed in the skip list
        for (int i = 0; i < options.size(); i++) {
            // Removal is by index because i is an int, and i-- makes the next pass recheck the
            // same index. Example: [1,2,3,4] with skip list [2,3] removes 2 at index 1, rechecks
            // index 1 (now 3) and removes it, leaving [1,4].
            if (skipList.contains(options.get(i)))
                options.remove(i--);
        }
        options.trimToSize();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NumberAdapter());


        // Hint
        TextView hintView = (TextView) rootView.findViewById(R.id.Hint);
        // The hint row is hidden when no hint text was passed.
        if (hint != null && !hint.equals(""))
            hintView.setText(hint);
        else
            hintView.setVisibility(View.GONE);

        return rootView;
    }

    final class NumberAdapter extends RecyclerView.Adapter<NumberViewHolder> {

        @Override
        public final int getItemCount() {
            return options.size();
        }

        @Override
        public final NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_select_number, parent, false);
            NumberViewHolder vh = new NumberViewHolder(v);
            // The holder is stored as the row's tag so the single listener made for each holder
            // can find that holder's current position at click time.
            vh.root.setTag(vh);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NumberViewHolder holder = (NumberViewHolder) view.getTag();
                    Bundle bundle = new Bundle();
                    // Sends the value, not the index, read at the holder's current adapter
                    // position.
                    bundle.putInt("SelectedNumber", options.get(holder.getAdapterPosition()));
                    callback.onResult(pageNumber, 0, bundle);
                }
            });

            return vh;
        }

        @Override
        public final void onBindViewHolder(NumberViewHolder holder, int position) {
            holder.textView.setText(prefix + String.valueOf(options.get(position)) + suffix);
            // The Integer is unboxed against the int field, so values are compared, not
            // references.
            if (options.get(position) == selectedNumber)
                holder.selectedIcon.setVisibility(View.VISIBLE);
            else
                holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    static final class NumberViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView textView;
        ImageView selectedIcon;

        NumberViewHolder(View v) {
            super(v);
            root = v;
            textView = (TextView) root.findViewById(R.id.Text);
            selectedIcon = (ImageView) root.findViewById(R.id.Selected);
        }
    }
}
