/*
 * Lists one switch row per store delivery method and returns the codes that are switched on as a
 * string. onCreate joins the map's one-character codes and reads the previous selection from the
 * "Type" argument, and onCreateView splits the codes into ServiceTypeItem rows.
 * ServiceTypeCheckListener updates the rows as switches change, and finishWithResult joins the
 * selected codes and passes them to the host through callbacks.onResult.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.DeliveryMethods;
import com.app.dragondrum.shareapp.object.cus_fragment;

import java.util.ArrayList;
import java.util.Map;

public final class ServiceTypeFragment extends cus_fragment {
    private BaseCallback callbacks;
    /**
     * Read from the arguments and passed back unchanged to callbacks.onResult.
     */
    private int page;
    private String serviceTypeCodes;
    private String selectedTypes;
    ArrayList<ServiceTypeItem> serviceTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callbacks = (BaseCallback) getActivity();
            Bundle arg = getArguments();
            page = arg.getInt("page", page);
            // Reset to empty before the keys are appended, so the string holds exactly the keys in
            // map iteration order.
            this.serviceTypeCodes = "";
            for (Map.Entry<String,String> type: DeliveryMethods.storeDeliveryLabels.entrySet()) {
                this.serviceTypeCodes += type.getKey();
            }
            // Defaults to empty, which leaves every row off.
            selectedTypes = arg.getString("Type","");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_select_upload_service_type, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        serviceTypes = new ArrayList<>();
        for (int i = 0;i < serviceTypeCodes.length(); i++) {
            String typeCode = serviceTypeCodes.substring(i, i + 1);
            // Each character is one code; characters that are not keys produce no row.
            if (DeliveryMethods.storeDeliveryLabels.containsKey(typeCode)) {
                ServiceTypeItem serviceTypeItem = new ServiceTypeItem();
                serviceTypeItem.code = typeCode;
                // A row is on when its code occurs in selectedTypes, e.g. "13" turns on the rows
                // for codes "1" and "3".
                serviceTypeItem.selected = !selectedTypes.equals("") ? selectedTypes.contains(typeCode):false;
                serviceTypes.add(serviceTypeItem);
            }
        }

        // Declares that the RecyclerView's size does not depend on its contents, so item changes
        // do not re-measure it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ServiceTypeAdapter());

        return rootView;
    }

    /**
     * Joins the selected codes in row order, e.g. rows "1", "2", "3" with the first and last on
     * give "13", and an empty string when none is on. The result is sent under "Type", the same
     * key onCreate reads.
     */
    public void finishWithResult() {
        String selectedServiceType = "";
        for (int i = 0; i < serviceTypes.size(); i++) {
            if (serviceTypes.get(i).selected) {
                selectedServiceType += serviceTypes.get(i).code;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("Type", selectedServiceType);
        callbacks.onResult(page, 0, bundle);
    }

    final class ServiceTypeAdapter extends RecyclerView.Adapter {
        // Owning fragment, read by the listener of this adapter
        final ServiceTypeFragment fragment = ServiceTypeFragment.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_send_type, viewGroup, false);
            ServiceTypeViewHolder viewHolder =  new ServiceTypeViewHolder(v);
            // The tag lets ServiceTypeCheckListener find the holder, and so the row position.
            viewHolder.switchView.setTag(viewHolder);

            viewHolder.switchView.setOnCheckedChangeListener(new ServiceTypeCheckListener(this));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ServiceTypeViewHolder viewHolder2 = (ServiceTypeViewHolder) viewHolder;
            ServiceTypeItem serviceTypeItem = serviceTypes.get(position);
            viewHolder2.titleView.setText(DeliveryMethods.storeDeliveryLabels.get(serviceTypeItem.code));
            // Only the title and the switch are used in this list, so the hint and the icon are
            // hidden.
            viewHolder2.hintView.setVisibility(View.GONE);
            viewHolder2.selectedIcon.setVisibility(View.GONE);
            viewHolder2.switchView.setVisibility(View.VISIBLE);
            // There is no binding guard here, so a state change made by this call also reaches
            // ServiceTypeCheckListener.
            viewHolder2.switchView.setChecked(serviceTypeItem.selected);
        }

        @Override
        public int getItemCount() {
            return serviceTypes.size();
        }

    }

    final class ServiceTypeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView hintView;
        SwitchCompat switchView;
        ImageView selectedIcon;

        ServiceTypeViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.titleView = (TextView) this.rootView.findViewById(R.id.Text);
            this.hintView = (TextView) this.rootView.findViewById(R.id.Hint);
            this.selectedIcon = (ImageView) this.rootView.findViewById(R.id.Selected);
            this.switchView = (SwitchCompat) this.rootView.findViewById(R.id.TypeSwitch);
        }
    }

    /**
     * The state of one row: code is a one-character key of the store delivery map, and selected
     * mirrors the switch.
     */
    final class ServiceTypeItem {
        public String code;
        public boolean selected = false;
    }
}
