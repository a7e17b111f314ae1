/*
 * Lets the user report an item, given by the "pid" int extra, for one of four fixed reasons.
 * Tapping a row in optionViews marks it and stores its index in selectedReasonIndex. The complete
 * button then posts the uid, pid and reason text to the report endpoint on route 0, tagged
 * "act_sue". resultReceiver, registered between onStart and onStop, handles the reply: a success
 * closes the screen with a toast, while a network failure or an API error code dismisses the
 * loading dialog and shows a message. The back icon closes the screen without sending anything.
 */
package com.app.dragondrum.shareapp.ui_description;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.sys_http_service_receiver;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.HashMap;
import java.util.Map;

//  檢舉物品
public class act_sue extends AppCompatActivity implements com.app.dragondrum.shareapp.service.sys_http_service_receiver.ResultListener
{
    /**
     * Indexed by selectedReasonIndex; the order must match the tags 0 to 3 given to optionViews,
     * since the chosen string is what the server receives.
     */
    private final String[] reasons = new String[] { "色情商品", "垃圾廣告", "詐騙", "侵權"};

    private int pid;

    private AdjustableImageView backIcon;
    private TextView completeButton;

    private RelativeLayout[] optionViews;
    private int selectedReasonIndex;

    private application_variable appVariables;

    private LoadingDialog loadingDialog;
    private ItemAdapter apiReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_sue_item);

        pid = getIntent().getIntExtra("pid",0);
        this.appVariables=(application_variable) this.getApplication();
        this.appVariables.ensureReady();
        // Requests made through apiReporter carry the tag "act_sue", which resultReceiver checks
        // to ignore broadcasts for other screens.
        apiReporter = new ItemAdapter(this, "act_sue");

        backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        completeButton = (TextView) findViewById(R.id.complete);
        completeButton.setOnClickListener(submitClickListener);

        loadingDialog = new LoadingDialog(this);

        // -1 means no reason chosen; submitting in that state only shows a prompt.
        selectedReasonIndex = -1;
        // Each option row is tagged with its index into reasons, so one shared listener can tell
        // the rows apart.
        optionViews = new RelativeLayout[4];
        optionViews[0] = (RelativeLayout) findViewById(R.id.stop_option1);
        optionViews[0].setTag(0);
        optionViews[0].setOnClickListener(optionClickListener);

        optionViews[1] = (RelativeLayout) findViewById(R.id.stop_option2);
        optionViews[1].setTag(1);
        optionViews[1].setOnClickListener(optionClickListener);

        optionViews[2] = (RelativeLayout) findViewById(R.id.stop_option3);
        optionViews[2].setTag(2);
        optionViews[2].setOnClickListener(optionClickListener);

        optionViews[3] = (RelativeLayout) findViewById(R.id.stop_option4);
        optionViews[3].setTag(3);
        optionViews[3].setOnClickListener(optionClickListener);
    }

    @Override
    protected void onDestroy()
    {
        resultReceiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        String action = "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService";
        IntentFilter filter = new IntentFilter(action);
        CommonUtil.registerAppReceiver(this, resultReceiver, filter);
    }

    @Override
    protected void onStop()
    {
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is caught so onStop still reaches super.onStop.
            if (resultReceiver != null)
                unregisterReceiver(resultReceiver);
        }
        catch (IllegalArgumentException e)
        {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }

    @Override
    public void onResult(int resultCode, Bundle data)
    {
    }

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Disabling the icon makes further taps on it do nothing while the activity finishes.
            v.setEnabled(false);
            loadingDialog.dismiss();
            finish();
            overridePendingTransition(0, R.anim.act_slide_out);
        }
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams == null || !resultParams.getTag().equals("act_sue"))
                return;
            // Any HTTP status other than 200 is reported as a network error, and the dialog is
            // closed so the user can try again.
            if (!resultParams.getHttp_response_code().equals(200))
            {
                loadingDialog.dismiss();
                CommonUtil.showToast(act_sue.this, "網路錯誤");
                return;
            }

            GenericRsp data = (GenericRsp) resultParams.getData();
            // Only route 0, the report request, is acted on when the code is Success; any other
            // error code shows its own message and keeps the screen open.
            if(data.getError().getErrorCode().equals(APIErrorCode.Success))
            {
                switch (resultParams.getRoute())
                {
                    case 0:
                        loadingDialog.dismiss();
                        CommonUtil.showToast(act_sue.this, "檢舉成功!!");
                        loadingDialog.dismiss();
                        finish();
                        overridePendingTransition(0, R.anim.act_slide_out);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                loadingDialog.dismiss();
                CommonUtil.showToast(act_sue.this, data.getError().getErrorCode().getMessage());
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if(selectedReasonIndex>=0)
                {
                    loadingDialog.show();
                    // The uid comes from GlobalState and pid is widened to long before being sent.
                    String uid = GlobalState.userProfile.uid;
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("pid", (long) pid);
                    params.put("reason", reasons[selectedReasonIndex]);
                    apiReporter.post("client/item/report", 0, params);
                }
                else
                    CommonUtil.showToast(act_sue.this, "請選擇檢舉原因");
            }
            catch (Exception e)
            {
                Log.e("act_sue", Log.getStackTraceString(e));
                loadingDialog.dismiss();
            }
        }
    };

    private View.OnClickListener optionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Hides the mark on the earlier choice before showing it on the tapped row, so at most
            // one row is marked; the mark is the row's child at index 1, which the cast requires
            // to be an ImageView.
            if(selectedReasonIndex>=0)
                ((ImageView)optionViews[selectedReasonIndex].getChildAt(1)).setVisibility(View.INVISIBLE);
            selectedReasonIndex = (int)v.getTag();
            ((ImageView)optionViews[selectedReasonIndex].getChildAt(1)).setVisibility(View.VISIBLE);
        }
    };
}
