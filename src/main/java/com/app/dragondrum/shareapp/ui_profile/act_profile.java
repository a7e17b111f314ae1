/*
 * Lets the user edit their profile (photo, background image, name, location, occupation, website
 * and description) and save it to the server. Fields start from the stored profile in onCreate.
 * Name, location and description are edited on act_select, whose results come back to
 * onActivityResult under request codes equal to each field's tag. A picked image goes through
 * act_filter with a forced 1:1 crop, and imageTarget decides whether it fills the photo or the
 * background. Saving runs submitProfile, whose upload outcome and server replies arrive as
 * broadcasts in apiReceiver, which continues the chain until the fetched user is stored and the
 * activity finishes.
 */
package com.app.dragondrum.shareapp.ui_profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.LoginAdapter;
import com.app.dragondrum.shareapp.api_adapter.ImageUploader;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.BorderedCircleCrop;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_select.act_select;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the edit state between the picker, crop and select screens and the asynchronous upload and
 * save replies, so fields here outlive each round trip.
 */
public class act_profile extends AppCompatActivity {
    private ImageView userPhoto;
    private TextView userName, saveButton;
    private TextHintHolder locationHolder, descHolder;
    private AdjustableImageView backIcon;
    private EditText occupationInput;
    private EditText websiteInput;
    private UserApi apiRequester;
    private LoginAdapter userStore;
    private application_variable app;
    private ImageUploader uploader;
    private ImageView bkgImage;
    private TextView editBkgButton;
    /**
     * Shown at the start of a save and dismissed by apiReceiver on each ending: a server error
     * code, a non-200 reply, upload failure code 12, or the final route 1 reply.
     */
    LoadingDialog loadingDialog;
    private PopupWindow uploadPopup;
    private ImageHelper photoPicker;

    /**
     * city, area and userDesc have no text field of their own. They start from the stored profile
     * and are replaced by act_select results 107 and 120, then sent as they are in stage 1.
     */
    private String city;
    private String area;
    private String userDesc;

    /**
     * The paths point to newly cropped local files and stay null until a crop returns. The URLs
     * start as the stored remote addresses and are replaced in stage 0 only when a new file is
     * uploaded, so stage 1 sends either the old or the new address.
     */
    private String picturePath = null;
    private String pictureUrl = null;
    private String bkgImagePath = null;
    private String bkgImageUrl = null;

    /**
     * Set by the tap that opens the upload popup and read when the crop result (19) arrives, so it
     * must be set before the popup is shown.
     */
    Integer imageTarget = null; /*0 -> profile | 1 -> bkg image */
    /**
     * onResume can run again after only onPause, so this flag prevents registering apiReceiver
     * twice. onStop clears it.
     */
    private boolean apiReceiverRegistered = false;


    /**
     * Only the successful end of a save passes true. Back and cancel pass false, and the slide
     * animation runs in the opposite direction to the one used when opening act_select.
     */
    private void finishWithResult (boolean b) {
        setResult(b?  RESULT_OK: RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishWithResult(false);
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A blank name stops the save before anything is uploaded. The user only sees the
            // dialog.
            if (CommonUtil.isBlank(userName.getText().toString())) {
                MessageDialog2 messageDialog = new MessageDialog2(act_profile.this, null, "請輸入暱稱");
                messageDialog.show();
            }
            else {
                submitProfile(0, 0);
            }
        }
    };

