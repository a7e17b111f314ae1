/*
 * Shows the shipping progress of one store-pickup order. The order comes from the
 * "logisticsShipOrder" extra; its number is displayed and posted with the user's uid to the
 * order-log route as route 0, tagged with this activity's name. The receiver is registered in
 * onStart and unregistered in onStop. It takes the tagged route 0 reply, drops log entries whose
 * status is 0, and hands the rest to the progress bar.
 */
package com.app.dragondrum.shareapp.ui_logistics;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.SelectionBar.UnionLogisticsProgressBar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.LogisticsApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.object.LogisticsShipOrder;
import com.app.dragondrum.shareapp.object.LogisticsShipOrderLog;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class act_union_logistics_progress extends AppCompatActivity {
	private application_variable appState;
	private LoadingDialog loadingDialog;
	private UnionLogisticsProgressBar progressBar;
	private LogisticsShipOrder shipOrder;
	private LogisticsApi apiClient;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_union_logistics);
		appState = (application_variable) getApplication();
		appState.ensureReady();
		apiClient = new LogisticsApi(this, "act_union_logistics_progress");

		Intent intent = getIntent();
		// The extra is required, because the next lines call getOrderno() on it without a null
		// check.
		shipOrder = (LogisticsShipOrder) intent.getSerializableExtra("logisticsShipOrder");
		AdjustableImageView backBtn = (AdjustableImageView) findViewById(R.id.icon_back);
		backBtn.setOnClickListener(backClickListener);
		TextView tvOrderNo = (TextView) findViewById(R.id.OrderNo);
		tvOrderNo.setText(shipOrder.getOrderno());
		loadingDialog = new LoadingDialog(this);
		progressBar = (UnionLogisticsProgressBar) findViewById(R.id.ProgressBar);

		String uid = GlobalState.userProfile.uid;
		String orderNo = shipOrder.getOrderno();
		Map<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		params.put("order_no", orderNo);
		// Route 0 and the tag given to LogisticsApi are what resultReceiver filters on. The reply
		// data is expected as a list of LogisticsShipOrderLog.
		apiClient.postJson("client/ship/7-11/order/log", 0, params, LogisticsShipOrderLog.class);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override public final void onClick(View v) {
			// Disabling the button blocks a second tap while the exit animation runs.
			v.setEnabled(false);
			finish();
			overridePendingTransition(0, R.anim.act_slide_out);
		}
	};

	@Override protected void onDestroy() {
		// onStop has already unregistered the receiver by this point. Setting it to null makes
		// later null checks skip it.
		resultReceiver = null;
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
			if (resultParams != null) {
				if (!resultParams.getTag().equals("act_union_logistics_progress")) return;
				if (resultParams.getHttp_response_code() == 200) {
					switch (resultParams.getRoute()) {
						case 0: {
							loadingDialog.dismiss();
							GenericRsp gr = (GenericRsp) resultParams.getData();
							// This is an unchecked cast: gr.getData() must hold a list of log
							// entries for route 0.
							ArrayList<LogisticsShipOrderLog> shipOrderLogList = (ArrayList<LogisticsShipOrderLog>) gr.getData();
							Iterator<LogisticsShipOrderLog> it = shipOrderLogList.iterator();
							// Removing through the iterator keeps the loop valid while the list
							// shrinks. For example, statuses [1, 0, 2] become [1, 2].
							while (it.hasNext()) {
								LogisticsShipOrderLog logisticsShipOrderLog = it.next();
								if (logisticsShipOrderLog.getStatus() == 0) it.remove();
							}
							progressBar.setShipOrderLogList(shipOrderLogList);
							break;
						}
					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		// Every API broadcast uses this action, so the tag check in onReceive is what separates
		// this activity's replies.
		CommonUtil.registerAppReceiver(this, resultReceiver, filter);
	}

	@Override protected void onStop() {
		try {
			if (loadingDialog != null) loadingDialog.dismiss();
			// The IllegalArgumentException thrown for a receiver that is not registered is caught,
			// so onStop still reaches super.onStop().
			if (resultReceiver != null) unregisterReceiver(resultReceiver);
		} catch (IllegalArgumentException e) {
			android.util.Log.getStackTraceString(e);
		}
		super.onStop();
	}
}
