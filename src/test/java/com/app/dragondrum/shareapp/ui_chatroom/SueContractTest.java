/*
 * Robolectric tests drive the complaint form (SueContractListActivity) the way a user would,
 * against an ApiServer stub created before each test and stopped after it, then check the stub's
 * stored contracts and what each party sees. Each test logs a user in, opens either a contract
 * screen through contract or the form straight from a chat through fromChat, and fills the form.
 * submit then taps the send button, agree accepts the confirmation dialog, and submit waits for
 * the toast that follows. stage reads contractstage straight from ContractRoutes, so assertions
 * see the stub's state without going through the app's screens. Tests that attach photos also
 * start an S3Server stub and inspect the keys it stored.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_sue.act_sue_report;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.ApiServer;
import stubserver.ContractRoutes;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SueContractTest {
    /** ming owns the seed's camera (9005, hua rents it); hua owns the meeting room (9003) and the tripod (9004) ming has. */
    static final String[] MING = {"ming@example.com", "secret1", "u1001"}, HUA = {"hua@example.com", "secret2", "u1002"};
    /**
     * A new stub per test, so one test's complaints do not carry over into the next.
     */
    private ApiServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; useForApp points the app's requests at this
        // stub.
        server = ApiServer.start(0).useForApp();
        // A fresh AppHost per test; every helper launches, taps and waits through it.
        host = new AppHost();
    }

    @After
    public void stopServer() {
        // Runs even when an assertion fails, so no stub outlives its test.
        server.stop();
    }

    /**
     * Logs who in, opens act_contract with cid as a String extra, and returns whatever activity is
     * in front once the host has settled.
     */
    private Activity contract(String[] who, long cid) throws Exception {
        Person.logIn(host, who[0], who[1], who[2]);
        host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
        return host.settle();
    }

    /** Opens the complaint form as act_chat's menu does: no contract, the two users of the chat. */
    private Activity fromChat(String[] who, String target) throws Exception {
        Person.logIn(host, who[0], who[1], who[2]);
        // uid is the caller's own id (who[2]); target_uid is the other user, given as a raw id
        // such as "u1002".
        host.launch(SueContractListActivity.class, new Intent().putExtra("uid", who[2]).putExtra("target_uid", target));
        return host.settle();
    }

    /** Submits the form and agrees to the confirmation; returns the toast the app shows. */
    private String submit() throws Exception {
        // Clearing the toast record first makes the await below wait for a toast raised by this
        // submission, not by an earlier one.
        ShadowToast.reset();
        // This tap only opens the confirmation dialog; the complaint goes out when agree accepts
        // it.
        Person.tap(host, "送出");
        agree();
        // The await polls until a toast exists; the tests compare its text with "申訴成功" or "申訴失敗".
        host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The person agrees to what the dialog on screen asks. */
    private void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is clicked, so a stale one from an earlier step is left
        // alone; with none, agree only settles the host.
        if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.accept).performClick();
        host.settle();
    }

    private static int stage(long cid) {
        // Reads the stub's stored record directly, so the value reflects what the app sent,
        // whatever the screen shows.
        return ContractRoutes.contract(cid).get("contractstage").getAsInt();
    }

    @Test
    public void lesseeComplainsFromTheContractMenuWithAPhotoAndTheOwnerIsTold() throws Exception {
        // Photo uploads from the form go to this stub; its keys are checked below.
        S3Server s3 = S3Server.start().useForApp();
        contract(HUA, 9005);
        Screens.press(host, "選單"); // the word over the contract's menu
        // The menu opens as a popup window, so its sue_user entry is found through the latest
        // popup's content view, not the activity.
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.sue_user).performClick();
        Activity sue = host.settle();
        assertEquals(SueContractListActivity.class, sue.getClass());
        Person.tap(host, "未出貨/未還貨");
        ((EditText) sue.findViewById(R.id.reason)).setText("說好的出貨日已過");
        View slot = sue.findViewById(R.id.image1);
        slot.requestRectangleOnScreen(new Rect(0, 0, slot.getWidth(), slot.getHeight()), true); // scrolled down to the photos
        Screens.press(host, "相機"); // image1's word; the first tap asks for the camera; the person allows it and taps again
        // Grants exactly the permissions the activity last requested, so the test does not fix
        // which ones the form asks for.
        shadowOf(host.app).grantPermissions(shadowOf(sue).getLastRequestedPermission().requestedPermissions);
        // takePhoto hands back the 400×300 picture as the camera result for the image1 slot.
        host.takePhoto(sue, sue.findViewById(R.id.image1), host.picture(400, 300));
        assertEquals("申訴成功", submit());
        // This complaint moves contract 9005 to stage 1100; the other tests expect 1600, 1300 and
        // 2200 for their own contracts and reasons.
        assertEquals(1100, stage(9005));
        // The upload finishes after the toast, so await polls until a key with the prefix
        // "sue/C9005_1_" exists in bucket shareappimg; the report's img1 must then be that key's
        // full endpoint/bucket/key URL.
        assertTrue(host.await(() -> !s3.keys("shareappimg", "sue/C9005_1_").isEmpty()));
        String key = s3.keys("shareappimg", "sue/C9005_1_").get(0);
        assertEquals(s3.endpoint + "/shareappimg/" + key, ContractRoutes.contract(9005).getAsJsonObject("report").get("img1").getAsString());

        // The other party, logging in on the same host, sees "您已被申訴" on the contract.
        assertTrue(AppHost.visibleTexts(contract(MING, 9005)).contains("您已被申訴"));
    }

    @Test
    public void lesseeAsksForARefundOfAShippedUsedItemAndCannotComplainTwice() throws Exception {
        // Contract 9004 is unpaid in the seed; markPaid lets the shipping step below go through
        // and reach stage 6.
        ContractRoutes.markPaid(9004);
        contract(HUA, 9004);
        Person.tap(host, "安排出貨");
        agree();
        assertEquals(6, stage(9004));
        contract(MING, 9004);
        // Here the refund action leads straight to the complaint form with its type already
        // chosen, so submit needs no option tap.
        Person.tap(host, "退款合約");
        agree();
        assertEquals(SueContractListActivity.class, host.current().getClass());
        assertEquals("申訴成功", submit()); // the refund option is chosen already
        assertEquals(1600, stage(9004));
        assertEquals("退貨", ContractRoutes.contract(9004).getAsJsonObject("report").get("type").getAsString());

        // A second complaint on the same contract opens through the dropDown menu; it gets "申訴失敗"
        // and the stage stays at 1600.
        contract(MING, 9004).findViewById(R.id.dropDown).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.sue_user).performClick();
        host.settle();
        Person.tap(host, "詐騙");
        assertEquals("申訴失敗", submit());
        assertEquals(1600, stage(9004));
    }

    @Test
    public void complaintFiledFromAChatIsFollowedByBothParties() throws Exception {
        // The list opened from a chat must have settled on the screen that shows "返回" before a
        // contract is picked.
        assertTrue(AppHost.visibleTexts(fromChat(MING, "u1002")).contains("返回"));
        Person.tap(host, "C9003");
        Person.tap(host, "下一步");
        Person.tap(host, "聯絡不到對方");
        ((EditText) host.current().findViewById(R.id.reason)).setText("會議室當天鎖著");
        assertEquals("申訴成功", submit());
        assertEquals(1300, stage(9003));

        // Both the complainant and the other party must reach act_sue_report through "申訴詳情" and
        // see the same report id, reason, text and status.
        for (String[] who : new String[][]{MING, HUA}) {
            contract(who, 9003);
            Person.tap(host, "申訴詳情");
            Activity report = host.current();
            assertEquals(act_sue_report.class, report.getClass());
            List<String> texts = AppHost.visibleTexts(report);
            assertTrue(texts.toString(), texts.containsAll(List.of("申訴編號", "S9003", "阿華攝影", "聯絡不到對方", "會議室當天鎖著", "申訴狀態", "申訴中", "返回")));
        }
    }

    @Test
    public void screenTurnedWhileTheCameraIsOpenKeepsTheComplaintGoing() throws Exception {
        fromChat(MING, "u1002");
        Person.tap(host, "C9003");
        Person.tap(host, "下一步");
        Activity sue = host.current();
        // Registering a handler for ACTION_IMAGE_CAPTURE gives the package manager an activity to
        // resolve the camera intent when image1 is tapped.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Places the public pictures directory under the external storage root the app sees.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Both permissions are granted up front, so the first tap on image1 goes to the camera
        // without a permission request.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        sue.findViewById(R.id.image1).performClick();
        // recreate destroys and rebuilds the activity as a rotation would, while the camera
        // request is still pending.
        sue.recreate(); // the person turns the device while the camera is open
        Activity turned = host.settle();
        // The result arrives at the rebuilt instance with request code 7, RESULT_OK and a null
        // Intent, so nothing about the photo comes with the result itself.
        shadowOf(turned).callOnActivityResult(7, Activity.RESULT_OK, null);
        // The same activity must still be in front afterwards, neither finished nor replaced, and
        // still show C9003.
        assertEquals(turned, host.settle());
        assertTrue(AppHost.visibleTexts(turned).toString(), AppHost.visibleTexts(turned).contains("C9003"));
    }

    @Test
    public void photoTheCameraLeftEmptyDoesNotStopTheComplaint() throws Exception {
        S3Server.start().useForApp();
        fromChat(MING, "u1002");
        Person.tap(host, "C9003");
        Person.tap(host, "下一步");
        Person.tap(host, "聯絡不到對方");
        Activity sue = host.current();
        sue.findViewById(R.id.image1).performClick(); // the first tap asks for the camera; the person allows it and taps again
        shadowOf(host.app).grantPermissions(shadowOf(sue).getLastRequestedPermission().requestedPermissions);
        // A zero-byte file comes back as the photo; the complaint must still be accepted.
        host.takePhoto(sue, sue.findViewById(R.id.image1), File.createTempFile("empty", ".jpg", host.app.getCacheDir())); // the camera saved nothing
        assertEquals("申訴成功", submit());
    }

    @Test
    public void formNeedsAReasonKeeps250CharactersAndOnlyContractsNotComplainedAboutAreOffered() throws Exception {
        fromChat(HUA, "u1001");
        Person.tap(host, "C9005");
        Person.tap(host, "下一步");
        Activity sue = host.current();
        // With no reason option chosen, tapping send must open no confirmation dialog.
        Person.tap(host, "送出"); // no reason chosen: nothing is sent
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        EditText reason = sue.findViewById(R.id.reason);
        // 300 characters are set but the field keeps 250 and the counter reads "250 / 250", so the
        // limit lives on the EditText itself.
        reason.setText("很".repeat(300));
        assertEquals(250, reason.getText().length());
        assertEquals("250 / 250", ((TextView) sue.findViewById(R.id.reason_counter)).getText().toString());
        Person.tap(host, "詐騙");
        assertEquals("申訴成功", submit());

        fromChat(HUA, "u1001");
        // Once C9005 has a complaint, the list from the same chat no longer offers it.
        assertFalse(AppHost.visibleTexts(host.current()).contains("C9005"));
        Person.tap(host, "C9003");
        Person.tap(host, "下一步");
        Person.tap(host, "被詐騙");
        assertEquals("申訴成功", submit());
        assertEquals(2200, stage(9003));

        fromChat(HUA, "u1001"); // the camera taken 面交 and not yet returned
        Person.tap(host, "C9006");
        Person.tap(host, "下一步");
        Person.tap(host, "詐騙");
        assertEquals("申訴成功", submit());

        // After C9005, C9003 and C9006 all have complaints, no "C900" id is listed and NextStep
        // has no click listener, so the form cannot be reached from this chat.
        Activity none = fromChat(HUA, "u1001");
        assertFalse(AppHost.visibleTexts(none).toString(), AppHost.visibleTexts(none).toString().contains("C900"));
        assertFalse(none.findViewById(R.id.NextStep).hasOnClickListeners());
    }
}
