/*
 * Shows a searchable list of banks passed in as parallel name and id arrays, and reports the
 * tapped one to the host activity. onCreate reads the arrays, the page tag and the host callback
 * from the arguments, and onCreateView builds the RecyclerView with a BankAdapter over the full
 * arrays. filter swaps the adapter's arrays for a matching subset. A row tap sends that row's name
 * and id through callbacks.onResult(page, 0, bundle).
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
import com.app.dragondrum.shareapp.object.cus_fragment;

import java.util.ArrayList;

public final class BankSelectFragment extends cus_fragment {

    // get parent activity
    BaseCallback callbacks;

    // tag to distinguish callback
    int page;

    /**
     * Full, unfiltered lists from the arguments. Index i of names pairs with index i of ids, and
     * filter relies on both arrays having the same length.
     */
    private String[] names;
    private String[] ids;

    private RecyclerView recyclerView;
    private BankAdapter adapter;

    /**
     * Must run after onCreateView, since adapter is created there. A null or empty query restores
     * the full arrays. Otherwise rows whose name or id contains the query as a case-sensitive
     * substring are kept in their original order; for example, ids "012" and "700" with query "12"
     * keep only the "012" row.
     */
    public void filter(String query) {
        String[] shownNames = names;
        String[] shownIds = ids;
        if(query != null && !query.equals("")) {
            ArrayList<String> filteredNames = new ArrayList<>();
            ArrayList<String> filteredIds = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (names[i].contains(query) || ids[i].contains(query)) {
                    filteredNames.add(names[i]);
                    filteredIds.add(ids[i]);
                }
            }
            shownNames = filteredNames.toArray(new String[filteredNames.size()]);
            shownIds = filteredIds.toArray(new String[filteredIds.size()]);
        }

        // Only the adapter's arrays are replaced, never the fragment's, so every later filter
        // starts again from the full list.
        adapter.names = shownNames;
        adapter.ids = shownIds;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
            // Falls back to the field's current value, 0 on first creation, when no page argument
            // is set.
            page = getArguments().getInt("page",page);
            names = getArguments().getStringArray("name");
            ids = getArguments().getStringArray("id");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_bank, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        adapter = new BankAdapter(names, ids);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    public final class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

        /**
         * These fields shadow the fragment's names and ids, so item count, binding and clicks all
         * use the currently shown, possibly filtered, arrays.
         */
        String[] names;
        String[] ids;

        BankAdapter(String[] names, String[] ids){
            this.names = names;
            this.ids = ids;
        }

        @Override
        public int getItemCount(){
            return names.length;
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_bank, parent, false);
            BankViewHolder bankViewHolder = new BankViewHolder(v);
            // The holder is stored on the row view so the click listener can look up the row's
            // current position at tap time.
            v.setTag(bankViewHolder);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BankViewHolder holder = (BankViewHolder) v.getTag();
                    int position = holder.getAdapterPosition();
                    // NO_POSITION occurs when the row is being removed or the data changed before
                    // the next layout; the tap is ignored then.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("name", names[position]);
                    bundle.putString("id",ids[position]);
                    callbacks.onResult(page, 0, bundle);
                }
            });

            return bankViewHolder;
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            String id = ids[position];
            String name = names[position];
            // Row text is the id, a space, then the name.
            holder.nameText.setText(id + " " + name);
        }

        public final class BankViewHolder extends RecyclerView.ViewHolder {
            public View rowView;
            public TextView nameText;

            public BankViewHolder(View v) {
                super(v);
                rowView = v;
                this.nameText = (TextView) v.findViewById(R.id.Text);
            }
        }
    }
}
