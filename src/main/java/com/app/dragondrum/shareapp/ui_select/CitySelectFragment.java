/*
 * Lets the user pick a city, fetches that city's area list from the server, and hands the city and
 * its areas to the host activity. Selecting a city in the SelectionBar3 stores the raw name and
 * issues a GET on route 0, tagged with getTagName(). The response comes back as a broadcast. The
 * receiver is registered in onResume and unregistered in onPause, and accepts only results with
 * this tag. On HTTP 200 with a Success error code it calls callbacks.onResult(page, 0, bundle)
 * with the area names and the city.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.SelectionBar.SelectionBar3;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SpareApiAdapter;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.Area;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CitySelectFragment extends cus_fragment{

    // application variables
    private application_variable appVars;

    // get parent activity
    private BaseCallback callbacks;

    // tag to distinguish callback
    private int page;

    // api adapter for the area request
    private SpareApiAdapter apiRequester;

    // UI view
    private SelectionBar3 cityBar;
    // city selection listener
    private SelectionBar3.SelectionListener cityListener = new SelectionBar3.SelectionListener() {
        // selectedCity keeps the unencoded name for the result bundle, while the encoded copy goes
        // into the request path. The params key matches the {city} placeholder in the route. UTF-8
        // is a charset every Java platform must support, so the encoding catch does not run in
        // practice.
        @Override
        public void onSelected(String value) {
            try {
                selectedCity = value;
                Map<String, String> params = new HashMap<>();
                try {
                    value = URLEncoder.encode(value,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.getStackTraceString(e);
                }
                params.put("{city}", value);
                // Route id 0 is the same number the receiver switches on to recognise the area
                // response.
                apiRequester.get2("client/other/area/{city}", 0, params, Area.class);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    };
    // selected city
    private String selectedCity;

    @Override
    public String getTagName(){
        return "frg_select_city";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
            page = getArguments().getInt("page",page);

            appVars = (application_variable) getActivity().getApplication();
            apiRequester = new SpareApiAdapter((android.support.v7.app.AppCompatActivity)getActivity(), getTagName());
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_city,null);

        // city
        cityBar = (SelectionBar3) rootView.findViewById(R.id.citySectionBar);
        cityBar.setSelectionBarListener(cityListener);

        return rootView;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. The receiver is active only while the fragment
        // is resumed, so a response that arrives while paused is not handled.
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            // Null results and results tagged for another requester are dropped without any
            // message.
            if (resultParams != null && resultParams.getTag().equals(getTagName())) {
                if (resultParams.getHttp_response_code().equals(200)) {
                    GenericRsp genericRsp = (GenericRsp) resultParams.getData();
                    if (genericRsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                        switch (resultParams.getRoute()) {
                            case 0:
                                // area list of the selected city
                                ArrayList<Area> areas = ((ArrayList<Area>) genericRsp.getData());
                                String[] areasStrs = new String[areas.size()];

                                Bundle bundle = new Bundle();
                                for (int i = 0; i < areas.size(); i++){
                                    areasStrs[i] = areas.get(i).getArea();
                                }

                                bundle.putStringArray("area",areasStrs);
                                bundle.putString("city",selectedCity);
                                callbacks.onResult(page, 0, bundle);

                                break;
                        }
                    } else {
                        // An API-level failure shows the error code's message as a toast, and no
                        // result is sent to the host.
                        CommonUtil.showToast(CitySelectFragment.this.getActivity(), genericRsp.getError().getErrorCode().getMessage());
                    }
                } else {
                    // Any non-200 status shows a fixed network-error toast instead of a result.
                    CommonUtil.showToast(CitySelectFragment.this.getActivity(), "網路錯誤");
                }
            }
        }
    };
}
