/*
 * Lets the user pick a payment type from a selection bar and reports the choice to the host
 * activity. onCreate reads the page number, the current type code and whether only two choices are
 * offered. onCreateView fills the bar with two or three labels and checks the item matching the
 * stored code. selectionListener maps a picked position back to a code, looks up its label in
 * PaymentMethods, and sends both through BaseCallback.onResult.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.SelectionBar.SelectionBar4;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.PaymentMethods;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class PaymentTypeFragment extends cus_fragment {
    private SelectionBar4 selectionBar;
    private BaseCallback activity;

    /**
     * paymentType holds codes 4, 1 and 9, which map to positions 0, 1 and 2 both when the bar is
     * checked and when a pick is reported.
     */
    private int paymentType, pageNumber;
    private boolean single;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activity = (BaseCallback) getActivity();
            pageNumber = getArguments().getInt("page", pageNumber);

            try {
                // Defaults to -1 when absent, which matches no case in onCreateView, so nothing is
                // checked.
                paymentType = getArguments().getInt("paymenttype", -1);
                single = getArguments().getBoolean("single");
            } catch (Exception e2) {
                e2.getMessage();
                paymentType = 4;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_select_payment, null);

        // Label order must match the position-to-code mapping in the switch below and in
        // selectionListener.
        String[] data = (single) ?
                new String[]{"信用卡", "銀行匯款"} :
                new String[]{"信用卡", "銀行匯款", "兩者皆可"};

        selectionBar = view.findViewById(R.id.selectionbar);
        selectionBar.setData(data);
        selectionBar.setSelectionBarListener(selectionListener);

        switch (paymentType) {
            case 1:
                selectionBar.setCheck(1);
                break;
            case 4:
                selectionBar.setCheck(0);
                break;
            case 9:
                selectionBar.setCheck(2);
                break;
        }

        try {
            getChildFragmentManager();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return view;
    }

    private SelectionBar4.SelectionListener selectionListener = new SelectionBar4.SelectionListener() {
        @Override
        public final void onItemSelected(int position, String label) {
            Bundle bundle = new Bundle();
            // Example: position 1 sends paymenttype 1 plus PaymentMethods.methods.get(1) as
            // payment; a position outside 0 to 2 sends an empty bundle.
            switch (position) {
                case 0:
                    bundle.putInt("paymenttype", 4);
                    bundle.putString("payment", PaymentMethods.methods.get(4));
                    break;
                case 1:
                    bundle.putInt("paymenttype", 1);
                    bundle.putString("payment", PaymentMethods.methods.get(1));
                    break;
                case 2:
                    bundle.putInt("paymenttype", 9);
                    bundle.putString("payment", PaymentMethods.methods.get(9));
                    break;
            }
            // Reported under this fragment's page number with result code 0.
            activity.onResult(pageNumber, 0, bundle);
        }
    };
}
