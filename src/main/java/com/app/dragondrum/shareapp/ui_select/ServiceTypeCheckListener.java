/*
 * Copies a service-type switch's new state into the ServiceTypeItem at its holder's position,
 * found through the switch's tag. It does not notify the adapter, since only the switch itself
 * shows selection.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.widget.CompoundButton;

final class ServiceTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ServiceTypeFragment.ServiceTypeAdapter adapter;

    ServiceTypeCheckListener(ServiceTypeFragment.ServiceTypeAdapter serviceTypeAdapter) {
        this.adapter = serviceTypeAdapter;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ServiceTypeFragment.ServiceTypeViewHolder holder = (ServiceTypeFragment.ServiceTypeViewHolder)button.getTag();
        ((ServiceTypeFragment.ServiceTypeItem)this.adapter.fragment.serviceTypes.get(holder.getAdapterPosition())).selected = isChecked;
    }
}
