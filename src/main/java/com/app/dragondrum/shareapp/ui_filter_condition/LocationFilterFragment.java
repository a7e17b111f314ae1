/*
 * Shows the location filter as a list of regions from TaiwanRegions, each expandable to city tags
 * the user can toggle, and keeps a summary of the choice in locationText. areas and tagsByArea
 * hold the selection state, and buildAreas rebuilds them with every flag false. The adapter, its
 * click handlers and updateLocationText all read and write that state. Tapping an area with no
 * city tags clears all other areas and tags. Area 0 also starts the location permission check or
 * address fetch when turned on, and its flag alone decides isAllSelected and the summary.
 * onCreateView restores the selection from the fragment arguments.
 */
package com.app.dragondrum.shareapp.ui_filter_condition;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.customlayout.customView.TagView.TagContainerLayout;
import com.app.dragondrum.customlayout.customView.TagView.TagView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.TaiwanRegions;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;
import java.util.List;

public final class LocationFilterFragment extends cus_fragment {

    private application_variable appVariables;

    act_filter_condition filterActivity;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private TextView locationText;

    ExpandableLayout areaExpandableLayout;

    /**
     * Keys 0 to 5 hold one city list per area, in the same order as areas. Loops use key and index
     * interchangeably, which holds because the keys are contiguous from 0.
     */
    SparseArray<ArrayList<Location2>> tagsByArea = new SparseArray<ArrayList<Location2>>();
    ArrayList<Area2> areas = new ArrayList<Area2>();
    /**
     * Filled by updateLocationText with selected city names in area order. It stays empty while
     * area 0 is selected.
     */
    ArrayList<String> selectedLocations = new ArrayList<String>();

    /**
     * append replaces the list already stored under a key, so a rebuild drops earlier tag
     * selections.
     */
    private void buildTags(int index) {
        ArrayList<Location2> localTags = new ArrayList<Location2>();
        for (int i = 0; i < TaiwanRegions.cityNames.get(index).size(); i++) {
            localTags.add(new Location2(TaiwanRegions.cityNames.get(index).get(i)));
        }
        tagsByArea.append(index, localTags);
    }

    /**
     * Builds exactly six areas. The adapter's count is regionNames.size() and onBindViewHolder
     * reads tagsByArea at every position, so regionNames must have six entries.
     */
    private void buildAreas() {
        areas.clear();
        areas.add(new Area2(TaiwanRegions.regionNames.get(0)));
        buildTags(0);
        areas.add(new Area2(TaiwanRegions.regionNames.get(1)));
        buildTags(1);
        areas.add(new Area2(TaiwanRegions.regionNames.get(2)));
        buildTags(2);
        areas.add(new Area2(TaiwanRegions.regionNames.get(3)));
        buildTags(3);
        areas.add(new Area2(TaiwanRegions.regionNames.get(4)));
        buildTags(4);
        areas.add(new Area2(TaiwanRegions.regionNames.get(5)));
        buildTags(5);
    }

    /**
     * Area 0 takes precedence: only its name is shown and tag selections are ignored. Otherwise
     * names are joined with "+" in area then tag order, so tag "A" in area 1 plus "B" and "C" in
     * area 2 give "A+B+C". With nothing selected the text is empty.
     */
    final void updateLocationText() {
        selectedLocations.clear();
        String combineLocations = "";
        if (areas.get(0).selected) {
            combineLocations = areas.get(0).name;
        } else {
            for (int i = 0; i < tagsByArea.size(); i++) {
                if (tagsByArea.get(i).size() > 0) {
                    for (int j = 0; j < tagsByArea.get(i).size(); j++) {
                        if (tagsByArea.get(i).get(j).selected) {
                            selectedLocations.add(tagsByArea.get(i).get(j).name);
                            if (combineLocations.equals("")) {
                                combineLocations = tagsByArea.get(i).get(j).name;
                            } else {
                                combineLocations += "+" + tagsByArea.get(i).get(j).name;
                            }
                        }
                    }
                }
            }
        }
        locationText.setText(combineLocations);
    }

    /**
     * Resets every selection through buildAreas and rebinds all rows, so the summary text becomes
     * empty.
     */
    public void refresh() {
        buildAreas();
        adapter.notifyDataSetChanged();
        updateLocationText();
    }

    public boolean isAllSelected() {
        return areas.get(0).selected;
    }

