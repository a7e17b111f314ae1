/*
 * Lets the user pick a date range on a CalendarView and returns it to the calling activity. The
 * range is either a start and end date, or a start date plus a count of months. onCreate reads the
 * "data" bundle: top_category picks the title, hint, icon and selection mode, min_lease_days and
 * reservation_day set limits, and pstart/pend preselect a range. The CalendarViewListener
 * callbacks update the start and end labels and the duration label. The complete button only works
 * after an end date arrives. In monthly mode, a new start or a new month count recomputes the end.
 * Completing checks the minimum lease days, then returns pstart and pend with RESULT_OK.
 */
package com.app.dragondrum.shareapp.ui_calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.AmountInput;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.SelectionBar.CalendarView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.Calendar;
import java.util.Date;

public class act_calendar extends AppCompatActivity {
    private CalendarView calendarView;
    private AmountInput amountInput;
    private TextView calendarDateText;
    private AdjustableImageView previousMonthButton;
    private AdjustableImageView nextMonthButton;
    private TextView selectedStartText;
    private TextView selectedEndText;
    private TextView selectedDaysText;
    private TextView completeButton;
    private ImageView dateIcon;

    /**
     * Read from the bundle; 0, the default, turns off the minimum-length check in
     * completeListener.
     */
    private int minLeaseDays;
    /**
     * Chooses the slide direction of the closing animation in closeActivity.
     */
    private boolean firstTimeInput;
    /**
     * True only for top_category 3 with calculate_charge_type "month". It switches the labels to
     * months and derives the end date from amountInput.
     */
    private boolean monthlyCharge = false;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeActivity(false);
        }
    };

    private View.OnClickListener prevMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Step back one month unless the earliest allowed month is already shown
            int[] shownMonth = {calendarView.minYear, calendarView.minMonth + 1};
            // Steps back while the shown year is past minYear or the shown 0-based month is past
            // minMonth. For example, showing April (3) with minMonth 1 moves back to March. When
            // blocked, shownMonth keeps the minimum year and month, converted to 1-based.
            if (calendarView.displayCalendar.get(Calendar.YEAR) > calendarView.minYear
                    || calendarView.displayCalendar.get(Calendar.MONTH) > calendarView.minMonth) {
                calendarView.displayCalendar.add(Calendar.MONTH, -1);
                shownMonth[0] = calendarView.displayCalendar.get(Calendar.YEAR);
                shownMonth[1] = calendarView.displayCalendar.get(Calendar.MONTH) + 1;
                calendarView.layoutGrid();
                calendarView.invalidate();
            }
            // The listener is called even when no step happened, so the header is reset to the
            // earliest allowed month.
            if (calendarView.listener != null) {
                calendarView.listener.onYearMonthSelected(shownMonth[0], shownMonth[1]);
            }
        }
    };

    private View.OnClickListener nextMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendarView.nextMonth();
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendarView.clearSelection();
        }
    };

    private View.OnClickListener completeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A range shorter than a nonzero minimum shows the dialog and keeps the activity open.
            // For example, minLeaseDays 3 with daysBetween 2 is rejected, while 3 days passes.
            if (minLeaseDays > 0 && DateUtil.daysBetween(calendarView.getStartTime(), calendarView.getEndTime()) < minLeaseDays){
                new ConfirmDialog(act_calendar.this, "提醒", "少於最少租借天數(" +  Integer.toString(minLeaseDays) + ")", null).setIcon(R.drawable.icon_appeal).show();
            }else {
                Intent returnIntent = new Intent();
                // Uses the same pstart/pend keys that onCreate reads, so the caller can pass the
                // result back in to preselect the range.
                returnIntent.putExtra("pstart", calendarView.getStartTime());
                returnIntent.putExtra("pend", calendarView.getEndTime());
                setResult(Activity.RESULT_OK, returnIntent);
                closeActivity(true);
            }
        }
    };

    private CalendarView.CalendarViewListener calendarListener = new CalendarView.CalendarViewListener() {
        @Override
        public void onStartDateChanged(String date) {
            selectedStartText.setText(date);
            selectedStartText.setTextColor(0xFF31ABBA);

            // A new start invalidates the old range, so completion is disabled until an end date
            // arrives; with a null listener, taps do nothing.
            completeButton.setOnClickListener(null);
            completeButton.setBackgroundColor(0xFFCECECE);

            // In monthly mode, the end date is set immediately from the current month count
            // instead of waiting for a second tap.
            if (monthlyCharge) {
                int monthsDuration = amountInput.getAmount();
                long startTime = calendarView.getStartTime();

                if (startTime > 0) {
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();
                    startCalendar.setTimeInMillis(startTime);
                    endCalendar.setTimeInMillis(startTime);
                    // When the start falls on the 1st, the end is the last day of the final month:
                    // Jan 1 plus 3 months is Apr 1, minus one day gives Mar 31. Otherwise the end
                    // is the same day-of-month N months later, so Jan 15 plus 3 gives Apr 15.
                    if (startCalendar.get(Calendar.DATE) == 1) {
                        endCalendar.add(Calendar.MONTH, monthsDuration);
                        endCalendar.add(Calendar.DATE, -1);
                    } else {
                        endCalendar.add(Calendar.MONTH, monthsDuration);
                    }
                    calendarView.setDateEnd(endCalendar.getTime());
                }
            }
        }

        @Override
        public void onEndDateChanged(String date) {
            selectedEndText.setText(date);
            selectedEndText.setTextColor(0xFF31ABBA);

            updateDaysLabel();

            // Only an end-date change re-attaches completeListener, so a range must have both ends
            // before the user can return it.
            completeButton.setOnClickListener(completeListener);
            completeButton.setBackgroundColor(0xFF31ABBA);
        }

        @Override
        public void onStartCleared() {
            selectedStartText.setText("年/月/日");
            selectedStartText.setTextColor(0xFF999999);

            completeButton.setOnClickListener(null);
            completeButton.setBackgroundColor(0xFFCECECE);
        }

        @Override
        public void onEndCleared() {
            selectedEndText.setText("年/月/日");
            selectedEndText.setTextColor(0xFF999999);

            updateDaysLabel();

            completeButton.setOnClickListener(null);
            completeButton.setBackgroundColor(0xFFCECECE);
        }

        @Override
        public void onMonthChanged(int year, int month) {
            // The month arrives 1-based, as shown in the header.
            calendarDateText.setText(year + "年" + month + "月");
        }

        @Override
        public void onYearMonthSelected(int year, int month) {
            calendarDateText.setText(year + "年" + month + "月");
        }
    };

    /**
     * Shows the range length in days, or in months in monthly mode. A time of 0 or less counts as
     * unset, so the label stays at zero until both ends are chosen.
     */
    private void updateDaysLabel() {
        long startTime = calendarView.getStartTime();
        long endTime = calendarView.getEndTime();
        String daysLabel = "0天";
        if (monthlyCharge) {
            daysLabel = "0個月";
        }

        if (startTime > 0 && endTime > 0) {
            if (monthlyCharge) {
                daysLabel = "共" + DateUtil.monthsBetween(startTime, endTime) + "個月";
            } else {
                daysLabel = "共" + DateUtil.daysBetween(startTime, endTime) + "天";
            }
        }
        selectedDaysText.setText(daysLabel);
    }

    /**
     * Registered only in monthly mode. It recomputes the end from the current start using the same
     * first-of-month rule as onStartDateChanged, and does nothing until a start exists.
     */
    private AmountInput.AmountListener amountListener = new AmountInput.AmountListener() {
        @Override
        public void onAmountChanged(int amount) {
            long startTime = calendarView.getStartTime();
            if (startTime > 0) {
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(startTime);
                endCalendar.setTimeInMillis(startTime);
                if (startCalendar.get(Calendar.DATE) == 1) {
                    endCalendar.add(Calendar.MONTH, amount);
                    endCalendar.add(Calendar.DATE, -1);
                } else {
                    endCalendar.add(Calendar.MONTH, amount);
                }
                calendarView.setDateEnd(endCalendar.getTime());
            }
        }
    };

    /**
     * overridePendingTransition right after finish replaces the default exit animation with the
     * chosen slide.
     */
    private void closeActivity(boolean isSelectCompleted) {
        this.finish();

        // Completing a first-time input slides forward. Back, the back icon and every other close
        // slide the reverse way.
        if (firstTimeInput && isSelectCompleted) {
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        } else {
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((application_variable)getApplication()).ensureReady();
        this.setContentView(R.layout.frg_select_calendar);

        // The "data" bundle must be present; if it is missing, the next line throws
        // NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("data");
        this.firstTimeInput = bundle.getBoolean("FirstTimeInput", false);

        AdjustableImageView backButton = (AdjustableImageView)this.findViewById(R.id.icon_back);
        backButton.setOnClickListener(backClickListener);

        TextView titleText = (TextView)this.findViewById(R.id.title);

        previousMonthButton = (AdjustableImageView)this.findViewById(R.id.previousMonth);
        previousMonthButton.setOnClickListener(prevMonthListener);

        nextMonthButton = (AdjustableImageView)this.findViewById(R.id.nextMonth);
        nextMonthButton.setOnClickListener(nextMonthListener);

        selectedStartText = (TextView)this.findViewById(R.id.selectedStartDate);
        selectedEndText = (TextView)this.findViewById(R.id.selectedEndDate);
        calendarDateText = (TextView)this.findViewById(R.id.calendarDate);

        selectedDaysText = (TextView)this.findViewById(R.id.SelectedDaysNumber);
        TextView deleteButton = (TextView)this.findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteListener);

        completeButton = (TextView)this.findViewById(R.id.complete);

        calendarView = (CalendarView)this.findViewById(R.id.mCalendarView);
        calendarView.setCalendarViewListener(calendarListener);

        amountInput = (AmountInput)findViewById(R.id.AmountInput);

        dateIcon = (ImageView)findViewById(R.id.icon_date);

        minLeaseDays = bundle.getInt("min_lease_days", 0);

        Calendar currentCalendar = Calendar.getInstance();
        int year = currentCalendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added for display.
        int month = currentCalendar.get(Calendar.MONTH) + 1;
        calendarDateText.setText(year + "年" + month + "月");

        TextView calendarHintText = (TextView)this.findViewById(R.id.CalendarHint);
        String calendarHint = "";
        String pship = "";

        long pshipd = bundle.getLong("pshipd", 0);
        long reservationDay = bundle.getLong("reservation_day", 0);

        String param;
        // A missing top_category reads as 0, which matches no case, so the title, hint and
        // CalendarView defaults stay as they are.
        switch (bundle.getInt("top_category")) {
            case 1:
                titleText.setText("選擇使用日期");
                param = bundle.getString("send_type");
                pship = "到貨方式：" + ShippingText.deliveryMethodNames.get(param);

                calendarHint = pship;
                dateIcon.setImageResource(R.drawable.icon_car_5);
                // Delivery-type items also show the return day and accept a single date.
                calendarView.setShowReturnDay(true);
                calendarView.setAllowSingleDateSelect(true);
                break;
            case 2:
                // A fixed service picks one specific date. Otherwise the hint states how many days
                // ahead a booking is needed, or that none is needed when reservationDay is 0.
                boolean fixedService = bundle.getBoolean("select_available_date", false);
                if (fixedService) {
                    titleText.setText("指定日期");
                    calendarHint = "選擇您要指定的日期";
                } else {
                    titleText.setText("選擇服務日期");
                    if (reservationDay == 0) {
                        calendarHint = "不須提前預約";
                    } else {
                        calendarHint = "前" + reservationDay + "天預約";
                    }
                }
                dateIcon.setImageResource(R.drawable.icon_date_3);
                calendarView.setAllowSingleDateSelect(true);
                // No reservation lead keeps 0 days blocked; otherwise one extra day is kept, so
                // reservation_day 3 blocks 4 days.
                calendarView.setKeepDays(reservationDay == 0 ? 0 : (int) reservationDay + 1);
                break;
            case 3:
                titleText.setText("選擇使用日期");
                calendarHint = "前" + reservationDay + "天預約";
                dateIcon.setImageResource(R.drawable.icon_date_3);
                calendarView.setKeepDays(reservationDay == 0 ? 0 : (int)reservationDay+1);

                param = bundle.getString("calculate_charge_type");
                // The null check comes first, so a missing calculate_charge_type falls to the
                // ordinary multi-day mode.
                if (param != null && param.equals("month")) {
                    monthlyCharge = true;
                    // Monthly mode accepts only a start tap; the end always comes from the month
                    // count.
                    calendarView.setOnlySingleDateSelect(true);
                    RelativeLayout amountInputLayout = (RelativeLayout) findViewById(R.id.AmountInputLayout);
                    amountInputLayout.setVisibility(View.VISIBLE);
                    amountInput.setListener(amountListener);
                } else {
                    calendarView.setAllowSingleDateSelect(true);
                }
                break;
        }

        calendarHintText.setText(calendarHint);

        // Missing pstart or pend read as 0, so the positive-time check treats them as no
        // preselection.
        Date start = new Date(bundle.getLong("pstart"));
        Date end = new Date(bundle.getLong("pend"));
        if (start.getTime() > 0 && end.getTime() > 0) {
            calendarView.setDateStart(start);
            calendarView.setDateEnd(end);
            // The month input is capped at 12. A preselected range is converted to whole months
            // for it; otherwise it starts at 1.
            amountInput.setAmountWithMax(12, DateUtil.monthsBetween(start.getTime(), end.getTime()));
        } else {
            amountInput.setAmountWithMax(12, 1);
        }

        // Fills the duration label for the initial state, whether or not a range was preselected.
        updateDaysLabel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
