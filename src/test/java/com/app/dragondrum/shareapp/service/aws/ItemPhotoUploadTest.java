/*
 * Checks the item-photo uploads of the app's S3 service against stub API and S3 servers. u1001 is
 * logged in through the splash, and a receiver is registered for the HttpAdapterService action.
 * Each upload call dispatches a path bundle, waits for the broadcast addressed to "act_upload",
 * requires resultCode 11, and returns resultData. The test then checks which imgN keys are present
 * and fetches each URL to compare its bytes with the uploaded file.
 */
package com.app.dragondrum.shareapp.service.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ApiServer;
import stubserver.S3Server;

/** The keys and URL fields that sys_aws_s3_service gives item photos (act_upload's api_type 2 new, 1 edit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemPhotoUploadTest {
    private ApiServer server;
    /**
     * Set by the receiver and read by upload. It is reset to null before each dispatch so an
     * earlier result is not taken for the new one.
     */
    private Intent result;

    @After
    public void stopServer() {
        server.stop();
    }

    private Bundle upload(AppHost host, AppCompatActivity activity, Bundle extras, int apiType) throws Exception {
        result = null;
        // apiType 2 uploads a new item's photos and 1 an edited item's, and the dispatch must
        // report true.
        assertTrue(application_variable.getAwsService().dispatch(activity, extras, apiType, 0, "act_upload"));
        // Polls until the receiver has stored a broadcast for "act_upload".
        assertTrue(host.await(() -> result != null));
        assertEquals(11, result.getIntExtra("resultCode", 0));
        return result.getBundleExtra("resultData");
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void newAndEditedItemPhotosGetTheirKeysAndUrlFields() throws Exception {
        server = ApiServer.start(0).useForApp();
        S3Server s3 = S3Server.start().useForApp();
        AppHost host = new AppHost();
        // The saved login lets the splash sign u1001 in and reach act_main. That uid is the
        // "u1001_" prefix of every stored key.
        host.saveLogin("ming@example.com", "secret1", "u1001");
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        AppCompatActivity main = (AppCompatActivity) host.settle();
        assertEquals(act_main.class, main.getClass());
        // Only broadcasts whose receiver extra is "act_upload" are kept, since the same action can
        // carry other screens' results.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("act_upload".equals(intent.getStringExtra("receiver"))) result = intent;
            }
        }, new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService"));
        // The three pictures have different sizes, and each fetched object is compared byte for
        // byte with its own file.
        File pic0 = host.picture(300, 200), pic1 = host.picture(200, 300), thumb = host.picture(60, 60);
        String prefix = s3.endpoint + "/shareapisp/";

        // New item: pictures last to first, then the thumbnail of picture 0 under picture 0's key + "s"
        Bundle added = new Bundle();
        // New items take the paths as an ArrayList. Given pic1, pic0 and thumb, img1 comes back as
        // pic0 and img2 as pic1, with no img0 or img3.
        added.putStringArrayList("path", new ArrayList<>(Arrays.asList(pic1.getPath(), pic0.getPath(), thumb.getPath())));
        added = upload(host, main, added, 2);
        assertFalse(added.containsKey("img0"));
        assertFalse(added.containsKey("img3"));
        String url0 = added.getString("img1"), url1 = added.getString("img2");
        // Dots in the prefix are escaped for the regex, and the key must be u1001_ followed by 13
        // digits and .jpg.
        assertTrue(url0, url0.matches(prefix.replace(".", "\\.") + "u1001_\\d{13}\\.jpg"));
        assertArrayEquals(bytes(pic0), S3Server.fetch(url0));
        assertArrayEquals(bytes(pic1), S3Server.fetch(url1));
        assertArrayEquals(bytes(thumb), S3Server.fetch(url0.replace(".jpg", "s.jpg")));

        // Edited item: slot 0 thumbnail "<uid>_<ms>s.jpg", slot 1 the same key without "s"; stored URLs and "NA" kept, "D" skipped
        String kept = "https://shareapisp.s3.amazonaws.com/u1001_1500000000000.jpg";
        Bundle edited = new Bundle();
        // Edited items take a String array whose four slots are a local thumbnail, a local
        // picture, an already stored URL and "D".
        edited.putStringArray("path", new String[] {thumb.getPath(), pic1.getPath(), kept, "D"});
        edited = upload(host, main, edited, 1);
        String thumbUrl = edited.getString("img0");
        assertTrue(thumbUrl, thumbUrl.matches(prefix.replace(".", "\\.") + "u1001_\\d{13}s\\.jpg"));
        // Slot 1's URL is slot 0's with the "s" removed, so the picture and its thumbnail share
        // one key.
        assertEquals(thumbUrl.replace("s.jpg", ".jpg"), edited.getString("img1"));
        assertEquals(kept, edited.getString("img2"));
        assertFalse(edited.containsKey("img3"));
        assertArrayEquals(bytes(thumb), S3Server.fetch(thumbUrl));
        assertArrayEquals(bytes(pic1), S3Server.fetch(edited.getString("img1")));

        edited = new Bundle();
        edited.putStringArray("path", new String[] {"NA", "D", "D", "D"});
        // "NA" in slot 0 is passed back unchanged as img0.
        assertEquals("NA", upload(host, main, edited, 1).getString("img0"));
    }
}
