/*
 * Shows the user's wallet: total balance, bank name, a promotion banner and the order balances for
 * the current month. On start it registers resultReceiver and, unless a child screen already
 * returned OK, posts a general-info request as route 0. That reply stores the total, bank name and
 * both custody flags, then chains a balance-list request as route 1. The route 1 reply replaces
 * orderBalances and calls refreshViews. The custody button and link open act_wallet_set_custody
 * with the current values, and onActivityResult reads the flags back. The receiver is registered
 * only between onStart and onStop, so replies that arrive while the screen is stopped are not
 * handled.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.PaymentApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.BalanceList;
import com.app.dragondrum.shareapp.object.OrderBalance;
import com.app.dragondrum.shareapp.object.WalletGeneralInfo;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.sys_http_service_receiver;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class act_wallet_overview extends AppCompatActivity implements com.app.dragondrum.shareapp.service.sys_http_service_receiver.ResultListener {

    private application_variable appState;
    private AdjustableImageView backButton;
    private ImageView custodyButton;
    private TextView setCustodyNowButton;
    private TextView totalText, bankNameText;
    private RelativeLayout promotionLayout;
    private LinearLayout promotionCloseLayout, lookMoreOrderLayout, noItemLayout;
    private RecyclerView recyclerView;
    private OrderBalanceAdapter orderAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Filled from the route 0 reply. autoWireOut also decides whether the promotion banner shows,
     * and both flags travel to and from the custody screen.
     */
    private int totalAmount;
    private String bankName;
    private boolean autoWireOut, requestOut;

    private PaymentApi apiClient;
    /**
     * Set by any OK child result. While it is true, onStart skips the network reload, so the
     * screen keeps its loaded values plus the flags the custody screen sent back.
     */
    private boolean resultReceived;
    /**
     * Starts empty, so the first refreshViews in onCreate shows the no-item layout. Route 1
     * replaces this reference with a new list rather than filling this one.
     */
    private ArrayList<OrderBalance> orderBalances = new ArrayList<>();

    /**
     * Needs every view from onCreate to be looked up first, so it is only called after that setup.
     */
    private void refreshViews(){
        totalText.setText(CommonUtil.priceFormat.format(totalAmount));
        bankNameText.setText(bankName);
        // When autoWireOut is false the banner is made visible again, even if the user closed it
        // earlier.
        promotionLayout.setVisibility(autoWireOut? View.GONE: View.VISIBLE);

        if (orderBalances.size() > 0){
            noItemLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter gets the current list on each refresh because route 1 swaps
            // orderBalances for a new object. Without this, the adapter would still point at the
            // empty starting list.
            orderAdapter.balances = orderBalances;
            orderAdapter.notifyDataSetChanged();
        }else {
            noItemLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled at once so a second tap during the exit animation does nothing.
            v.setEnabled(false);
            // Returns OK with no extras, so the caller receives no data from this screen.
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    };

    private View.OnClickListener custodyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(act_wallet_overview.this, act_wallet_set_custody.class);
            // The custody screen starts from these values and sends the two flags back under the
            // same keys, which are handled as request code 44 below.
            intent.putExtra("AutoWireOut", autoWireOut);
            intent.putExtra("RequestOut", requestOut);
            intent.putExtra("TotalAmount", totalAmount);
            startActivityForResult(intent, 44);
        }
    };

    private View.OnClickListener promotionCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the banner only until the next refreshViews, which shows it again while
            // autoWireOut is false.
            promotionLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener lookMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(act_wallet_overview.this, act_wallet_order.class);
            // Passes the whole list, not only the rows shown here, as a Serializable extra.
            intent.putExtra("OrderBalanceList", orderBalances);
            // Request code 42 has no case below, but an OK result from it still sets
            // resultReceived.
            startActivityForResult(intent, 42);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    //---------------------------
    // Activity result
    //---------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from either child marks the data as received, so the following onStart does
        // not refetch. A cancelled result leaves the flag unchanged, and the screen reloads from
        // the network.
        if (resultCode == Activity.RESULT_OK){
            resultReceived = true;
            switch (requestCode){
                case 44:
                    // The custody screen's back button sends both flags with RESULT_OK.
                    // totalAmount is not sent back, so the local total stays as loaded.
                    autoWireOut = data.getBooleanExtra("AutoWireOut", false);
                    requestOut = data.getBooleanExtra("RequestOut", false);
                    refreshViews();
                    break;
            }
        }
    }

    //------------
    //on Create
    //------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = ((application_variable)getApplication());
        appState.ensureReady();
        appState.getTracker();
        // resultReceiver compares reply tags against this name to pick out replies meant for this
        // screen.
        apiClient = new PaymentApi(this, "act_wallet_overview");
        setContentView(R.layout.act_wallet_overview);
        loadingDialog = new LoadingDialog(this);

        backButton = (AdjustableImageView) findViewById(R.id.icon_back);
        backButton.setOnClickListener(backClickListener);
        custodyButton = (ImageView) findViewById(R.id.setCustody);
        custodyButton.setOnClickListener(custodyClickListener);
        totalText = (TextView) findViewById(R.id.Total);
        bankNameText = (TextView) findViewById(R.id.BankName);
        setCustodyNowButton = (TextView) findViewById(R.id.setCustodyNow);
        setCustodyNowButton.setOnClickListener(custodyClickListener);
        promotionLayout = (RelativeLayout) findViewById(R.id.PromotionLayout);
        promotionCloseLayout = (LinearLayout) findViewById(R.id.PromotionCloseLayout);
        promotionCloseLayout.setOnClickListener(promotionCloseListener);
        lookMoreOrderLayout = (LinearLayout) findViewById(R.id.LookMoreOrderLayout);
        lookMoreOrderLayout.setOnClickListener(lookMoreClickListener);
        //Order list
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on the same empty list that orderBalances holds.
        orderAdapter = new OrderBalanceAdapter(orderBalances, act_wallet_overview.this);
        orderAdapter.maxCount = 3;
        recyclerView.setAdapter(orderAdapter);
        noItemLayout = (LinearLayout) findViewById(R.id.NoItemLayout);
        // The first draw uses the defaults: a zero total, no bank name, the banner shown and the
        // no-item layout visible until the requests answer.
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        resultReceiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    //------------------------
    //service receiver
    //------------------------
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            @SuppressWarnings("unchecked")
            ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
            if(params!=null) {
                // All screens' replies share one broadcast action, so only replies tagged with
                // this screen's name are handled.
                if (params.getTag().equals("act_wallet_overview")) {
                    // A non-200 reply shows a fixed network-error toast, and a 200 with a
                    // non-success code shows that code's message. In either case nothing is
                    // chained or redrawn.
                    if(params.getHttp_response_code().equals(200)) {
                        GenericRsp rsp = (GenericRsp) params.getData();

                        if(rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                            switch (params.getRoute()) {
                                //-------------------
                                //bank account data
                                //-------------------
                                case 0:
                                    WalletGeneralInfo info = (WalletGeneralInfo) rsp.getData();
                                    totalAmount = info.getTotal();
                                    bankName = info.getBank_name();
                                    autoWireOut = info.isAuto_wire_out();
                                    requestOut = info.isRequest_out();

                                    //request order balance list
                                    Calendar endCal = Calendar.getInstance();
                                    Calendar startCal = Calendar.getInstance();
                                    // The range runs from day 1 of the current month, at the
                                    // current time of day, up to now. For example, at 15:30 on day
                                    // 20 it covers day 1 at 15:30 through day 20 at 15:30.
                                    startCal.set(Calendar.DATE, 1);

                                    // Balances are requested only after general info succeeds, so
                                    // a failed route 0 leaves the list empty.
                                    apiClient.getAccountBalance(1, UserProfileStore.loadUserProfile(getApplication()).uid,
                                            startCal.getTime().getTime(), endCal.getTime().getTime());
                                    break;

                                //-------------------
                                //balance order list
                                //-------------------
                                case 1:
                                    BalanceList balances = (BalanceList) rsp.getData();
                                    // Swaps in a new list reference, and refreshViews hands that
                                    // list to the adapter.
                                    orderBalances = balances.getBalanceList();
                                    refreshViews();
                                    loadingDialog.dismiss();
                                    break;
                            }
                        }else
                            CommonUtil.showToast(act_wallet_overview.this, rsp.getError().getErrorCode().getMessage());

                    } else
                        CommonUtil.showToast(act_wallet_overview.this, "網路錯誤");

                }
            }
        }
    };

    /**
     * Does nothing. This screen takes its results from resultReceiver instead.
     */
    @Override
    public void onResult(int resultCode, Bundle resultData) {

    }

    //--------------------
    //on start
    //--------------------
    @Override
    protected void onStart() {
        super.onStart();

        //register broadcastReceiver
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, intentFilter);

        //request bank data
        if (!resultReceived) {
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
            // Route 0 selects case 0 in resultReceiver, and WalletGeneralInfo is the type that
            // case casts the reply data to.
            apiClient.postJson("payment/account_balance/general_info", 0, requestParams, WalletGeneralInfo.class);
        }
    }

    @Override
    protected void onStop() {
        if (loadingDialog!=null)
            loadingDialog.dismiss();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and that exception is caught here.
            if(resultReceiver != null)
                unregisterReceiver(resultReceiver);
        }catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }
}
