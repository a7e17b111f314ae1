/*
 * Shows the delivery methods as a single-choice list that can be selected or cleared, and keeps a
 * summary text with the chosen label. The options are copied from ShippingText.deliveryMethodNames
 * into a static map keyed by list position, so the adapter position, selectedIndex and the map key
 * all refer to the same option. The initial selection comes from the ShipmentType argument. Taps
 * in ShipmentAdapter move or clear selectedIndex and then call refreshSelectedText. The host
 * activity reads getSelectedCode on accept, and on reset it sets selectedIndex, the adapter and
 * the text directly.
 */
package com.app.dragondrum.shareapp.ui_filter_condition;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExpandableLayout.ExpandableLayout;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShipmentFilterFragment extends cus_fragment
{
	private application_variable appVariables;
	private act_filter_condition activity;
	RecyclerView.Adapter adapter;
	/**
	 * The map is static, so all instances share it. Keys run from 0 to n-1 in the source map's
	 * iteration order and double as adapter positions.
	 */
	public static final LinkedHashMap<Integer, ShipmentOption> shipmentOptions = new LinkedHashMap<>();
	private TextView shipmentTypeText;
	ExpandableLayout shipmentExpandable;

	/**
	 * A null value means that no shipment method is selected.
	 */
	Integer selectedIndex = null;

	@Override
	public String getTagName()
	{
		return "frg_filter_shipment";
	}

	public ShipmentFilterFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			appVariables = (application_variable) getActivity().getApplication();
			activity = (act_filter_condition) getActivity();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frg_filter_shipment, null);
		// Keys restart at 0 on each view creation, so building the view again overwrites the same
		// entries in the same order.
		int i = 0;

		for (Map.Entry<String, String> entry : ShippingText.deliveryMethodNames.entrySet())
		{
			String deliveryCode = entry.getKey();
			String deliveryName = entry.getValue();
			shipmentOptions.put(i++, new ShipmentOption(deliveryCode, deliveryName));
		}

		RelativeLayout shipmentTitleBar = (RelativeLayout) view.findViewById(R.id.ShipmentTitleBar);
		shipmentExpandable = (ExpandableLayout) view.findViewById(R.id.ShipmentExpandableLayout);
		shipmentTitleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				shipmentExpandable.toggleExpansion();
			}
		});

		RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);

		// The item count depends only on the option map, never on content size, so fixed size
		// holds.
		mRecyclerView.setHasFixedSize(true);
		// Nested scrolling is turned off so the list does not scroll on its own inside the
		// enclosing scrollable filter screen.
		mRecyclerView.setNestedScrollingEnabled(false);

		RecyclerView.LayoutManager mLayoutManager;
		mLayoutManager = new LinearLayoutManager(activity);
		mRecyclerView.setLayoutManager(mLayoutManager);

		adapter = new ShipmentAdapter();
		mRecyclerView.setAdapter(adapter);

		// A change duration of 0 makes notifyItemChanged redraw the check mark at once, without a
		// cross-fade.
		mRecyclerView.getItemAnimator().setChangeDuration(0);

		//Set shipment type filter text.
		shipmentTypeText = (TextView) view.findViewById(R.id.ShipmentTypeText);
		String shipmentType = getArguments().getString("ShipmentType", null);
		// A blank or missing type becomes "", so the loop compares against a non-null string. If
		// no option code matches, selectedIndex stays null and the summary text is empty.
		shipmentType = CommonUtil.isBlank(shipmentType) ? "" : shipmentType;
		for (int j = 0; j < shipmentOptions.size(); j++)
		{
			if (shipmentOptions.get(j).code.equals(shipmentType))
			{
				selectedIndex = j;
				break;
			}
		}
		refreshSelectedText();

		return view;
	}

	/**
	 * Update ui when each time shipment been selected or cancel selected.
	 */
	void refreshSelectedText()
	{
		if (selectedIndex == null)
		{
			shipmentTypeText.setText("");
		}
		else
		{
			// selectedIndex is always a valid key here, because it is set only from a loop index
			// or an adapter position over the same map.
			shipmentTypeText.setText(shipmentOptions.get(selectedIndex).label);
		}
	}

	/**
	 * Returns null when nothing is selected, and the activity passes that null into both the
	 * FilterHolder and the result intent.
	 */
	public String getSelectedCode()
	{
		return selectedIndex == null ? null : shipmentOptions.get(selectedIndex).code;
	}

	final class ShipmentAdapter extends RecyclerView.Adapter
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
		{
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.view_holder_filter_item, viewGroup, false);
			ShipmentViewHolder viewHolder = new ShipmentViewHolder(view);
			// The holder is stored as the row's tag, so the single click listener can read the
			// row's current position at tap time.
			viewHolder.rootView.setTag(viewHolder);
			viewHolder.rootView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShipmentViewHolder viewHolder = (ShipmentViewHolder) v.getTag();
					// Tapping the selected row clears the selection. Tapping another row moves the
					// selection there, with both the old and the new position passed to notifyItemChanged().
					if (selectedIndex != null && selectedIndex == viewHolder.getAdapterPosition())
					{
						//If already selected.
						if (selectedIndex != null)
							notifyItemChanged(selectedIndex);
						selectedIndex = null;
					}
					else
					{
						//If not select yet.
						if (selectedIndex != null)
							notifyItemChanged(selectedIndex);
						// getAdapterPosition is read at click time rather than being captured when
						// the holder is created, because holders are recycled across positions.
						selectedIndex = viewHolder.getAdapterPosition();
						notifyItemChanged(selectedIndex);
					}
					refreshSelectedText();
				}
			});
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
		{
			ShipmentViewHolder viewHolder = (ShipmentViewHolder) holder;
			viewHolder.nameText.setText(shipmentOptions.get(i).label);
			// The selected row shows the check image and full white text. Every other row hides
			// the check and uses the dimmer white_40 color.
			if (selectedIndex != null && i == selectedIndex)
			{
				viewHolder.checkImage.setVisibility(View.VISIBLE);
				viewHolder.nameText.setTextColor(android.support.v4.app.ActivityCompat.getColor(ShipmentFilterFragment.this.getContext(), R.color.white));
			}
			else
			{
				// INVISIBLE rather than GONE keeps the check image's space, so labels do not shift
				// when the selection moves.
				viewHolder.checkImage.setVisibility(View.INVISIBLE);
				viewHolder.nameText.setTextColor(android.support.v4.app.ActivityCompat.getColor(ShipmentFilterFragment.this.getContext(), R.color.white_40));
			}
			// Only the last row hides its divider line.
			if (i == shipmentOptions.size() - 1)
			{
				viewHolder.bottomLine.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getItemCount()
		{
			return shipmentOptions.size();
		}
	}

	final class ShipmentViewHolder extends RecyclerView.ViewHolder
	{
		View rootView;
		TextView nameText;
		View bottomLine;
		ImageView checkImage;

		ShipmentViewHolder(View view)
		{
			super(view);
			rootView = view;
			nameText = rootView.findViewById(R.id.Name);
			checkImage = rootView.findViewById(R.id.CheckImage);
			bottomLine = rootView.findViewById(R.id.BottomLine);
		}
	}

	/**
	 * Pairs a delivery code, which is returned to the activity, with the label shown in the list
	 * and the summary text.
	 */
	private static final class ShipmentOption
	{
		public String code;
		public String label;
		ShipmentOption(String code, String label)
		{
			this.code = code;
			this.label = label;
		}
	}
}
