/*
 * Shows a read-only payment screen: the lessee fee from a Contract extra and the payment info of a
 * PaymentOrder extra. onCreate also sends one analytics screen view. The screen makes no requests
 * and only closes on back.
 */
package com.app.dragondrum.shareapp.ui_contract;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.PaymentOrder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.static_constant.application_variable;

public class act_atm extends AppCompatActivity {


    private application_variable appVariables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_atm);

        appVariables = (application_variable) getApplication();
        appVariables.ensureReady();

        // set screen name
        AnalyticsTracker.sendScreen(appVariables.getTracker(), getResources().getString(R.string.frg_contract_atm));

        // set back action
        AdjustableImageView btnBack = (AdjustableImageView) findViewById(R.id.icon_back);
        btnBack.setOnClickListener(backListener);

        // set contract
        Contract contract = (Contract) getIntent().getSerializableExtra("Contract");

        // set fee
        ((TextView) findViewById(R.id.item_total)).setText("交易金額 NT$" + CommonUtil.priceFormat.format(contract.getLesseepayfee()));

        // set ONO
        Bundle bundle = getIntent().getBundleExtra("data");
        PaymentOrder order = (PaymentOrder) bundle.getSerializable("paymentOrder");
        ((TextView) findViewById(R.id.item_ono)).append(order.getPaymentinfo());
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Closes with the same slide pair that act_all_photo_record uses.
            act_atm.this.finish();
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    };

    /**
     * These lifecycle overrides only call through to super.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
