/*
 * Runs the screen flow for creating, editing or copying a listing: it swaps page fragments,
 * launches camera, gallery, filter, calendar, price and select activities, and folds each returned
 * value into the item held by a shared PhotoSelection. Saving takes two hops: submitItem with
 * source 0 hands the local picture files to the AWS service, and when that service broadcasts
 * result code 11 the receiver calls submitItem again with source 1 to post the item JSON to an
 * endpoint picked by item type. All server replies come back through resultReceiver, which is
 * registered only between onStart and onStop. Fragments reach the shared state through
 * getUploadScreen and report user actions through onResult.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.callback.UploadProvider;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.object.UnionStore;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.ImageDownloadTask;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.SecurePreferences;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.CreateItemResult;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_calendar.act_calendar;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_select.act_select;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Mode comes from the launching intent: 0 starts a new listing, 1 loads an existing item through
 * getItem route 3, and 2 loads through route 4. Mode 2 is also what dialogListener starts when the
 * saved item is marked to be copied. Page numbers 0 to 4 and the request codes of the started
 * activities form the protocol between onResult, showFragment and onActivityResult.
 */
public class act_upload extends AppCompatActivity implements UploadProvider {
    /**
     * Holds the last destination passed to showFragment. The upload confirmation in onResult reads
     * it to choose the update route 1 when page 2 is showing, and the add route 0 otherwise.
     */
    int currentPage = 0;
    private application_variable appVariable;
    /**
     * Read from the "mode" intent extra in onCreate, with 0 as the default. It picks the exit
     * prompt, the back page (0 or 3), the image upload layout and whether the result is posted as
     * add or update.
     */
    int mode;
    /**
     * Set only when showFragment replaces the frame with a fragment; page 4 opens an activity and
     * leaves the previous fragment here. onActivityResult sends each result code to this fragment
     * so it can redraw.
     */
    private cus_fragment currentFragment;
    private ImageHelper imagePicker;
    private ItemAdapter apiAdapter;
    /**
     * Taken from "imgFrom" in the launch bundle, with 7 as the default. When the filter is
     * cancelled before any picture exists, 7 reopens the camera and 8 reopens the gallery; any
     * other value falls back to the camera.
     */
    private int imageSource;
    /**
     * Starts as "CurrentItemType" from the launch bundle (0 when there is none) and is recomputed
     * from the loaded item in route 4. submitItem uses it to choose the endpoint family and which
     * address to remember, and showFragment passes it to every page.
     */
    private int itemType;
    /**
     * Shown before uploads and item loads, and dismissed by the receiver on success, on error, on
     * result code 12 or on a lost connection.
     */
    LoadingDialog loadingDialog;
    /**
     * The one PhotoSelection that both the fragments (through getUploadScreen) and this activity
     * read and change: the item fields, the parallel paths/pictures lists, and the selected index
     * and path used while filtering an image.
     */
    private PhotoSelection itemHolder;
    private Tracker tracker;
    // Handles API responses and image upload results broadcast by the HTTP adapter service
    final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A broadcast that carries a ResultParams extra is a reply from the HTTP adapter.
            // Without that extra, the intent is handled as an AWS-service message identified by
            // its "receiver" string further down.
            ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (params != null) {
                // Only replies tagged for this screen with HTTP 200 reach this switch. Route
                // numbers match those passed to postJson (0 add, 1 update) and getItem (3, 4) in
                // this class. Other routes return without closing the loading dialog.
                if (params.getTag().equals("act_upload") && params.getHttp_response_code() == 200) {
                    switch (params.getRoute()) {
                        case 0:
                        case 1:
                            // Add and update both return a CreateItemResult. A null payload still
                            // counts as success, and the pid is then left as it was.
                            CreateItemResult result = ((GenericRsp<CreateItemResult>) params.getData()).getData();
                            if (result != null) {
                                // The pid is written into the held item so dialogListener can
                                // start the copy screen with it and can return an item that
                                // carries its server id.
                                act_upload.this.itemHolder.item.setPid(result.getPid());
                            }
                            act_upload.this.loadingDialog.dismiss();
                            // Cached picture and thumbnail files are cleared as soon as the post
                            // succeeds, before the dialog is shown. The message text depends on
                            // whether the route was add (0) or update (1).
                            ImageHelper.clearCacheFiles(act_upload.this);
                            new ConfirmDialog(act_upload.this, params.getRoute() == 0 ? "發佈成功" : "修改成功", null, act_upload.this.dialogListener).setIcon(R.drawable.icon_complete_2).show();
                            return;
                        case 3:
                            // Route 3 (mode 1 load) keeps the remote image URLs as both path and
                            // picture in slots 0 to 2, then opens the edit page 2. No download
                            // happens here; submitItem downloads the first picture later if it is
                            // not a local file.
                            Item item = ((GenericRsp<Item>) params.getData()).getData();
                            if (item.getImg1() != null) {
                                act_upload.this.itemHolder.addPath(0, item.getImg1());
                                act_upload.this.itemHolder.addPicture(0, item.getImg1());
                            }
                            if (item.getImg2() != null) {
                                act_upload.this.itemHolder.addPath(1, item.getImg2());
                                act_upload.this.itemHolder.addPicture(1, item.getImg2());
                            }
                            if (item.getImg3() != null) {
                                act_upload.this.itemHolder.addPath(2, item.getImg3());
                                act_upload.this.itemHolder.addPicture(2, item.getImg3());
                            }
                            act_upload.this.itemHolder.item = item;
                            act_upload.this.showFragment(2, Bundle.EMPTY);
                            return;
                        case 4:
                            act_upload.this.loadingDialog.dismiss();
                            Item item1 = ((GenericRsp<Item>) params.getData()).getData();
                            act_upload.this.itemHolder.item = item1;
                            // The sell code is derived from the top category and type strings.
                            // Codes 1 and 4 then have their type and top category rewritten, so
                            // the same code is derived again below from the rewritten fields.
                            act_upload.this.itemType = CommonUtil.resolveSellCodeFromString(item1.getTop_category(), item1.getType());
                            switch (act_upload.this.itemType) {
                                case 1:
                                    act_upload.this.itemHolder.item.setType(def_type_sell_item.USED_ITEM);
                                    act_upload.this.itemHolder.item.setTop_category(Integer.toString(1));
                                    break;
                                case 4:
                                    act_upload.this.itemHolder.item.setType(def_type_sell_item.LEASE);
                                    act_upload.this.itemHolder.item.setTop_category(Integer.toString(1));
                                    break;
                            }
                            act_upload.this.itemType = CommonUtil.resolveSellCodeFromString(item1.getTop_category(), item1.getType());
                            // The edit page is shown before the images arrive, so the user sees
                            // the item fields at once. The download then fills the picture slots
                            // and signals the page.
                            act_upload.this.showFragment(2, Bundle.EMPTY);
                            // Only non-null image URLs are queued, so the list is packed. For
                            // example, with img1 and img3 set and img2 null, the downloads land in
                            // slots 0 and 1, not 0 and 2.
                            ArrayList<String> downloadImages = new ArrayList<>();
                            if (item1.getImg1() != null) {
                                downloadImages.add(item1.getImg1());
                            }
                            if (item1.getImg2() != null) {
                                downloadImages.add(item1.getImg2());
                            }
                            if (item1.getImg3() != null) {
                                downloadImages.add(item1.getImg3());
                            }
                            ImageDownloadTask task = new ImageDownloadTask(act_upload.this.getApplicationContext(), downloadImages);
                            task.callback = new ImageDownloadTask.Callback() {
                                @Override
                                public final void onImagesDownloaded(ArrayList<String> downloaded) {
                                    // Each downloaded local file is stored as both picture and
                                    // path at its position in the packed list, so a later upload
                                    // in mode 2 reads local files.
                                    for (int i = 0; i < downloaded.size(); i++) {
                                        act_upload.this.itemHolder.addPicture(i, downloaded.get(i));
                                        act_upload.this.itemHolder.addPath(i, downloaded.get(i));
                                    }
                                    // Code 40 is reused here as a plain "refresh" signal to the
                                    // page now showing. That page is the one created by the
                                    // showFragment call above.
                                    act_upload.this.currentFragment.onReceiveResult(40, Bundle.EMPTY);
                                }
                            };
                            task.execute(new Void[0]);
                            return;
                        default:
                            return;
                    }
                }
                // Reached for this screen's replies whose status is not 200. The loading dialog is
                // closed and a generic error toast is shown. Replies tagged for other screens are
                // ignored.
                if (params.getTag().equals("act_upload")) {
                    act_upload.this.loadingDialog.dismiss();
                    CommonUtil.showToast(act_upload.this, "系統錯誤");
                }
                return;
            }
            // A missing "receiver" extra makes equals throw a NullPointerException, which the
            // catch below absorbs, so an unrelated broadcast does nothing.
            try {
                String receiver = intent.getStringExtra("receiver");
                if (receiver.equals("act_upload")) {
                    int resultCode = intent.getIntExtra("resultCode", 0);
                    Bundle resultData = intent.getBundleExtra("resultData");
                    switch (resultCode) {
                        // Code 11 means the AWS service finished the image upload, and resultData
                        // carries the uploaded image names under img1 to img3. Mode 1 posts them
                        // as an update (id 1) and every other mode as an add (id 0), both with
                        // source 1, which builds and posts the JSON.
                        case 11:
                            if (act_upload.this.mode == 1) {
                                act_upload.this.submitItem(resultData, 1, 1);
                                return;
                            }
                            act_upload.this.submitItem(resultData, 0, 1);
                            return;
                        // Code 12 only closes the loading dialog, with no toast, and leaves the
                        // form as it was.
                        case 12:
                            act_upload.this.loadingDialog.dismiss();
                            return;
                        // Code 13 hands the received bundle straight back to the AWS service with
                        // the api_type stored inside it and source 0, under this screen's tag.
                        case 13:
                            application_variable.getAwsService().dispatch(act_upload.this, resultData, resultData.getInt("api_type"), 0, "act_upload");
                            return;
                        default:
                            return;
                    }
                } else if (receiver.equals("NO_CONN")) {
                    CommonUtil.showToast(act_upload.this, act_upload.this.getResources().getString(R.string.internet_error));
                    if (act_upload.this.loadingDialog != null) {
                        act_upload.this.loadingDialog.dismiss();
                    }
                }
            } catch (NullPointerException e) {
                Log.getStackTraceString(e);
            }
        }
    };
    /**
     * Runs when the user accepts the success dialog. Both branches return RESULT_OK (-1) with the
     * saved item under "Item" and close this screen. When the item is marked to be copied, a new
     * act_upload is first started in mode 2 with the saved pid, so the user lands on a prefilled
     * copy.
     */
    private ConfirmDialog.OnAcceptListener dialogListener = new ConfirmDialog.OnAcceptListener() {
        @Override
        public final void onAccept() {
            if (act_upload.this.itemHolder.item.isGoingToCopy()) {
                Intent intent = new Intent(act_upload.this, act_upload.class);
                intent.putExtra("pid", act_upload.this.itemHolder.item.getPid());
                intent.putExtra("mode", 2);
                act_upload.this.startActivityForResult(intent, 6);
                Intent resIntet = new Intent();
                resIntet.putExtra("Item", act_upload.this.itemHolder.item);
                act_upload.this.setResult(-1, resIntet);
                act_upload.this.closeActivity();
                return;
            }
            Intent intent2 = new Intent();
            intent2.putExtra("Item", act_upload.this.itemHolder.item);
            act_upload.this.setResult(-1, intent2);
            act_upload.this.closeActivity();
        }
    };

    // Scales the image down to at most 350px wide and saves it beside the original with an "s" suffix
    private static String makeThumbnail(String path) {
        // A path that does not name an existing file is returned unchanged. For example,
        // submitItem passes the remote URL of the first picture in modes 0 and 2, and that URL
        // goes through as it is.
        if (new File(path).exists()) {
            Runtime.getRuntime().gc();
            Bitmap bmp = BitmapFactory.decodeFile(path);
            int width = bmp.getWidth();
            bmp.getHeight();
            float scaleWidth = 1.0f;
            // Only wider images are shrunk, and height is scaled by the same factor. For example,
            // 1050x700 gives a factor of 350/1050 ≈ 0.333 and a result of 350x233. An image 300
            // wide keeps the factor 1.0.
            if (width > 350) {
                scaleWidth = 350.0f / width;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            Bitmap resized = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            // createBitmap can return the source itself when no scaling happens. The original is
            // recycled only when a new bitmap was made; otherwise the result would be recycled
            // before it is written.
            if (bmp != resized) {
                bmp.recycle();
                Runtime.getRuntime().gc();
            }
            // The name is formed by inserting "s" before ".jpg". For example, /cache/img1.jpg
            // becomes /cache/img1s.jpg in the same directory.
            File resizedFile = new File(path.replace(".jpg", "s.jpg"));
            try {
                // A file left by an earlier run is removed so the new JPEG replaces it fully.
                if (resizedFile.exists()) {
                    resizedFile.delete();
                }
                resizedFile.createNewFile();
                FileOutputStream out = new FileOutputStream(resizedFile);
                // The thumbnail is written as JPEG at quality 70. Any I/O failure is logged, and
                // the bitmap is still recycled in finally.
                resized.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                resized.recycle();
            }
            Runtime.getRuntime().gc();
            // The thumbnail's absolute path is returned even when writing failed, because the file
            // object was created before the write.
            path = resizedFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Pages 0 to 3 replace the FrameLayout with a new fragment, and page 4 starts the 1:1 filter
     * activity on selectedPath with request code 49. Every page gets "page" and "CurrentItemType",
     * and pages 1 and 2 also get "mode".
     */
    private void showFragment(int destination, Bundle bundle) {
        cus_fragment fragment = null;
        this.currentPage = destination;
        // Bundle.EMPTY is a shared instance that must not be written to. Callers pass it to mean
        // "no arguments", and it is swapped for a fresh bundle before the keys below are added.
        if (bundle == Bundle.EMPTY) {
            bundle = new Bundle();
        }
        bundle.putInt("page", destination);
        bundle.putInt("CurrentItemType", this.itemType);
        switch (destination) {
            case 0:
                AnalyticsTracker.sendScreen(this.tracker, getResources().getString(R.string.frg_photo));
                fragment = new PhotoUploadFragment();
                fragment.setArguments(bundle);
                break;
            case 1:
                AnalyticsTracker.sendScreen(this.tracker, getResources().getString(R.string.frg_upload_material));
                fragment = new UploadItemFragment();
                bundle.putInt("mode", this.mode);
                fragment.setArguments(bundle);
                break;
            case 2:
                AnalyticsTracker.sendScreen(this.tracker, getResources().getString(R.string.frg_edit_item));
                fragment = new UploadItemFragment();
                bundle.putInt("mode", this.mode);
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new UploadPhotoFragment();
                fragment.setArguments(bundle);
                break;
            case 4:
                Intent intent = new Intent(this, act_filter.class);
                intent.putExtra("AspectRatioX", 1);
                intent.putExtra("AspectRatioY", 1);
                intent.putExtra("image", this.itemHolder.selectedPath);
                startActivityForResult(intent, 49);
                break;
        }
        // Only fragment pages change currentFragment. commitAllowingStateLoss lets this run from
        // broadcast and activity-result callbacks without throwing if the state has already been
        // saved.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.FrameLayout, fragment, fragment.getTagName());
            transaction.commitAllowingStateLoss();
            this.currentFragment = fragment;
        }
    }

    /**
     * Remembers the last listing address. onCreate in mode 0 reads these three keys back to
     * prefill the city, area and assign fields of the next new item.
     */
    private void saveAddress(String city, String area, String address) {
        SecurePreferences securePrefs = createPreferences();
        securePrefs.put("City", city);
        securePrefs.put("Area", area);
        securePrefs.put("Address", address);
    }

    /**
     * Removes cached image files before finishing, then plays the slide-out animation. Both exit
     * paths, the exit confirmation and the success dialog, go through here.
     */
    private void closeActivity() {
        ImageHelper.clearCacheFiles(this);
        finish();
        overridePendingTransition(R.anim.act_slide_standstill, R.anim.act_slide_out);
    }

    /**
     * Modes 0 and 2 ask about cancelling the upload, and mode 1 asks about discarding changes.
     * Accepting returns RESULT_CANCELED (0) and closes the screen; declining leaves everything as
     * it is.
     */
    private void confirmExit() {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, null, (this.mode == 0 || this.mode == 2) ? "取消上傳商品?" : "放棄儲存且離開?", new ConfirmDialog2.OnAcceptListener() {
            @Override
            public final void onAccept() {
                act_upload.this.setResult(0);
                act_upload.this.closeActivity();
            }
        });
        confirmDialog.cancelText = "否";
        confirmDialog.acceptText = "是";
        confirmDialog.show();
    }

    /**
     * A new SecurePreferences is built on each call from the preference name and key in string
     * resources, so saved values are read fresh every time.
     */
    private SecurePreferences createPreferences() {
        return new SecurePreferences(this, getString(R.string.SharedPreferences_ServiceHistory), getString(R.string.SharedPreferences_secureKey));
    }

    private String getSavedCity() {
        return createPreferences().get("City");
    }

    private String getSavedArea() {
        return createPreferences().get("Area");
    }

    /**
     * Fragments fetch the shared PhotoSelection here, so the changes they make to the item or
     * pictures are what submitItem later sends.
     */
    @Override
    public final PhotoSelection getUploadScreen() {
        return this.itemHolder;
    }

    /**
     * source is the page that raised the event (0 photo page, 1 and 2 item form, 3 edit-mode photo
     * page) and action is the user's request. For the form pages, actions without their own case
     * open act_select, using the action as both the "args" extra and the request code, so
     * onActivityResult can route the reply by the same number.
     */
    @Override
    public final void onResult(int source, int action, Bundle data) {
        Intent intent;
        switch (source) {
            case 0:
                switch (action) {
                    case 0:
                        confirmExit();
                        return;
                    case 1:
                        // openCamera returns the file path the camera will write to. It is kept as
                        // selectedPath so that a camera result (request 7) can send that file to
                        // the filter.
                        this.itemHolder.setSelectedPath(this.imagePicker.openCamera(this));
                        return;
                    case 2:
                        ImageHelper.pickImage(this);
                        return;
                    case 3:
                        // Moves from the photo page to the item form, page 1.
                        showFragment(1, Bundle.EMPTY);
                        return;
                    case 4:
                        showFragment(4, Bundle.EMPTY);
                        return;
                    default:
                        return;
                }
            case 1:
            case 2:
                switch (action) {
                    case 0:
                        confirmExit();
                        return;
                    case 1:
                        // Accepting the prompt uploads the images first (source 0). A reply of
                        // code 11 then posts the item. Page 2 (edit) uses update route 1 and page
                        // 1 uses add route 0.
                        ConfirmDialog2 dialog = new ConfirmDialog2(this, null, "確定上傳?", new ConfirmDialog2.OnAcceptListener() {
                            @Override
                            public final void onAccept() {
                                if (act_upload.this.currentPage == 2) {
                                    act_upload.this.submitItem(Bundle.EMPTY, 1, 0);
                                } else {
                                    act_upload.this.submitItem(Bundle.EMPTY, 0, 0);
                                }
                            }
                        });
                        dialog.cancelText = "否";
                        dialog.acceptText = "是";
                        dialog.show();
                        return;
                    case 2:
                        // Going back from the form returns to the photo page 0 in modes 0 and 2,
                        // and to the edit-mode photo page 3 in mode 1.
                        if (this.mode == 0 || this.mode == 2) {
                            showFragment(0, Bundle.EMPTY);
                            return;
                        } else {
                            showFragment(3, Bundle.EMPTY);
                            return;
                        }
                    case 3:
                        // Route 2 of submitItem opens the price screen with request code 40.
                        submitItem(Bundle.EMPTY, 2, 0);
                        return;
                    case 114:
                        // The calendar receives the current lease start and end inside a "data"
                        // bundle. Its reply comes back under request code 114.
                        Intent IntentTime = new Intent(this, act_calendar.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("pstart", this.itemHolder.item.getLeasestart());
                        bundle.putLong("pend", this.itemHolder.item.getLeaseend());
                        IntentTime.putExtra("data", bundle);
                        startActivityForResult(IntentTime, action);
                        break;
                    default:
                        // data is read only on this path, so callers must pass a real bundle for
                        // select actions. "backToSelect" is set by onActivityResult when the price
                        // screen is cancelled, and it makes the reopened select screen slide in
                        // from the left.
                        boolean backToSelect = data.getBoolean("backToSelect", false);
                        intent = new Intent(this, act_select.class);
                        intent.putExtra("args", action);
                        intent.putExtra("CurrentItemType", this.itemType);
                        switch (action) {
                            case 100:
                                intent.putExtra("pname", this.itemHolder.item.getPname());
                                intent.putExtra("pdes", this.itemHolder.item.getPdes());
                                intent.putExtra("tags", this.itemHolder.item.getTags());
                                break;
                            case 101:
                                // The select screen gets the category id as an int, with 0 for a
                                // null or empty id. For example, "12" is sent as 12.
                                intent.putExtra("CategoryId", (this.itemHolder.item.getCat_id() == null || this.itemHolder.item.getCat_id().equals("")) ? 0 : Integer.valueOf(this.itemHolder.item.getCat_id()).intValue());
                                break;
                            case 103:
                                intent.putExtra("SelectedNumber", this.itemHolder.item.getShip_before_start_days());
                                break;
                            case 106:
                                intent.putExtra("rules", this.itemHolder.item.getRules());
                                break;
                            case 119:
                                intent.putExtra("reservation_day", this.itemHolder.item.getAdvance_reservation_days());
                                break;
                            case 124:
                                intent.putExtra("calculate_charge_type", this.itemHolder.item.getCalculate_charge_type());
                                intent.putExtra("pstart", this.itemHolder.item.getLeasestart());
                                intent.putExtra("pend", this.itemHolder.item.getLeaseend());
                                intent.putExtra("unit", this.itemHolder.item.getUnit());
                                intent.putExtra("reservation_day", this.itemHolder.item.getAdvance_reservation_days());
                                break;
                            case 129:
                                // The top category, parsed as an int, overwrites the
                                // "CurrentItemType" extra put above for the cancel-policy screen.
                                intent.putExtra("CurrentItemType", Integer.parseInt(this.itemHolder.item.getTop_category()));
                                intent.putExtra("hasCancelPolicy", this.itemHolder.item.getCancel_policys().size() > 0);
                                intent.putExtra("CancelPolicyList", this.itemHolder.item.getCancel_policys());
                                break;
                            case 130:
                                // The return store is rebuilt as a UnionStore from the three flat
                                // return_711 fields of the item, so the select screen can edit it
                                // as one object.
                                intent.putExtra("Type", this.itemHolder.item.getSend_option());
                                UnionStore store = new UnionStore();
                                store.setId(this.itemHolder.item.getReturn_711_store_id());
                                store.setName(this.itemHolder.item.getReturn_711_store_name());
                                store.setAddress(this.itemHolder.item.getReturn_711_store_address());
                                intent.putExtra("UnionStore", store);
                                break;
                            case 131:
                                intent.putExtra("Item", this.itemHolder.item);
                                break;
                            case 133:
                                intent.putExtra("calculate_charge_type", this.itemHolder.item.getCalculate_charge_type());
                                break;
                            case 134:
                                intent.putExtra("Type", this.itemHolder.item.getAssign_address_type());
                                break;
                            default:
                                break;
                        }
                        startActivityForResult(intent, action);
                        // Returns early so the forward animation below is not applied over the
                        // backward one.
                        if (backToSelect) {
                            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                            return;
                        }
                        break;
                }
                // Forward slide used after the calendar and after select screens opened without
                // backToSelect.
                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                return;
            // Same as page 0 except that action 0 closes without asking, and action 3 opens the
            // edit page 2 with "parse" set to false.
            case 3:
                switch (action) {
                    case 0:
                        closeActivity();
                        return;
                    case 1:
                        this.itemHolder.setSelectedPath(this.imagePicker.openCamera(this));
                        return;
                    case 2:
                        ImageHelper.pickImage(this);
                        return;
                    case 3:
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("parse", false);
                        showFragment(2, bundle2);
                        return;
                    case 4:
                        showFragment(4, Bundle.EMPTY);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * system_data_id 0 adds and 1 updates, and both go in two steps chosen by source: 0 sends the
     * picture files to the AWS service, and 1 (called from the receiver on code 11 with the
     * uploaded names in data) posts the item fields. 2 opens the price screen instead. Any
     * exception ends in a generic toast.
     */
    final void submitItem(Bundle data, int system_data_id, int source) {
        String.format("route : %d, %d", Integer.valueOf(system_data_id), Integer.valueOf(source));
        try {
            switch (system_data_id) {
                case 0:
                case 1:
                    switch (source) {
                        case 0:
                            // The dialog stays open across both steps until the receiver handles
                            // the post reply, an error or a lost connection.
                            this.loadingDialog.show();
                            switch (this.mode) {
                                case 0:
                                case 2:
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("api_type", 2);
                                    ArrayList<String> paths = new ArrayList<>();
                                    // The pictures are added last to first, and a thumbnail of the
                                    // first picture is added at the end. For example, pictures [a,
                                    // b, c] give [c, b, a, thumb(a)].
                                    for (int i = this.itemHolder.pictures.size(); i > 0; i--) {
                                        String.format("before aws%s", this.itemHolder.getPicture(i - 1));
                                        paths.add(this.itemHolder.getPicture(i - 1));
                                    }
                                    paths.add(makeThumbnail(this.itemHolder.getPicture(0)));
                                    bundle.putStringArrayList("path", paths);
                                    application_variable.getAwsService().dispatch(this, bundle, 2, source, "act_upload");
                                    return;
                                case 1:
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putInt("api_type", 2);
                                    String[] paths2 = {"D", "D", "D", "D"};
                                    String.format("size = %d", Integer.valueOf(this.itemHolder.pictures.size()));
                                    // Mode 1 uses four fixed slots: 0 holds the thumbnail and 1 to
                                    // 3 hold the pictures in order. The cases fall through, so for
                                    // example two pictures p0 and p1 give [thumb(p0), p0, p1,
                                    // "D"]. Slots with no picture keep "D". With no pictures at
                                    // all, the dialog closes and nothing is sent.
                                    switch (this.itemHolder.pictures.size()) {
                                        case 0:
                                            this.loadingDialog.dismiss();
                                            return;
                                        case 3:
                                            paths2[3] = this.itemHolder.getPicture(2);
                                        case 2:
                                            paths2[2] = this.itemHolder.getPicture(1);
                                        case 1:
                                            if (new File(this.itemHolder.getPicture(0)).exists()) {
                                                paths2[1] = this.itemHolder.getPicture(0);
                                                paths2[0] = makeThumbnail(this.itemHolder.getPicture(0));
                                                break;
                                            } else {
                                                // The first picture is only remote; download it before uploading
                                                ImageDownloadTask task = new ImageDownloadTask(getApplicationContext(), this.itemHolder.getPicture(0));
                                                task.callback = new ImageDownloadTask.Callback() {
                                                    @Override
                                                    public final void onImagesDownloaded(ArrayList<String> paths) {
                                                        // The remote first picture is replaced by its
                                                        // downloaded local copy, and the same update upload
                                                        // is run again. This time the file exists, so the
                                                        // thumbnail can be made.
                                                        act_upload.this.itemHolder.removePicture(0);
                                                        act_upload.this.itemHolder.addPicture(0, paths.get(0));
                                                        act_upload.this.submitItem(Bundle.EMPTY, 1, 0);
                                                    }
                                                };
                                                task.execute(new Void[0]);
                                                return;
                                            }
                                    }
                                    bundle2.putStringArray("path", paths2);
                                    application_variable.getAwsService().dispatch(this, bundle2, 1, source, "act_upload");
                                    return;
                                default:
                                    return;
                            }
                        case 1:
                            // Source 1: data holds the uploaded image names from the AWS service.
                            // img1 is always sent (blank when absent), while img2 and img3 are
                            // sent only when present. Each one is also copied into the item so the
                            // item returned to the caller carries the new names.
                            Item item = this.itemHolder.item;
                            Map<String, Object> params = new HashMap<>();
                            params.put("pid", item.getPid());
                            // The owner id comes from the stored user profile, not from the item.
                            params.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                            params.put("pname", item.getPname());
                            params.put("pdes", item.getPdes());
                            params.put("cat_id", item.getCat_id());
                            params.put("city", item.getCity());
                            params.put("area", item.getArea());
                            params.put("img1", CommonUtil.getStringOrDefault(data, "img1", ""));
                            item.setImg1(CommonUtil.getStringOrDefault(data, "img1", ""));
                            if (data.containsKey("img2")) {
                                params.put("img2", CommonUtil.getStringOrDefault(data, "img2", ""));
                                item.setImg2(CommonUtil.getStringOrDefault(data, "img2", ""));
                            }
                            if (data.containsKey("img3")) {
                                params.put("img3", CommonUtil.getStringOrDefault(data, "img3", ""));
                                item.setImg3(CommonUtil.getStringOrDefault(data, "img3", ""));
                            }
                            params.put("price", item.getPrice());
                            params.put("deposit", item.getDeposit());
                            params.put("unit", item.getUnit());
                            params.put("currency", "NTD");
                            params.put("rules", item.getRules());
                            params.put("min_lease_days", item.getMin_lease_days());
                            params.put("ship_before_start_days", item.getShip_before_start_days());
                            params.put("send_option", item.getSend_option());
                            params.put("return_option", item.getReturn_option());
                            params.put("return_city", item.getReturn_city());
                            params.put("return_area", item.getReturn_area());
                            params.put("return_address", item.getReturn_address());
                            params.put("receive_711_store_id", item.getReceive_711_store_id());
                            params.put("receive_711_store_name", item.getReceive_711_store_name());
                            params.put("receive_711_store_address", item.getReceive_711_store_address());
                            params.put("return_711_store_id", item.getReturn_711_store_id());
                            params.put("return_711_store_name", item.getReturn_711_store_name());
                            params.put("return_711_store_address", item.getReturn_711_store_address());
                            params.put("assign_address_type", item.getAssign_address_type());
                            params.put("assign_city", item.getAssign_city());
                            params.put("assign_area", item.getAssign_area());
                            params.put("assign_address", item.getAssign_address());
                            params.put("start_date", item.getLeasestart());
                            params.put("end_date", item.getLeaseend());
                            params.put("advance_reservation_days", item.getAdvance_reservation_days());
                            params.put("start_date", item.getLeasestart());
                            params.put("end_date", item.getLeaseend());
                            params.put("calculate_charge_type", item.getCalculate_charge_type());
                            // Only non-blank, distinct tags are sent
                            if (item.getTags() != null) {
                                // The cases fall through, from the last tag back to the first. For
                                // example, ["a", "a", "b"] sends tag3 "b" (it differs from both),
                                // skips tag2 (it equals tag1) and sends tag1 "a".
                                switch (item.getTags().size()) {
                                    case 3:
                                        if (!CommonUtil.isBlank(item.getTags().get(2)) && !item.getTags().get(2).equals(item.getTags().get(0)) && !item.getTags().get(2).equals(item.getTags().get(1))) {
                                            params.put("tag3", item.getTags().get(2));
                                        }
                                    case 2:
                                        if (!CommonUtil.isBlank(item.getTags().get(1)) && !item.getTags().get(1).equals(item.getTags().get(0))) {
                                            params.put("tag2", item.getTags().get(1));
                                        }
                                    case 1:
                                        if (!CommonUtil.isBlank(item.getTags().get(0))) {
                                            params.put("tag1", item.getTags().get(0));
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Discount and cancel-policy lists are sent only when they are
                            // non-null and not empty, so an empty list leaves the key out.
                            if (item.getDiscounts() != null && item.getDiscounts().size() > 0) {
                                params.put("discounts", item.getDiscounts());
                            }
                            if (item.getCancel_policys() != null && item.getCancel_policys().size() > 0) {
                                params.put("cancel_policys", item.getCancel_policys());
                            }
                            params.put("overdue_rate", item.getOverdue_rate());
                            // itemType chooses the endpoint family: 1 item, 2 service, 3 space, 4
                            // used item. The remembered address comes from the return fields for 1
                            // and from the assign fields for 2 and 3; type 4 saves none. Any other
                            // type posts nothing, and the loading dialog stays open.
                            switch (this.itemType) {
                                case 1:
                                    saveAddress(item.getReturn_city(), item.getReturn_area(), item.getReturn_address());
                                    switch (system_data_id) {
                                        case 0:
                                            // system_data_id also goes as the route number, which
                                            // is what the receiver switches on to show the add or
                                            // update message.
                                            this.apiAdapter.postJson("client/item/item/add", system_data_id, params, CreateItemResult.class);
                                            return;
                                        case 1:
                                            this.apiAdapter.postJson("client/item/item/update", system_data_id, params, CreateItemResult.class);
                                            return;
                                        default:
                                            return;
                                    }
                                case 2:
                                    saveAddress(item.getAssign_city(), item.getAssign_area(), item.getAssign_address());
                                    switch (system_data_id) {
                                        case 0:
                                            this.apiAdapter.postJson("client/item/service/add", system_data_id, params, CreateItemResult.class);
                                            return;
                                        case 1:
                                            this.apiAdapter.postJson("client/item/service/update", system_data_id, params, CreateItemResult.class);
                                            return;
                                        default:
                                            return;
                                    }
                                case 3:
                                    saveAddress(item.getAssign_city(), item.getAssign_area(), item.getAssign_address());
                                    switch (system_data_id) {
                                        case 0:
                                            this.apiAdapter.postJson("client/item/space/add", system_data_id, params, CreateItemResult.class);
                                            return;
                                        case 1:
                                            this.apiAdapter.postJson("client/item/space/update", system_data_id, params, CreateItemResult.class);
                                            return;
                                        default:
                                            return;
                                    }
                                case 4:
                                    switch (system_data_id) {
                                        case 0:
                                            this.apiAdapter.postJson("client/item/used/item/add", system_data_id, params, CreateItemResult.class);
                                            return;
                                        case 1:
                                            this.apiAdapter.postJson("client/item/used/item/update", system_data_id, params, CreateItemResult.class);
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 2:
                    // The whole item goes to the price screen. Its reply (request 40) writes
                    // price, deposit, minimum days, discounts and overdue rate back into the item.
                    Intent intent = new Intent(this, act_upload_price.class);
                    intent.putExtra("data", this.itemHolder.item);
                    startActivityForResult(intent, 40);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Parsing, casting or null errors while building the request end here with a generic
            // toast. The loading dialog is not closed on this path.
            CommonUtil.showToast(this, "系統錯誤");
            Log.getStackTraceString(e);
        }
    }

    /**
     * Lets fragments show or hide the activity's loading dialog during their own work.
     */
    @Override
    public final void onStatusChanged2(Boolean isLoading) {
        if (isLoading) {
            this.loadingDialog.show();
        } else {
            this.loadingDialog.dismiss();
        }
    }

    // Hides the keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean touchOutside = true;
        if (event.getAction() == 0) {
            View v = getCurrentFocus();
            if (v == null || !(v instanceof EditText)) {
                touchOutside = false;
            } else {
                int[] screenCoordinates = {0, 0};
                v.getLocationInWindow(screenCoordinates);
                int x1 = screenCoordinates[0];
                int y1 = screenCoordinates[1];
                int x2 = x1 + v.getWidth();
                int y2 = y1 + v.getHeight();
                if (event.getX() > x1 && event.getX() < x2 && event.getY() > y1 && event.getY() < y2) {
                    touchOutside = false;
                }
            }
            if (touchOutside) {
                // Hiding uses the HIDE_NOT_ALWAYS flag (2). After 200 ms a
                // ShowCompleteButtonRunnable is posted with the current fragment, cast to
                // UploadItemFragment.
                IBinder imm = v.getWindowToken();
                if (imm != null) {
                    ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(imm, 2);
                    final UploadItemFragment frg = (UploadItemFragment) this.currentFragment;
                    new Handler().postDelayed(new ShowCompleteButtonRunnable(frg), 200);
                }
            }
        }
        // The event is always passed on, so the touched view still gets the touch after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK and 0 is RESULT_CANCELED. Any other result code is ignored. The cancel
        // branch below decides where the flow goes back to.
        if (resultCode != -1) {
            if (resultCode != 0) {
                return;
            }
            switch (requestCode) {
                // A cancelled camera (7) or gallery (8) in modes 0 and 2 ends the screen when no
                // picture exists yet, and otherwise returns to page 0. Mode 1 returns to page 3.
                case 7:
                case 8:
                    if (this.mode == 0 || this.mode == 2) {
                        if (this.itemHolder.pictures.size() == 0) {
                            finish();
                            return;
                        } else {
                            showFragment(0, Bundle.EMPTY);
                            return;
                        }
                    } else {
                        showFragment(3, Bundle.EMPTY);
                        return;
                    }
                // Cancelling the price screen reopens the charge select screen for top category 2
                // (action 124) or 3 (action 133), with the backward animation. A confirmed charge
                // screen reopens the price screen, so the two form a back-and-forth pair.
                case 40:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("backToSelect", true);
                    if (this.itemHolder.item.getTop_category().equals(Integer.toString(2))) {
                        onResult(2, 124, bundle);
                        return;
                    } else if (this.itemHolder.item.getTop_category().equals(Integer.toString(3))) {
                        onResult(2, 133, bundle);
                        return;
                    } else {
                        return;
                    }
                case 49:
                    if (this.mode == 0 || this.mode == 2) {
                        if (this.itemHolder.pictures.size() == 0) {
                            // With no picture yet, cancelling the filter reopens the original
                            // image source instead of showing an empty photo page.
                            switch (this.imageSource) {
                                case 7:
                                    this.itemHolder.setSelectedPath(this.imagePicker.openCamera(this));
                                    return;
                                case 8:
                                    ImageHelper.pickImage(this);
                                    return;
                                default:
                                    this.itemHolder.setSelectedPath(this.imagePicker.openCamera(this));
                                    return;
                            }
                        } else {
                            showFragment(0, Bundle.EMPTY);
                            return;
                        }
                    } else {
                        showFragment(3, Bundle.EMPTY);
                        return;
                    }
                default:
                    return;
            }
        } else {
            switch (requestCode) {
                // The camera has written to the selectedPath set in onResult, so that file goes
                // straight to the filter page.
                case 7:
                    showFragment(4, Bundle.EMPTY);
                    return;
                case 8:
                    // Before KitKat the path is resolved from the returned URI; from KitKat on,
                    // the whole intent is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        this.itemHolder.setSelectedPath(this.imagePicker.getPathFromUri(this, data.getData()));
                    } else {
                        this.itemHolder.setSelectedPath(this.imagePicker.getPathFromIntent(this, data));
                    }
                    showFragment(4, Bundle.EMPTY);
                    return;
                case 40:
                    // Missing price extras become 0. DiscountList replaces the item's discounts as
                    // returned, even when it is null.
                    this.itemHolder.item.setPrice(data.getIntExtra("pprice", 0));
                    this.itemHolder.item.setDeposit(data.getIntExtra("pdeposit", 0));
                    this.itemHolder.item.setMin_lease_days(data.getIntExtra("min_lease_days", 0));
                    this.itemHolder.item.setDiscounts((ArrayList) data.getSerializableExtra("DiscountList"));
                    this.itemHolder.item.setOverdue_rate(data.getIntExtra("OverduePolicyPercent", 0));
                    this.currentFragment.onReceiveResult(40, Bundle.EMPTY);
                    return;
                case 49:
                    // The filter returns the edited file under "image". At selectedIndex the old
                    // entries are removed, then the original selectedPath goes into paths and the
                    // filtered file into pictures. For example, pictures [a, b, c] with index 1
                    // and result x become [a, x, c]. When the index equals the list size, nothing
                    // is removed and the new entry is appended.
                    PhotoSelection itemHolder2 = this.itemHolder;
                    String path = data.getStringExtra("image");
                    itemHolder2.label = path;
                    if (itemHolder2.editing) {
                        if (itemHolder2.paths.size() > itemHolder2.selectedIndex) {
                            itemHolder2.paths.remove(itemHolder2.selectedIndex);
                            itemHolder2.paths.trimToSize();
                            itemHolder2.pictures.remove(itemHolder2.selectedIndex);
                            itemHolder2.pictures.trimToSize();
                        }
                        // The editing flag is cleared so the next filter result is treated as a
                        // new pick. Removal works the same in both branches.
                        itemHolder2.editing = false;
                    } else if (itemHolder2.paths.size() > itemHolder2.selectedIndex) {
                        itemHolder2.paths.remove(itemHolder2.selectedIndex);
                        itemHolder2.paths.trimToSize();
                        itemHolder2.pictures.remove(itemHolder2.selectedIndex);
                        itemHolder2.pictures.trimToSize();
                    }
                    itemHolder2.paths.add(itemHolder2.selectedIndex, itemHolder2.selectedPath);
                    itemHolder2.pictures.add(itemHolder2.selectedIndex, path);
                    if (this.mode == 0 || this.mode == 2) {
                        showFragment(0, Bundle.EMPTY);
                        return;
                    } else {
                        showFragment(3, Bundle.EMPTY);
                        return;
                    }
                case 100:
                    // Each select reply writes its fields into the item, then sends the same
                    // request code to the current page so it can redraw that row.
                    this.itemHolder.item.setPname(data.getStringExtra("pname"));
                    this.itemHolder.item.setPdes(data.getStringExtra("pdes"));
                    this.itemHolder.item.setTags(data.getStringArrayListExtra("tags"));
                    this.currentFragment.onReceiveResult(100, Bundle.EMPTY);
                    return;
                case 101:
                    this.itemHolder.item.setCat_id(Integer.toString(data.getIntExtra("CategoryId", 0)));
                    this.itemHolder.item.setCategory(data.getStringExtra("CategoryName"));
                    this.currentFragment.onReceiveResult(101, Bundle.EMPTY);
                    return;
                case 103:
                    // Missing extras default to 1 day for shipping lead time and reservation days.
                    this.itemHolder.item.setShip_before_start_days(data.getIntExtra("SelectedNumber", 1));
                    this.currentFragment.onReceiveResult(103, Bundle.EMPTY);
                    return;
                case 106:
                    this.itemHolder.item.setRules(data.getStringArrayListExtra("rules"));
                    this.currentFragment.onReceiveResult(106, Bundle.EMPTY);
                    return;
                case 107:
                    this.itemHolder.item.setCity(data.getStringExtra("city"));
                    this.itemHolder.item.setArea(data.getStringExtra("area"));
                    this.currentFragment.onReceiveResult(107, Bundle.EMPTY);
                    return;
                case 110:
                    // The location reply sets both the item location and the assign address, and
                    // it notifies the page with code 107 rather than 110.
                    this.itemHolder.item.setCity(data.getStringExtra("city"));
                    this.itemHolder.item.setArea(data.getStringExtra("area"));
                    this.itemHolder.item.setAssign_city(data.getStringExtra("city"));
                    this.itemHolder.item.setAssign_area(data.getStringExtra("area"));
                    this.itemHolder.item.setAssign_address(data.getStringExtra("address"));
                    this.currentFragment.onReceiveResult(107, Bundle.EMPTY);
                    return;
                case 114:
                    this.itemHolder.item.setLeasestart(data.getLongExtra("pstart", 0));
                    this.itemHolder.item.setLeaseend(data.getLongExtra("pend", 0));
                    this.currentFragment.onReceiveResult(114, Bundle.EMPTY);
                    return;
                case 119:
                    this.itemHolder.item.setAdvance_reservation_days(data.getIntExtra("reservation_day", 1));
                    this.currentFragment.onReceiveResult(119, Bundle.EMPTY);
                    return;
                case 124:
                    this.itemHolder.item.setCalculate_charge_type(data.getStringExtra("calculate_charge_type"));
                    this.itemHolder.item.setLeasestart(data.getLongExtra("pstart", 0));
                    this.itemHolder.item.setLeaseend(data.getLongExtra("pend", 0));
                    this.itemHolder.item.setUnit(data.getIntExtra("unit", 0));
                    this.itemHolder.item.setAdvance_reservation_days(data.getIntExtra("reservation_day", 0));
                    // "hasChange" defaults to true, so existing discounts are dropped unless the
                    // screen says nothing changed. The price screen then opens again so the prices
                    // can be set for the new charge type.
                    if (data.getBooleanExtra("hasChange", true)) {
                        this.itemHolder.item.setDiscounts(new ArrayList());
                        this.itemHolder.item.getDiscounts().trimToSize();
                    }
                    this.currentFragment.onReceiveResult(124, Bundle.EMPTY);
                    submitItem(Bundle.EMPTY, 2, 0);
                    return;
                case 129:
                    this.itemHolder.item.setCancel_policys((ArrayList) data.getSerializableExtra("CancelPolicyList"));
                    this.currentFragment.onReceiveResult(129, Bundle.EMPTY);
                    return;
                case 130:
                    this.itemHolder.item.setSend_option(data.getStringExtra("Type"));
                    UnionStore store = (UnionStore) data.getSerializableExtra("UnionStore");
                    if (store != null) {
                        this.itemHolder.item.setReturn_711_store_id(store.getId());
                        this.itemHolder.item.setReturn_711_store_name(store.getName());
                        this.itemHolder.item.setReturn_711_store_address(store.getAddress());
                    }
                    this.currentFragment.onReceiveResult(130, Bundle.EMPTY);
                    return;
                case 131:
                    // Request 131 replaces the whole held item with the edited copy returned, so
                    // every earlier field change is taken from that copy.
                    this.itemHolder.item = (Item) data.getSerializableExtra("Item");
                    this.currentFragment.onReceiveResult(131, Bundle.EMPTY);
                    return;
                case 133:
                    this.itemHolder.item.setCalculate_charge_type(data.getStringExtra("calculate_charge_type"));
                    if (data.getBooleanExtra("hasChange", true)) {
                        // Here changed discounts become null, not an empty list. submitItem leaves
                        // null discounts out of the request.
                        this.itemHolder.item.setDiscounts(null);
                    }
                    this.currentFragment.onReceiveResult(133, Bundle.EMPTY);
                    submitItem(Bundle.EMPTY, 2, 0);
                    return;
                case 134:
                    this.itemHolder.item.setAssign_address_type(data.getStringExtra("Type"));
                    // The assign-address type reply notifies the page with code 114.
                    this.currentFragment.onReceiveResult(114, Bundle.EMPTY);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks first, through the same prompt as the exit action.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_upload);
        this.imagePicker = new ImageHelper();
        this.itemHolder = new PhotoSelection();
        Bundle bundle = getIntent().getBundleExtra("data");
        this.loadingDialog = new LoadingDialog(this);
        this.appVariable = (application_variable) getApplication();
        // ensureReady runs before the tracker and API adapter are used. The adapter tag
        // "act_upload" is the tag the receiver filters replies on.
        this.appVariable.ensureReady();
        this.tracker = this.appVariable.getTracker();
        this.apiAdapter = new ItemAdapter(this, "act_upload");
        this.mode = getIntent().getIntExtra("mode", 0);
        if (bundle != null) {
            // With no launch bundle, the camera (7) is the image source and itemType is 0.
            this.imageSource = bundle.getInt("imgFrom", 7);
            this.itemType = bundle.getInt("CurrentItemType");
        } else {
            this.imageSource = 7;
            this.itemType = 0;
        }
        switch (this.mode) {
            case 0:
                // A new listing gets its type and top category from itemType: codes 1 to 3 are
                // leases under top categories 1 to 3, and 4 is a used item under top category 1.
                // Code 0 sets neither.
                switch (this.itemType) {
                    case 1:
                        this.itemHolder.item.setType(def_type_sell_item.LEASE);
                        this.itemHolder.item.setTop_category(Integer.toString(1));
                        break;
                    case 2:
                        this.itemHolder.item.setType(def_type_sell_item.LEASE);
                        this.itemHolder.item.setTop_category(Integer.toString(2));
                        break;
                    case 3:
                        this.itemHolder.item.setType(def_type_sell_item.LEASE);
                        this.itemHolder.item.setTop_category(Integer.toString(3));
                        break;
                    case 4:
                        this.itemHolder.item.setType(def_type_sell_item.USED_ITEM);
                        this.itemHolder.item.setTop_category(Integer.toString(1));
                        break;
                }
                // The city, area and address saved by the last post prefill both the location and
                // the assign fields.
                this.itemHolder.item.setCity(getSavedCity());
                this.itemHolder.item.setArea(getSavedArea());
                this.itemHolder.item.setAssign_city(getSavedCity());
                this.itemHolder.item.setAssign_area(getSavedArea());
                this.itemHolder.item.setAssign_address(createPreferences().get("Address"));
                String imagePath = bundle != null ? bundle.getString("img1") : null;
                // A non-blank "img1" in the launch bundle skips the photo page and goes straight
                // to the filter with that file.
                if (!CommonUtil.isBlank(imagePath)) {
                    this.itemHolder.setSelectedPath(imagePath);
                    showFragment(4, Bundle.EMPTY);
                    return;
                }
                showFragment(0, Bundle.EMPTY);
                return;
            case 1:
                // Edit mode only starts the load; the receiver opens page 2 when route 3 replies.
                // With no pid above 0, no page is shown.
                long pid = getIntent().getLongExtra("pid", 0);
                if (pid > 0) {
                    this.apiAdapter.getItem(3, pid);
                    return;
                }
                return;
            case 2:
                long pid2 = getIntent().getLongExtra("pid", 0);
                // Copy mode shows the loading dialog, which route 4 closes when the item arrives.
                if (pid2 != 0) {
                    this.loadingDialog.show();
                    this.apiAdapter.getItem(4, getIntent().getLongExtra("pid", 0));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cached images are also removed when the activity is destroyed without going through
        // closeActivity.
        ImageHelper.clearCacheFiles(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replies arrive only while the screen is started. A reply sent after onStop is not
        // handled, so a pending upload result is lost if the screen was stopped.
        CommonUtil.registerAppReceiver(this, this.resultReceiver, new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged.
            unregisterReceiver(this.resultReceiver);
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }
}