    @Override
    public String getTagName() {
        return "frg_filter_location";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() must be an act_filter_condition whose Application is an
        // application_variable. A failing cast is rethrown as a ClassCastException.
        try {
            appVariables = ((application_variable)getActivity().getApplication());
            filterActivity = (act_filter_condition) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_filter_location, null);


        RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.LocationTitleBar);
        areaExpandableLayout = (ExpandableLayout) view.findViewById(R.id.AreaExpandableLayout);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaExpandableLayout.toggleExpansion();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(filterActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);
        // A zero change duration makes notifyItemChanged redraw rows without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        locationText = (TextView) view.findViewById(R.id.LocationText);

        // refresh needs adapter and locationText set, so it comes after both. buildAreas below
        // then starts again from blank state before restoring.
        refresh();

        // getArguments() must not be null here.
        boolean filterCurrentLocation = getArguments().getBoolean("filterCurrentLocation", false);
        ArrayList<String> selectedLocationArray = getArguments().getStringArrayList("SelectedLocationArray");

        buildAreas();
        // The matching below must run before updateLocationText, which clears selectedLocations
        // and rebuilds it from the tag flags. A name found in several areas selects every match,
        // and unknown names are dropped.
        selectedLocations = selectedLocationArray == null ? new ArrayList<String>() : selectedLocationArray;
        // filterCurrentLocation wins over any saved city names.
        if (filterCurrentLocation) {
            areas.get(0).selected = true;
        } else {
            for (int i = 0; i < selectedLocations.size(); i++) {
                for (int j = 0; j < tagsByArea.size(); j++) {
                    for (int k = 0; k < tagsByArea.get(j).size(); k++) {
                        if (selectedLocations.get(i).equals(tagsByArea.get(j).get(k).name)) {
                            tagsByArea.get(j).get(k).selected = true;
                        }
                    }
                }
            }
        }
        updateLocationText();

