/*
 * Activity screen for creating or editing a wish: the user fills in name, description, category,
 * price and location and can attach a picture, then submits. Each field's picker is opened with
 * startActivityForResult, and onActivityResult copies the returned values into the activity's
 * fields. The complete button checks those fields, then either saves at once through WishListApi
 * or uploads the picture first through ImageUploader. Server answers arrive as broadcasts to
 * resultReceiver, which is registered in onStart and unregistered in onStop. When the launching
 * intent carries a "wish" extra, the form is prefilled and a remove button sends a delete request.
 */
package com.app.dragondrum.shareapp.ui_wish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.SquareLinearLayout.SquareLinearLayout;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ImageUploader;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.WishListApi;
import com.app.dragondrum.shareapp.object.wish_list;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_select.act_select;
import com.app.dragondrum.shareapp.ui_select.act_select_all_category;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the form state between picker round trips; a null wishId means a new wish is being created
 * rather than an existing one edited.
 */
public class act_wish extends AppCompatActivity {

    private AdjustableImageView backIcon;
    private LoadingDialog loadingDialog;
    /**
     * Created lazily on the first tap on the picture area and reused for every later tap.
     */
    PopupWindow uploadPopup;
    private ImageView pictureView;
    private EditTextWithCounter nameInput;
    private EditTextWithCounter descriptionInput;
    private TextEditHolder priceHolder;
    private TextView removeButton;
    private TextView completeButton;
    private TextHintHolder categoryHolder;
    private TextHintHolder locationHolder;
    final ImageHelper imageSelector = new ImageHelper();
    private Long wishId = null;
    /**
     * Sent to the category picker as "FilterFrom" and replaced by the returned page plus one, so
     * the picker can reopen where it was left.
     */
    private int filterPage = 1;
    /**
     * Stays null until a category is picked or read from the edited wish; the complete check
     * rejects null and any id below 3.
     */
    private Integer categoryId = null;
    private String city = null;
    private String area = null;
    /**
     * Local file path of the filtered picture returned by request 19; when it is set and the file
     * exists, submitting uploads it before saving.
     */
    private String imagePath;
    /**
     * Remote picture address: taken from the edited wish, or built from the uploaded file name
     * just before the upload starts, then passed to saveWish.
     */
    private String pictureUrl;
    private application_variable appVariables;
    private Tracker tracker;
    private ImageUploader imageUploader;
    private WishListApi wishApi;
    /**
     * Opens the location picker with request code 107; its result fills city, area and the
     * location hint.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(act_wish.this, act_select.class);
            intent.putExtra("args", 107);
            startActivityForResult(intent, 107);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };
    /**
     * Opens the category picker with request code 33 and passes the current categoryId and
     * filterPage, so the picker can show the current choice.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(act_wish.this, act_select_all_category.class);

            boolean is_show_all_btn = false;
            boolean is_show_top_level_category = false;
            int selectMode = 2;
            intent.putExtra("is_show_all_btn", is_show_all_btn);
            intent.putExtra("is_show_top_level_category", is_show_top_level_category);
            intent.putExtra("selected_cat_id", categoryId);
            intent.putExtra("FilterFrom", filterPage);
            intent.putExtra("SelectMode", selectMode);

            startActivityForResult(intent, 33);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeActivity();
        }
    };
    /**
     * Checks the fields in a fixed order and shows a toast only for the first one that fails, so
     * exactly one message appears per tap. When all checks pass, the loading dialog stays open
     * until the receiver gets an answer.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nameInput.getText().trim().equals("")) {
                CommonUtil.showToast(act_wish.this, getResources().getString(R.string.wish_item_name) + "未填!");
            } else if (descriptionInput.getText().trim().equals("")) {
                CommonUtil.showToast(act_wish.this, "描述未填!");
            } else if (categoryId == null || categoryId < 3 || categoryHolder.getHint().trim().equals("")) {
                CommonUtil.showToast(act_wish.this, "請選擇分類!");
            } else if (priceHolder.getEditTextString().trim().equals("")) {
                CommonUtil.showToast(act_wish.this, getResources().getString(R.string.wish_item_price) + "未填!");
            } else if (city == null || city.trim().equals("") ||
                    area == null || area.trim().equals("")) {
                CommonUtil.showToast(act_wish.this, "請選擇所在位置");
            } else {
                loadingDialog.show();
                // With no usable local file, the wish is saved directly with whatever pictureUrl
                // already holds: the edited wish's picture, or null for a new wish without one.
                if (imagePath == null || imagePath.trim().equals("")
                        || !new File(imagePath).exists()) {
                    wishApi.saveWish(1,
                            wishId, UserProfileStore.loadUserProfile(getApplication()).uid,
                            nameInput.getText(), descriptionInput.getText(),
                            city, area, Integer.valueOf(priceHolder.getEditTextString()), "NTD",
                            0, pictureUrl, String.valueOf(categoryId)
                    );
                } else {

                    ArrayList<String> paths = new ArrayList<>();
                    ArrayList<String> fileNames = new ArrayList<>();

                    if (imagePath != null && !imagePath.trim().equals("")
                            && new File(imagePath).exists()) {
                        paths.add(imagePath);

                        // The file name combines the user's uid and the current time in
                        // milliseconds; for example, uid 42 at 1234 ms gives "42_1234.jpg",
                        // uploaded as "wish/42_1234.jpg".
                        pictureUrl = UserProfileStore.loadUserProfile(getApplication()).uid + "_" + System.currentTimeMillis() + ".jpg";
                        fileNames.add("wish/" + pictureUrl);
                        // pictureUrl is rewritten to the full address before the upload finishes,
                        // so the later save sends the address the file is expected to have. The
                        // base comes from the system property, or from the built-in default when
                        // the property is unset.
                        pictureUrl = System.getProperty("shareapp.wish.images", "https://images.example/wish/") + pictureUrl;
                    }
                    // The wish is saved once the upload broadcast (route 0) arrives
                    imageUploader.uploadFiles("shareappimg", paths, fileNames);
                }
            }
        }
    };
    /**
     * Handles two kinds of broadcast. Intents carrying ResultParams tagged "act_wish" report API
     * answers. Intents whose "receiver" extra is "act_wish" report uploader progress.
     */
    final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts for other screens carry a different tag, or none at all, and fall through
            // to the second branch.
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams != null && resultParams.getTag().equals("act_wish")) {
                // An HTTP 200 answer completes the save or remove; any other answer ends the
                // loading and shows an error. Routes other than 1 and 2 are ignored.
                if (resultParams.getHttp_response_code() == 200) {
                    switch (resultParams.getRoute()) {
                        case 1:
                            // Route 1 reports a finished save and route 2 a finished removal; the
                            // remove request in onCreate passes 2 to postJson. Both return
                            // RESULT_OK so the caller can refresh.
                            AnalyticsTracker.sendEvent(tracker, "許願紙條", "上傳許願紙條");
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_wish.this, "上傳成功!!!");
                            act_wish.this.setResult(RESULT_OK);
                            closeActivity();
                            break;
                        case 2:
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_wish.this, "刪除成功!!!");
                            act_wish.this.setResult(RESULT_OK);
                            closeActivity();
                            break;
                    }
                } else if (resultParams.getRoute() == 1 || resultParams.getRoute() == 2) {
                    loadingDialog.dismiss();
                    CommonUtil.showToast(act_wish.this, "發生錯誤，請稍後再試");
                }
            } else if (intent.getStringExtra("receiver") != null
                    && intent.getStringExtra("receiver").equals("act_wish")) {
                // Route 0 marks the finished picture upload; the save then reads the form fields
                // as they are at that moment, together with the pictureUrl built before the
                // upload.
                Bundle extra = intent.getExtras();
                if (extra.containsKey("route") && extra.getInt("route") == 0) {
                    wishApi.saveWish(1,
                            wishId, UserProfileStore.loadUserProfile(getApplication()).uid,
                            nameInput.getText(), descriptionInput.getText(),
                            city, area, Integer.valueOf(priceHolder.getEditTextString()), "NTD",
                            0, pictureUrl, String.valueOf(categoryId)
                    );
                }
            }
        }
    };

    /**
     * Finishes with the reverse slide animation of the pickers' opening one. Both the back icon
     * and the system back button go through here.
     */
    private void closeActivity() {
        this.finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave every field unchanged; the remaining branches assume data is
        // non-null.
        if (resultCode != act_wish.RESULT_CANCELED)
            switch (requestCode) {
                case 107:
                    locationHolder.setHint(data.getStringExtra("city") + " "
                            + data.getStringExtra("area"));
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    break;
                // Gallery pick: the path is resolved by a different ImageHelper method below
                // KitKat. With no break, control continues into case 7, so a gallery image goes to
                // the same filter step as a camera photo.
                case 8:
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                        imageSelector.getPathFromUri(this, data.getData());
                    else
                        imageSelector.getPathFromIntent(this, data);

                // Camera result, or gallery result after case 8: opens the filter screen with a
                // 1:1 crop on imageSelector.currentPath, and the filtered file comes back as
                // request 19.
                case 7:
                    if (uploadPopup != null)
                        uploadPopup.dismiss();

                    Intent filterCameraActivityIntent = new Intent(act_wish.this, act_filter.class);
                    filterCameraActivityIntent.putExtra("AspectRatioX", 1);
                    filterCameraActivityIntent.putExtra("AspectRatioY", 1);
                    filterCameraActivityIntent.putExtra("image", imageSelector.currentPath);
                    startActivityForResult(filterCameraActivityIntent, 19);
                    break;
                case 19:
                    imagePath = data.getStringExtra("image");
                    // An empty result leaves the previous preview in place; imagePath is still
                    // overwritten, so the next submit skips the upload.
                    if (!(imagePath == null || imagePath.trim().equals(""))) {
                        Glide.with(getWindow().getContext()).load(imagePath).into(pictureView);
                        pictureView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 33: {
                    Bundle extras = data.getExtras();
                    categoryId = extras.getInt("CategoryId");
                    String categoryName = extras.getString("CategoryName");
                    // The picker's page is stored plus one; for example, a returned CategoryPage
                    // of 0 makes the next "FilterFrom" 1.
                    filterPage = extras.getInt("CategoryPage") + 1;

                    categoryHolder.setHint(categoryName);
                    break;
                }
            }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_wish_upload);

        // The application object must be ready before the tracker is read and the screen view is
        // sent.
        appVariables = (application_variable) getApplication();
        appVariables.ensureReady();
        tracker = appVariables.getTracker();
        AnalyticsTracker.sendScreen(tracker, getResources().getString(R.string.frg_wish));

        loadingDialog = new LoadingDialog(this);

        // This tag is given to both the uploader and the API client. resultReceiver only reacts to
        // broadcasts carrying this same value.
        String receiver = "act_wish";

        backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        pictureView = (ImageView) findViewById(R.id.img);
        ((SquareLinearLayout) findViewById(R.id.imgLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the popup only once. The full-screen controller dismisses it on any
                // outside tap, and the camera and gallery icons start requests whose results
                // arrive as codes 7 and 8.
                if (uploadPopup == null) {
                    View popupView = (View) ((LayoutInflater) getBaseContext()
                            .getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.popup_upload_way, null);
                    ((TextView) popupView.findViewById(R.id.title))
                            .setText("上傳圖片");
                    uploadPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    ((RelativeLayout) popupView
                            .findViewById(R.id.upload_controller))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    uploadPopup.dismiss();
                                }
                            });
                    ((ImageView) popupView
                            .findViewById(R.id.icon_upload_camera))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    imageSelector.openCamera(act_wish.this);
                                    uploadPopup.dismiss();
                                }
                            });
                    ((ImageView) popupView
                            .findViewById(R.id.icon_upload_photo))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageHelper.pickImage(act_wish.this);
                                    uploadPopup.dismiss();
                                }
                            });
                }
                // Shown at offset (10, 70) from the top left, relative to the tapped view's
                // window.
                uploadPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 10,
                        70);
            }
        });

        nameInput = (EditTextWithCounter) findViewById(R.id.EditTextWithCounterName);

        descriptionInput = (EditTextWithCounter) findViewById(R.id.EditTextWithCounterDesc);

        categoryHolder = (TextHintHolder) findViewById(R.id.TextHintHolderCategory);
        categoryHolder.setOnClickListener(categoryClickListener);

        priceHolder = (TextEditHolder) findViewById(R.id.TextEditHolderPrice);
        // Numeric input with a nine-character limit; see the price check in the complete handler
        // for why the limit matters.
        priceHolder.useNumericInput();
        priceHolder.setPrefix("NTD$");
        priceHolder.setMaxLength(9);
        priceHolder.setEditText(null);

        locationHolder = (TextHintHolder) findViewById(R.id.TextHintHolderLocation);
        locationHolder.setOnClickListener(locationClickListener);

        completeButton = (TextView) findViewById(R.id.complete);
        completeButton.setOnClickListener(completeClickListener);
        removeButton = (TextView) findViewById(R.id.remove);

        // Both clients are built after every view is bound, because their answers update the views
        // through resultReceiver.
        imageUploader = new ImageUploader(this, receiver);
        wishApi = new WishListApi(this, receiver);

        // An edited wish prefills every field and keeps its id, so saveWish is sent that id
        // instead of null.
        wish_list editWish = (wish_list) getIntent().getSerializableExtra("wish");
        if (editWish != null) {
            wishId = editWish.id;
            try {
                // A cat_id that is not a number leaves categoryId null, so the user must pick a
                // category again before submitting.
                categoryId = editWish.cat_id != null ? Integer.valueOf(editWish.cat_id) : null;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            city = editWish.city;
            area = editWish.area;

            if (editWish.picture != null && !editWish.picture.trim().equals("")) {
                pictureUrl = editWish.picture;
                Glide.with(getWindow().getContext()).load(editWish.picture)
                        .placeholder(R.drawable.loading_animation).into(pictureView);

                pictureView.setVisibility(View.VISIBLE);
            }

            nameInput.setText(editWish.pname);
            descriptionInput.setText(editWish.description);
            categoryHolder.setHint(editWish.category_name == null
                    || editWish.category_name.trim().equals("") ? "編輯" : editWish.category_name);
            // expprice is read with toString, so an edited wish must carry a price.
            priceHolder.setEditText(editWish.expprice.toString());
            locationHolder.setHint(city + " " + area);

            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only after the user confirms; the request is sent with the
                    // wish id and the current user's uid.
                    ConfirmDialog2 dialog = new ConfirmDialog2(
                            act_wish.this,
                            "刪除許願紙條？",
                            "一旦送出後，則無法恢復囉！",

                            new ConfirmDialog2.OnAcceptListener() {
                                @Override
                                public void onAccept() {
                                    loadingDialog.show();
                                    String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("id", wishId);
                                    params.put("uid", uid);
                                    wishApi.postJson("client/wish_list/remove", 2, params, null);
                                }
                            }
                    );
                    dialog.cancelText = "取消";
                    dialog.acceptText = "確定";
                    dialog.show();
                }

            });

            // The same complete handler serves editing; only the button label differs.
            completeButton.setText("確認修改");
        } else {
            completeButton.setText("完成");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Listens for the broadcasts sent by the HTTP adapter. Registering here and
            // unregistering in onStop means answers that arrive while the screen is stopped are
            // not handled.
            IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
            CommonUtil.registerAppReceiver(this, resultReceiver, filter);
        } catch (Exception e) {
            android.util.Log.getStackTraceString(e);
        }
    }

    @Override
    protected void onStop() {
        try {
            // Throws IllegalArgumentException when the receiver was not registered, for example if
            // registration failed in onStart. The exception is caught here.
            unregisterReceiver(resultReceiver);
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (IllegalArgumentException e) {
            android.util.Log.getStackTraceString(e);
        }
        super.onStop();
    }
}
