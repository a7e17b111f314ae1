/*
 * Shows a SelectionBar4 of delivery choices and sends the chosen transaction type back to the host
 * activity. onCreate reads the page id, the current transaction type and a single flag.
 * onCreateView fills the bar with two labels when single is true and three otherwise, then checks
 * the item that matches the current type. A selection maps bar positions 0, 1 and 2 to type codes
 * 0, 1 and 9 and returns the code with its name from ShippingText.deliveryMethodNames through
 * host.onResult.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.SelectionBar.SelectionBar4;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class ShipmentSelectFragment extends cus_fragment {
    /*
     Activity callback that this Fragment requires.
    */
    private BaseCallback host;

    /* transaction type */
    private int transactionType;

    /* page id, passed back to the host activity with results. */
    private int page;

    SelectionBar4 selectionBar;

    /**
     * When true, the bar lists only the first two choices, so code 9 cannot be picked.
     */
    private boolean single;

    /**
     * get the arguments and fill data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            host = (BaseCallback) getActivity();
            page = getArguments().getInt("page", page);
            try {
                // Defaults to -1 when absent, which matches no case in onCreateView, so no item
                // starts checked.
                transactionType = getArguments().getInt("transactiontype", -1);
                single = getArguments().getBoolean("single");
            } catch (Exception e) {
                e.getMessage();
                transactionType = 0;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_select_shipment, null);
        String[] data;
        if (single) {
            data = new String[]{
                    "面交",
                    "自行郵寄"
            };
        } else {
            data = new String[]{
                    "面交",
                    "自行郵寄",
                    "兩者皆可"
            };
        }
        selectionBar = (SelectionBar4) view.findViewById(R.id.selectionbar);
        selectionBar.setData(data);

        selectionBar.setSelectionBarListener(selectionListener);

        // Codes 0, 1 and 9 map to bar positions 0, 1 and 2; any other code leaves the bar
        // unchecked.
        switch (transactionType) {
            case 0:
                selectionBar.setCheck(0);
                break;
            case 1:
                selectionBar.setCheck(1);
                break;
            case 9:
                selectionBar.setCheck(2);
                break;
        }

        return view;
    }

    private SelectionBar4.SelectionListener selectionListener = new SelectionBar4.SelectionListener() {

        @Override
        public void onItemSelected(int selectPosition, String selectValue) {
            Bundle info = new Bundle();
            // Position 2 is sent as code 9, the inverse of the mapping used in onCreateView. A
            // position outside 0 to 2 sends an empty bundle.
            switch (selectPosition) {
                case 0:
                    info.putInt("transactiontype", 0);
                    info.putString("transaction", ShippingText.deliveryMethodNames.get(0));
                    break;
                case 1:
                    info.putInt("transactiontype", 1);
                    info.putString("transaction", ShippingText.deliveryMethodNames.get(1));
                    break;
                case 2:
                    info.putInt("transactiontype", 9);
                    info.putString("transaction", ShippingText.deliveryMethodNames.get(9));
                    break;
            }
            // Reports each selection at once with this page id and code 0.
            host.onResult(page, 0, info);
        }
    };
}
