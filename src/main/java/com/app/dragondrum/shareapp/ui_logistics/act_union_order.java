/*
 * Shows a shipment order number and its expiry time, reusing an existing order while it is still
 * valid and creating a new one otherwise. onCreate shows the loading dialog and sends the route-0
 * request. Results arrive as broadcasts, which resultReceiver filters by the "act_union_order" tag
 * and dispatches on route. Route 0 either displays a still-valid order or posts a create request
 * tagged route 1, whose result is then displayed. The receiver is registered in onResume and
 * unregistered in onStop, so results broadcast while the activity is stopped never reach it.
 */
package com.app.dragondrum.shareapp.ui_logistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.LogisticsApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.LogisticsSendType;
import com.app.dragondrum.shareapp.object.LogisticsShipOrder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.HashMap;
import java.util.Map;

public class act_union_order extends AppCompatActivity {
    private LogisticsApi apiClient;
    private application_variable appVars;
    com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog loadingDialog;
    private String userId;
    private String customerId;
    private LogisticsSendType sendType;
    private TextView orderNoView;
    private TextView maxSendTimeView;
    /**
     * Keeps onResume from registering the receiver twice when it runs again without an onStop in
     * between, and keeps onStop from unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams != null) {
                // Any non-200 result for this screen ends the flow: the dialog is closed and a
                // connection-failure toast is shown, with no retry.
                if (resultParams.getTag().equals("act_union_order") && resultParams.getHttp_response_code().intValue() != 200) {
                    loadingDialog.dismiss();
                    CommonUtil.showToast(act_union_order.this, "連線失敗，請稍後再試");
                    return;
                }
                if (resultParams.getTag().equals("act_union_order") && resultParams.getHttp_response_code().intValue() == 200) {
                    LogisticsShipOrder logisticsShipOrder;
                    switch (resultParams.getRoute()) {
                        case 0:
                            logisticsShipOrder = (LogisticsShipOrder) ((GenericRsp) resultParams.getData()).getData();
                            if (logisticsShipOrder != null) {
                                // Overdue means the current time is strictly later than
                                // max_send_time. For example, now 1,000,500 and max 1,000,000
                                // gives true, so a new order is created; equal values still count
                                // as valid and are shown.
                                long maxSendTime = logisticsShipOrder.getMax_send_time();
                                long now = DateUtil.currentTime().getTime();
                                boolean isOverdue = now > maxSendTime;
                                new StringBuilder("isOverdue Now: ").append(now).append(" Time: ").append(maxSendTime);
                                // Only an unexpired order is shown directly. When the code falls
                                // through, the dialog stays open so it also covers the create
                                // request.
                                if (!isOverdue) {
                                    loadingDialog.dismiss();
                                    orderNoView.setText(logisticsShipOrder.getOrderno());
                                    maxSendTimeView.setText("寄件代碼會在" + CommonUtil.formatDate(logisticsShipOrder.getMax_send_time()) + "失效");
                                    return;
                                }
                            }
                            // A missing or expired order is replaced by a newly created one
                            LogisticsApi logisticsApi = apiClient;
                            String uid = userId;
                            String cid = customerId;
                            Map hashMap = new HashMap();
                            hashMap.put("uid", uid);
                            hashMap.put("cid", cid);
                            // Route 1 tags the response so it comes back to case 1 below instead
                            // of running the expiry check again.
                            logisticsApi.postJson("client/ship/7-11/order/create", 1, hashMap, LogisticsShipOrder.class);
                            return;
                        // The dialog is closed before the null check, so a create response without
                        // an order leaves the dialog gone and both text views unchanged.
                        case 1:
                            loadingDialog.dismiss();
                            logisticsShipOrder = (LogisticsShipOrder) ((GenericRsp) resultParams.getData()).getData();
                            if (logisticsShipOrder != null) {
                                orderNoView.setText(logisticsShipOrder.getOrderno());
                                maxSendTimeView.setText("寄件代碼會在" + CommonUtil.formatDate(logisticsShipOrder.getMax_send_time()) + "失效");
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_union_order);
        this.appVars = (application_variable) getApplication();
        this.appVars.ensureReady();

        this.apiClient = new LogisticsApi(this, "act_union_order");
        this.userId = getIntent().getStringExtra("uid");
        this.customerId = getIntent().getStringExtra("cid");
        this.sendType = (LogisticsSendType) getIntent().getSerializableExtra("logisticsSendType");
        // A caller that passes no send type gets OWNER_SEND.
        if (this.sendType == null) {
            this.sendType = LogisticsSendType.OWNER_SEND;
        }
        this.loadingDialog = new com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog(this);
        ((AdjustableImageView) findViewById(R.id.icon_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Result code 0 is Activity.RESULT_CANCELED; the dialog is dismissed before
                // finishing, and a left-in/right-out slide animation plays.
                act_union_order.this.setResult(0);
                act_union_order.this.loadingDialog.dismiss();
                act_union_order.this.finish();
                act_union_order.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });
        ((TextView) findViewById(R.id.title)).setText("7-11寄件代碼");
        this.orderNoView = (TextView) findViewById(R.id.OrderNo);
        this.maxSendTimeView = (TextView) findViewById(R.id.MaxSendTime);
        // The dialog is shown before the request so that it covers the fetch-or-create sequence
        // that follows in the receiver.
        this.loadingDialog.show();
        this.apiClient.createShipOrder(0, this.userId, this.customerId, this.sendType);
    }

    @Override
    protected void onDestroy() {
        this.resultReceiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Results for every screen share this action and are told apart only by the tag checked in
        // onReceive.
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        if (!this.receiverRegistered) {
            CommonUtil.registerAppReceiver(this, this.resultReceiver, intentFilter);
            this.receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
            // The flag is cleared before unregistering, so the next onResume registers again even
            // if unregisterReceiver throws the IllegalArgumentException caught below.
            if (this.resultReceiver != null && this.receiverRegistered) {
                this.receiverRegistered = false;
                unregisterReceiver(this.resultReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }
}
