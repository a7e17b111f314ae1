/*
 * Offers a two-choice selection bar, GPS detection or manual entry, and reports the choice to the
 * host activity through BaseCallback.onResult together with the fragment's page number. A later
 * result passed to onReceiveResult either forwards the location bundle or shows the GPS failure
 * toast and clears the selection.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.SelectionBar.SelectionBar4;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

public final class LocationFragment extends cus_fragment {
    private int page;
    private com.app.dragondrum.shareapp.callback.BaseCallback callbacks;
    SelectionBar4 selectionBar;

    @Override
    public String getTagName() {
        return "frg_select_location";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (com.app.dragondrum.shareapp.callback.BaseCallback) getActivity();
            // page keeps its current value, 0, when the argument is missing.
            page = getArguments().getInt("page", page);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_select_location, null);
        selectionBar = (SelectionBar4)view.findViewById(R.id.selectionbar);

        String[] data = {"GPS自動偵測", "手動輸入"};
        selectionBar.setData(data);
        selectionBar.setSelectionBarListener(this.selectionListener);

        return view;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle state) {
        switch (resultCode) {
            // Result 21 forwards the location bundle with choice value 2, which differs from the
            // indices 0 and 1 that selectionListener sends.
            case 21:
                new StringBuilder("city = ").append(state.getString("city"));
                new StringBuilder("area = ").append(state.getString("area"));
                callbacks.onResult(page, 2, state);
                break;
            // Result 22 shows the GPS failure toast and clears the bar so the user can choose
            // again.
            case 22:
                CommonUtil.showToast(getActivity(), "無法定位GPS! 請確認Google Map是否可以存取地址");
                selectionBar.clearSelection();
                selectionBar.invalidate();
                break;
        }
    }

    private SelectionBar4.SelectionListener selectionListener = new SelectionBar4.SelectionListener() {
        @Override
        public void onItemSelected(int index, String text) {
            // Index 0 is the GPS choice and 1 is manual entry, following the data array order; an
            // empty bundle is sent.
            callbacks.onResult(page, index, Bundle.EMPTY);
        }
    };
}
