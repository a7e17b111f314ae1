/*
 * Lists the areas of a city in a SelectionBar4 and reports the tapped area back to the host
 * activity. The city and area list come from the arguments, and the host must implement
 * BaseCallback. A tap sends area and city through onResult(page, 0, bundle) right away, with no
 * confirm step.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.SelectionBar.SelectionBar4;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;

public final class AreaFragment extends cus_fragment {
    private BaseCallback callbacks;
    private int page;
    private String[] areas;
    private String city;
    private String selectedArea;

    private SelectionBar4 areaBar;
    private SelectionBar4.SelectionListener areaSelectListener = new SelectionBar4.SelectionListener() {
        @Override
        public void onItemSelected(int index, String area) {
            Bundle bundle = new Bundle();
            selectedArea = area;
            bundle.putString("area", selectedArea);
            bundle.putString("city", city);
            callbacks.onResult(page, 0, bundle);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
        page = getArguments().getInt("page", page);
        // The key "area" holds the whole list here, while in the result bundle the same key holds
        // only the one chosen area.
        areas = getArguments().getStringArray("area");
        city = getArguments().getString("city");
        if (areas == null) {
            // Without a list in the arguments, three placeholder entries are shown so the bar is
            // never given null.
            areas = new String[]{"A", "B", "C"};
        }
        new StringBuilder("city is ").append(city);
        for (int i = 0; i < areas.length; ++i) {
            new StringBuilder("areaList is ").append(areas[i]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_select_area, null);
        areaBar = (SelectionBar4) v.findViewById(R.id.areaSectionBar);
        // The bar is filled in onCreateView from the list read in onCreate, so the arguments must
        // be read first, as the fragment lifecycle ensures.
        areaBar.setData(areas);
        areaBar.setSelectionBarListener(areaSelectListener);

        return v;
    }
}
