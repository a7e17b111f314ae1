/*
 * Shows the stored user's contracts for one month. Row 0 of a RecyclerView hosts a
 * CalendarFragment, and each later row is one contract. Creating the calendar row builds the
 * fragment and asks ContractAdapter for the current month's contracts. getItem repeats that
 * request for the range the fragment currently shows. Results arrive as broadcasts: the receiver
 * keeps only those carrying this instance's requestTag, replaces the adapter's contract list,
 * marks the leased days in the fragment and refreshes the list. The receiver is registered only
 * between onStart and onStop.
 */
package com.app.dragondrum.shareapp.ui_order_calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.ItemProvider;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.fragment.calendar.CalendarFragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class act_order_calendar extends AppCompatActivity implements ItemProvider {
	@Override
	public Object getItem(final int position) {
		// Positions 0 and 1 both reload contracts from the fragment's first to last day of month,
		// under route 0 so the receiver handles the result; any other position does nothing. The
		// return value is always null, so the useful effect is the request.
		switch(position) {
			case 0:
			case 1: {
				this.loadingDialog.show();
				this.apiAdapter.fetchCalendar(Integer.valueOf(0), this.userId, Long.valueOf(this.calendarFragment.getFirstDayOfMonth().getTimeInMillis()), Long.valueOf(this.calendarFragment.getLastDayOfMonth().getTimeInMillis()));
				break;
			}
			default: {
				break;
			}
		}
		return null;
	}

	/**
	 * Row 0 is always the calendar, so contract i sits at row i+1. dateToContractId records, for
	 * each start-day label, which contract id shows that label, so contracts that start on the
	 * same day share one header.
	 */
	private final class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int viewTypeCalendar = 0;
		private static final int viewTypeContract = 1;
		Map<String, Long> dateToContractId;
		List<Contract> contracts;
		private SimpleDateFormat monthDayFormat;//to create the date header text for each contract
		private SimpleDateFormat slashDateFormat;

		CalendarAdapter() {
			this.dateToContractId = new HashMap<String, Long>();
			this.contracts = new ArrayList<Contract>();
			this.monthDayFormat = new SimpleDateFormat("MM月dd日");
			this.slashDateFormat = new SimpleDateFormat("MM/dd");
		}

		@Override
		public int getItemCount() {
			// The extra 1 is the calendar row, which stays even when contracts is empty.
			return contracts.size() + 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			if(viewType == viewTypeCalendar) {

				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_order_calendar_calendar, parent, false);
				holder = new CalendarViewHolder(view);

				// A new fragment is made for each calendar holder and gets the current time under
				// "time". commitAllowingStateLoss lets the replace go through even after the
				// activity's state has been saved.
				calendarFragment = new CalendarFragment();
				Calendar calendar = Calendar.getInstance();
				Bundle bundle = new Bundle();
				bundle.putSerializable("time",calendar);
				calendarFragment.setArguments(bundle);

				FragmentTransaction t = getSupportFragmentManager().beginTransaction();
				t.replace(((CalendarViewHolder) holder).calendarFrame.getId(), calendarFragment, null);
				t.commitAllowingStateLoss();

				// The range runs from day 1 to the last day of the current month, both at the
				// current time of day; in a 30-day month that is day 1 to day 30.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Long startMillis = calendar.getTimeInMillis();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				Long endMillis = calendar.getTimeInMillis();

				// The dialog is dismissed in the receiver when the matching response arrives.
				loadingDialog.show();
				apiAdapter.fetchCalendar(Integer.valueOf(0), userId, startMillis, endMillis);
			}
			else if(viewType == viewTypeContract) {
				holder = new ContractViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_order_calendar_contract, parent, false));
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			// Only contract rows bind data here; the calendar row's content comes from its
			// fragment.
			if(getItemViewType(position) != viewTypeCalendar && getItemViewType(position) == viewTypeContract) {
				Contract contract = contracts.get(position - 1);
				String dateText = monthDayFormat.format(new Date(contract.getLeasestart()));
				// A header shows only on the contract whose id was stored first for that label.
				// For example, ids 5 and 7 start on the same day: binding 5 first stores 5 and
				// shows the header, binding 7 finds 5 and hides it, and rebinding 5 shows it
				// again. The map is cleared on each successful fetch.
				if(dateToContractId.containsKey(dateText)) {
					if(dateToContractId.get(dateText) != null && contract.getCid() == dateToContractId.get(dateText).longValue()) {
						((ContractViewHolder) holder).dateText.setText(dateText);
						((ContractViewHolder) holder).dateText.setVisibility(View.VISIBLE);
					}
					else {
						((ContractViewHolder) holder).dateText.setVisibility(View.GONE);
					}
				}
				else {
					dateToContractId.put(dateText, contract.getCid());
					((ContractViewHolder) holder).dateText.setText(dateText);
					((ContractViewHolder) holder).dateText.setVisibility(View.VISIBLE);
				}

				// err_pic is shown while img1 loads.
				Glide.with(act_order_calendar.this).load(contract.getImg1()).placeholder(R.drawable.err_pic).into(((ContractViewHolder) holder).image);
				((ContractViewHolder) holder).nameText.setText(contract.getPname());
				((ContractViewHolder) holder).priceText.setText("總計 : " + contract.getCurrency() + " $" + CommonUtil.priceFormat.format(contract.getLesseepayfee()));
				((ContractViewHolder) holder).timeText.setText(slashDateFormat.format(new Date(contract.getLeasestart())) + "~" + slashDateFormat.format(new Date(contract.getLeaseend())));
			}
		}

		@Override
		public int getItemViewType(int position) {
			if(position == 0) {
				return viewTypeCalendar;
			}
			else {
				return viewTypeContract;
			}
		}

	}

	/**
	 * calendarFrame's id is the container that the CalendarFragment transaction replaces into.
	 */
	private final class CalendarViewHolder extends RecyclerView.ViewHolder {
		View view;

		FrameLayout calendarFrame;

		public CalendarViewHolder(View itemView) {
			super(itemView);
			this.view = itemView;

			this.calendarFrame = (FrameLayout) itemView.findViewById(R.id.calendarFrameLayout);
		}
	}

	private final class ContractViewHolder extends RecyclerView.ViewHolder {
		View view;

		TextView dateText;
		ImageView image;
		TextView nameText;
		TextView priceText;
		TextView timeText;

		public ContractViewHolder(View itemView) {
			super(itemView);
			this.view = itemView;

			this.dateText = (TextView) itemView.findViewById(R.id.txt_date);
			this.image = (ImageView) itemView.findViewById(R.id.img);
			this.nameText = (TextView) itemView.findViewById(R.id.name);
			this.priceText = (TextView) itemView.findViewById(R.id.price);
			this.timeText = (TextView) itemView.findViewById(R.id.time);
		}
	}

	//broadcast receiver obj for getting api response
	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		public final void onReceive(final Context context, final Intent intent) {
			final ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
			// requestTag is this instance's UUID, which is also given to ContractAdapter, so
			// broadcasts for other requesters are skipped. Broadcasts without ResultParams are
			// skipped too.
			if(params != null && params.getTag().equals(requestTag)) {
				GenericRsp rsp = (GenericRsp) params.getData();

				//check invoke api success or not
				if(rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
					// Route 0 is the calendar fetch sent by getItem and onCreateViewHolder; for
					// any other route only the dialog is dismissed.
					switch(params.getRoute()) {
						case 0:
							//fetch calendar success
							adapter.dateToContractId.clear();
							adapter.contracts.clear();
							if(rsp.getData() != null) {
								List<Contract> contracts = (List<Contract>) rsp.getData();
								if(contracts.size() > 0) {
									Map<String, Object> dates = new HashMap<String, Object>();

									// Both bounds come from the fragment, so calendarFragment must
									// already exist, which happens once the calendar row has been
									// created.
									Calendar firstCalendar = calendarFragment.getFirstDayOfMonth();
									Calendar lastCalendar = calendarFragment.getLastDayOfMonth();
									for(Contract contract : contracts) {
										Calendar contractFirstCalendar = Calendar.getInstance();
										contractFirstCalendar.setTimeInMillis(contract.getLeasestart());
										Calendar contractLastCalendar = Calendar.getInstance();
										contractLastCalendar.setTimeInMillis(contract.getLeaseend());

										// Each lease is clipped to the shown month. A lease from a
										// day in the previous month to day 3 gives days 1 to 3;
										// one from day 28 into the next month gives day 28 to the
										// month's last day, such as 31.
										int firstDate = contractFirstCalendar.after(firstCalendar) ? contractFirstCalendar.get(Calendar.DAY_OF_MONTH) : 1;
										int lastDate = contractLastCalendar.after(lastCalendar) ? lastCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) : contractLastCalendar.get(Calendar.DAY_OF_MONTH);
										Calendar date = Calendar.getInstance();
										// Each day is set on a copy of the month's first day, so
										// every key falls in the shown month; keys are yyyyMMdd
										// strings with null values.
										date.setTimeInMillis(firstCalendar.getTimeInMillis());
										for(int i = firstDate; i <= lastDate; i++) {
											date.set(Calendar.DAY_OF_MONTH, i);
											dates.put(compactDateFormat.format(date.getTime()), null);
										}
									}
									calendarFragment.selectedDates = dates;
									calendarFragment.highlightSelectedDays();
								}
								else {
									calendarFragment.selectedDates = new HashMap<String, Object>();
									calendarFragment.highlightSelectedDays();
								}
								// The adapter takes the response list itself, replacing the
								// cleared one.
								adapter.contracts = contracts;
							}
							// This also runs when data is null, so the list then shows only the
							// calendar row.
							adapter.notifyDataSetChanged();

							break;
					}
					loadingDialog.dismiss();
				}
				else {
					// On failure the dialog is closed and the error code's message is shown as a
					// toast; the current list is kept.
					loadingDialog.dismiss();
					CommonUtil.showToast(act_order_calendar.this, rsp.getError().getErrorCode().getMessage());
				}
			}
		}
	};

	private RecyclerView recyclerView;
	private CalendarAdapter adapter;
	/**
	 * Builds the yyyyMMdd keys for the fragment's selectedDates.
	 */
	private SimpleDateFormat compactDateFormat;

	private int leftWidth;
	private int rowHeight;
	private int cellWidth;
	private int contractWidth;
	private int contractPadding;

	private LoadingDialog loadingDialog;

	private ContractAdapter apiAdapter;
	private CalendarFragment calendarFragment;

	private String userId;

	/**
	 * Created once per activity instance; it ties ContractAdapter requests to this receiver.
	 */
	private String requestTag = UUID.randomUUID().toString();

	private static final String TAG = act_order_calendar.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_order_calendar);
		this.compactDateFormat = new SimpleDateFormat("yyyyMMdd");

		// Taken from the stored profile and sent with every calendar fetch.
		this.userId = UserProfileStore.loadUserProfile(getApplication()).uid;

		this.apiAdapter = new ContractAdapter(this, this.requestTag);
		this.loadingDialog = new LoadingDialog(this);

		// register the receiver
		final IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");

		//back button
		((LinearLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// overridePendingTransition is called right after finish so the slide animation
				// replaces the default exit transition.
				act_order_calendar.this.finish();
				act_order_calendar.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
			}
		});

		ScreenInfo.getInstance(this);

		int xScreen = ScreenInfo.getMetrics2().width;

		this.leftWidth = (int) Math.floor(xScreen * 0.3);
		this.rowHeight = (int) getResources().getDimension(R.dimen.dp_48);
		this.cellWidth = (int) Math.floor(xScreen * 0.15);
		this.contractWidth = (int) (this.cellWidth * 0.6);
		this.contractPadding = (int) (this.cellWidth * 0.3);

		this.adapter = new CalendarAdapter();
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		this.recyclerView.setAdapter(this.adapter);
	}

	@Override
	public void onResume() {
		final IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		super.onResume();
	}

	@Override
	public void onStart() {
		final IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		// Registering here and unregistering in onStop keeps the calls paired, so responses are
		// handled only while the activity is visible.
		CommonUtil.registerAppReceiver(this, this.resultReceiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		unregisterReceiver(this.resultReceiver);
		super.onStop();
	}
}
