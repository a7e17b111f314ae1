/*
 * Hosts the filter screen. It builds one argument bundle from the incoming FilterHolder and hands
 * it to the price, sort, shipment and location fragments. On accept it reads each fragment's
 * current choice back into the holder and the result intent. The FilterFrom extra decides which
 * fragment containers are visible and is also returned in the result. A Google API client with the
 * location API is connected for the activity's lifetime, and startAddressFetch sends the current
 * location to FetchAddressIntentService, whose broadcast reply resultReceiver handles while the
 * activity is started. The price fragment shows or hides outerBound as its inputs gain or lose
 * focus, so outside touches can clear that focus.
 */
package com.app.dragondrum.shareapp.ui_filter_condition;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.FilterHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.LocationHelper;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;
import com.app.dragondrum.shareapp.service.gps.FetchAddressIntentService;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

public class act_filter_condition extends android.support.v7.app.AppCompatActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
	private application_variable appVariables;
	private LoadingDialog extendedView;
	private ImageView backIcon;
	private TextView acceptButton;
	private TextView resetButton;
	private View outerBound;

	private ShipmentFilterFragment shipmentFragment;
	private PriceFilterFragment priceFragment;
	private FilterSortFragment sortFragment;
	private LocationFilterFragment locationFragment;

	/**
	 * Identifies the calling page. It picks which sections are hidden and is returned unchanged in
	 * the result intent.
	 */
	private int filterFrom;
	/**
	 * The holder is updated only when the user accepts. Reset changes the fragments alone, so
	 * backing out leaves it as it was received.
	 */
	private FilterHolder filterHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_filter_condition);

		// The client is built and connected before anything else, and onDestroy later disconnects
		// it.
		connectApiClient();

		filterFrom = getIntent().getIntExtra("FilterFrom", 0);

		//Set icon back view.
		backIcon = (ImageView) findViewById(R.id.icon_back);
		backIcon.setOnClickListener(backClickListener);

		//Set icon accept view.
		acceptButton = (TextView) findViewById(R.id.icon_accept);
		acceptButton.setOnClickListener(acceptClickListener);

		//Set icon reset view.
		resetButton = (TextView) findViewById(R.id.resetCondition);
		resetButton.setOnClickListener(resetClickListener);

		appVariables = (application_variable) getApplication();
		appVariables.ensureReady();

		extendedView = new LoadingDialog(this);
		//Bound of out activity, set clicked listener to remove soft keyboard.
		outerBound = findViewById(R.id.OuterBound);
		outerBound.setOnTouchListener(outerTouchListener);

		FragmentTransaction supportFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// One Bundle object is shared by all four fragments, and each fragment reads only its own
		// keys from it.
		Bundle filterBundle = new Bundle();

		//Set back FilterFrom to distinguished with which fragments send filter
		filterBundle.putInt("FilterFrom", filterFrom);

		//Get filter object and assign to each filter fragment. Create now if null.
		filterHolder = getIntent().getParcelableExtra("FilterHolder");
		// When the caller passes no holder, a new one supplies the starting values, and the
		// fragments fall back to their own defaults for missing or negative entries.
		if (filterHolder == null)
		{
			filterHolder = new FilterHolder();
		}
		filterBundle.putInt("StartPrice", filterHolder.getStartPrice());
		filterBundle.putInt("EndPrice", filterHolder.getEndPrice());
		filterBundle.putSerializable("ItemSort", filterHolder.getItemSort());
		filterBundle.putString("ShipmentType", filterHolder.getShipmentType());
		filterBundle.putBoolean("filterCurrentLocation", filterHolder.isFilterCurrentLocation());
		filterBundle.putStringArrayList("SelectedLocationArray", filterHolder.getCity());

		//Set up Price Filter Fragment.
		priceFragment = new PriceFilterFragment();
		priceFragment.setArguments(filterBundle);
		supportFragmentTransaction.replace(R.id.FrameLayoutFilterPrice, priceFragment, priceFragment.getTagName());

		//Set up Sort Filter Fragment.
		sortFragment = new FilterSortFragment();
		sortFragment.setArguments(filterBundle);
		supportFragmentTransaction.replace(R.id.FrameLayoutFilterSort, sortFragment, sortFragment.getTagName());

		//Set up Shipment Filter Fragment.
		shipmentFragment = new ShipmentFilterFragment();
		shipmentFragment.setArguments(filterBundle);
		supportFragmentTransaction.replace(R.id.FrameLayoutFilterShipment, shipmentFragment, shipmentFragment.getTagName());

		locationFragment = new LocationFilterFragment();
		locationFragment.setArguments(filterBundle);
		supportFragmentTransaction.replace(R.id.FrameLayoutFilterLocation, locationFragment, locationFragment.getTagName());

		// State loss is allowed so the commit does not throw if the activity state has already
		// been saved.
		supportFragmentTransaction.commitAllowingStateLoss();

		// Only containers are hidden here. All four fragments are still created, so accept can
		// read each of them even when its section is not shown.
		switch (filterFrom)
		{
			//These pages do not show the shipment filter.
			case 2:
			case 3:
				findViewById(R.id.FrameLayoutFilterShipment).setVisibility(View.GONE);
				findViewById(R.id.FrameLayoutFilterShipmentLine).setVisibility(View.GONE);
				break;
			// Case 5 hides the price, sort and shipment sections with their divider lines, and
			// falls through to the empty default.
			case 5:
				findViewById(R.id.FrameLayoutFilterPrice).setVisibility(View.GONE);
				findViewById(R.id.FrameLayoutFilterPriceLine).setVisibility(View.GONE);
				findViewById(R.id.FrameLayoutFilterSort).setVisibility(View.GONE);
				findViewById(R.id.FrameLayoutFilterSortLine).setVisibility(View.GONE);
				findViewById(R.id.FrameLayoutFilterShipment).setVisibility(View.GONE);
				findViewById(R.id.FrameLayoutFilterShipmentLine).setVisibility(View.GONE);
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Returning from request 54 retries the address lookup whatever the result code.
			case 54:
				startAddressFetch();
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		apiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		//Unregister service receiver.
		unregisterReceiver(resultReceiver);
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		//Register receiver to get data from service.
		IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		// The receiver is registered here and unregistered in onStop, so broadcasts are handled
		// only while the activity is started. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		CommonUtil.registerAppReceiver(this, resultReceiver, intentFilter);
	}

	@Override
	public void onBackPressed()
	{
		closeWithAnimation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 0:
				// Request 0 starts the address lookup only if every requested permission was
				// granted. A denial does nothing.
				if (PermissionUtil.isAllGranted(grantResults))
				{
					startAddressFetch();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Close this activity when press back icon view.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			closeWithAnimation();
		}
	};

	/**
	 * overridePendingTransition is called right after finish so the exit animation replaces the
	 * default transition.
	 */
	private void closeWithAnimation()
	{
		finish();
		overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
	}

	/**
	 * Return the selected filter conditions to the calling activity.
	 */
	private View.OnClickListener acceptClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent resultIntent = new Intent();

			// The fragments are read at accept time, so values set by reset or by hidden sections
			// are included as well.
			filterHolder.setStartPrice(priceFragment.priceRangeBar.getMinPrice());
			filterHolder.setEndPrice(priceFragment.priceRangeBar.getMaxPrice());
			filterHolder.setItemSort(sortFragment.getSelectedSort());
			filterHolder.setShipmentType(shipmentFragment.getSelectedCode());
			filterHolder.setFilterCurrentLocation(locationFragment.isAllSelected());
			filterHolder.setCity(locationFragment.selectedLocations);

			// The same values go out both as separate extras and inside the updated holder.
			resultIntent.putExtra("StartPrice", priceFragment.priceRangeBar.getMinPrice());
			resultIntent.putExtra("EndPrice", priceFragment.priceRangeBar.getMaxPrice());
			resultIntent.putExtra("ItemSort", sortFragment.getSelectedSort());
			resultIntent.putExtra("ShipmentType", shipmentFragment.getSelectedCode());
			resultIntent.putExtra("filterCurrentLocation", locationFragment.isAllSelected());
			resultIntent.putExtra("City", locationFragment.selectedLocations);
			resultIntent.putExtra("FilterFrom", filterFrom);
			resultIntent.putExtra("filterHolder", filterHolder);
			setResult(Activity.RESULT_OK, resultIntent);
			closeWithAnimation();
		}
	};

	/**
	 * Reset all filter conditions.
	 */
	private View.OnClickListener resetClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Reset restores the price fragment's defaults of 100 to 99999, the first sort entry,
			// no shipment and the location fragment's refreshed state. Each adapter is notified so
			// its rows redraw.
			priceFragment.priceRangeBar.setRange(100, 99999);
			sortFragment.selectedIndex = 0;
			sortFragment.adapter.notifyDataSetChanged();
			sortFragment.updateSortTypeText();
			shipmentFragment.selectedIndex = null;
			shipmentFragment.adapter.notifyDataSetChanged();
			shipmentFragment.refreshSelectedText();
			locationFragment.refresh();

		}
	};

	/**
	 * Handle touches outside the inputs to remove the edit text focus.
	 */
	private View.OnTouchListener outerTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			//Remove all focus of edit text.
			priceFragment.minPriceInput.clearFocus();
			priceFragment.maxPriceInput.clearFocus();
			// Returning true consumes the touch. Clearing both inputs' focus fires the price focus
			// listener, which hides the keyboard and then this view.
			return true;
		}
	};

	protected com.google.android.gms.common.api.GoogleApiClient apiClient;

	/**
	 * Connect to Google api client.
	 */
	private synchronized void connectApiClient()
	{
		// The client is built only once, but connect is called on every invocation.
		if (apiClient == null)
		{
			apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
					.addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
					.addApi(LocationServices.API).build();
		}

		//Connect to api client.
		apiClient.connect();
	}

	private Location lastLocation;

	/**
	 * Prepare for starting address service.
	 */
	final void startAddressFetch()
	{
		try
		{
			// Nothing happens without a location. A SecurityException from a missing location
			// permission is caught, so the call also does nothing in that case.
			lastLocation = LocationHelper.getLocation(this);
			if (lastLocation != null)
			{
				Intent locationIntent = new Intent(this, FetchAddressIntentService.class);

				//Set for get address receiver.
				locationIntent.putExtra("sender", "frg_select_location");
				locationIntent.putExtra("route", 0);
				locationIntent.putExtra("route_action", 0);

				//Set for get address.
				locationIntent.putExtra("LastLocation", lastLocation);

				startService(locationIntent);
			}
		}
		catch (SecurityException securityException)
		{
		}
	}

	/**
	 * Interface function for google api client.
	 */
	@Override
	public final void onConnected(Bundle connectionHint)
	{

	}

	/**
	 * Connect again when the connection is suspended.
	 */
	@Override
	public final void onConnectionSuspended(int i)
	{
		apiClient.connect();
	}

	/**
	 * Build an error message when connection failed.
	 */
	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		new StringBuilder().append("Connection failed: ConnectionResult.getErrorCode() = ").append(connectionResult.getErrorCode());
	}

	final BroadcastReceiver resultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			//Detect intent sender to ensure this come from registered sender
			try
			{
				// Only broadcasts addressed to this activity are processed. A missing receiver or
				// resultData extra throws a NullPointerException, which is caught and ignored.
				if (intent.getStringExtra("receiver").equals("act_filter_condition"))
				{
					act_filter_condition activity = act_filter_condition.this;
					//Create manipulate Variable.
					int resultCode = intent.getIntExtra("resultCode", 0);
					Bundle resultData = intent.getBundleExtra("resultData");
					switch (resultCode)
					{
						//Update address information into shared preference.
						case 21:
							AccountPrefs.getInstance();
							// Result 21 saves the city and area to AccountPrefs, and only when
							// both are non-blank, so a partial address never overwrites stored
							// values.
							if (!CommonUtil.isBlank(resultData.getString("city")) && !CommonUtil.isBlank(resultData.getString("area")))
							{
								AccountPrefs.setCity(activity, resultData.getString("city"));
								AccountPrefs.setArea(activity, resultData.getString("area"));
							}
						default:
							break;
					}
				}
			}
			catch (NullPointerException ex)
			{
				Log.getStackTraceString(ex);
			}
		}
	};

	/**
	 * Called by the price fragment: visible while a price input has focus, so an outside touch can
	 * clear it, and gone once both inputs have lost focus.
	 */
	public final void showOuterBound(boolean isShow)
	{
		if (isShow)
		{
			outerBound.setVisibility(View.VISIBLE);
		}
		else
		{
			outerBound.setVisibility(View.GONE);
		}
	}
}
