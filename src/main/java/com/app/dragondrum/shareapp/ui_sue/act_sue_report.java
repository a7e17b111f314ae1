/*
 * Shows one report case identified by the "cid" extra. onCreate posts uid and cid to
 * "client/contract/get_report" through ApiAdapter as route 0. The reply does not come back through
 * a callback: it arrives as a broadcast that resultReceiver handles only between onStart and
 * onStop. The receiver keeps only HTTP 200 results tagged with this class's simple name. On
 * success it fills the text holders, maps the numeric status to a message, and passes up to three
 * image URLs to a horizontal photo list. Tapping a photo opens act_view_photos on the whole list
 * at that position.
 */
package com.app.dragondrum.shareapp.ui_sue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ApiAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.object.SueReport;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class act_sue_report extends AppCompatActivity {

    private application_variable appVariable;
    private ApiAdapter apiAdapter;

    private int screenWidth;

    AdjustableImageView backIcon;

    TextHintHolder sueNoHolder;
    TextHintHolder sueDateHolder;
    TextHintHolder sueNameHolder;
    TextHintHolder sueUidHolder;
    TextHintHolder sueTypeHolder;
    TextView sueReasonView;
    TextHintHolder sueEndDateHolder;
    TextHintHolder sueStatusHolder;

    LinearLayout picturesLayout;
    RecyclerView recyclerView;
    PhotoAdapter photoAdapter;

    private LoadingDialog loadingDialog;

    private String caseId;

    private SueReport sueReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appVariable = ((application_variable) getApplication());
        appVariable.ensureReady();

        // The tag string must equal act_sue_report.class.getSimpleName(), because the receiver
        // drops results whose tag differs; renaming the class without changing this string
        // silently discards every reply.
        apiAdapter = new ApiAdapter(this, "act_sue_report");

        // 取得螢幕資料
        ScreenInfo.getInstance(this);
        // This count, stored as screenWidth, sizes each photo tile in onCreateViewHolder.
        screenWidth = ServiceCounters.getFirstCount(this);

        // 取得Bundle
        Intent intent = getIntent();
        // Can be null when the extra is missing; it is sent to the server unchanged.
        caseId = intent.getStringExtra("cid");

        setContentView(R.layout.frg_sue_report);

        // loading dialog
        loadingDialog = new LoadingDialog(this);

        // find views
        backIcon = findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        sueNoHolder = findViewById(R.id.sue_no);
        sueDateHolder = findViewById(R.id.sue_date);
        sueNameHolder = findViewById(R.id.sue_name);
        sueUidHolder = findViewById(R.id.sue_uid);
        sueTypeHolder = findViewById(R.id.sue_type);
        sueReasonView = findViewById(R.id.sue_reason);
        sueEndDateHolder = findViewById(R.id.sue_end_date);
        sueStatusHolder = findViewById(R.id.sue_status);

        picturesLayout = findViewById(R.id.SuePictureLayout);
        recyclerView = findViewById(R.id.recycler_view);

        // Lays the photos out horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter();
        // The adapter starts with an empty list, so nothing shows until a successful reply calls
        // setPhotoUrls.
        recyclerView.setAdapter(photoAdapter);

        // 取得舉報資料
        String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", caseId);
        // Route 0 is the key the receiver switches on, and SueReport.class is the type later cast
        // from genericRsp.getData().
        apiAdapter.postJson("client/contract/get_report", 0, params, SueReport.class);
    }

    // destroy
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
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered in onStart and unregistered in onStop, so a reply that arrives while the
        // activity is stopped is never handled.
        CommonUtil.registerAppReceiver(this, resultReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        try {
            if (resultReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets onStop still reach super.onStop().
                unregisterReceiver(resultReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }

        super.onStop();
    }

    // region navigation
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            // Called right after finish, so it replaces this activity's exit transition with the
            // slide animations.
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    };

    // endregion

    // region receiver
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {

            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");

            // All three checks must pass: a result is present, it carries this screen's tag (other
            // screens share the broadcast action), and the HTTP status is exactly 200; anything
            // else is ignored with no message.
            if (resultParams != null && resultParams.getTag().equals(act_sue_report.class.getSimpleName()) && resultParams.getHttp_response_code() == 200) {

                GenericRsp genericRsp = (GenericRsp) resultParams.getData();

                // A Success error code goes on to the route switch; any other code shows its
                // message as a toast and leaves the fields empty.
                switch (genericRsp.getError().getErrorCode()) {
                    case Success:
                        switch (resultParams.getRoute()) {
                            // Matches the route 0 passed to postJson in onCreate.
                            case 0:

                                // 取得檢舉資料
                                sueReport = (SueReport) genericRsp.getData();

                                // sue no.
                                sueNoHolder.setHint(sueReport.u_no);
                                sueDateHolder.setHint(CommonUtil.formatDateTime(sueReport.create_time));
                                sueNameHolder.setHint(sueReport.defender_name);
                                sueUidHolder.setHint(sueReport.defender_uid);
                                sueTypeHolder.setHint(sueReport.type);
                                // A blank reason clears the text rather than showing the raw
                                // value.
                                if (CommonUtil.isBlank(sueReport.sue_reason)) {
                                    sueReasonView.setText("");
                                } else {
                                    sueReasonView.setText(sueReport.sue_reason);
                                }

                                sueEndDateHolder.setHint(CommonUtil.formatDate(sueReport.case_end));

                                String status;
                                // Only codes 3, 5–7 and 8 get their own messages; codes 0–2, 4 and
                                // any unknown value all show the same text as default.
                                switch (sueReport.status) {
                                    case 0:
                                        status = "申訴中";
                                        break;
                                    case 1:
                                        status = "申訴中";
                                        break;
                                    case 2:
                                        status = "申訴中";
                                        break;
                                    case 3:
                                        status = "申訴文件已收到，截止日延長六個月";
                                        break;
                                    case 4:
                                        status = "申訴中";
                                        break;
                                    case 5:
                                        status = "判決書已收到";
                                        break;
                                    case 6:
                                        status = "判決書已收到";
                                        break;
                                    case 7:
                                        status = "判決書已收到";
                                        break;
                                    case 8:
                                        status = "申訴完成";
                                        break;
                                    default:
                                        status = "申訴中";
                                        break;
                                }
                                sueStatusHolder.setHint(status);

                                // Keeps img1 to img3 in order and skips blanks; for example, a
                                // blank img1 with img2 and img3 set gives a two-item list where
                                // position 0 is img2 and position 1 is img3.
                                ArrayList<String> tempUrl = new ArrayList<>();
                                if (!CommonUtil.isBlank(sueReport.img1)) {
                                    tempUrl.add(sueReport.img1);
                                }
                                if (!CommonUtil.isBlank(sueReport.img2)) {
                                    tempUrl.add(sueReport.img2);
                                }
                                if (!CommonUtil.isBlank(sueReport.img3)) {
                                    tempUrl.add(sueReport.img3);
                                }

                                // With no images, the whole pictures section is hidden instead of
                                // showing an empty row.
                                if (tempUrl.size() == 0) {
                                    picturesLayout.setVisibility(View.GONE);
                                } else {
                                    photoAdapter.setPhotoUrls(tempUrl);
                                }

                                // The dialog is dismissed here, on the success path for route 0.
                                loadingDialog.dismiss();

                                break;
                        }
                        break;
                    default:
                        CommonUtil.showToast(act_sue_report.this, genericRsp.getError().getErrorCode().getMessage());
                        break;
                }
            }
        }
    };
    // endregion

    // region 子分頁

    private final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        /**
         * Replaced as a whole by setPhotoUrls, and also handed whole to the photo viewer on click.
         */
        ArrayList<String> photoUrls;

        private PhotoAdapter() {
            this.photoUrls = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            // Check for null just to be safe
            return photoUrls == null ? 0 : photoUrls.size();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // 綁定xml->UI
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_sue_picture, parent, false);
            // 初始化view
            PhotoViewHolder viewHolder = new PhotoViewHolder(view);

            // The tag lets the shared click listener recover the holder, and from it the position,
            // of the tapped view.
            view.setTag(viewHolder);

            // 調整container大小
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
            // Each tile is 31% of the stored width, truncated to an int; for 1080 that is 1080 ×
            // 0.31 = 334.8, so 334 px, and three tiles fill about 93% of the row.
            layoutParams.width = (int) (screenWidth * 0.31f);
            view.setLayoutParams(layoutParams);

            // One listener instance is shared by all items; it tells them apart by the view's tag.
            view.setOnClickListener(itemClickListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            // Glide loads the URL at this position into the image, with err_pic shown as the
            // placeholder until the load completes.
            final ArrayList<String> urls = photoUrls;
            Glide.with(getApplicationContext())
                    .load(urls.get(position))
                    .placeholder(R.drawable.err_pic)
                    .into(holder.pictureView);
        }

        final class PhotoViewHolder extends RecyclerView.ViewHolder {

            View itemView;

            LinearLayout container;
            ImageView pictureView;

            PhotoViewHolder(View itemView) {

                super(itemView);

                // Holds the same view that super already stores in ViewHolder.itemView.
                this.itemView = itemView;

                container = itemView.findViewById(R.id.Container);
                pictureView = itemView.findViewById(R.id.SuePicture);
            }
        }

        /**
         * Keeps a reference to the caller's list rather than a copy, then rebinds every item.
         */
        void setPhotoUrls(ArrayList<String> strings) {
            photoUrls = strings;
            notifyDataSetChanged();
        }

        // 點擊照片顯示原圖
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast relies on the tag set in onCreateViewHolder.
                PhotoViewHolder viewHolder = (PhotoViewHolder) view.getTag();

                // 檢視相片
                Intent intent = new Intent(act_sue_report.this, act_view_photos.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("PhotoUrls", photoUrls);
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter
                // update is still pending layout.
                bundle.putInt("CurrentPosition", viewHolder.getAdapterPosition());
                // The list and position are nested in a Bundle under "data", so act_view_photos
                // has to read that bundle extra to get them.
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        };
    }

    // endregion
}
