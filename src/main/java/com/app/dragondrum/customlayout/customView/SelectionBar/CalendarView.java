/*
 * Draws one month as a grid of seven columns and six rows of square day cells, and lets the user
 * pick a start day and an end day by tapping. layoutGrid fills 42-slot arrays for the month held
 * in displayCalendar: day numbers, selection flags, and text and cell positions. onDraw paints
 * those arrays, and onTouchEvent maps a tap to a slot and moves the selection through step 0
 * (nothing), 1 (start only) and 2 (full range). Days before minCalendar, which setKeepDays sets,
 * are drawn grey and cannot be chosen. Changes go to CalendarViewListener, and the layout arrays
 * are saved to and restored from a Bundle.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Custom Calendar view UI component
 */
public class CalendarView extends View
{
    /**
     * initPaints builds these paints, and it runs again on restore so that text sizes follow the
     * restored density.
     */
    private Paint dayTextPaint;
    private Paint todayTextPaint;
    private Paint pastDayPaint;
    private Paint selectedFillPaint;
    private Paint returnDayPaint;
    private Paint returnLabelPaint;
    private Paint selectedTextPaint;
    private Paint selectedTodayPaint;
    private Paint borderPaint;

    //Zero means there is no limit on the length of the selected range
    final private static Long maxShareDays = 0L;


    /**
     * layoutGrid writes this count of days in the displayed month.
     */
    private int totalDays;

    /**
     * layoutGrid sets this to one past the last day's slot, and onDraw loops below it. Example: a
     * 31-day month starting on Wednesday gives 4 + 31 = 35, so slots 0 to 34 are visited; slot 34
     * holds 0 and is skipped.
     */
    private int printDays;
    /**
     * These hold the year and zero-based month of the grid layoutGrid last built; onDraw uses
     * them, not displayCalendar, for its today check.
     */
    private int printYear;
    private int printMonth;

    public CalendarViewListener listener;
    /**
     * allowSingleDateSelect lets a first tap also close the range on that same day.
     * onlySingleDateSelect makes every tap just set the start. showReturnDay marks the day after
     * the end once a range is complete.
     */
    private boolean allowSingleDateSelect=false;
    private boolean onlySingleDateSelect=false;
    private boolean showReturnDay=false;
    /**
     * Scales text sizes, and is saved with the state so the paints are rebuilt at the same size.
     */
    private float density = GlobalState.scaleFactor;

    /**
     * Each array has one slot per cell of the 6×7 grid, in row-major order. dayNumbers is 0 for
     * cells outside the month, gridsX and gridsY hold the centred text baseline, and gridRectX and
     * gridRectY hold the cell's top-left corner.
     */
    private int[] dayNumbers;
    private boolean[] selectedGrids;
    private float[] gridsX;
    private float[] gridRectX;
    private float[] gridsY;
    private float[] gridRectY;
    /**
     * layoutGrid sets cellHeight equal to cellWidth, so cells are square.
     */
    private float cellWidth;
    private float cellHeight;

    private int viewWidth;
    private int viewHeight;
    //The y limit of the grid rect of the calendar
    private int limitY;
    /**
     * Selection state: 0 is nothing chosen, 1 is the start day only, and 2 is start and end both
     * chosen. layoutGrid, onDraw, the touch handler and the time getters all branch on it.
     */
    private int step;
    //The calendar that defines the current display month of the UI
    public Calendar displayCalendar = Calendar.getInstance();


    /**
     * Holds the "today" date, taken in the constructor or from setViewMode; onDraw puts the small
     * label on the matching cell.
     */
    public int curMonth;
    public int curYear;
    private int curDay;


    /**
     * startDay is kept at midnight and endDay at 23:59:59, so an inclusive millisecond comparison
     * against midnight cell dates covers every day of the range.
     */
    private Calendar startDay;
    private Calendar endDay;

    /**
     * The first selectable day, at midnight. minYear and minMonth copy its year and zero-based
     * month; none of these are in the saved state.
     */
    private Calendar minCalendar;
    public int minYear;
    public int minMonth;
    /**
     * deriveNextDayAfterEnd recomputes this whenever endDay changes or the state is restored.
     */
    private Calendar nextDayAfterEnd;

