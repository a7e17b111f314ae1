/*
 * Offers the second-hand upload screen two ways to begin. A popup leads to the camera or gallery
 * for a fresh upload, and a button opens act_select_upload_item to pick an existing entry. Both
 * routes open act_upload with request code 6. An OK result from it is passed back to this
 * activity's caller with its "Item" extra, and this screen finishes. The image path lives in the
 * ImageHelper held in imagePicker and is saved under "imagePickerPath" around recreation. Any
 * non-OK child result closes the screen.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;

/**
 * The item type from the caller's "CurrentItemType" extra drives the popup title and is forwarded
 * to every activity started from here.
 */
public class act_select_upload_secondhand_way extends android.support.v7.app.AppCompatActivity
{
    //Back
    private LinearLayout backButton;


    //Button
    private LinearLayout uploadDirectlyButton;
    private LinearLayout uploadFromItemButton;

    //ImageHelper
    private ImageHelper imagePicker;

    //Current Item Type
    int currentItemType;

    //Loading Dialog
    private LoadingDialog loadingDialog;

    //view use
    RelativeLayout titleLayout;

    //Upload Popup view
    PopupWindow uploadPopup;

    /**
     * Dispatches on request code only after the RESULT_OK check. Cancelling any child, the camera
     * and gallery included, finishes this screen. Code 6 forwards the upload result, 53 opens an
     * upload for a chosen id, and 7 and 8 start a new upload from an image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            //if user cancel/incomplete action
            finish();
        }else{
            switch (requestCode){
                case 6:
                {
                    if(uploadPopup != null) uploadPopup.dismiss();
                    Intent intent = new Intent();
                    // The "Item" extra is passed on as is; it is null when act_upload set none.
                    intent.putExtra("Item", data.getSerializableExtra("Item"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                case 53:
                {
                    //Open the upload page for the selected item
                    long pid = data.getLongExtra("pid", 0);
                    // A missing "pid" reads as 0 and is ignored, leaving this screen open. A pid
                    // such as 42 opens act_upload with that id and mode 2, returning as request 6.
                    if(pid > 0){
                        Intent intent = new Intent(act_select_upload_secondhand_way.this, act_upload.class);
                        intent.putExtra("pid", data.getLongExtra("pid", 0));
                        intent.putExtra("mode", 2);
                        startActivityForResult(intent, 6);
                    }
                }
                break;

                // Both image codes share one upload path. They rely on imagePicker having been set
                // by the camera or gallery listener, or rebuilt in onCreate from saved state.
                case 7:
                case 8:
                {
                    // Only the gallery result (8) is converted into a path: from the data Uri
                    // before KitKat, otherwise from the whole intent. Request 7 uses the
                    // currentPath already on the helper.
                    if(requestCode == 8){
                        //From gallery
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            imagePicker.getPathFromUri(act_select_upload_secondhand_way.this, data.getData());
                        } else {
                            imagePicker.getPathFromIntent(act_select_upload_secondhand_way.this, data);
                        }
                    }

                    if(uploadPopup != null) uploadPopup.dismiss();

                    // The image path goes to act_upload as "img1", along with the item type and
                    // the source request code as "imgFrom", bundled under "data" with mode 0.
                    Bundle bundle = new Bundle();
                    bundle.putString("img1", imagePicker.currentPath);
                    bundle.putInt("CurrentItemType", currentItemType);
                    bundle.putInt("imgFrom", requestCode);

                    Intent intent = new Intent(act_select_upload_secondhand_way.this, act_upload.class);
                    intent.putExtra("data", bundle);
                    intent.putExtra("mode", 0);
                    startActivityForResult(intent, 6);
                }
                break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_upload_secondhand_way);

        // A saved path means the camera or gallery was open when the activity was recreated. A new
        // helper carrying it lets the result branch find the image.
        if (savedInstanceState != null && savedInstanceState.containsKey("imagePickerPath")) {
            imagePicker = new ImageHelper();
            imagePicker.currentPath = savedInstanceState.getString("imagePickerPath");
        }

        ///==Get Variables==
        currentItemType = getIntent().getIntExtra("CurrentItemType", 0);

        // Created so that onDestroy can dismiss it.
        loadingDialog = new LoadingDialog(act_select_upload_secondhand_way.this);

        // Anchor view passed to showAtLocation; the popup is centered on the window.
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout);

        ///==initial views==
        //Back
        backButton = (LinearLayout)findViewById(R.id.back);

        //Buttons
        uploadDirectlyButton = (LinearLayout)findViewById(R.id.UploadDirectly);
        uploadFromItemButton = (LinearLayout)findViewById(R.id.UploadFromItem);


        ///==Clickable events===
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                setResult(RESULT_CANCELED);
                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });

        uploadDirectlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once and reused on later taps. Types 1 to 4 set the title;
                // any other type, such as the default 0, keeps the layout's own text.
                if (uploadPopup == null) {
                    LayoutInflater inflater = (LayoutInflater) act_select_upload_secondhand_way.this.getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    //set upload item type to popup window
                    View layout = inflater.inflate(R.layout.popup_upload_way, null);
                    TextView titleView = (TextView) layout.findViewById(R.id.title);
                    switch (act_select_upload_secondhand_way.this.currentItemType) {
                        case 1:
                            //Normal item
                            titleView.setText(getResources().getString(R.string.upload_material));
                            break;
                        case 2:
                            //Service
                            titleView.setText(getResources().getString(R.string.upload_service));
                            break;
                        case 3:
                            //Space
                            titleView.setText(getResources().getString(R.string.upload_space));
                            break;
                        case 4:
                            //Secondhand
                            titleView.setText("\u4e0a\u50b3\u4e8c\u624b\u7269\u54c1\u5f9e");
                            break;
                    }

                    RelativeLayout layoutController = (RelativeLayout) layout.findViewById(R.id.upload_controller);
                    // Taps on the full-screen controller layout outside the icons close the popup.
                    layoutController.setOnClickListener(dismissPopupListener);

                    ImageView uploadCamera = (ImageView) layout.findViewById(R.id.icon_upload_camera);
                    uploadCamera.setOnClickListener(takePhotoListener);

                    ImageView uploadPhoto = (ImageView) layout.findViewById(R.id.icon_upload_photo);
                    uploadPhoto.setOnClickListener(pickPhotoListener);

                    // Sized MATCH_PARENT both ways so the controller layout covers the window.
                    uploadPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    uploadPopup.setAnimationStyle(android.R.style.Animation_Dialog);
                }

                uploadPopup.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
            }
        });

        uploadFromItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 53 routes the picker's "pid" result to the matching branch of
                // onActivityResult.
                Intent intent = new Intent(act_select_upload_secondhand_way.this, act_select_upload_item.class);
                intent.putExtra("RequestType", act_select_upload_item.RequestType.ITEM);
                intent.putExtra("CurrentItemType", currentItemType);
                startActivityForResult(intent, 53);
            }
        });

    }

    /**
     * Closes the dialog and any popup before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        //Kill Loading Dialog
        loadingDialog.dismiss();
        if(uploadPopup != null) uploadPopup.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path only once a helper exists. The key "imagePickerPath" must match the one
        // read in onCreate.
        if (imagePicker != null) outState.putString("imagePickerPath", imagePicker.currentPath);
    }

    /**
     * For codes 100 and 101, returns without action unless every permission was granted. Otherwise
     * 100 resumes openCamera on the current helper and 101 resumes the gallery picker. All other
     * codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int RC, String[] permissions, int[] grantResults){
        switch (RC) {
            case 100:
            case 101:
                if (!PermissionUtil.isAllGranted(grantResults)) {
                    return;
                }

                switch(RC) {
                    case 100:
                        imagePicker.openCamera(this);
                        break;
                    case 101:
                        ImageHelper.pickImage(this);
                        break;
                }

                break;
            default: super.onRequestPermissionsResult(RC, permissions, grantResults);
        }
    }

    /**
     * ----------------------Click Event Methods----------------------
     */
    /**Upload From Camera or Photo**/
    View.OnClickListener dismissPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(uploadPopup != null) uploadPopup.dismiss();
        }
    };
    View.OnClickListener pickPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ensures an instance exists before the gallery opens, since the request 8 branch
            // writes the resolved path into it and onSaveInstanceState reads it.
            if(imagePicker == null) imagePicker = new ImageHelper();
            if(uploadPopup != null) uploadPopup.dismiss();

            ImageHelper.pickImage(act_select_upload_secondhand_way.this);
        }
    };
    View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // openCamera runs on this instance, and request 7 later reads the same instance's
            // currentPath.
            if(imagePicker == null) imagePicker = new ImageHelper();
            if(uploadPopup != null) uploadPopup.dismiss();

            imagePicker.openCamera(act_select_upload_secondhand_way.this);
        }
    };
}
