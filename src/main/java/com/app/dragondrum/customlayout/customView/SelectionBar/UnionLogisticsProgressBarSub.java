/*
 * Inflates one timeline step made of a circle, a connector line, a title and a date, and restyles
 * them by status. setStatus sets the circle drawable, the line and title colors and the date
 * visibility for states 0, 1 and 2. setLineVisible hides or shows the connector, and setTitle and
 * setDate fill in the texts. The attribute-set constructor can hide the line from a styled
 * boolean, and the stored action is only held for getUnionAction.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.enums.LogisticsUnionAction;

public class UnionLogisticsProgressBarSub extends LinearLayout {
    private View circleView;
    private View lineView;
    private TextView titleView;
    private TextView dateView;
    private LogisticsUnionAction unionAction;

    public UnionLogisticsProgressBarSub(Context context) {
        super(context);
        this.initViews(context);
    }

    public UnionLogisticsProgressBarSub(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
        // Reads the boolean at styleable entry 0, defaulting to false; true hides the line as for
        // a last step, and the TypedArray is recycled afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, Styles.Styleables.UnionLogisticsProgressBarSub);
        boolean isLast = a.getBoolean(0, false);
        if (isLast) {
            this.setLineVisible(true);
        }

        a.recycle();
    }

    /**
     * Both constructors call this first, so the child view fields exist before any setter runs.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.frg_union_logistics_progress_bar_sub, this);
        this.circleView = this.findViewById(R.id.Circle);
        this.lineView = this.findViewById(R.id.Line);
        this.titleView = (TextView) this.findViewById(R.id.Title);
        this.dateView = (TextView) this.findViewById(R.id.Date);
    }

    // true hides the connecting line (used for the last item), false shows it
    public final void setLineVisible(boolean visible) {
        if (visible) {
            // 4 is View.INVISIBLE, which keeps the line's space so the row height does not change;
            // 0 is View.VISIBLE.
            this.lineView.setVisibility(4);
        } else {
            this.lineView.setVisibility(0);

        }
    }

    public LogisticsUnionAction getUnionAction() {
        return this.unionAction;
    }

    public void setDate(String date) {
        this.dateView.setText(date);
    }

    public void setStatus(int status) {
        // 0 greys the circle, line and title and hides the date while keeping its space. 1 uses
        // the bkg_blue_circle drawable with the title in the line's color. 2 uses the same circle
        // and line with a different title color and falls into the empty default. Any other value
        // changes nothing and keeps the previous look.
        switch (status) {
            case 0:
                this.circleView.setBackgroundResource(R.drawable.bkg_gray_circle);
                this.lineView.setBackgroundColor(-2368549);
                this.titleView.setTextColor(-4868683);
                this.dateView.setVisibility(4);
                break;
            case 1:
                this.circleView.setBackgroundResource(R.drawable.bkg_blue_circle);
                this.lineView.setBackgroundColor(-13521990);
                this.titleView.setTextColor(-13521990);
                this.dateView.setVisibility(0);
                break;
            case 2:
                this.circleView.setBackgroundResource(R.drawable.bkg_blue_circle);
                this.lineView.setBackgroundColor(-13521990);
                this.titleView.setTextColor(-10066330);
                this.dateView.setVisibility(0);
            default:

        }

    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setUnionAction(LogisticsUnionAction action) {
        // Only stored here; no view is changed from it.
        this.unionAction = action;
    }
}
