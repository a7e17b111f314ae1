/*
 * Shows a screen for choosing an overdue percentage of the deposit. onCreate reads the starting
 * percent and the deposit from the arguments, and a percent above zero means the policy starts
 * switched on. onCreateView binds a switch that shows or hides the settings block and a range bar
 * whose listener stores the chosen percent. That listener also updates two derived texts: the
 * amount the percent takes from the deposit, and how many steps of that percent fill 100 percent.
 * The switch and range bar listeners both work on the shared overduePercent and hasCancelPolicy
 * fields.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.RangeBar.OverduePolicyPercentRangeBar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class OverduePercentFragment extends cus_fragment {

    BaseCallback activity;
    int pageNumber = 0;

    /**
     * Percent picked on the range bar; it keeps its value when the switch is turned off.
     */
    int overduePercent;
    boolean hasCancelPolicy;

    private TextView depositView, percentToPriceView, percentToDayView;
    private int deposit;

    private LinearLayout mainLayout;
    private OverduePolicyPercentRangeBar rangeBar;

    private void updateMainLayoutVisibility() {
        mainLayout.setVisibility(hasCancelPolicy ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = (BaseCallback) getActivity();
            pageNumber = getArguments().getInt("page", pageNumber);

            overduePercent = getArguments().getInt("OverduePolicyPercent");
            hasCancelPolicy = overduePercent > 0;

            deposit = getArguments().getInt("Deposit");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_overdue_percent, null);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.MainLayout);
        updateMainLayoutVisibility();

        // switch
        SwitchCompat switchCompat = (SwitchCompat) rootView.findViewById(R.id.hasCancelPolicySwitch);
        // Set before the listener is attached, so this initial state does not run it.
        switchCompat.setChecked(hasCancelPolicy);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasCancelPolicy = isChecked;
                // Turning the policy on with no percent yet seeds 5 and pushes it to the bar so
                // the bar and the field agree; rangeBar is assigned further down in onCreateView,
                // which finishes before any user toggle.
                if (hasCancelPolicy && overduePercent == 0) {
                    overduePercent = 5;
                    rangeBar.setInitValue(overduePercent);
                }
                updateMainLayoutVisibility();
            }
        });

        // input
        depositView = (TextView) rootView.findViewById(R.id.Deposit);
        depositView.setText(CommonUtil.priceFormat.format(deposit));

        percentToPriceView = (TextView) rootView.findViewById(R.id.PercentToPrice);
        percentToDayView = (TextView) rootView.findViewById(R.id.PercentToDay);

        rangeBar = (OverduePolicyPercentRangeBar) rootView.findViewById(R.id.OverduePolicyPercentRangeBar);
        rangeBar.setOnValueChangeListener(new OverduePolicyPercentRangeBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                overduePercent = value;
                // Example: deposit 1000 and value 5 give ceil(1000 × 0.05) = 50 here and ceil(100
                // / 5) = 20 on the next line; value 3 gives ceil(33.3) = 34 for the second.
                percentToPriceView.setText(CommonUtil.priceFormat.format(Math.ceil(deposit * (value / 100d))));
                percentToDayView.setText(CommonUtil.priceFormat.format(Math.ceil(100d / value)));
            }
        });
        // Starts the bar at the percent read in onCreate; it comes after the listener is set, so
        // any callback the bar makes reaches it.
        rangeBar.setInitValue(overduePercent);

        return rootView;
    }

}