    /**
     * Saves the profile in two stages. Stage 0 uploads a new profile photo and background if they
     * were picked. The upload result then arrives in apiReceiver as resultCode 11, which calls
     * stage 1. Stage 1 sends the user record. With nothing to upload, stage 0 goes straight to stage 1.
     */
    final void submitProfile(int resultNumber, int resultStage) {
        new StringBuilder("result number = ").append(resultNumber).append(" ").append(resultStage);
        // Only resultNumber 0 has a branch, so any other value does nothing.
        switch (resultNumber) {
            case 0: {
                try {
                    switch (resultStage) {
                        case 0: {
                            // The dialog is shown before the upload starts and stays up until
                            // apiReceiver reaches an ending.
                            loadingDialog.show();

                            ArrayList<String> fileList = new ArrayList<>();
                            ArrayList<String> fileNameList = new ArrayList<>();
                            // Each uploaded file name is appended to this prefix to form the URL
                            // stored on the user. The prefix comes from a system property, with a
                            // fixed bucket address as the fallback.
                            String imagesUrl = System.getProperty("shareapp.profile.images", "https://sample-bucket.s3.example/");

                            // The photo is queued only if its path is non-blank and the file
                            // exists. For example, uid 42 at millis 123456 gives the name
                            // "42_123456_profile.jpg", and pictureUrl becomes the prefix followed
                            // by that name.
                            if (picturePath != null && !picturePath.trim().equals("") && new File(picturePath).exists()) {
                                fileList.add(picturePath);
                                Long millis = System.currentTimeMillis();
                                String timeStamp = String.valueOf(millis);
                                pictureUrl = UserProfileStore.loadUserProfile(app).uid + "_" + timeStamp + "_profile.jpg";
                                fileNameList.add(pictureUrl);
                                pictureUrl = imagesUrl + pictureUrl;
                            }
                            // The background goes the same way, as "<uid>_<millis>_bkg.jpg".
                            if (bkgImagePath != null && new File(bkgImagePath).exists()) {
                                fileList.add(bkgImagePath);
                                fileNameList.add(UserProfileStore.loadUserProfile(app).uid + "_" + System.currentTimeMillis() + "_bkg.jpg");
                                // The last name in the list is the background name just added.
                                // With both images picked, the lists are [photo, bkg] and size
                                // minus one is index 1.
                                bkgImageUrl = imagesUrl + fileNameList.get(fileNameList.size() - 1);
                            }
                            // fileList and fileNameList are parallel, so the name at each index is
                            // the upload name for the file at that index. The outcome is not
                            // returned here. It arrives in apiReceiver as resultCode 11 or 12.
                            if (!fileList.isEmpty()) {
                                uploader.uploadFiles("sample-bucket", fileList, fileNameList);
                            } else {
                                Bundle resultData = Bundle.EMPTY;
                                // With nothing to upload, stage 1 runs at once on the same thread
                                // while the loading dialog is still showing.
                                submitProfile(resultNumber, resultStage + 1);
                            }

                            break;
                        }
                        case 1: {
                            // The record is built from current values. The name, website and
                            // occupation come from the views, and the rest comes from the fields
                            // set by results. The uid is read again from the stored profile.
                            User user = new User();
                            user.setUid(UserProfileStore.loadUserProfile(getApplication()).uid);

                            user.setName(userName.getText().toString());
                            user.setPicture(pictureUrl);
                            user.setBkg_img(bkgImageUrl);
                            user.setAutobiography(userDesc);
                            user.setWebsite(websiteInput.getText().toString());
                            user.setCity(city);
                            user.setArea(area);
                            user.setOccupation(occupationInput.getText().toString());

                            // Route 0 tags this call. Its reply reaches apiReceiver case 0, which
                            // then requests the fresh user record.
                            apiRequester.saveUser(0, user);
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hides the keyboard when a touch goes down outside the focused EditText, comparing window
        // coordinates. For an EditText at left 100 with width 300, a touch at x 50 falls outside
        // the range (100, 400) and hides the keyboard. Because the comparisons are strict, a touch
        // exactly on the edge counts as outside.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            boolean isEmptyRequestFocus = false;

            if ( v instanceof EditText){
                int[] l = {0,0};
                v.getLocationInWindow(l);
                int left = l[0];
                int top = l[1];
                int right = left + v.getWidth();
                int bottom = top + v.getHeight();
                isEmptyRequestFocus = !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
            }

            if(isEmptyRequestFocus){
                // A view with no window token is not attached, so there is no keyboard window to
                // hide.
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // The event is always passed on, so the tapped view still gets its click after the
        // keyboard closes.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results fall through, leaving all state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 8:
                case 7: {
                    // Request 8 resolves the image path from the returned intent, with a separate
                    // branch below KitKat. Request 7 reads nothing from the intent, so it relies
                    // on photoPicker.currentPath already holding the path.
                    if (requestCode == 8) {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            photoPicker.getPathFromUri(act_profile.this, intent.getData());
                        }
                        else {
                            photoPicker.getPathFromIntent(act_profile.this, intent);
                        }
                    }

                    if (uploadPopup != null) {
                        uploadPopup.dismiss();
                    }

                    Intent filterIntent = new Intent(this, act_filter.class);
                    // Both targets are cropped square (1:1). The cropped file's path returns as
                    // the "image" extra under request 19.
                    filterIntent.putExtra("image", photoPicker.currentPath);
                    filterIntent.putExtra("ForceCrop", true);
                    filterIntent.putExtra("AspectRatioX", 1);
                    filterIntent.putExtra("AspectRatioY", 1);
                    startActivityForResult(filterIntent, 19);
                    break;
                }

                case 19: {
                    // imageTarget 0 means the profile photo, which gets a circular preview. Any
                    // other value means the background.
                    if (imageTarget == 0) {
                        picturePath = intent.getStringExtra("image");
                        new StringBuilder("picture_path = ").append(picturePath);
                        File f = new File(picturePath);
                        new StringBuilder("picture existed = ").append(f.exists());

                        Glide.with(this)
                                .load(f)
                                .transform(new CircleCrop(this))
                                .placeholder(R.drawable.icon_user_photo)
                                .into(userPhoto);
                    }
                    else {
                        bkgImagePath = intent.getStringExtra("image");
                        // The scale type is set before loading so the new background shows
                        // centered rather than in the layout's scale type.
                        bkgImage.setScaleType(ImageView.ScaleType.CENTER);
                        new StringBuilder("bkg_img_path = ").append(bkgImagePath);
                        File f = new File(bkgImagePath);
                        new StringBuilder("bkg_img_path existed = ").append(f.exists());

                        Glide.with(this)
                                .load(f)
                                .placeholder(R.drawable.profile_bg)
                                .into(bkgImage);
                    }
                    break;
                }

                case 107: {
                    // The hint shows city and area joined by a space, and both are kept for stage
                    // 1 of the save.
                    locationHolder.setHint(intent.getStringExtra("city") + " " + intent.getStringExtra("area"));
                    city = intent.getStringExtra("city");
                    area = intent.getStringExtra("area");
                    break;
                }

                case 115: {
                    // Requests 115, 116 and 120 echo back the value edited on act_select under the
                    // same key that was sent.
                    userName.setText(intent.getStringExtra("UserName"));
                    break;
                }
                case 116: {
                    websiteInput.setText(intent.getStringExtra("website"));
                    break;
                }
                case 120: {
                    userDesc = intent.getStringExtra("UserDesc");
                    // A blank description clears the hint. Otherwise a dark gray label marks that
                    // text exists, and the text itself is not displayed.
                    if (CommonUtil.isBlank(userDesc)) {
                        descHolder.setHint(null);
                    } else {
                        descHolder.setHintWithColor("編輯", Color.DKGRAY);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_profile);
        // ensureReady runs before the tracker is read and before any profile load that uses app.
        app = (application_variable) getApplication();
        app.ensureReady();
        com.google.android.gms.analytics.Tracker tracker = app.getTracker();

        // Each adapter is tagged with this class's simple name. apiReceiver ignores replies with
        // any other tag, so these names must match the check there.
        apiRequester = new UserApi(this, act_profile.class.getSimpleName());
        userStore = new LoginAdapter(this, act_profile.class.getSimpleName());
        AnalyticsTracker.sendScreen(tracker, this.getResources().getString(R.string.frg_profile));

        uploader = new ImageUploader(this, act_profile.class.getSimpleName());
        loadingDialog = new LoadingDialog(this);

        // Starting from the stored URL means a save without a new photo sends the existing
        // address, not null.
        pictureUrl = UserProfileStore.loadUserProfile(getApplication()).picture;

        userPhoto = (ImageView) findViewById(R.id.user_photo);
        Glide.with(this)
                .load(pictureUrl)
                .transform(new BorderedCircleCrop(this))
                .placeholder(R.drawable.icon_user_photo)
                .into(userPhoto);

        final LinearLayout titleBar = (LinearLayout) findViewById(R.id.titleBar);
        // Tapping the title bar targets the profile photo (imageTarget 0) before opening the
        // popup.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTarget = 0;
                uploadMenuRunnable.run();
            }
        });

        userName = (TextView) findViewById(R.id.user_name);
        String name = UserProfileStore.loadUserProfile(getApplication()).name;
        userName.setText(name);
        // The tag serves as both the act_select "args" value and the request code, which routes
        // the reply to case 115.
        userName.setTag(115);
        userName.setOnClickListener(fieldClickListener);

        locationHolder = (TextHintHolder) findViewById(R.id.TextHintHolderLocation);
        // The location hint is set only when both city and area are non-blank. Otherwise the
        // holder keeps its layout default.
        if (!CommonUtil.isBlank(UserProfileStore.loadUserProfile(getApplication()).city) && !CommonUtil.isBlank(UserProfileStore.loadUserProfile(getApplication()).area)) {
            locationHolder.setHint(UserProfileStore.loadUserProfile(getApplication()).city + " " + UserProfileStore.loadUserProfile(getApplication()).area);
        }
        locationHolder.setTag(107);
        locationHolder.setOnClickListener(fieldClickListener);
        city = UserProfileStore.loadUserProfile(getApplication()).city;
        area = UserProfileStore.loadUserProfile(getApplication()).area;

        occupationInput = (EditText) findViewById(R.id.occupation);
        occupationInput.setText(UserProfileStore.loadUserProfile(getApplication()).occupation);

        websiteInput = (EditText) findViewById(R.id.user_website);
        websiteInput.setText(UserProfileStore.loadUserProfile(getApplication()).webiste);

        descHolder = (TextHintHolder) findViewById(R.id.TextHintHolderUserDesc);
        userDesc = UserProfileStore.loadUserProfile(getApplication()).autobiography;

        if (CommonUtil.isBlank(userDesc)) {
            descHolder.setHint(null);
        }
        else {
            descHolder.setHintWithColor("編輯", Color.DKGRAY);
        }

        descHolder.setOnClickListener(descClickListener);

        backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backClickListener);

        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);

        bkgImage = (ImageView) findViewById(R.id.bk_image);
        // As with the photo, this keeps the stored background URL when no new background is
        // picked.
        bkgImageUrl = UserProfileStore.loadUserProfile(getApplication()).bkg_img;
        Glide.with(this)
                .load(bkgImageUrl)
                .placeholder(R.drawable.profile_bg)
                .into(bkgImage);

        editBkgButton = (TextView) findViewById(R.id.btn_edit_bkg_img);
        editBkgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background button sets imageTarget 1, so the crop result fills the
                // background.
                imageTarget = 1;
                uploadMenuRunnable.run();
            }
        });
    }




    /**
     * The description uses its own listener because it sends the current userDesc, which is held
     * in a field rather than a view, together with args 120.
     */
    private View.OnClickListener descClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent nextScreen = new Intent(act_profile.this, act_select.class);
            nextScreen.putExtra("UserDesc", userDesc);
            nextScreen.putExtra("args", 120);
            startActivityForResult(nextScreen, 120);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    private View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must be an Integer request code. The cast fails for a view
            // without one.
            int arg = (int)view.getTag();

            Intent nextScreen = new Intent(act_profile.this, act_select.class);
            nextScreen.putExtra("args", arg);

            // Case 115 sends the current name and case 116 sends the website as "value". Any other
            // code, such as 107, sends only "args".
            switch (arg) {
                case 115: {
                    nextScreen.putExtra("UserName", userName.getText().toString());
                    break;
                }
                case 116: {
                    nextScreen.putExtra("value", websiteInput.getText().toString());
                    break;
                }
            }

            // Using the tag as the request code makes the reply land in the matching
            // onActivityResult case.
            startActivityForResult(nextScreen, arg);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    Runnable uploadMenuRunnable = new Runnable() {
        @Override
        public void run() {
            // The popup is built once and reused on each later tap. The title is cleared, and the
            // popup fills the screen.
            if (uploadPopup == null) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_upload_way, null);

                TextView title = (TextView) popupView.findViewById(R.id.title);
                title.setText("");

                RelativeLayout controllerView = (RelativeLayout) popupView.findViewById(R.id.upload_controller);
                // Tapping the popup's background area closes it without choosing a source.
                controllerView.setOnClickListener(dismissPopupListener);

                ImageView cameraIcon = (ImageView) popupView.findViewById(R.id.icon_upload_camera);
                cameraIcon.setOnClickListener(takePhotoListener);

                ImageView imageIcon = (ImageView) popupView.findViewById(R.id.icon_upload_photo);
                imageIcon.setOnClickListener(pickFromGalleryListener);
                uploadPopup = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // userName is used only to supply a window for the popup. Gravity.CENTER places it
            // independently of the anchor view's position.
            uploadPopup.showAtLocation(userName, Gravity.CENTER, 0, 0);
        }
    };

    private View.OnClickListener dismissPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (uploadPopup != null) {
                uploadPopup.dismiss();
            }
        }
    };

    private View.OnClickListener pickFromGalleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // photoPicker is created here on first use. onActivityResult and the permission retry
            // call it afterwards, so a source must be chosen through one of these listeners first.
            if (photoPicker == null) {
                photoPicker = new ImageHelper();
            }
            // pickImage is static and does not use the photoPicker instance, but the instance is
            // still created for when the result comes back.
            ImageHelper.pickImage(act_profile.this);
        }
    };

    private View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (photoPicker == null) {
                photoPicker = new ImageHelper();
            }
            photoPicker.openCamera(act_profile.this);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Closing the popup on pause keeps it from being left open when another screen takes over
        // or the picker opens.
        if (uploadPopup != null) {
            uploadPopup.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (permissions.length > 0 && grantResults.length > 0) {
            new StringBuilder("onRequestPermissionsResult ").append(requestCode).append(" ").append(permissions[0]).append(" ").append(grantResults[0]);
        }

        // Codes 100 and 101 retry the camera or gallery after the user answers the permission
        // prompt. If any permission is denied, nothing happens and the popup stays as it was.
        switch (requestCode) {
            case 100:
            case 101: {
                if (PermissionUtil.isAllGranted(grantResults)) {
                    switch (requestCode) {
                        case 100: {
                            photoPicker.openCamera(act_profile.this);
                            break;
                        }
                        case 101: {
                            ImageHelper.pickImage(act_profile.this);
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                // Other request codes are passed to the superclass so other permission requests
                // are still handled.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (apiReceiverRegistered) {
            return;
        }
        apiReceiverRegistered = true;
        // Registration uses a shared action for API and upload results. Replies that arrive
        // between onStop and the next onResume are not received here.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, apiReceiver, filter);
    }

    @Override
    protected void onStop() {
        try {
            // The flag is cleared before unregistering, so onResume registers again even if
            // unregistering throws. The IllegalArgumentException thrown when the receiver was not
            // registered is caught.
            apiReceiverRegistered = false;
            unregisterReceiver(apiReceiver);
        }
        catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }

    /**
     * Handles two kinds of broadcast: API replies carrying a ResultParams extra, and upload
     * results identified by a "receiver" name and a "resultCode".
     */
    final BroadcastReceiver apiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final ResultParams resultParams
                        = (ResultParams) intent.getSerializableExtra("ResultParams");

                if (null != resultParams) {
                    // only handle responses tagged for this screen
                    if (resultParams.getTag().equals(act_profile.class.getSimpleName())) {
                        // A 200 reply can still carry a non-zero error code, which ends the save
                        // and shows the server's own message. Any other HTTP status shows a
                        // generic error.
                        if (resultParams.getHttp_response_code() == 200) {
                            GenericRsp tmp = (GenericRsp) resultParams.getData();
                            if (tmp.getError().getErrorCode().getCode() != 0) {
                                loadingDialog.dismiss();
                                CommonUtil.showToast(act_profile.this, tmp.getError().getErrorCode().getMessage());
                            } else {
                                // Route 0 is the reply to saveUser, and the code then requests the
                                // updated user with route 1. Route 1 stores the returned user
                                // locally and finishes with RESULT_OK.
                                switch (resultParams.getRoute()) {
                                    case 0: {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                                        apiRequester.postJson("client/user/get", 1, params, User.class);
                                        break;
                                    }
                                    case 1: {
                                        loadingDialog.dismiss();
                                        User user = (User) tmp.getData();
                                        LoginAdapter.saveUser(app, user);

                                        finishWithResult(true);

                                        break;
                                    }
                                }
                            }
                        } else {
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_profile.this, "系統錯誤!!!");
                        }
                    }
                } else {
                    String receiver = intent.getStringExtra("receiver");
                    Bundle resultData = intent.getBundleExtra("resultData");
                    // Upload results are matched by receiver name instead of a tag. Other screens'
                    // uploads are ignored.
                    if (receiver.equals(act_profile.class.getSimpleName())) {
                        int result = intent.getIntExtra("resultCode", 0);
                        switch (result) {
                            // 11 means the uploads succeeded, so the user record is sent now.
                            // 12 means it failed, and the save stops.
                            case 11: {
                                submitProfile(0, 1);
                                break;
                            }
                            case 12: {
                                loadingDialog.dismiss();
                                CommonUtil.showToast(act_profile.this, "系統錯誤!!!");
                                break;
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                Log.getStackTraceString(e);
            }
        }
    };
}
