/*
 * Shows one switch row per delivery method, lets the user pick any set of them, and for method "2"
 * also lets the user pick a store through a separate screen. onCreate reads the page index, the
 * chosen keys and the store from the arguments. onCreateView turns the method keys into TypeItem
 * rows, which TypeAdapter binds and which switch toggles update in place. The store picker's reply
 * comes back through onActivityResult into the shared unionStore. submitSelection packs the
 * selected keys and the store into a Bundle for the host's BaseCallback.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.UnionStore;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.ui_logistics.act_choose_union_store;

import java.util.ArrayList;
import java.util.Map;

public final class ShippingTypeFragment2 extends cus_fragment {
    private int pageIndex;
    private BaseCallback listener;
    /**
     * Built in onCreateView, one entry per known method key in allTypeKeys order. The adapter and
     * submitSelection both read it, so submitSelection needs the view to have been created first.
     */
    ArrayList<TypeItem> items;
    /**
     * Both hold method keys packed into one string, one character per key; for example
     * selectedTypes "02" marks keys "0" and "2" as chosen.
     */
    private String allTypeKeys, selectedTypes;
    /**
     * Store chosen for method "2". It is filled from the arguments, overwritten field by field by
     * the picker result, and returned by submitSelection.
     */
    private UnionStore unionStore;
    private RecyclerView.Adapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The host activity must implement BaseCallback; a failed cast is rethrown below with
            // a fixed message.
            listener = (BaseCallback) getActivity();
            // Falls back to the field's current value, 0 on a fresh instance, when no "page"
            // argument is given.
            pageIndex = getArguments().getInt("page", pageIndex);

            // Concatenates every method key in the map's iteration order. onCreateView later reads
            // this string one character at a time, so only single-character keys produce rows.
            for (Map.Entry keyName : ShippingText.deliveryMethodNames.entrySet())
                allTypeKeys = allTypeKeys + (String) keyName.getKey();

            selectedTypes = getArguments().getString("Type", "");

            unionStore = (UnionStore) getArguments().getSerializable("UnionStore");
            // A missing store argument is replaced by an empty UnionStore, so later getters and
            // setters are called on an object rather than on null.
            if (unionStore == null)
                unionStore = new UnionStore();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_upload_shipping_type, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        items = new ArrayList<>();
        // Walks allTypeKeys one character at a time and keeps only characters that are keys of
        // deliveryMethodNames; any other character is skipped.
        for (int i = 0; i < allTypeKeys.length(); i++) {
            String key = allTypeKeys.substring(i, i + 1);
            if (ShippingText.deliveryMethodNames.containsKey(key)) {
                TypeItem item = new TypeItem();
                item.key = key;
                // An empty selection string marks nothing. Otherwise a key is selected when it
                // occurs anywhere in selectedTypes; for example key "2" is selected in "12".
                item.selected = !selectedTypes.equals("") && selectedTypes.contains(key);

                items.add(item);
            }
        }

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new TypeAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 50 is the store picker started from the row click listener in
                // TypeAdapter.
                case 50:
                    unionStore.setId(data.getStringExtra("StoreId"));
                    unionStore.setName(data.getStringExtra("StoreName"));
                    unionStore.setAddress(data.getStringExtra("StoreAddress"));

                    // Rebinds every row, so the method "2" row switches from the placeholder hint
                    // to the chosen store's name, id and address.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Builds the result from items in list order. For example, rows "0", "1", "2" with the first
     * and last switched on give "02". The keys are reported with the store to the host under this
     * page index.
     */
    public final void submitSelection() {
        String resultTypes = "";
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).selected)
                resultTypes = resultTypes + items.get(i).key;

        Bundle bundle = new Bundle();
        bundle.putString("Type", resultTypes);
        bundle.putSerializable("UnionStore", unionStore);

        listener.onResult(pageIndex, 0, bundle);
    }

    /**
     * One row: key is a single character that indexes the ShippingText maps, and selected mirrors
     * the row's switch.
     */
    final class TypeItem {
        public String key;
        public boolean selected = false;
    }

    final class TypeViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleText, hintText;
        ImageView selectedIcon;
        SwitchCompat typeSwitch;
        ExpandableLayout expandableLayout;
        TextHintHolder sendInfoHolder;

        TypeViewHolder(View view) {
            super(view);

            this.itemView = view;
            this.titleText = (TextView) this.itemView.findViewById(R.id.Text);
            this.hintText = (TextView) this.itemView.findViewById(R.id.Hint);
            this.selectedIcon = (ImageView) this.itemView.findViewById(R.id.Selected);
            this.typeSwitch = (SwitchCompat) this.itemView.findViewById(R.id.TypeSwitch);
            this.expandableLayout = (ExpandableLayout) view.findViewById(R.id.ExpandableLayout);
            this.sendInfoHolder = (TextHintHolder) view.findViewById(R.id.TextHintHolderSendInfo);
        }
    }

    final class TypeAdapter extends RecyclerView.Adapter {
        /**
         * Set while onBindViewHolder calls setChecked, because that call fires the switch
         * listener. Without it, binding would write back into items and call notifyItemChanged
         * while the list is still binding.
         */
        boolean suppressCheckEvents;

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.view_holder_upload_send_type, viewGroup, false);

            TypeViewHolder typeViewHolder = new TypeViewHolder(itemView);
            // New rows start collapsed; onBindViewHolder then expands each one to match its item.
            typeViewHolder.expandableLayout.setExpanded(false, false);
            // The holder is stored as the tag of both views, so listeners can find the row's
            // current adapter position.
            typeViewHolder.typeSwitch.setTag(typeViewHolder);
            typeViewHolder.sendInfoHolder.setTag(typeViewHolder);

            typeViewHolder.typeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!suppressCheckEvents) {
                        TypeViewHolder viewHolder = (TypeViewHolder) compoundButton.getTag();
                        // A user toggle updates the item and rebinds the row, which re-runs the
                        // expand and store-info logic for that row.
                        items.get(viewHolder.getAdapterPosition()).selected = b;
                        notifyItemChanged(viewHolder.getAdapterPosition());
                    }
                }
            });

            return typeViewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
            TypeItem item = items.get(i);

            // Title and hint come from the ShippingText maps, looked up by the item's key.
            typeViewHolder.titleText.setText(
                    ShippingText.deliveryMethodNames.get(items.get(i).key));

            typeViewHolder.hintText.setVisibility(View.VISIBLE);
            typeViewHolder.hintText.setText(
                    ShippingText.senderShipmentHints.get(items.get(i).key));

            suppressCheckEvents = true;
            typeViewHolder.typeSwitch.setChecked(items.get(i).selected);
            suppressCheckEvents = false;

            // Only key "2" shows the store panel; keys "0" and "1" hide it.
            switch (item.key) {
                case "0":
                    typeViewHolder.expandableLayout.setVisibility(View.GONE);
                    break;
                case "1":
                    typeViewHolder.expandableLayout.setVisibility(View.GONE);
                    break;
                case "2":
                    typeViewHolder.expandableLayout.setVisibility(View.VISIBLE);

                    // With no store id yet, shows the returnStoreHints text in grey on a tinted
                    // background, with the icon visible. Once a store is chosen, shows "name id"
                    // and then the address on a second line in the greeny_blue2 colour, with the
                    // icon hidden.
                    if (CommonUtil.isBlank(unionStore.getId())) {
                        typeViewHolder.sendInfoHolder.setTextWithColor(
                                ShippingText.returnStoreHints.get(item.key), 0xFFAFAFAF);
                        typeViewHolder.sendInfoHolder.setBackgroundColor(0xFFFFF8F8);
                        typeViewHolder.sendInfoHolder.setIconHidden(false);
                    }
                    else {
                        typeViewHolder.sendInfoHolder.setTextWithColor(String.format("%s %s\n%s",
                                unionStore.getName(), unionStore.getId(), unionStore.getAddress()),
                                ContextCompat.getColor((Context) listener, R.color.greeny_blue2));

                        typeViewHolder.sendInfoHolder.setBackgroundColor(0xFFFFFFFF);
                        typeViewHolder.sendInfoHolder.setIconHidden(true);
                    }

                    break;
            }

            // The panel is expanded only while the item is selected.
            typeViewHolder.expandableLayout.setExpanded(item.selected, false);
            typeViewHolder.sendInfoHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(getActivity(), act_choose_union_store.class);
                    intent.putExtra("uid", UserProfileStore.loadUserProfile(getActivity().getApplication()).uid);
                    // Started from the fragment, so the result is delivered to this fragment's
                    // onActivityResult under request code 50. The current user's uid is passed to
                    // the picker.
                    startActivityForResult(intent, 50);
                    getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                }
            });
        }
    }
}
