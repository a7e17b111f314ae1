/*
 * Builds a one-month calendar grid in code: a header with previous and next arrows around a month
 * title, a row of weekday names, and one row of seven day cells for each week. The shown month
 * lives in the shared field calendar, which onCreate reads from the "time" argument. The arrows
 * move it by one month, update the title, call renderMonth to rebuild the weeks and pass the
 * hosting ItemProvider a direction number. renderMonth records each in-month cell in dayViews
 * under its yyyyMMdd key, and highlightSelectedDays paints the cells whose key is also in
 * selectedDates, so it has to run after every render.
 */
package com.app.dragondrum.shareapp.fragment.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ImageView.SquareAppCompatImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.ItemProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarFragment extends cus_fragment {

    private static final String TAG = CalendarFragment.class.getSimpleName();

    /**
     * Keys are matched against dayViews keys, so they must be yyyyMMdd strings like those
     * dayFormat produces; the values are never read here.
     */
    public Map<String, Object> selectedDates = new HashMap<>();

    /**
     * The month being shown; the arrow listeners change it in place and both month-bound getters
     * read it.
     */
    Calendar calendar;

    TextView titleView;

    private SimpleDateFormat dayFormat;

    SimpleDateFormat monthFormat;

    private LinearLayout weeksLayout;

    private ImageView prevButton;

    private ImageView nextButton;

    private int selectedTextColor = Color.parseColor("#FF31ABBA");
    private int headerTextColor;
    private int dayTextColor = Color.parseColor("#FFCCCCCC");
    private int highlightBgColor = Color.parseColor("#FF31ABBA");
    private int highlightTextColor = Color.parseColor("#FFFFFF");

    private LinearLayout.LayoutParams rowParams;
    private LinearLayout.LayoutParams cellParams;

    /**
     * Filled only by renderMonth, only for cells of the shown month, and cleared on every render.
     */
    private Map<String, TextView> dayViews = new HashMap<>();

    ItemProvider activity;

    /**
     * Builds one grid cell for both the weekday header and the day rows, so all cells share the
     * same size, padding and centering and differ only in text and color.
     */
    private SquareAppCompatImageView createDayView(String text, LinearLayout.LayoutParams cellParams, int textColor) {
        SquareAppCompatImageView view = new SquareAppCompatImageView(this.getContext());
        view.setLayoutParams(cellParams);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_14));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, (int) getResources().getDimension(R.dimen.dp_5), 0, (int) getResources().getDimension(R.dimen.dp_5));
        view.setTextColor(textColor);
        view.setText(text);
        return view;
    }

    /** The arrow in a frame with its word over it; the word takes no touch, so a tap reaches the arrow. */
    private FrameLayout worded(ImageView arrow, String word) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(arrow.getLayoutParams());
        arrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(arrow);
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.black));
        text.setTextSize(10); // 上個月 on one line across the narrow arrow
        text.setText(word);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /**
     * Rebuilds the week rows for the month held in calendar, working on a copy so calendar itself
     * is left unchanged.
     */
    final void renderMonth() {

        Calendar cal = Calendar.getInstance();
        // Weeks start on Sunday, and a week counts as the first even if only one of its days is in
        // the month, so WEEK_OF_MONTH lines up with the grid rows.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.setMinimalDaysInFirstWeek(1);
        cal.setTime(calendar.getTime());

        weeksLayout.removeAllViews();
        dayViews.clear();

        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Number of rows needed; for example, a 31-day month whose 1st is a Saturday takes 6 rows:
        // the 1st alone at the end of row 1, days 2 to 29 in rows 2 to 5, and the 30th and 31st in
        // row 6.
        final int monthCount = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

        for (int week = 1; week <= monthCount; week++) {
            // Setting the week and then the weekday lets the calendar resolve each cell to a real
            // date, which falls in the previous or next month for cells before the 1st or after
            // the last day.
            cal.set(Calendar.WEEK_OF_MONTH, week);

            LinearLayout layout = new LinearLayout(this.getContext());//建立 week row
            layout.setLayoutParams(rowParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(7);

            for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
                cal.set(Calendar.DAY_OF_WEEK, d);

                int year2 = cal.get(Calendar.YEAR);
                int month2 = cal.get(Calendar.MONTH);

                // Comparing the year as well as the month keeps a December or January neighbour
                // from counting as the shown month. Only in-month cells get selectedTextColor and
                // a dayViews entry; the rest show the neighbour's day number in dayTextColor and
                // can never be highlighted.
                if (year2 == year && month2 == month) {

                    SquareAppCompatImageView view = createDayView(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), cellParams, selectedTextColor);
                    layout.addView(view);
                    String key = dayFormat.format(cal.getTime());
                    dayViews.put(key, view);

                } else {
                    SquareAppCompatImageView view = createDayView(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), cellParams, dayTextColor);
                    layout.addView(view);
                }
            }
            weeksLayout.addView(layout);
        }
    }

    /**
     * Colors every shown in-month cell whose key is in selectedDates. A cell that is no longer
     * selected keeps its highlight until renderMonth rebuilds it, and a re-render drops all
     * highlights until this method runs again.
     */
    public final void highlightSelectedDays() {
        if (this.dayViews != null && this.dayViews.size() > 0) {
            for (Object key : this.dayViews.keySet().toArray()) {
                if (this.selectedDates.containsKey(key)) {
                    TextView view = this.dayViews.get(key);
                    view.setBackgroundColor(this.highlightBgColor);
                    view.setTextColor(this.highlightTextColor);
                }
            }
        }
        this.weeksLayout.requestLayout();
    }

    /**
     * Works on a fresh Calendar so the shown month is not disturbed; the time of day is carried
     * over from calendar unchanged.
     */
    public final Calendar getFirstDayOfMonth() {
        Calendar newDate = Calendar.getInstance();
        newDate.setTime(calendar.getTime());
        newDate.set(Calendar.DAY_OF_MONTH, 1);
        return newDate;
    }

    /**
     * getActualMaximum gives the real length of the month, for example 29 for a leap-year
     * February, so the result is the last day of the shown month.
     */
    public final Calendar getLastDayOfMonth() {
        Calendar newDate = Calendar.getInstance();
        newDate.setTime(calendar.getTime());
        newDate.set(Calendar.DAY_OF_MONTH, newDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        return newDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取要繪製月曆的參數
        this.monthFormat = new SimpleDateFormat("yyyy年MM月");
        this.dayFormat = new SimpleDateFormat("yyyyMMdd");

        // The "time" argument must hold a Calendar; it becomes the live month state and is not
        // copied here.
        this.calendar = (Calendar) getArguments().getSerializable("time");
        this.headerTextColor = getResources().getColor(R.color.black);
        rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1, in rows whose weightSum is 7, gives seven equal columns.
        cellParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellParams.weight = 1;
        cellParams.setMargins(2, 2, 2, 2);
        // The hosting activity has to implement ItemProvider, or this cast throws
        // ClassCastException.
        activity = (ItemProvider) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //加入主要的layout 名為 content
        LinearLayout content = new LinearLayout(getContext());
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        content.setBackgroundColor(getResources().getColor(R.color.white));
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getContext());
        header.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        // The two arrow frames take weight 1 each and the title takes 8, which fills the sum of
        // 10.
        header.setWeightSum(10);
        header.setPadding(
                (int) getResources().getDimension(R.dimen.dp_5),
                (int) getResources().getDimension(R.dimen.dp_5),
                (int) getResources().getDimension(R.dimen.dp_5),
                0
        );

        LinearLayout.LayoutParams prevButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        prevButtonParams.weight = 1;

        this.prevButton = new ImageView(getContext());
        this.prevButton.setLayoutParams(prevButtonParams);
        this.prevButton.setImageResource(R.drawable.icon_next_left);
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month is moved before renderMonth runs because renderMonth reads calendar;
                // add carries over into the year, so stepping back from January lands in December
                // of the previous year.
                calendar.add(Calendar.MONTH, -1);
                titleView.setText(monthFormat.format(calendar.getTime()));

                renderMonth();
                // The back arrow passes 0 to the hosting activity and the forward arrow passes 1.
                activity.getItem(0);


            }
        });
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.weight = 8;
        this.titleView = new TextView(getContext());
        this.titleView.setLayoutParams(titleViewParams);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextColor(getResources().getColor(R.color.black));
        this.titleView.setPadding(0, 40, 0, 40);
        this.titleView.setTextSize(20);
        this.titleView.setText(monthFormat.format(calendar.getTime()));

        LinearLayout.LayoutParams nextButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextButtonParams.weight = 1;
        this.nextButton = new ImageView(getContext());
        this.nextButton.setLayoutParams(nextButtonParams);
        this.nextButton.setImageResource(R.drawable.icon_next_right);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.MONTH, 1);
                titleView.setText(monthFormat.format(calendar.getTime()));

                renderMonth();
                activity.getItem(1);
            }
        });
        // worded gives the arrow's weight-1 params to the frame, so each frame takes the arrow's
        // slot in the header.
        header.addView(worded(this.prevButton, "上個月"));
        header.addView(this.titleView);
        header.addView(worded(this.nextButton, "下個月"));
        content.addView(header);

        LinearLayout daysOfWeek = new LinearLayout(getContext());
        daysOfWeek.setLayoutParams(rowParams);
        daysOfWeek.setOrientation(LinearLayout.HORIZONTAL);
        daysOfWeek.setWeightSum(7);

        TextView tv3 = createDayView("日", cellParams, headerTextColor);
        daysOfWeek.addView(tv3);

        TextView tv4 = createDayView("一", cellParams, headerTextColor);
        daysOfWeek.addView(tv4);

        TextView tv5 = createDayView("二", cellParams, headerTextColor);
        daysOfWeek.addView(tv5);

        TextView tv6 = createDayView("三", cellParams, headerTextColor);
        daysOfWeek.addView(tv6);
        TextView tv7 = createDayView("四", cellParams, headerTextColor);
        daysOfWeek.addView(tv7);
        TextView tv8 = createDayView("五", cellParams, headerTextColor);
        daysOfWeek.addView(tv8);
        TextView tv9 = createDayView("六", cellParams, headerTextColor);
        daysOfWeek.addView(tv9);

        content.addView(daysOfWeek);
        View view = new View(getContext());
        // A 3-pixel black divider under the weekday names.
        view.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
        view.setBackgroundColor(getResources().getColor(R.color.black));
        content.addView(view);

        this.weeksLayout = new LinearLayout(getContext());
        this.weeksLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.weeksLayout.setOrientation(LinearLayout.VERTICAL);
        this.weeksLayout.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dp_5));
        content.addView(this.weeksLayout);
        
        // weeksLayout has to exist before the first render, because renderMonth clears and fills
        // it.
        this.renderMonth();

        return content;

    }
}
