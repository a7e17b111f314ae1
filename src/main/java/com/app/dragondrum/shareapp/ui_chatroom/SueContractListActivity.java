/*
 * Hosts the contract complaint flow in R.id.framelayout. Without a "contract" extra it first shows
 * SueContractSelectorFragment, and showSueFragment then pushes the form onto the back stack. With
 * a contract it shows SueContractEnterDataFragment directly as the root page. It owns the loading
 * dialog and image picker that the form uses. Picker results come back to onActivityResult, which
 * compresses the file, shows it in the form's tapped slot and stores the path in that view's tag
 * for the form's submit.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ImageUploader;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.bumptech.glide.Glide;

public class SueContractListActivity extends AppCompatActivity {

    private static final String TAG = SueContractListActivity.class.getSimpleName();

    private PopupWindow popup;

    private application_variable appState;
    private String uid, targetUid;
    private SueContractEnterDataFragment enterDataFragment;
    private ImageUploader imageUploader;
    /**
     * Shared with the form, which may create it lazily; onActivityResult reads its currentPath.
     */
    ImageHelper imagePicker;

    LoadingDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //  user cancel
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        //  pick up image from external entry
        switch (requestCode) {
            case 7:
            case 8:
                // After recreation the form may not be shown yet, or is shown anew with no slot
                // tapped, so there is no slot to fill.
                if (enterDataFragment == null || enterDataFragment.imageSlot == null) {
                    break;
                }
                // For request 8 the path is first resolved from the returned data, using the Uri
                // call on versions before KitKat; request 7 uses currentPath as it stands.
                if (requestCode == 8) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        imagePicker.getPathFromUri(SueContractListActivity.this, data.getData());
                    } else {
                        imagePicker.getPathFromIntent(SueContractListActivity.this, data);
                    }
                }
                if (popup != null) {
                    popup.dismiss();
                }

                // The compressed copy's path, not the original, is what gets shown and later
                // uploaded; a null result leaves the slot unchanged.
                String filepath = ImageHelper.compressImage(SueContractListActivity.this, imagePicker.currentPath);
                ImageView view = null;

                switch (enterDataFragment.imageSlot) {
                    case 1:
                        // The views are looked up in the window, where the form's layout is
                        // attached, by the slot id the form recorded.
                        view = (ImageView) getWindow().findViewById(R.id.image1);
                        break;
                    case 2:
                        view = (ImageView) getWindow().findViewById(R.id.image2);
                        break;
                    case 3:
                        view = (ImageView) getWindow().findViewById(R.id.image3);
                        break;

                    default:
                        break;
                }
                if (filepath != null && view != null) {
                    // The tag is cleared before Glide loads into the view, since Glide's view
                    // target keeps its own request in the tag; afterwards the tag is set to the
                    // path that the form reads on submit.
                    view.setTag(null);
                    Glide.with(getWindow().getContext()).load(filepath).into(view);
                    view.setTag(filepath);
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_sue_contracts);

        // Created here and shown and dismissed by the form around the report request.
        loadingDialog = new LoadingDialog(this);

        AdjustableImageView backView =  (AdjustableImageView) findViewById(R.id.icon_back);
        backView.setOnClickListener(backClickListener);

        uid = getIntent().getStringExtra("uid");
        targetUid = getIntent().getStringExtra("target_uid");
        Contract contract = (Contract) getIntent().getSerializableExtra("contract");

        //  handle image
        imagePicker = new ImageHelper();
        appState = (application_variable) getApplication();
        imageUploader = new ImageUploader(SueContractListActivity.this, TAG);

        // The selector fragment gets the same uid and target_uid that showSueFragment later passes
        // on to the form.
        if (contract == null) {
            SueContractSelectorFragment fragment = new SueContractSelectorFragment();
            Bundle args = new Bundle();
            args.putString("uid", uid);
            args.putString("target_uid", targetUid);
            fragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            transaction.replace(R.id.framelayout, fragment, null);
            transaction.commitAllowingStateLoss();
        }
        else {
            showSueFragment(contract, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A null contract only shows a toast. Otherwise the form is built with this activity's uid,
     * target_uid and any "SueOption" extra for preselection. It is remembered in enterDataFragment
     * so onActivityResult can read its imageSlot.
     */
    public final void showSueFragment(Contract contract, boolean isRoot) {
        if (contract == null) {
            CommonUtil.showToast(SueContractListActivity.this, "請選擇合約");
        }
        else {
            SueContractEnterDataFragment fragment = new SueContractEnterDataFragment();
            Bundle args = new Bundle();
            args.putSerializable("contract", contract);
            args.putString("uid", uid);
            args.putString("target_uid", targetUid);
            args.putSerializable("SueOption", getIntent().getSerializableExtra("SueOption"));

            fragment.setArguments(args);
            enterDataFragment = fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout, fragment, null);
            // A root form is not added to the back stack, so back leaves the activity. A form
            // opened from the selector is added, so back returns to the selector.
            if (!isRoot) {
                transaction.addToBackStack((String) null);
            }
            transaction.commit();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            // Closes the whole flow; the form, once its view is created, sets its own listener on
            // this icon, which calls onBackPressed instead.
            finish();
        }
    };
}