    public CalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        //Start from the current date at midnight
        displayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        displayCalendar.set(Calendar.MINUTE, 0);
        displayCalendar.set(Calendar.SECOND, 0);
        displayCalendar.set(Calendar.MILLISECOND, 0);
        curDay = displayCalendar.get(Calendar.DAY_OF_MONTH);
        curMonth = displayCalendar.get(Calendar.MONTH);
        curYear = displayCalendar.get(Calendar.YEAR);
        // Today is captured before the day is moved to the 1st, so displayCalendar ends up at the
        // start of the current month.
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // This runs before initPaints. That works because, with zero days, minCalendar is today
        // and the month-advance branch, which calls layoutGrid and reads dayTextPaint, is not
        // taken.
        setKeepDays(0);
        nextDayAfterEnd=Calendar.getInstance();
        initPaints();
        // 42 slots are enough for any month: at most 6 leading blanks plus 31 days.
        dayNumbers = new int[42];
        selectedGrids = new boolean[42];
        gridsX = new float[42];
        gridRectX = new float[42];
        gridsY = new float[42];
        gridRectY = new float[42];
        step = 0;
        startDay = Calendar.getInstance();
        endDay = Calendar.getInstance();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The parent's state is stored under its own key so onRestoreInstanceState can hand it
        // back to View.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("vWidth", viewWidth);
        bundle.putInt("vHeight", viewHeight);
        bundle.putFloat("segmentX", cellWidth);
        bundle.putFloat("segmentY", cellHeight);
        bundle.putInt("curDay",  curDay);
        bundle.putInt("curMonth",  curMonth);
        bundle.putInt("curYear",  curYear);
        bundle.putInt("total_day", totalDays);
        bundle.putInt("print_days", printDays);
        bundle.putIntArray("grids", dayNumbers);
        bundle.putBooleanArray("selectedGrids", selectedGrids);
        bundle.putFloatArray("gridsX", gridsX);
        bundle.putFloatArray("gridRectX", gridRectX);
        bundle.putFloatArray("gridsY", gridsY);
        bundle.putFloatArray("gridRectY", gridRectY);
        bundle.putInt("limitY", limitY);
        bundle.putInt("printYear", printYear);
        bundle.putInt("printMonth", printMonth);
        bundle.putInt("Step", step);
        // Calendars are stored as epoch milliseconds and read back with setTimeInMillis.
        // minCalendar, the listener and the three selection-mode flags are not in the bundle.
        bundle.putLong("calendar", displayCalendar.getTime().getTime());
        bundle.putLong("startDay", startDay.getTime().getTime());
        bundle.putLong("endDay", endDay.getTime().getTime());
        bundle.putFloat("DP1", density);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if(state instanceof Bundle)
        {
            Bundle bundle = (Bundle)state;
            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            cellWidth = bundle.getFloat("segmentX");
            cellHeight = bundle.getFloat("segmentY");
            curDay = bundle.getInt("curDay");
            curMonth = bundle.getInt("curMonth");
            curYear = bundle.getInt("curYear");
            totalDays = bundle.getInt("total_day");
            printDays = bundle.getInt("print_days");
            // The arrays from the bundle replace the ones allocated in the constructor.
            dayNumbers = bundle.getIntArray("grids");
            selectedGrids = bundle.getBooleanArray("selectedGrids");
            gridsX = bundle.getFloatArray("gridsX");
            gridRectX = bundle.getFloatArray("gridRectX");
            gridsY = bundle.getFloatArray("gridsY");
            gridRectY = bundle.getFloatArray("gridRectY");
            limitY = bundle.getInt("limitY");
            printYear = bundle.getInt("printYear");
            printMonth = bundle.getInt("printMonth");
            step = bundle.getInt("Step");
            if(displayCalendar == null) displayCalendar = Calendar.getInstance();
            displayCalendar.setTimeInMillis(bundle.getLong("calendar"));
            if(startDay == null) startDay = Calendar.getInstance();
            startDay.setTimeInMillis(bundle.getLong("startDay"));
            if(endDay == null) endDay = Calendar.getInstance();
            endDay.setTimeInMillis(bundle.getLong("endDay"));
            // nextDayAfterEnd is recomputed rather than saved, so endDay must already be restored.
            deriveNextDayAfterEnd();
            density = bundle.getFloat("DP1");
            // The paints are rebuilt after density is read so their text sizes match it.
            initPaints();
            state = bundle.getParcelable("superState");

        }
        // View rejects a state object that is not its own saved-state type, so passing the Bundle
        // here would throw. It gets the superState saved in the Bundle.
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only a change in offered size reruns layoutGrid; otherwise the arrays from the last
        // layout or from restore are reused.
        if(viewWidth != width || viewHeight != height)
        {
            //Six rows of square cells
            height = (int)((float)width / 7.0f * 6.0f);
            // Example: a width of 700 gives a height of 600, while layoutGrid makes cellWidth (700
            // - 14) / 7 = 98 and the grid 588 pixels tall.
            viewWidth = width;
            viewHeight = height;
            layoutGrid();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        for (int i = 0; i < printDays; i++) {
            int d = dayNumbers[i];
            int y = printYear;
            int m = printMonth;
            // A fresh midnight Calendar is built for each slot. The compareTo with nextDayAfterEnd
            // needs an exact millisecond match, which holds because both are at midnight.
            Calendar dayCal = Calendar.getInstance();
            dayCal.set(Calendar.DAY_OF_MONTH, d);
            dayCal.set(Calendar.MONTH, m);
            dayCal.set(Calendar.YEAR, y);

            dayCal.set(Calendar.HOUR_OF_DAY, 0);
            dayCal.set(Calendar.MINUTE, 0);
            dayCal.set(Calendar.SECOND, 0);
            dayCal.set(Calendar.MILLISECOND, 0);
            // Slots holding 0 are leading or trailing blanks and draw nothing.
            if (d != 0) {
                // Days before the first selectable day get only the grey number and, for today,
                // the grey label.
                if(dayCal.compareTo(minCalendar) < 0) {
                    canvas.drawText("" + dayNumbers[i], gridsX[i], gridsY[i], dayTextPaint);
                    if(d == curDay && printMonth == curMonth && printYear == curYear) {
                        // The label's baseline is half a cell above the number's, moved down by
                        // the text height, because ascent is negative. Example: with cellHeight 98
                        // and descent + ascent = -30, it sits at gridsY - 49 + 30, which is 19
                        // pixels above the number.
                        canvas.drawText("\u4eca\u65e5", gridsX[i],
                                gridsY[i] - (cellHeight / 2) + -(((int) (dayTextPaint
                                        .descent() + dayTextPaint.ascent()))) , todayTextPaint);
                    }
                }
                else {
                    // A selected cell gets a filled rectangle, a white outline drawn over it, and
                    // a white number.
                    if (selectedGrids[i]) {
                        canvas.drawRect(gridRectX[i], gridRectY[i], gridRectX[i] + cellWidth,
                                gridRectY[i] + cellHeight, selectedFillPaint);
                        canvas.drawRect(gridRectX[i], gridRectY[i], gridRectX[i] + cellWidth,
                                gridRectY[i] + cellHeight, borderPaint);
                        canvas.drawText("" + dayNumbers[i], gridsX[i], gridsY[i], selectedTextPaint);
                        if(d == curDay && printMonth == curMonth && printYear == curYear) {
                            canvas.drawText("\u4eca\u65e5", gridsX[i],
                                    gridsY[i] - (cellHeight / 2) + -(((int) (selectedFillPaint
                                            .descent() + selectedFillPaint.ascent()))) , selectedTodayPaint);
                        }
                    }
                    else
                    {
                        // The return-day cell is marked only when showReturnDay is on and the
                        // range is complete (step 2).
                        if(showReturnDay && step == 2 && dayCal.compareTo(nextDayAfterEnd)==0 ){
                            canvas.drawRect(gridRectX[i], gridRectY[i], gridRectX[i] + cellWidth,
                                    gridRectY[i] + cellHeight, returnDayPaint);
                            canvas.drawRect(gridRectX[i], gridRectY[i], gridRectX[i] + cellWidth,
                                    gridRectY[i] + cellHeight, borderPaint);
                            canvas.drawText("" + dayNumbers[i], gridsX[i], gridsY[i], selectedFillPaint);
                            canvas.drawText("\u5bc4\u9084\u65e5",gridsX[i],
                                    gridsY[i] - (cellHeight / 2) + -(((int) (selectedFillPaint
                                            .descent() + selectedFillPaint.ascent()))) , returnLabelPaint);
                        }
                        else {

                            // An unselected, selectable day draws its number in the fill colour.
                            canvas.drawText("" + dayNumbers[i], gridsX[i], gridsY[i], selectedFillPaint);
                        }
                        // For a selectable, unselected day, the today label is drawn whether or
                        // not the cell is also the return day.
                        if(d == curDay && printMonth == curMonth && printYear == curYear) {
                            canvas.drawText("\u4eca\u65e5", gridsX[i],
                                    gridsY[i] - (cellHeight / 2) + -(((int) (selectedFillPaint
                                            .descent() + selectedFillPaint.ascent()))) , returnLabelPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects displayCalendar to be on the tapped day already, which onTouchEvent arranges. A day
     * before minCalendar leaves the selection as it was, but the grid is still rebuilt.
     */
    private void selectDay(int index)
    {
        if (displayCalendar.compareTo(minCalendar) >= 0) {
            step = 1;
            // The start takes its month and year from displayCalendar and its day from the slot,
            // set to midnight to match layoutGrid's cell dates.
            startDay.setTime(displayCalendar.getTime());
            startDay.set(Calendar.DAY_OF_MONTH, dayNumbers[index]);
            startDay.set(Calendar.HOUR_OF_DAY, 0);
            startDay.set(Calendar.MINUTE, 0);
            startDay.set(Calendar.SECOND, 0);
            startDay.set(Calendar.MILLISECOND, 0);
            // layoutGrid below recomputes every flag from step and startDay, and gives this slot
            // the same value.
            selectedGrids[index] = true;
            if (listener != null) {
                SimpleDateFormat sf =  new SimpleDateFormat("yyyy/MM/dd");
                listener.onStartDateChanged(sf.format(startDay.getTime()) + "");
            }
        }
        layoutGrid();
        invalidate();

    }
    /**
     * None of these setters invalidates the view; the new value is read on the next draw or tap.
     */
    public void setShowReturnDay(boolean show)
    {
        this.showReturnDay=show;
    }
    public void setAllowSingleDateSelect(boolean allow)
    {
        this.allowSingleDateSelect=allow;
    }
    public void setOnlySingleDateSelect(boolean only)
    {
        this.onlySingleDateSelect=only;
    }
    /**
     * onStartDateChanged and onEndDateChanged receive formatted dates; onMonthChanged receives a
     * one-based month.
     */
    public interface CalendarViewListener
    {

        public void onStartCleared();
        public void onEndCleared();
        public void onStartDateChanged(String startDate);
        public void onEndDateChanged(String endDate);
        public void onYearMonthSelected(int year,int month);
        public void onMonthChanged(int year,int month);
    }

    public void setCalendarViewListener(CalendarViewListener listener)
    {
        this.listener = listener;
    }

    //Initialize the grid layout and display the initial UI
    public final void layoutGrid()
    {
        // 14 pixels are kept as a 7-pixel margin on each side, and every x position below adds 7
        // to match. Example: a width of 700 gives 98.
        cellWidth = ((float)viewWidth-14.0f) / 7.0f;
        printYear = displayCalendar.get(Calendar.YEAR);
        printMonth = displayCalendar.get(Calendar.MONTH);

        Calendar day = Calendar.getInstance();
        //Set display calendar to first day of month
        day.setTime(displayCalendar.getTime());
        day.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the first column is Sunday and
        // the 1st lands at slot DAY_OF_WEEK - 1. For a month starting on Wednesday that is slot 3,
        // with slots 0 to 2 blank.
        printDays = day.get(Calendar.DAY_OF_WEEK);
        //Create offset index for calendar display
        int startIndex = printDays - 1;
        for (int i = 0; i < startIndex; i++) {
            dayNumbers[i] = 0;
            selectedGrids[i] = false;
        }
        totalDays = 0;
        //Draw the calendar grids
        float xPos = cellWidth / 2;
        cellHeight = cellWidth;
        limitY = (int) (6 * cellHeight);
        // This is the first row's text baseline: half a cell down, plus half the text height, to
        // centre the digits. It reads dayTextPaint, so initPaints must have run first.
        float yPos = (int) (cellHeight / 2) + -(((int) (dayTextPaint
                .descent() + dayTextPaint.ascent())) / 2);
        int col = startIndex;
        int row = 0;
        int index = startIndex;
        //Continue to draw the grids till the maxnimum days of that month
        while (day.get(Calendar.MONTH) == printMonth) {
            dayNumbers[index] = day.get(Calendar.DAY_OF_MONTH);
            // Cell dates are compared as epoch milliseconds. Step 1 marks only the exact start
            // midnight; step 2 marks every cell from startDay to endDay inclusive.
            boolean selected = ((step == 1) && day.getTime().getTime() == startDay.getTime().getTime())
                    || ((step == 2) && day.getTime().getTime() >= startDay.getTime().getTime()
                    && day.getTime().getTime() <= endDay.getTime().getTime());
            selectedGrids[index] = selected;
            day.add(Calendar.DATE, 1);
            totalDays++;
            //Define the location of this grid
            gridsX[index] = xPos + (cellWidth * col) + 7;
            gridRectX[index] = (cellWidth * col) + 7;
            gridsY[index] = yPos;
            gridRectY[index] = (int) (row * cellHeight);
            //Update count
            col++;
            // The column wraps after Saturday, and then the baseline and the row both move down
            // one cell.
            col = col % 7;
            if (col == 0) {
                yPos = (int) (yPos + cellHeight);
                row++;
            }
            index++;
        }
        // Trailing slots are cleared so that a shorter month does not keep days left over from a
        // longer one.
        for (int i = index; i < 42; i++) {
            dayNumbers[i] = 0;
            selectedGrids[i] = false;
        }
        // printDays now becomes one past the last filled slot.
        printDays += totalDays;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = true;
        switch (e.getAction()) {
            // Only the finger lift selects. ACTION_DOWN falls to the default case and returns
            // true, which Android needs in order to deliver the rest of the gesture.
            case MotionEvent.ACTION_UP:
                float x = e.getX();
                float y = e.getY();
                //Find the grid clicked

                if (y < limitY) {
                    //In the rect grid area, calculate the index of click
                    int row = (int) Math.floor(y / cellHeight);
                    // The 7-pixel margin is removed before dividing, and taps in the right margin
                    // are held to column 6. Example: with cellWidth 98, x = 300 and y = 150 give
                    // column 293 / 98 = 2, row 1 and index 9.
                    int col = Math.min(6, (int) ((x - 7) / cellWidth));
                    int index = col + row * 7;
                    //if the date of the grid is not empty, process it
                    if (index >= 0 && index < dayNumbers.length && dayNumbers[index] != 0) {
                        // Only the day of displayCalendar moves, so selectDay and the comparisons
                        // below see the tapped date within the displayed month.
                        displayCalendar.set(Calendar.DAY_OF_MONTH, dayNumbers[index]);
                        // In this mode each tap replaces the start. The break leaves the outer
                        // switch, so no end is set and true is returned.
                        if (onlySingleDateSelect) {
                            selectDay(index);
                            break;
                        }
                        switch (step) {
                            case 0:
                                //if it is first time for the select operation
                                selectDay(index);
                                //a single day may also close the range when allowed
                                if (!allowSingleDateSelect) {
                                    return true;
                                }
                                break;
                            // In both steps, a tap on or before the start restarts the selection
                            // at that day. A later tap falls through and becomes the end, so at
                            // step 2 it moves the existing end.
                            case 1:
                            case 2:
                                //if it is end date selection operation, such as a second time selection,
                                //need to decide whether this date select is greater than the first one
                                if (displayCalendar.getTime().getTime() <= startDay.getTime().getTime()) {
                                    //if not, we need clear and re-select it.
                                    clearSelection();
                                    selectDay(index);
                                    if (!allowSingleDateSelect) {
                                        return true;
                                    }
                                }
                                break;
                            default:
                                return true;
                        }
                        // Reached after a later tap, or after a first tap when
                        // allowSingleDateSelect is true; in that case the end equals the start,
                        // giving a one-day range.
                        if (displayCalendar.compareTo(minCalendar) >= 0) {
                            Long tempDays = DateUtil.daysBetween(startDay.getTime().getTime(), displayCalendar.getTime().getTime());

                            // With maxShareDays at 0 this check is skipped, and a range of any
                            // length is accepted.
                            if (maxShareDays != 0 && tempDays > maxShareDays) {
                                CommonUtil.showToast(getContext(),"\u5206\u4eab\u6642\u9593\u4e0d\u53ef\u8d85\u904e30\u5929!");
                            } else {
                                step = 2;
                                endDay.setTime(displayCalendar.getTime());
                                endDay.set(Calendar.DAY_OF_MONTH, dayNumbers[index]);
                                // The end is set to 23:59:59 so that layoutGrid's inclusive check
                                // covers the last day's midnight.
                                endDay.set(Calendar.HOUR_OF_DAY, 23);
                                endDay.set(Calendar.MINUTE, 59);
                                endDay.set(Calendar.SECOND, 59);
                                endDay.set(Calendar.MILLISECOND, 0);
                                if (listener != null) {
                                    SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
                                    listener.onEndDateChanged(sf.format(endDay.getTime()) + "");
                                }
                                // This keeps the return-day marker in step with the new end.
                                deriveNextDayAfterEnd();
                            }
                        }
                        layoutGrid();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Move and cancel events are reported as not handled.
                handled = false;
                break;
            default:
                break;
        }

        return handled;
    }

    private void initPaints()
    {
        // Numbers use 16 and labels 8 units times density; the border stroke is a fixed 3 pixels.
        dayTextPaint = new Paint();
        dayTextPaint.setColor(0xFFCCCCCC);
        dayTextPaint.setTextSize((float)16*density);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);
        dayTextPaint.setAntiAlias(true);
        todayTextPaint = new Paint();
        todayTextPaint.setColor(0xFFCCCCCC);
        todayTextPaint.setTextSize((float)8*density);
        todayTextPaint.setTextAlign(Paint.Align.CENTER);
        todayTextPaint.setAntiAlias(true);
        pastDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pastDayPaint.setColor(0xFF333333);
        pastDayPaint.setTextSize((float)16*density);
        pastDayPaint.setTextAlign(Paint.Align.CENTER);
        pastDayPaint.setAntiAlias(true);

        selectedTextPaint = new Paint();
        selectedTextPaint.setColor(Color.WHITE);
        selectedTextPaint.setTextSize((float)16*density);
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setAntiAlias(true);
        selectedTodayPaint = new Paint();
        selectedTodayPaint.setColor(Color.WHITE);
        selectedTodayPaint.setTextSize((float)8*density);
        selectedTodayPaint.setTextAlign(Paint.Align.CENTER);
        selectedTodayPaint.setAntiAlias(true);
        selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedFillPaint.setColor(0xFF31ABBA);
        selectedFillPaint.setTextSize((float)16*density);
        selectedFillPaint.setTextAlign(Paint.Align.CENTER);
        selectedFillPaint.setAntiAlias(true);

        returnDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        returnDayPaint.setColor(0xFFE2F6F8);
        returnDayPaint.setTextSize((float)16*density);
        returnDayPaint.setTextAlign(Paint.Align.CENTER);
        returnDayPaint.setAntiAlias(true);
        returnLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        returnLabelPaint.setColor(0xFF31ABBA);
        returnLabelPaint.setTextSize((float)8*density);
        returnLabelPaint.setTextAlign(Paint.Align.CENTER);
        returnLabelPaint.setAntiAlias(true);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
    }

    public void nextMonth()
    {
        // Calendar.add keeps the day inside the new month, so day 31 plus one month in a 28-day
        // month becomes day 28. layoutGrid works from a copy set to the 1st, so this does not
        // matter there.
        displayCalendar.add(Calendar.MONTH, 1);
        layoutGrid();
        invalidate();
        if(listener!=null) {
            // MONTH is zero-based, so the first month is reported as 1.
            listener.onMonthChanged(displayCalendar.get(Calendar.YEAR),displayCalendar.get(Calendar.MONTH)+1);
        }
    }

    /**
     * Returns 0 until a range is complete; otherwise endDay in epoch milliseconds, at 23:59:59.
     */
    public long getEndTime() {
        if(step>=2) {
            return endDay.getTime().getTime();
        }else{
            return 0;
        }
    }

    /**
     * Returns 0 when nothing is selected; otherwise the start at midnight.
     */
    public long getStartTime() {
        if(step>0) {
            return startDay.getTime().getTime();
        }else{
            return 0;
        }
    }

    /**
     * Keeps the caller's Calendar object itself and sets its day to 1, so the caller sees that
     * change. The given date also becomes the "today" that onDraw labels. layoutGrid is not
     * called, so the arrays keep the previous month until the next layout.
     */
    public void setViewMode(Calendar calendar) {
        this.step = 2;
        this.displayCalendar = calendar;

        curDay = this.displayCalendar.get(Calendar.DAY_OF_MONTH);
        curMonth = this.displayCalendar.get(Calendar.MONTH);
        curYear = this.displayCalendar.get(Calendar.YEAR);
        this.displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    /**
     * startDay and endDay become new Calendars at the current time. nextDayAfterEnd is left as it
     * is, but onDraw only uses it at step 2. The listener hears the start cleared, then the end
     * cleared.
     */
    public void clearSelection(){
        step = 0;
        for(int i=0; i<42; i++){
            selectedGrids[i]=false;
        }

        startDay = Calendar.getInstance();
        if(listener!=null){
            listener.onStartCleared();
        }

        endDay = Calendar.getInstance();
        if(listener!=null){
            listener.onEndCleared();
        }

        invalidate();
    }
    /**
     * There is no layoutGrid call here, so the cell flags show the new start only after the next
     * layout. If a range was complete, step drops to 1 and getEndTime returns 0.
     */
    public void setDateStart(Date date) {
        step = 1;
        startDay.setTime(date);
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onStartDateChanged(CommonUtil.formatDate(startDay.getTime()) + "");
        }

        invalidate();
    }
    /** The day after endDay at midnight, which onDraw marks as the return day. */
    private void deriveNextDayAfterEnd() {
        // Example: an end on day 31 of a 31-day month, at 23:59:59, gives 00:00:00.000 on day 1 of
        // the next month.
        nextDayAfterEnd = Calendar.getInstance();
        nextDayAfterEnd.setTime(endDay.getTime());
        nextDayAfterEnd.set(Calendar.HOUR_OF_DAY, 0);
        nextDayAfterEnd.set(Calendar.MINUTE, 0);
        nextDayAfterEnd.set(Calendar.SECOND, 0);
        nextDayAfterEnd.set(Calendar.MILLISECOND, 0);
        nextDayAfterEnd.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Marks the range complete and rebuilds the grid, so the cells from startDay to the new end
     * are flagged at once.
     */
    public void setDateEnd(Date date) {
        step = 2;
        endDay.setTime(date);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onEndDateChanged(CommonUtil.formatDate(endDay.getTime()) + "");
        }
        deriveNextDayAfterEnd();
        layoutGrid();
        invalidate();
    }
    public void setKeepDays(int keepDays)
    {
        // Example: keepDays 10 on day 25 of a 31-day month gives day 4 of the next month. That
        // month is later than the displayed one, so nextMonth advances the grid; a single call
        // moves it forward at most one month.
        minCalendar = Calendar.getInstance();
        minCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCalendar.set(Calendar.MINUTE, 0);
        minCalendar.set(Calendar.SECOND, 0);
        minCalendar.set(Calendar.MILLISECOND, 0);
        minCalendar.add(Calendar.DAY_OF_MONTH, keepDays);
        minYear = minCalendar.get(Calendar.YEAR);
        minMonth = minCalendar.get(Calendar.MONTH);
        // The year is compared first, so a December display with a January minimum still advances.
        if(minCalendar.get(Calendar.YEAR)> displayCalendar.get(Calendar.YEAR) || (minCalendar.get(Calendar.YEAR) == displayCalendar.get(Calendar.YEAR) && minCalendar.get(Calendar.MONTH)> displayCalendar.get(Calendar.MONTH))) {
            nextMonth();
        }

    }

}
