/*
 * Lets the user pick a shipping type from methods encoded in a string argument and reports the
 * chosen key. onCreateView splits the Option string into single characters and keeps those that
 * are keys in ShippingText.deliveryMethodLabels. It marks the one equal to the Type argument as
 * selected. ShippingTypeAdapter shows each option's label and adds an arrival-day hint on page
 * 121. On a tap it makes that row the only selected one, redraws the list and sends its key under
 * "Type" through BaseCallback.onResult, or shows a dialog when no row ends up selected.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;

import java.util.ArrayList;

public final class ShippingTypeFragment extends cus_fragment {

    BaseCallback activity;
    int pageNumber = 0;

    /**
     * Rebuilt on each onCreateView from option and type; the adapter and its click listener read
     * and change the selected flags here.
     */
    ArrayList<ShippingTypeOption> shippingOptions;
    private String option, type;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = (BaseCallback) getActivity();
            pageNumber = getArguments().getInt("page", pageNumber);

            option = getArguments().getString("Option", "");
            // Empty when absent, which equals no single-character key, so nothing starts selected.
            type = getArguments().getString("Type", "");
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_request_shipping_type, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


        shippingOptions = new ArrayList<>();
        // Each character is one candidate key, kept in string order, and a repeated character
        // gives a repeated row. Example: if only "A" and "B" are label keys, Option "AB?" gives
        // two rows, and Type "B" selects the second.
        for (int i = 0; i < option.length(); i++) {
            String str = option.substring(i, i + 1);
            if (ShippingText.deliveryMethodLabels.containsKey(str)) {
                ShippingTypeOption typeOption = new ShippingTypeOption();
                typeOption.key = str;
                typeOption.selected = str.equals(type);
                shippingOptions.add(typeOption);
            }
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ShippingTypeAdapter());

        return rootView;
    }

    final class ShippingTypeAdapter extends RecyclerView.Adapter<ShippingTypeViewHolder> {
        @Override
        public final int getItemCount() {
            return shippingOptions.size();
        }

        @Override
        public final ShippingTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_send_type, parent, false);
            ShippingTypeViewHolder vh = new ShippingTypeViewHolder(v);
            vh.row.setTag(vh);
            vh.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder comes from the row's tag, so its current adapter position is
                    // used; every row is marked unselected except the one at that position.
                    ShippingTypeViewHolder holder = (ShippingTypeViewHolder) view.getTag();
                    // set selected
                    for (int i = 0; i < shippingOptions.size(); i++)
                        shippingOptions.get(i).selected = i == holder.getAdapterPosition() ;
                    // Rebinds every row so the selected icon moves to the tapped row.
                    notifyDataSetChanged();


                    // report the selected key
                    String selectedKey = "";
                    // Takes the first selected row, which after the loop above is the tapped one
                    // whenever its position matches a row.
                    for (int i = 0; i < shippingOptions.size(); i++) {
                        if (shippingOptions.get(i).selected) {
                            selectedKey = shippingOptions.get(i).key;
                            break;
                        }
                    }

                    // An empty key means no row matched the tapped position, so a dialog asks the
                    // user to choose instead of reporting.
                    if (!selectedKey.equals("")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Type", selectedKey);
                        activity.onResult(pageNumber, 0, bundle);
                    } else {
                        new ConfirmDialog(getActivity(), "好像有問題", "請選擇一種方式", null)
                                .setIcon(R.drawable.topbar_icon_appeal)
                                .setAcceptText("我知道了")
                                .show();
                    }

                }
            });

            return vh;
        }

        @Override
        public final void onBindViewHolder(ShippingTypeViewHolder holder, int position) {
            holder.titleView.setText(ShippingText.deliveryMethodLabels.get(shippingOptions.get(position).key));
            // Only page 121 shows the arrival-day hint; on other pages the hint view keeps the
            // visibility set in its layout.
            if (pageNumber == 121) {
                holder.hintView.setText(ShippingText.arrivalDayHints.get(shippingOptions.get(position).key));
                holder.hintView.setVisibility(View.VISIBLE);
            }

            if (shippingOptions.get(position).selected)
                holder.selectedIcon.setVisibility(View.VISIBLE);
            else
                holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    final class ShippingTypeViewHolder extends RecyclerView.ViewHolder {
        View row;
        TextView titleView, hintView;
        ImageView selectedIcon;

        ShippingTypeViewHolder(View v) {
            super(v);
            row = v;
            titleView = (TextView) row.findViewById(R.id.Text);
            hintView = (TextView) row.findViewById(R.id.Hint);
            selectedIcon = (ImageView) row.findViewById(R.id.Selected);
        }
    }

    /**
     * One row of the list: key is a single character from the Option string, and selected marks
     * the current choice.
     */
    final class ShippingTypeOption {
        public String key;
        public boolean selected = false;
    }
}
