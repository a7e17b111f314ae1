/*
 * Shows a fixed list of 31 advance-booking choices in a RecyclerView and reports a tapped row to
 * the host at once through BaseCallback.onResult. onCreate reads the page and current value from
 * the arguments before the adapter draws the tick. A row's position doubles as its number of days.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;

/**
 * Lists how many days ahead a booking must be made, from 0 (no advance booking) to MAX_DAYS, with
 * the "reservation_day" argument ticked. The tapped value goes to the host under
 * "reservation_day".
 */
public final class ReservationDayFragment extends cus_fragment {
    /**
     * Gives MAX_DAYS + 1 rows, positions 0 through 30.
     */
    private static final int MAX_DAYS = 30;

    private BaseCallback callback;
    private int page;
    private int reservationDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callback = (BaseCallback) getActivity();
            // Without a "page" argument the field's default of 0 is kept; it is passed back as
            // onResult's first argument.
            page = getArguments().getInt("page", page);
            reservationDay = getArguments().getInt("reservation_day", 0);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_number_of_list, null);
        // The layout's hint view is not used on this page.
        rootView.findViewById(R.id.Hint).setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A fixed size holds because the row count is the constant MAX_DAYS + 1.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DayAdapter());
        return rootView;
    }

    final class DayAdapter extends RecyclerView.Adapter<SelectNumberFragment.NumberViewHolder> {
        @Override
        public int getItemCount() {
            return MAX_DAYS + 1;
        }

        @Override
        public SelectNumberFragment.NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_select_number, parent, false);
            final SelectNumberFragment.NumberViewHolder vh = new SelectNumberFragment.NumberViewHolder(v);
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The position is the day count: the eighth row, position 7, sends 7. The
                    // result goes out on tap with no confirmation step, and the tick is not
                    // redrawn.
                    bundle.putInt("reservation_day", vh.getAdapterPosition());
                    callback.onResult(page, 0, bundle);
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(SelectNumberFragment.NumberViewHolder holder, int position) {
            // Row 0 gets its own label; every other row builds its text from its position, so
            // position 3 shows 3.
            holder.textView.setText(position == 0 ? "不須提前預約" : "前" + position + "天預約");
            // A reservation_day outside 0 to 30 ticks no row.
            holder.selectedIcon.setVisibility(position == reservationDay ? View.VISIBLE : View.GONE);
        }
    }
}
