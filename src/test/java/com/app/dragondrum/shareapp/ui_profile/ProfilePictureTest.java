/*
 * Runs Robolectric tests of changing the profile photo and background, backed by a stub API server
 * and a stub S3 server. Before each test, a saved login goes through the splash screen to
 * act_main, and then act_profile is opened. A shared helper taps a target, feeds an 800x600
 * picture from the gallery or camera, crops it, picks a filter in act_filter and saves. The tests
 * follow the result to an S3 key, to the URL in the locally stored profile, and to the colours of
 * what was stored or shown. One test removes the bucket and expects the save to end with an error
 * toast.
 */
package com.app.dragondrum.shareapp.ui_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ApiServer;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest {
    private ApiServer server;
    private S3Server s3;
    private AppHost host;
    /**
     * The act_profile opened in setup; the helper and every test act on this one instance.
     */
    private Activity profile;

    @Before
    public void logInAndOpenProfile() throws Exception {
        server = ApiServer.start(0).useForApp();
        s3 = S3Server.start().useForApp();
        host = new AppHost();
        host.saveLogin("ming@example.com", "secret1", "u1001");
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        // The splash screen must hand over to act_main, which shows the saved login took effect,
        // before act_profile is opened.
        assertEquals(act_main.class, host.settle().getClass());
        profile = host.launch(act_profile.class, new Intent());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Taps the photo (R.id.titleBar) or 編輯背景, takes a picture from the gallery or the camera, crops
     * it 1:1 and filters it in act_filter, and saves.
     */
    private void pickCropFilterAndSave(int target, boolean camera) throws Exception {
        profile.findViewById(target).performClick();
        // The picker opens as a popup window, and its content view holds both the camera icon and
        // the gallery icon.
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        // Both branches supply the same 800x600 picture, so the later size and colour checks hold
        // whichever source is used.
        if (camera) host.takePhoto(profile, popup.findViewById(R.id.icon_upload_camera), host.picture(800, 600));
        else host.pickFromGallery(profile, popup.findViewById(R.id.icon_upload_photo), host.picture(800, 600));
        Activity filter = host.settle();
        assertEquals(act_filter.class, filter.getClass());
        assertTrue(AppHost.visibleTexts(filter).contains("返回"));
        assertFalse(AppHost.visibleTexts(filter).contains("取消")); // the forced crop hides the cancel button and its word

        Screens.press(host, "確定"); // the word on the accept button
        RecyclerView filters = filter.findViewById(R.id.PhotoFiltersRecyclerView);
        // Scrolls so that the holder at position 1 is laid out first; otherwise
        // findViewHolderForAdapterPosition can return null for an item that is not bound.
        filters.scrollToPosition(1);
        host.settle();
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter).performClick();
        filter.findViewById(R.id.complete).performClick();
        // After the filter completes, act_filter must return to the very same profile instance
        // that the caller keeps using.
        assertEquals(profile, host.settle());

        // The save is clicked without settling; each caller waits on S3 or on the stored profile
        // itself.
        profile.findViewById(R.id.save).performClick();
    }

    @Test
    public void profilePicturePickedCroppedFilteredStoredOnS3AndSaved() throws Exception {
        assertEquals(List.of("編輯使用者照片"), AppHost.visibleTexts(profile.findViewById(R.id.titleBar)));
        pickCropFilterAndSave(R.id.titleBar, false);
        // Waits until a key with the user's prefix exists in the bucket and
        // application_variable.getFlagN() returns false.
        assertTrue(host.await(() -> !s3.keys("sample-bucket", "u1001_").isEmpty() && !application_variable.getFlagN()));

        List<String> keys = s3.keys("sample-bucket", "u1001_");
        // The key must be the uid, then an underscore and 13 digits, then _profile.jpg.
        assertTrue(keys.get(0), keys.get(0).matches("u1001_\\d{13}_profile\\.jpg"));
        String url = s3.endpoint + "/sample-bucket/" + keys.get(0);
        assertTrue(host.await(() -> url.equals(UserProfileStore.loadUserProfile(host.app).picture)));
        byte[] stored = S3Server.fetch(url);
        Bitmap picture = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 800x600 input comes back as a 650 by 650 square, which matches the 1:1 crop.
        assertEquals(650, picture.getWidth());
        assertEquals(650, picture.getHeight());
        int top = picture.getPixel(325, 100), bottom = picture.getPixel(325, 550);
        // The top must be redder than it is blue and the bottom bluer than it is red, so the
        // picture's colour layout has to survive the crop, the filter and the upload.
        assertTrue(Color.red(top) > Color.blue(top) && Color.blue(bottom) > Color.red(bottom));
    }

    @Test
    public void backgroundStoredOnS3AndSavedShowsAgainAfterTheAppStartsAnew() throws Exception {
        pickCropFilterAndSave(R.id.btn_edit_bkg_img, false);
        assertTrue(host.await(() -> String.valueOf(UserProfileStore.loadUserProfile(host.app).bkg_img).endsWith("_bkg.jpg")));
        // The key is the stored URL with the endpoint and bucket prefix removed; it is then
        // checked both for its form and for being present in the bucket.
        String key = UserProfileStore.loadUserProfile(host.app).bkg_img.substring((s3.endpoint + "/sample-bucket/").length());
        assertTrue(key, key.matches("u1001_\\d{13}_bkg\\.jpg") && s3.keys("sample-bucket", key).contains(key));

        // Closes every screen and builds a new AppHost, then starts from the splash screen again,
        // so the background shown next has to come from stored data.
        host.closeAll();
        host = new AppHost();
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(act_main.class, host.settle().getClass());
        ImageView background = host.launch(act_profile.class, new Intent()).findViewById(R.id.bk_image);
        // Glide cross-fades from the placeholder to the loaded picture
        assertTrue(host.await(() -> background.getDrawable() instanceof TransitionDrawable));
        // Layer 1 of the cross-fade is the loaded image. It is drawn into a 60x60 bitmap so its
        // top and bottom colours can be sampled, as in the photo test.
        Drawable loaded = ((TransitionDrawable) background.getDrawable()).getDrawable(1);
        Bitmap shown = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        loaded.setBounds(0, 0, 60, 60);
        loaded.draw(new Canvas(shown));
        int top = shown.getPixel(30, 10), bottom = shown.getPixel(30, 50);
        assertTrue(Color.red(top) > Color.blue(top) && Color.blue(bottom) > Color.red(bottom));
    }

    @Test
    public void refusedUploadOfACameraPictureStopsTheSaveWithAnError() throws Exception {
        // With the bucket removed, the camera picture's upload is refused. The finally block
        // recreates the bucket even if an assertion fails.
        s3.dropBucket("sample-bucket");
        try {
            pickCropFilterAndSave(R.id.titleBar, true);
            assertTrue(host.await(() -> "系統錯誤!!!".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            s3.makeBucket("sample-bucket");
        }
    }
}
