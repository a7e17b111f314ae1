/*
 * Lets the user turn automatic bank wire-out on or off and request a payout of the whole balance,
 * starting from the flags and total passed in by the wallet overview. Each action first changes
 * the local flag, then posts a request (route 0 for auto wire, route 1 for payout) and redraws.
 * resultReceiver then clears the matching in-flight flag, and on a non-200 reply it also undoes
 * the local change. The switch cannot be flipped by touch: only a confirm dialog's accept calls
 * setChecked, which fires the check listener that sends the request. Back returns both flags to
 * the caller as an OK result.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.service.sys_http_service_receiver;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.HashMap;
import java.util.Map;

public class act_wallet_set_custody extends AppCompatActivity implements com.app.dragondrum.shareapp.service.sys_http_service_receiver.ResultListener {

    private application_variable appState;
    private AdjustableImageView backButton;
    private TextView totalText, requestOutText, withdrawsText;
    private SwitchCompat autoWireSwitch;
    private LoadingDialog loadingDialog;
    private int totalAmount;
    private boolean autoWireOut, requestOut;

    private UserApi apiClient;
    /**
     * Each flag is true from sending its request until the reply arrives. autoWireUpdating blocks
     * the switch dialogs, and requestOutUpdating blocks the payout button.
     */
    private boolean autoWireUpdating = false, requestOutUpdating = false;

    private void refreshViews(){
        // setChecked with the switch's current state fires no change callback, so calling
        // refreshViews from inside the check listener does not loop.
        autoWireSwitch.setChecked(autoWireOut);
        // The listeners are attached after setChecked, so a state set here while the check
        // listener is detached posts no request.
        autoWireSwitch.setOnCheckedChangeListener(autoWireCheckListener);
        autoWireSwitch.setOnTouchListener(autoWireTouchListener);
        totalText.setText("NTD$" + CommonUtil.priceFormat.format(totalAmount));
        if (requestOut){
            withdrawsText.setText("撥款處理中");
            requestOutText.setVisibility(View.VISIBLE);
        }else {
            withdrawsText.setText("提領所有款項");
            requestOutText.setVisibility(View.GONE);
        }

        // Payout is offered only with a positive total, auto wire on and no payout pending. For
        // example, a total of 0 or auto wire turned off leaves the button gray with no listener.
        if (totalAmount > 0 && autoWireOut && !requestOut){
            withdrawsText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bkg_round_solid_green3));
            withdrawsText.setOnClickListener(withdrawsClickListener);
        }else {
            withdrawsText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bkg_round_solid_gray7));
            withdrawsText.setOnClickListener(null);
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);

            // The overview reads these flags under request code 44. totalAmount is not returned.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("AutoWireOut", autoWireOut);
            returnIntent.putExtra("RequestOut", requestOut);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    };

    //-------------------------
    //Auto wire out
    //----------------------
    private CompoundButton.OnCheckedChangeListener autoWireCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Set before posting, so touches are ignored until resultReceiver clears it.
            autoWireUpdating = true;
            //set bank info
            autoWireOut = isChecked;
            loadingDialog.show();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
            requestParams.put("isEnable", autoWireOut);
            // Route 0 tells resultReceiver this reply is for the auto wire request.
            apiClient.postJson("client/user/bank_info/auto_wire", 0, requestParams, null);
            refreshViews();
        }
    };

    private View.OnTouchListener autoWireTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While a switch change is in flight, touches do nothing at all.
            if (!autoWireUpdating){
                // Only ACTION_DOWN opens a dialog, so one tap opens it once rather than again on
                // ACTION_UP.
                switch (event.getAction()){
                    //---------------------
                    //action_down
                    //---------------------
                    case MotionEvent.ACTION_DOWN:
                        //show confirm dialog
                        if (requestOut) {
                            new MessageDialog2(act_wallet_set_custody.this, "目前無法關閉", "撥款處理中！在完成撥款後才能取消銀行代管").show();
                        }else{
                            new ConfirmDialog2(act_wallet_set_custody.this,
                                    autoWireOut? "關閉銀行託管?": "開啟銀行託管?",
                                    autoWireOut? "銀行會在每週一、三自動撥款至您的銀行帳戶": "每次完成交易，款項都會存放在銀行託管裡",
                                    new ConfirmDialog2.OnAcceptListener() {
                                        @Override
                                        public void onAccept() {
                                            // Flipping the switch in code triggers
                                            // autoWireCheckListener, which sends the request.
                                            autoWireSwitch.setChecked(!autoWireOut);
                                        }
                                    }).show();
                        }
                        break;
                }
            }
            // Returning true consumes every event, so the switch never toggles from a touch
            // itself.
            return true;
        }
    };

    //-------------------------
    //request out
    //----------------------
    private View.OnClickListener withdrawsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while a payout request is in flight.
            if (!requestOutUpdating){
                // Removed while the dialog is open so further taps cannot stack dialogs. The
                // dismiss listener below restores it through refreshViews.
                withdrawsText.setOnClickListener(null);
                ConfirmDialog2 confirm = new ConfirmDialog2(act_wallet_set_custody.this, "提領所有款項？", "銀行會在每週一、三撥款至您指定的銀行帳戶",
                        new ConfirmDialog2.OnAcceptListener() {
                            @Override
                            public void onAccept() {
                        loadingDialog.show();
                        requestOutUpdating = true;
                        // Set before the reply so refreshViews at once shows the pending state and
                        // turns the button gray.
                        requestOut = true;
                        Map<String, Object> requestParams = new HashMap<>();
                        requestParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                        requestParams.put("isEnable", requestOut);
                        // Route 1 marks this reply as the payout request in resultReceiver.
                        apiClient.postJson("client/user/bank_info/request_out", 1, requestParams, null);
                        refreshViews();
                            }
                        });
                confirm.setOnDismissListener(dialog -> refreshViews()); // 取消 gives the button back as it was
                confirm.show();
            }
        }
    };

    //------------
    //on Create
    //------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = ((application_variable)getApplication());
        appState.ensureReady();

        //get extra data
        autoWireOut = getIntent().getBooleanExtra("AutoWireOut", false);
        requestOut = getIntent().getBooleanExtra("RequestOut", false);
        totalAmount = getIntent().getIntExtra("TotalAmount", 0);
        apiClient = new UserApi(this, "act_wallet_set_custody");

        appState.getTracker();
        setContentView(R.layout.act_wallet_set_custody);
        loadingDialog = new LoadingDialog(this);

        backButton = (AdjustableImageView) findViewById(R.id.icon_back);
        backButton.setOnClickListener(backClickListener);
        totalText = (TextView) findViewById(R.id.Total);
        autoWireSwitch = (SwitchCompat) findViewById(R.id.AutoWireSwitch);
        requestOutText = (TextView) findViewById(R.id.RequestOutText);
        withdrawsText = (TextView) findViewById(R.id.Withdraws);
        // refreshViews just below clears this listener again unless the payout conditions hold.
        withdrawsText.setOnClickListener(withdrawsClickListener);

        // The check listener is first attached inside this call, after setChecked, so loading the
        // initial state posts nothing.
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
                if (params.getTag().equals("act_wallet_set_custody")) {
                    // On a 200 reply the local state set before sending stays, and only the
                    // in-flight flag and the loading dialog are cleared.
                    if(params.getHttp_response_code().equals(200)) {

                        switch (params.getRoute()) {
                            //auto out
                            case 0:
                                loadingDialog.dismiss();
                                autoWireUpdating = false;
                                break;
                            //request out
                            case 1:
                                loadingDialog.dismiss();
                                requestOutUpdating = false;
                                break;
                        }
                    } else {
                        switch (params.getRoute()) {
                            //auto out
                            case 0:
                                loadingDialog.dismiss();
                                autoWireUpdating = false;
                                // Undoes the local toggle. For example, if turning auto wire on
                                // fails, autoWireOut goes back to false.
                                autoWireOut = !autoWireOut;
                                // Detached so that refreshViews setting the switch back to its old
                                // state does not post another request. refreshViews attaches the
                                // listener again afterwards.
                                autoWireSwitch.setOnCheckedChangeListener(null);
                                refreshViews();
                                break;
                            //request out
                            case 1:
                                loadingDialog.dismiss();
                                requestOutUpdating = false;
                                // After a failed payout request the button becomes available
                                // again, provided the other conditions still hold.
                                requestOut = false;
                                refreshViews();
                                break;
                        }
                    }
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
        // Replies are handled only while the screen is started, because onStop unregisters this
        // receiver.
        CommonUtil.registerAppReceiver(this, resultReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        // Closed here because no reply can reach this screen after the receiver is unregistered
        // below.
        if (loadingDialog!=null)
            loadingDialog.dismiss();
        try {
            if(resultReceiver != null)
                unregisterReceiver(resultReceiver);
        }catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }
}
