/*
 * Lets the user pick the kind of listing to upload and routes the choice: types 1 and 4 open their
 * own follow-up screens, while types 2 and 3 show a popup offering camera or photo library. The
 * chosen type and the image path held by ImageHelper go on to act_upload. Any Item that comes back
 * is passed up to this screen's caller as its result. A non-OK result from any child closes this
 * screen, and the type and path survive recreation so a late result can still be handled.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;

public class act_select_upload_type extends AppCompatActivity
{
    private LoadingDialog loadingDialog;
    /**
     * Set on each type tap and read again in onActivityResult, so it is saved in
     * onSaveInstanceState.
     */
    private int selectedType;
    /**
     * Holds currentPath, which onActivityResult reads. It is created lazily by the camera and
     * photo listeners, or on restore.
     */
    private ImageHelper imagePicker;
    /**
     * Built on the first type 2 or 3 tap and reused afterwards; only its title changes between
     * shows.
     */
    private PopupWindow popupWindow;

    /**
     * Attached both to the screen's background and to the popup's background, so tapping either
     * one dismisses the popup and ends the whole screen.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            if (popupWindow != null)
                popupWindow.dismiss();
            closeActivity();
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            // Picking goes through the static pickImage, but the instance is still created here
            // because onActivityResult resolves the picked image through imagePicker.
            if (imagePicker == null)
                imagePicker = new ImageHelper();
            if (popupWindow != null)
                popupWindow.dismiss();
            ImageHelper.pickImage(act_select_upload_type.this);
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            // The camera result later reads currentPath from this same instance, so it is kept in
            // the field.
            if (imagePicker == null)
                imagePicker = new ImageHelper();
            if (popupWindow != null)
                popupWindow.dismiss();
            imagePicker.openCamera(act_select_upload_type.this);
        }
    };

    /**
     * One instance per type icon; onCreate fixes the type at 1 to 4.
     */
    private final class UploadTypeClickListener implements View.OnClickListener
    {
        private int type;

        UploadTypeClickListener(int i) { type = i; }

        public final void onClick(View view)
        {
            TextView textView;

            selectedType = type;

            switch (type)
            {
                // Types 1 and 4 skip the popup and launch with request 52, whose Item result is
                // relayed straight back to this screen's caller.
                case 1:
                    Intent intent2 = new Intent(act_select_upload_type.this, act_select_upload_normal_item_way.class);
                    intent2.putExtra("CurrentItemType", selectedType);
                    startActivityForResult(intent2, 52);
                    break;
                case 2:
                case 3: // 服務/空間 popup
                    if (popupWindow == null)
                    {
                        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View inflate = layoutInflater.inflate(R.layout.popup_upload_way, null);

                        ((RelativeLayout)inflate.findViewById(R.id.upload_controller)).setOnClickListener(closeClickListener);
                        ((ImageView)inflate.findViewById(R.id.icon_upload_camera)).setOnClickListener(cameraClickListener);
                        ((ImageView)inflate.findViewById(R.id.icon_upload_photo)).setOnClickListener(photoClickListener);
                        // -1 for both sizes is MATCH_PARENT, so the popup covers the whole window.
                        popupWindow = new PopupWindow(inflate, -1, -1);
                        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                    }

                    // The title is reset on every show because types 2 and 3 share the one popup.
                    textView = (TextView) popupWindow.getContentView().findViewById(R.id.title);
                    switch (selectedType)
                    {
                        case 1:
                            textView.setText(getResources().getString(R.string.upload_material));
                            break;
                        case 2:
                            textView.setText(getResources().getString(R.string.upload_service));
                            break;
                        case 3:
                            textView.setText(getResources().getString(R.string.upload_space));
                            break;
                        case 4:
                            textView.setText("上傳二手物品從");
                            break;
                    }

                    // 17 is Gravity.CENTER, with the decor view as the anchor.
                    popupWindow.showAtLocation(act_select_upload_type.this.getWindow().getDecorView(), 17, 0, 0);
                    break;
                case 4:
                    Intent intent3 = new Intent(act_select_upload_type.this, act_select_upload_secondhand_way.class);
                    intent3.putExtra("CurrentItemType", selectedType);
                    startActivityForResult(intent3, 52);
                    break;
            }
        }
    }

    /**
     * overridePendingTransition must follow finish() to replace this screen's closing animation.
     */
    private void closeActivity()
    {
        finish();
        overridePendingTransition(R.anim.act_slide_standstill, R.anim.anim_fade_out);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Intent intent1;
        Bundle bundle;

        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick, camera shot or child screen also ends this screen, without setting a
        // result.
        if (resultCode != RESULT_OK)
        {
            closeActivity();
            return;
        }

        switch (requestCode)
        {
            // Request 6 is act_upload returning; its Item extra is copied into a new result intent
            // for this screen's caller.
            case 6:
                intent1 = new Intent();
                intent1.putExtra("Item", intent.getSerializableExtra("Item"));
                setResult(RESULT_OK, intent1);
                closeActivity();
                break;
            case 8:
            case 7:
                // Only request 8 resolves currentPath from the returned data: through the Uri
                // before KitKat, and through the whole intent from KitKat on. For 7 the path the
                // picker already holds is used as is.
                if (requestCode != 7)
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        imagePicker.getPathFromUri(act_select_upload_type.this, intent.getData());
                    else
                        imagePicker.getPathFromIntent(act_select_upload_type.this, intent);
                }
                if (popupWindow != null)
                    popupWindow.dismiss();

                bundle = new Bundle();
                bundle.putString("img1", imagePicker.currentPath);
                bundle.putInt("CurrentItemType", selectedType);
                // The request code (7 or 8) travels along as imgFrom, next to the path and the
                // type.
                bundle.putInt("imgFrom", requestCode);

                intent1 = new Intent(act_select_upload_type.this, act_upload.class);
                intent1.putExtra("data", bundle);
                intent1.putExtra("mode", 0);
                // Launched with request 6, so its result comes back through the first case.
                startActivityForResult(intent1, 6);
                break;
            case 52:
                intent1 = new Intent();
                intent1.putExtra("Item", intent.getSerializableExtra("Item"));
                setResult(RESULT_OK, intent1);
                closeActivity();
                break;
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.act_select_upload_type);

        // A saved bundle means the screen was recreated. The picker is rebuilt with the saved path
        // so a pending camera or gallery result still has it.
        if (bundle != null)
        {
            selectedType = bundle.getInt("selectedType");
            imagePicker = new ImageHelper();
            imagePicker.currentPath = bundle.getString("currentPath");
        }

        loadingDialog = new LoadingDialog(this);
        ((RelativeLayout)findViewById(R.id.upload_controller)).setOnClickListener(closeClickListener);

        ImageView imageView = (ImageView) findViewById(R.id.icon_upload_object);
        ImageView imageView2 = (ImageView) findViewById(R.id.icon_upload_service);
        ImageView imageView3 = (ImageView) findViewById(R.id.icon_upload_space);
        ImageView imageView4 = (ImageView) findViewById(R.id.icon_upload_secondhand);

        imageView.setOnClickListener(new UploadTypeClickListener(1));
        imageView2.setOnClickListener(new UploadTypeClickListener(2));
        imageView3.setOnClickListener(new UploadTypeClickListener(3));
        imageView4.setOnClickListener(new UploadTypeClickListener(4));
    }

    /**
     * The loading dialog is dismissed before the window goes away.
     */
    protected void onDestroy() { loadingDialog.dismiss(); super.onDestroy(); }

    public void onPause() { super.onPause(); }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys must match the ones onCreate reads back.
        outState.putInt("selectedType", selectedType);
        if (imagePicker != null)
            outState.putString("currentPath", imagePicker.currentPath);
    }

    /**
     * Codes 100 and 101 re-run opening the camera or picking an image, but only when every
     * requested permission was granted; otherwise nothing happens. Any other code goes to the
     * superclass.
     */
    public void onRequestPermissionsResult(int code, String[] perms, int[] grantres)
    {
        switch (code)
        {
            case 100:
            case 101:
                if (PermissionUtil.isAllGranted(grantres))
                    switch (code)
                    {
                        case 100:
                            imagePicker.openCamera(act_select_upload_type.this);
                            break;
                        case 101:
                            ImageHelper.pickImage(act_select_upload_type.this);
                            break;
                    }
                break;
            default:
                super.onRequestPermissionsResult(code, perms, grantres);
                break;
        }
    }

    public void onResume() { super.onResume(); }

    protected void onStart() { super.onStart(); }

    public void onStop() { super.onStop(); }
}
