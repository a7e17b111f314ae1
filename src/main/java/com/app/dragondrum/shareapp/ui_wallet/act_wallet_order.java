/*
 * Wallet screen that splits balance entries into incoming and outgoing lists and shows each on its
 * own tab. Entries arrive first through the intent; calculateTotals splits them by sign and sums
 * each side, and the pager hands each fragment its list and total as arguments. When a fragment
 * asks for a date range through onResult, the activity requests balances over HTTP, and the
 * broadcast receiver matches the response by tag, splits it again and pushes the fresh list to
 * that page's fragment. The receiver is registered in onStart and unregistered in onStop.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.PaymentApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.BalanceList;
import com.app.dragondrum.shareapp.object.OrderBalance;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.sys_http_service_receiver;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;
import java.util.HashMap;

public class act_wallet_order extends AppCompatActivity implements BaseCallback, com.app.dragondrum.shareapp.service.sys_http_service_receiver.ResultListener
{
	private LoadingDialog loadingDialog;
	private PaymentApi httpRequester;

	private application_variable app;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	/**
	 * Maps page index to its live fragment so HTTP results can be delivered to the right tab.
	 */
	HashMap<Integer, OrderBalanceFragment> fragmentsByPage;

	/**
	 * balances is the unsplit source; the four fields below are always rebuilt together from it by
	 * calculateTotals.
	 */
	private ArrayList<OrderBalance> balances = new ArrayList<>();
	ArrayList<OrderBalance> receivedList = new ArrayList<>();
	int totalReceived = 0;
	ArrayList<OrderBalance> sentList = new ArrayList<>();
	int totalSent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra becomes an empty list, so calculateTotals and the pages still work with
		// zero entries.
		balances = getIntent().getParcelableArrayListExtra("OrderBalanceList");
		if (balances == null) balances = new ArrayList<>();
		// The split must happen before the pager is built, because getItem copies these lists and
		// totals into fragment arguments.
		calculateTotals();
		setContentView(R.layout.act_wallet_order);

		app = (application_variable) getApplication();
		app.ensureReady();

        //初始化網路服務
        httpRequester = new PaymentApi(this, this.getClass().getSimpleName());

        //初始化元件
		fragmentsByPage = new HashMap<>();
        AdjustableImageView backBtn = (AdjustableImageView) findViewById(R.id.icon_back);
        backBtn.setOnClickListener(backClickListener);
		loadingDialog = new LoadingDialog(this);

		//初始化分頁元件
		viewPager = (ViewPager)findViewById(R.id.mViewPager);
		// Fixed two-tab pager: page 0 shows received amounts and page 1 paid-out amounts, titled
		// from the matching titles entry.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			private final String titles[] = new String[]{"代收款項","已撥出款項"};

			@Override
			public int getCount()
			{
				return 2;
			}

			@Override
			public Fragment getItem(int position)
			{
				// Each page gets the list and total current at creation time; since
				// calculateTotals replaces the lists, a page created after a refresh sees the
				// newest split.
				OrderBalanceFragment fragment = null;
				switch (position)
				{
					case 0:
						fragment = new OrderBalanceFragment();
						Bundle data1 = new Bundle();
						data1.putInt("page", position);
						data1.putInt("TotalAmount", totalReceived);
						data1.putParcelableArrayList("OrderBalanceList", receivedList);
						fragment.setArguments(data1);
						break;
					case 1:
						fragment = new OrderBalanceFragment();
						Bundle data2 = new Bundle();
						data2.putInt("page", position);
						data2.putInt("TotalAmount", totalSent);
						data2.putParcelableArrayList("OrderBalanceList", sentList);
						fragment.setArguments(data2);
						break;
				}
				fragmentsByPage.put(position, fragment);
				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return titles[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// The fragment manager can return an existing or restored fragment here without
				// calling getItem, so recording it here keeps fragmentsByPage right after
				// recreation.
				Object item = super.instantiateItem(container, position);
				fragmentsByPage.put(position, (OrderBalanceFragment) item);
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				super.destroyItem(container, position, object);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.Tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Entries with amount 0 or more go to received, the rest to sent, so totalSent is zero or
	 * negative: amounts 100, -30, 50, -20 give received [100, 50] totalling 150 and sent [-30,
	 * -20] totalling -50.
	 */
	private void calculateTotals()
	{
		receivedList = new ArrayList<>();
		totalReceived = 0;
		sentList = new ArrayList<>();
		totalSent = 0;
		for (int i = 0; i < balances.size(); i++)
		{
			if (balances.get(i).amount >= 0)
			{
				totalReceived += balances.get(i).amount;
				receivedList.add(balances.get(i));
			} else {
				totalSent += balances.get(i).amount;
				sentList.add(balances.get(i));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// With the field cleared, a later onStop skips unregistering.
		resultReceiver = null;

		//釋放元件
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onStart() {
		super.onStart();

		// 註冊廣播器
		IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		// The filter action must match what the HTTP service broadcasts; registering on each start
		// pairs with unregistering in onStop.
		CommonUtil.registerAppReceiver(this, resultReceiver, filter);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		//停止進度條
		if (loadingDialog != null) loadingDialog.dismiss();

		try {
			//解除廣播器
			if (resultReceiver != null) unregisterReceiver(resultReceiver);
		} catch (IllegalArgumentException e) {Log.getStackTraceString(e);}
		super.onStop();
	}

	//進度條顯示方式
	@Override
	public void onStatusChanged2(Boolean active)
	{
		// Called by the request layer to show or hide progress; the dialog is created in onCreate,
		// so calls must come after it.
		if (active) loadingDialog.show();
		else loadingDialog.dismiss();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			view.setEnabled(false);
			// RESULT_OK is set before finish so the calling screen receives it.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
		}
	};

	@Override
	public void onResult(int page, int action, Bundle data)
	{
		Bundle output = new Bundle();
		output.putInt("page", page);
		switch (page)
		{
			case 0:
				switch (action)
				{
					case 0:
						output.putLong("StartDate", data.getLong("StartDate"));
						output.putLong("EndDate", data.getLong("EndDate"));
						// The page number is passed as the first argument, and the receiver
						// handles responses with route 0 for the received tab and route 1 for the
						// sent tab.
						httpRequester.getAccountBalance(0, UserProfileStore.loadUserProfile(getApplication()).uid, data.getLong("StartDate"), data.getLong("EndDate"));
						break;
				}
				break;
			case 1:
				switch (action)
				{
					case 0:
						output.putLong("StartDate", data.getLong("StartDate"));
						output.putLong("EndDate", data.getLong("EndDate"));
						httpRequester.getAccountBalance(1, UserProfileStore.loadUserProfile(getApplication()).uid, data.getLong("StartDate"), data.getLong("EndDate"));
						break;
				}
				break;
		}
	}

	@Override
	public void onResult(int page, Bundle data) {
	}

	//Http結果處理方式
	private BroadcastReceiver resultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ResultParams rspParams = (ResultParams) intent.getSerializableExtra("ResultParams");
			// Only responses tagged with this activity's simple class name, the tag given to
			// PaymentApi in onCreate, are handled; broadcasts for other screens are ignored.
			if (rspParams != null && rspParams.getTag().equals(act_wallet_order.this.getClass().getSimpleName()))
			{
				//檢查回應
				if (rspParams.getHttp_response_code().equals(200))
				{
					//檢查結果
					GenericRsp data = (GenericRsp) rspParams.getData();
					if (data.getError().getErrorCode().equals(APIErrorCode.Success)) {
						switch (rspParams.getRoute())
						{
							case 0:
								Bundle result0 = new Bundle();
								BalanceList balanceInfo0 = (BalanceList) data.getData();
								// Each response replaces balances and splits both sides again, but
								// only the requesting page's list and total are pushed to its
								// fragment.
								balances = balanceInfo0.getBalanceList();
								calculateTotals();
								result0.putInt("TotalAmount", totalReceived);
								result0.putParcelableArrayList("OrderBalanceList", receivedList);
								fragmentsByPage.get(0).onReceiveResult(0, result0);
								break;
							case 1:
								Bundle result1 = new Bundle();
								BalanceList balanceInfo1 = (BalanceList) data.getData();
								balances = balanceInfo1.getBalanceList();
								calculateTotals();
								result1.putInt("TotalAmount", totalSent);
								result1.putParcelableArrayList("OrderBalanceList", sentList);
								// Action 0 tells the fragment the bundle carries a refreshed list
								// and total.
								fragmentsByPage.get(1).onReceiveResult(0, result1);
								break;
						}
					} else {
						CommonUtil.showToast(act_wallet_order.this, data.getError().getErrorCode().getMessage());
					}
				}
				else
				{
					CommonUtil.showToast(act_wallet_order.this, "網路錯誤");
				}
			}
		}
	};
}
