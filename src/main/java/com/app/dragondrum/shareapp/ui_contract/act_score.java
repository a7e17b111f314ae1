/*
 * Shows one user's rating for a contract, either editable (mode 1) or read-only (any other mode).
 * In edit mode, submit requires at least one star and a non-blank comment, then posts the score
 * and comment through ContractAdapter with the tag act_score. The reply comes back as a broadcast
 * to resultReceiver, which is registered in onResume and removed in onStop. A 200 reply on route 0
 * logs analytics, sets RESULT_OK and closes the screen, while any other reply with this tag shows
 * an error toast.
 */
package com.app.dragondrum.shareapp.ui_contract;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeStar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.service.sys_http_service_receiver;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class act_score extends AppCompatActivity implements
        com.app.dragondrum.shareapp.service.sys_http_service_receiver.ResultListener {

    private application_variable appVariables;
    private ContractAdapter apiAdapter;
    private LoadingDialog loadingDialog;
    private String contractId;
    private TextView counterView;
    private EditText commentInput;
    private RangeStar ratingBar;
    private int productId;
    /**
     * Stops a second registration when onResume runs again without an onStop in between; onStop
     * resets it.
     */
    private boolean receiverRegistered = false;

    private void exitActivity() {
        finish();
        // No enter animation for the screen shown next, and a slide-out for this one.
        overridePendingTransition(0, R.anim.act_slide_out);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            exitActivity();
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Checked in order: zero stars first, then a blank comment. Each failure shows its own
            // toast and sends nothing.
            if(ratingBar.getScore() == 0) {
                CommonUtil.showToast(act_score.this, "請至少給一顆星吧");
                return;
            }
            else if(CommonUtil.isBlank(commentInput.getText().toString())) {
                CommonUtil.showToast(act_score.this, "請評論一下吧！");
                return;
            }

            // resultReceiver dismisses this dialog when the "act_score" result arrives.
            loadingDialog.show();
            Map<String, Object> params = new HashMap<>();
            params.put("cid", contractId);
            // The uid sent is the signed-in user from GlobalState; the uid in the intent bundle is
            // used only to build the picture URL.
            params.put("uid", GlobalState.userProfile.uid);
            params.put("score", ratingBar.getScore());
            params.put("comment", commentInput.getText().toString());
            // Route 0 is the only route the receiver acts on.
            apiAdapter.postJson("client/contract/score",
                    Integer.valueOf(0),
                    params,
                    null);
        }
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams)intent.getSerializableExtra("ResultParams");
            // Results tagged "act_score" with HTTP 200 are handled. Other "act_score" results close
            // the dialog and show an error. The tag matches the one given to ContractAdapter in onCreate.
            if(resultParams != null && resultParams.getTag().equals("act_score") && resultParams.getHttp_response_code() == 200) {
                // A 200 reply on any route but 0 does nothing, so the loading dialog stays shown.
                switch(resultParams.getRoute()) {
                    case 0: {
                        loadingDialog.dismiss();
                        // ======================== Analytics ============================
                        com.google.android.gms.analytics.Tracker tracker = appVariables.getTracker();
                        // ======================== Analytics ============================

                        // ======================== Facebook Analytics ============================
                        FbEventLogger logger = new FbEventLogger(act_score.this);
                        // The event carries the product id parsed in onCreate and a fixed currency
                        // code.
                        Bundle params = new Bundle();
                        params.putString("fb_content_type", "product");
                        params.putString("fb_content_id", Integer.toString(productId));
                        params.putString("fb_currency", "TWD");
                        logger.logEvent(10, params);
                        // ======================== Facebook Analytics ============================

                        AnalyticsTracker.sendScreen(tracker, "合約完成");

                        loadingDialog.dismiss();
                        // RESULT_OK tells the caller the rating was saved; the back button
                        // finishes without setting a result, so the caller gets RESULT_CANCELED.
                        act_score.this.setResult(Activity.RESULT_OK);
                        exitActivity();
                        break;
                    }
                }
            } else if(resultParams != null && resultParams.getTag().equals("act_score")) {
                loadingDialog.dismiss();
                CommonUtil.showToast(act_score.this, "評價送出失敗，請再試一次");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_select_score);

        appVariables = (application_variable) getApplication();
        appVariables.ensureReady();

        apiAdapter = new ContractAdapter(this, "act_score");

        // get data from bundle
        Bundle bundle = getIntent().getBundleExtra("data");
        // Integer.valueOf throws NumberFormatException if pid is missing or not a number, so the
        // caller must send it.
        productId = Integer.valueOf(bundle.getString("pid"));
        contractId = bundle.getString("cid");
        String uid = bundle.getString("uid", "");
        String username = bundle.getString("name");
        // Without a picture extra, a URL is built from the upper-cased uid. A missing uid defaults
        // to an empty string, so toUpperCase is never called on null.
        String userpic = bundle.getString("picture", "https://storage.example/" +
                uid.toUpperCase() + "_profile.jpg");
        Double defaultScore = bundle.getDouble("score", 1.0);
        String defaultComment = bundle.getString("comment");
        // Any mode but 1 is read-only, e.g. a missing mode reads as 2.
        int mode = bundle.getInt("mode", 2);

        // set user name
        ((TextView) findViewById(R.id.user_name)).setText(username);
        // set user pic
        ImageView circularUserPic = (ImageView) findViewById(R.id.user_photo);
        Glide.with(this)
                .load(userpic)
                .transform(new CircleCrop(this))
                .placeholder(R.drawable.icon_user)
                .into(circularUserPic);

        // find complete button
        final TextView completeButton = (TextView) findViewById(R.id.complete);
        completeButton.setOnClickListener(submitListener);

        // set back action
        AdjustableImageView btnBack = (AdjustableImageView) findViewById(R.id.icon_back);
        btnBack.setOnClickListener(backListener);

        // get content view
        final TextView titleView = (TextView) findViewById(R.id.Title);
        commentInput = (EditText) findViewById(R.id.comment);
        // The 500-character limit matches the total the watcher writes into the counter.
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        commentInput.addTextChangedListener(commentWatcher);
        counterView = (TextView) findViewById(R.id.Counter);
        ratingBar = (RangeStar) findViewById(R.id.mRangeBar);
        ratingBar.setScore(defaultScore);
        final TextView hintView = (TextView) findViewById(R.id.hint);

        if(mode == 1) {
            titleView.setText("進行評價");
            // set rating bar clickable
            ratingBar.setEditMode(true);
            commentInput.setEnabled(true);
        } else {
            titleView.setText("查看評價");
            completeButton.setVisibility(View.GONE);
            // set rating bar unclickable
            ratingBar.setEditMode(false);
            commentInput.setEnabled(false);
            hintView.setVisibility(View.GONE);
            if(!CommonUtil.isBlank(defaultComment)) {
                // The watcher is already attached, so this setText also updates the counter, e.g.
                // a 12-character comment shows 12 / 500. In edit mode the counter keeps its layout
                // text until the first change.
                commentInput.setText(defaultComment);
            } else {
                commentInput.setText("無留下評價");
            }
        }

        loadingDialog = new LoadingDialog(act_score.this);
    }

    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole text after the change, so its length is the full character count.
            counterView.setText(s.length() + " / 500");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Unused: replies arrive through resultReceiver instead.
     */
    @Override
    public void onResult(int statusCode, Bundle data) {

    }

    @Override
    protected void onDestroy() {
        resultReceiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // listen for API results
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // The receiver is registered on resume unless already registered, and removed in onStop.
        // Results arriving between stop and the next resume are not received.
        if(!receiverRegistered) {
            CommonUtil.registerAppReceiver(this, resultReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        // Dismissing here closes a dialog left open by a pending submit, because that reply would
        // not arrive while the screen is stopped.
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            if(resultReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver this context
                // does not hold. The catch lets onStop go on, so the flag reset and super.onStop
                // still run.
                unregisterReceiver(resultReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        receiverRegistered = false;
        super.onStop();
    }
}