        return view;
    }

    final class LocationAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return TaiwanRegions.regionNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_filter_location, parent, false);
            final AreaViewHolder viewHolder = new AreaViewHolder(v);

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AreaViewHolder holder = (AreaViewHolder) view.getTag();
                    // The flag flips first, so the checks below see the new state.
                    areas.get(holder.getAdapterPosition()).selected = !areas.get(holder.getAdapterPosition()).selected;
                    // the current location entry needs the location permission first
                    if (holder.getAdapterPosition() == 0 && areas.get(holder.getAdapterPosition()).selected) {
                        act_filter_condition activity = filterActivity;
                        String[] missingPermissions = PermissionUtil.getDeniedPermissions(activity, "android.permission.ACCESS_FINE_LOCATION");
                        // Request code 0 is used when the permission is missing. When it is
                        // already held, the address fetch starts at once.
                        if (missingPermissions.length > 0) {
                            android.support.v4.app.ActivityCompat.requestPermissions(activity, missingPermissions, 0);
                        } else {
                            activity.startAddressFetch();
                        }
                    }
                    holder.nameText.setTextColor(android.support.v4.app.ActivityCompat.getColor(getContext(), areas.get(holder.getAdapterPosition()).selected ? R.color.white : R.color.white_40));
                    // if selected location is all to recover expandable layout.
                    if (tagsByArea.get(holder.getAdapterPosition()).size() == 0) {
                        // The loop starts at 1, so area 0 keeps its new flag while every other
                        // area and tag is cleared and its row redrawn.
                        for (int i = 1; i < areas.size(); i++) {
                            areas.get(i).selected = false;
                            for (int j = 0; j < tagsByArea.get(i).size(); j++) {
                                tagsByArea.get(i).get(j).selected = false;
                            }
                            notifyItemChanged(i);
                        }
                    } else {
                        // Any area with tags cancels area 0 and opens or closes its own tag list,
                        // whether the tap selected or deselected it.
                        areas.get(0).selected = false;
                        notifyItemChanged(0);
                        holder.expandableLayout.toggleExpansion();
                    }

                    updateLocationText();
                }
            });

            viewHolder.rootView.setTag(viewHolder);
            viewHolder.expandableLayout.setTag(viewHolder);
            viewHolder.expandableLayout.setOnExpandListener(new ExpandableLayout.OnExpandListener() {
                @Override
                public void onExpandOffset(ExpandableLayout layout, View view, float v, boolean expand) {

                }

                @Override
                @Deprecated
                public void onToggle(ExpandableLayout layout, View view, boolean expanded) {
                    layout.getTag();
                    // Collapsing and then expanding the outer panel each time an inner list
                    // toggles leaves it expanded.
                    areaExpandableLayout.setExpanded(false);
                    areaExpandableLayout.setExpanded(true);
                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AreaViewHolder viewHolder = (AreaViewHolder) holder;

            viewHolder.nameText.setText(TaiwanRegions.regionNames.get(position));

            // add tags
            List<String> tags = new ArrayList<String>();
            List<Boolean> tagsSelected = new ArrayList<Boolean>();
            // An area becomes selected when any of its tags is, and it is never unselected here,
            // so its list opens on rebind.
            for (int i = 0; i < tagsByArea.get(position).size(); i++) {
                tags.add(tagsByArea.get(position).get(i).name);
                tagsSelected.add(tagsByArea.get(position).get(i).selected);
                if (tagsByArea.get(position).get(i).selected) {
                    areas.get(position).selected = true;
                }
            }

            viewHolder.tagContainer.setTheme(-1);
            viewHolder.tagContainer.setHorizontalInterval(8);
            viewHolder.tagContainer.setVerticalInterval(8);
            viewHolder.tagContainer.setTagBackgroundColor(android.graphics.Color.TRANSPARENT);
            viewHolder.tagContainer.setTagBackgroundActiveColor(android.graphics.Color.TRANSPARENT);
            viewHolder.tagContainer.setTagBorderColor(android.support.v4.app.ActivityCompat.getColor(getContext(), R.color.white_40));
            viewHolder.tagContainer.setTagBorderRadius(90);
            viewHolder.tagContainer.setTagTextColor(android.support.v4.app.ActivityCompat.getColor(getContext(), R.color.white_40));
            viewHolder.tagContainer.setTagTextActiveColor(android.support.v4.app.ActivityCompat.getColor(getContext(), R.color.theme));
            viewHolder.tagContainer.setTagHorizontalPadding((int) getResources().getDimension(R.dimen.dp_12));
            viewHolder.tagContainer.setTagVerticalPadding((int) getResources().getDimension(R.dimen.dp_6));
            viewHolder.tagContainer.setTagTextSize(getResources().getDimension(R.dimen.dp_17));
            viewHolder.tagContainer.setTagBdDistance(3);
            viewHolder.tagContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            viewHolder.tagContainer.setBorderColor(android.graphics.Color.TRANSPARENT);
            viewHolder.tagContainer.setRippleColor(android.graphics.Color.TRANSPARENT);
            viewHolder.tagContainer.setRippleAlpha(-0xff);
            viewHolder.tagContainer.setRippleDuration(0);
            viewHolder.tagContainer.setIsTagViewClickable(true);
            // tagsSelected runs parallel to tags, index by index.
            viewHolder.tagContainer.setTags(tags, tagsSelected);
            viewHolder.tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    // The area index comes from getAdapterPosition at tap time, not from the bound
                    // position. Only the tag flag and the summary change; the area's own flag is
                    // left as is.
                    tagsByArea.get(viewHolder.getAdapterPosition()).get(position).selected = !tagsByArea.get(viewHolder.getAdapterPosition()).get(position).selected;
                    updateLocationText();
                }
            });

            // Expansion follows the area flag without animation, so recycled rows open or close to
            // match their area.
            viewHolder.expandableLayout.setExpanded(areas.get(position).selected, false);

            viewHolder.nameText.setTextColor(android.support.v4.app.ActivityCompat.getColor(getContext(), areas.get(position).selected ? R.color.white : R.color.white_40));

            // The last row hides its divider.
            if (position == getItemCount() - 1) {
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    final class AreaViewHolder extends RecyclerView.ViewHolder {


        View rootView;
        TextView nameText;
        View bottomLine;
        ExpandableLayout expandableLayout;
        TagContainerLayout tagContainer;

        AreaViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = (TextView) rootView.findViewById(R.id.Name);
            bottomLine = rootView.findViewById(R.id.BottomLine);
            expandableLayout = (ExpandableLayout) rootView.findViewById(R.id.LocationExpandableLayout);
            tagContainer = (TagContainerLayout) rootView.findViewById(R.id.LocationTagContainerLayout);
        }
    }

    /**
     * Selection flag for one region row, changed by row taps and by onBindViewHolder when one of
     * its tags is selected.
     */
    final class Area2 {
        public String name;
        public boolean selected;
        Area2(String aName) {
            name = aName;
            selected = false;
        }
    }

    /**
     * Selection flag for one city tag, toggled by tag taps and set from the arguments in
     * onCreateView.
     */
    final class Location2 {

        public String name;
        public boolean selected;
        Location2(String aName) {
            name = aName;
            selected = false;
        }
    }

}
