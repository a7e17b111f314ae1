/*
 * Lists order balances in a RecyclerView, with an empty-state layout, for a date range that by
 * default runs from the first of the current month to now. Data comes from the arguments in
 * onCreate and later from onReceiveResult. A swipe refresh or a newly picked date clears the list
 * and asks the host activity for data through onResult, passing the range as epoch milliseconds.
 * updateViews is the single place that switches between the list and the empty state and writes
 * the dates into the four text views.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.OrderBalance;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;

public final class OrderBalanceFragment extends cus_fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private TextView startDatePick;
    private TextView endDatePick;
    private int totalAmount;
    /**
     * Replaced as a whole by onCreate and onReceiveResult, but cleared in place by onRefresh. The
     * adapter gets this instance in its constructor, and again from updateViews when the list is
     * non-empty.
     */
    private ArrayList<OrderBalance> orderBalances = new ArrayList<>();

    private TextView startDate;
    private TextView endDate;
    private RecyclerView recyclerView;
    private com.app.dragondrum.shareapp.ui_wallet.OrderBalanceAdapter adapter;
    private LinearLayout noItemLayout;

    /**
     * The two ends of the range. Only the start picker is capped, at endCalendar's moment.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout startDatePickLayout;
    private RelativeLayout endDatePickLayout;

    /**
     * Passed as the first onResult argument; read from the "page" argument, with 0 as the default.
     */
    private int pageIndex;
    private BaseCallback callback;

    private void updateViews()
    {
        // With no items, the list is hidden and the adapter is not updated. The date labels are
        // written in both cases.
        if (orderBalances.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            noItemLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // onReceiveResult replaces the list object, so the current instance is handed to the
            // adapter before notifying it.
            this.adapter.balances = this.orderBalances;
            adapter.notifyDataSetChanged();
        }

        // The picker fields and the plain labels show the same two dates; CommonUtil.formatDate
        // receives epoch milliseconds.
        startDatePick.setText(CommonUtil.formatDate(startCalendar.getTime().getTime()));
        endDatePick.setText(CommonUtil.formatDate(endCalendar.getTime().getTime()));

        startDate.setText(CommonUtil.formatDate(startCalendar.getTime().getTime()));
        endDate.setText(CommonUtil.formatDate(endCalendar.getTime().getTime()));
    }

    @Override
    public final void onRefresh() {
            // Clearing before the request empties the shown list at once; trimToSize then shrinks
            // the list's capacity.
            this.orderBalances.clear();
            this.orderBalances.trimToSize();
            this.adapter.notifyDataSetChanged();

            Bundle data = new Bundle();
            // The range goes out under "StartDate" and "EndDate" in milliseconds, with code 0.
            data.putLong("StartDate", startCalendar.getTime().getTime());
            data.putLong("EndDate", endCalendar.getTime().getTime());
            callback.onResult(pageIndex, 0, data);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callback = (BaseCallback) getActivity();
            pageIndex = getArguments().getInt("page", 0);
            // getInt returns 0 when "TotalAmount" is absent.
            totalAmount = getArguments().getInt("TotalAmount");
            orderBalances = getArguments().getParcelableArrayList("OrderBalanceList");
            // A missing list becomes an empty one, so updateViews can call size() on it.
            if (orderBalances == null)
                orderBalances = new ArrayList<OrderBalance>();

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_order_balance_page, null);

        // Default range: the start is the current time with the day of month set to 1, and the
        // time of day is kept. For example, if the screen opens on the 17th at 10:30, the start is
        // the 1st at 10:30 and the end is the 17th at 10:30. The range is built in onCreateView,
        // so each new view resets it.
        this.startCalendar = Calendar.getInstance();
        this.startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        this.endCalendar = Calendar.getInstance();

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        this.refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The host activity, already cast to BaseCallback, is cast again to Activity for the
        // adapter.
        this.adapter = new com.app.dragondrum.shareapp.ui_wallet.OrderBalanceAdapter(this.orderBalances, (Activity) this.callback);
        recyclerView.setAdapter(adapter);

        this.noItemLayout = (LinearLayout) view.findViewById(R.id.NoItemLayout);

        this.startDatePickLayout = (RelativeLayout) view.findViewById(R.id.StartDatePickLayout);
        // The tags let the one shared click listener, and later the date picker, tell which
        // calendar to use.
        this.startDatePickLayout.setTag("StartDatePick");
        this.startDatePickLayout.setOnClickListener(this.datePickClickListener);

        this.startDatePick = (TextView) view.findViewById(R.id.StartDatePick);
        this.endDatePickLayout = (RelativeLayout) view.findViewById(R.id.EndDatePickLayout);
        this.endDatePickLayout.setTag("EndDatePick");
        this.endDatePickLayout.setOnClickListener(this.datePickClickListener);

        this.endDatePick = (TextView) view.findViewById(R.id.EndDatePick);
        this.startDate = (TextView) view.findViewById(R.id.StartDate);
        this.endDate = (TextView) view.findViewById(R.id.EndDate);
        // Fills the list or the empty state and writes the date labels before the view is
        // returned.
        this.updateViews();
        return view;
    }


    private View.OnClickListener datePickClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            String tag = (String) view.getTag();
            int year;
            int month;
            int day = 0;
            // The picker opens on the date currently held by the tapped field
            switch (tag)
            {
                case "StartDatePick":
                    year = OrderBalanceFragment.this.startCalendar.get(Calendar.YEAR);
                    month = OrderBalanceFragment.this.startCalendar.get(Calendar.MONTH);
                    day = OrderBalanceFragment.this.startCalendar.get(Calendar.DAY_OF_MONTH);
                    break;
                case "EndDatePick":
                    year = OrderBalanceFragment.this.endCalendar.get(Calendar.YEAR);
                    month = OrderBalanceFragment.this.endCalendar.get(Calendar.MONTH);
                    day = OrderBalanceFragment.this.endCalendar.get(Calendar.DAY_OF_MONTH);
                    break;
                // An unknown tag passes year, month and day all as 0 to the dialog.
                default:
                    month = 0;
                    year = 0;
                    break;
            }
            ContextThemeWrapper themedContext = new ContextThemeWrapper(OrderBalanceFragment.this.getContext(),
                    android.R.style.Theme_Holo_Light_Dialog);
            DatePickerDialog datePickerDialog = new DatePickerDialog(themedContext, OrderBalanceFragment.this.dateSetListener, year, month, day);
            // The tag is copied onto the DatePicker so that onDateSet can tell which field was
            // picked.
            datePickerDialog.getDatePicker().setTag(tag);
            // Only the start picker gets a maximum, the current end date. The end picker gets no
            // minimum here.
            if (tag.equals("StartDatePick"))
                datePickerDialog.getDatePicker().setMaxDate(OrderBalanceFragment.this.endCalendar.getTime().getTime());
            datePickerDialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
        {
            // Calendar.set keeps the earlier time of day. The month arrives zero-based from the
            // DatePicker, matching Calendar. Both known tags redraw and then reload; an unknown
            // tag does nothing.
            switch ((String)picker.getTag())
            {
                default:
                    return;
                case "StartDatePick":
                    OrderBalanceFragment.this.startCalendar.set(year, month, dayOfMonth);
                    OrderBalanceFragment.this.updateViews();
                    OrderBalanceFragment.this.onRefresh();
                    return;
                case "EndDatePick":
                    OrderBalanceFragment.this.endCalendar.set(year, month, dayOfMonth);
                    break;
            }
            OrderBalanceFragment.this.updateViews();
            OrderBalanceFragment.this.onRefresh();
        }
    };


    @Override
    public final void onReceiveResult(int requestCode, Bundle data)
    {
        // Replaces the total and the list with the result's values, stops the refresh spinner,
        // then redraws.
        this.totalAmount = data.getInt("TotalAmount");
        this.orderBalances = data.getParcelableArrayList("OrderBalanceList");
        if (this.orderBalances == null) {
            this.orderBalances = new ArrayList<OrderBalance>();
        }
        this.refreshLayout.setRefreshing(false);
        this.updateViews();
    }

    @Override
    public final void onStop() {
        // Stops the refresh spinner when the fragment stops.
        this.refreshLayout.setRefreshing(false);
        super.onStop();
    }
}
