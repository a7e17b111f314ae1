/*
 * Robolectric tests walk contracts through their stages as owner and lessee would, against an
 * ApiServer stub started fresh for each test, and check both the screens and the stub's stored
 * contract. The static helpers share one AppHost kept in a static field: as creates it on first
 * use and logs a user in, stopServer clears it so the next test builds a new one. bookTentForToday
 * creates a new contract through act_request and the calendar. act opens act_contract for an id,
 * taps a button and accepts any dialog, and stage reads contractstage from ContractRoutes.
 * ContractRoutes.markPaid, expireShipOrders and nextParcelEvent move the stub's state where the
 * app alone cannot, and call posts raw adapter requests to check refusals.
 */
package com.app.dragondrum.shareapp.ui_contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Browser;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.object.ContractPhotoRecord;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.ui_calendar.act_calendar;
import com.app.dragondrum.shareapp.ui_contract_comment.act_contract_comment;
import com.app.dragondrum.shareapp.ui_logistics.act_union_logistics_progress;
import com.app.dragondrum.shareapp.ui_logistics.act_union_order;
import com.app.dragondrum.shareapp.ui_request.RequestTest;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;
import com.app.dragondrum.shareapp.ui_web.act_web_payment;
import com.app.dragondrum.shareapp.ui_request.act_request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.ContractRoutes;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractTest {
    /**
     * Email, password and user id, as passed to Person.logIn by as; OWNER owns the tent that
     * bookTentForToday books and is the owner party of contracts 9001 and 9005.
     */
    static final String[] OWNER = {"ming@example.com", "secret1", "u1001"}, LESSEE = {"hua@example.com", "secret2", "u1002"};
    /** The seed's space, service and used-item contracts go the other way round. */
    static final String[] OWNER_OF_SEEDS = LESSEE, LESSEE_OF_SEEDS = OWNER;
    /**
     * A new stub per test, so stage changes made by one test do not reach the next.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        // host is static, so it is cleared here; the next test's first call to as then builds a
        // new AppHost instead of reusing this one.
        host = null;
        server.stop();
    }

    static AppHost host;

    static AppHost as(String[] who) throws Exception {
        // Created lazily so tests and static helpers share one instance; later calls log in again
        // on the same host.
        if (host == null) host = new AppHost();
        // Returns what Person.logIn returns, which tests chain on as an AppHost, e.g.
        // as(OWNER).launch(...).
        return Person.logIn(host, who[0], who[1], who[2]);
    }

    /** The lessee books the tent (item 502, face to face) for today and pays by ATM; returns the contract id. */
    static long bookTentForToday() throws Exception {
        return bookTentForToday(null);
    }

    /** As above, with the lessee's coupon of that name (null: none). */
    static long bookTentForToday(String coupon) throws Exception {
        as(LESSEE);
        host.launch(act_request.class, new Intent().putExtra("pid", 502L).putExtra("mode", 0));
        act_request request = (act_request) host.settle();
        Person.tap(host, "到貨方式：面交");
        Activity calendar = host.current();
        assertEquals(act_calendar.class, calendar.getClass());
        // Only today is tapped before complete, so the booking starts today.
        Person.tapDay(calendar.findViewById(R.id.mCalendarView), Calendar.getInstance());
        calendar.findViewById(R.id.complete).performClick();
        host.settle();
        if (coupon != null) {
            Person.tap(host, "選擇優惠券");
            Person.tap(host, coupon);
        }
        // Each RequestTest.next call advances past page 0, 1, then 2, after the choices on that
        // page are made: delivery and coupon, then ATM, then the confirmation tick.
        RequestTest.next(host, request, 0);
        Person.tap(host, "ATM");
        RequestTest.next(host, request, 1);
        Person.tap(host, "我已確認以上的預訂資訊");
        RequestTest.next(host, request, 2);
        Person.tap(host, "了解");
        // "了解" closes the last notice; cidOf then reads the id of the contract the request
        // created.
        return RequestTest.cidOf(request);
    }

    /** Opens a contract as act_contract_list or a notification does, and taps one of its buttons. */
    static Activity act(String[] who, long cid, String button) throws Exception {
        as(who);
        host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
        Activity contract = host.settle();
        // Fails early if the launch landed anywhere but the contract screen, before a button is
        // tapped.
        assertEquals(act_contract.class, contract.getClass());
        Person.tap(host, button);
        // A dialog showing after the tap is accepted; buttons that open another screen leave none,
        // and the returned activity is whatever is in front then, e.g. act_atm or act_score.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.accept).performClick(); // the person agrees to what the dialog asks
            host.settle();
        }
        return host.current();
    }

    static int stage(long cid) {
        return ContractRoutes.contract(cid).get("contractstage").getAsInt();
    }

    static void rate(Activity score, String comment) {
        View stars = score.findViewById(R.id.mRangeBar);
        long now = SystemClock.uptimeMillis();
        // 95% of the bar's width at mid-height falls on the last star, the one the drawn check in
        // the first test calls the fifth.
        float x = stars.getWidth() * 0.95f, y = stars.getHeight() / 2f;
        // Down and up share one time and position, so the bar receives a tap rather than a drag.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ((EditText) score.findViewById(R.id.comment)).setText(comment);
        score.findViewById(R.id.complete).performClick();
        host.settle();
    }

    @Test
    public void itemContractFromRequestToCompleteAndRatedByBothParties() throws Exception {
        long cid = bookTentForToday();
        // Stages asserted along this walk: 1 after the request, 4 after the owner agrees, 5 once
        // paid, 6 after shipping, 10 after the lessee's receipt and return, 11 after the owner's
        // receipt, 13 after both ratings.
        assertEquals(1, stage(cid));
        act(OWNER, cid, "同意此預訂");
        assertEquals(4, stage(cid));
        Activity atm = act(LESSEE, cid, "ATM付款");
        assertEquals(act_atm.class, atm.getClass());
        // The account shown is "96510" followed by the contract id, e.g. cid 12 gives 9651012.
        assertTrue(AppHost.visibleTexts(atm).toString().contains("轉帳帳號：96510" + cid));
        assertTrue(AppHost.visibleTexts(atm).contains("交易金額 NT$1,200"));
        assertTrue(AppHost.visibleTexts(atm).contains("返回"));
        // ATM payment cannot be made in the app, so the stub marks it paid; the stage reaches 5
        // with no app action.
        ContractRoutes.markPaid(cid);
        assertEquals(5, stage(cid));
        act(OWNER, cid, "安排出貨");
        assertEquals(6, stage(cid));
        // Both lessee steps run before a check; only the stage after the return, 10, is asserted.
        act(LESSEE, cid, "確認收貨");
        act(LESSEE, cid, "確認還貨");
        assertEquals(10, stage(cid));
        act(OWNER, cid, "確認收貨");
        assertEquals(11, stage(cid));
        Activity score = act(OWNER, cid, "評價");
        assertEquals(act_score.class, score.getClass());
        assertTrue(AppHost.visibleTexts(score).contains("返回"));
        View stars = score.findViewById(R.id.mRangeBar);
        Bitmap frame = AppHost.drawn(stars);
        // At 11/12 of the width the pixel lies in the fifth star of the freshly drawn, unrated
        // bar; a red channel below 0xc0 means that empty star is drawn darker than white and stays
        // visible.
        assertTrue(Color.red(frame.getPixel(stars.getWidth() * 11 / 12, stars.getHeight() / 2)) < 0xc0); // the fifth star, empty, shows on white
        rate(score, "準時歸還");
        score = act(LESSEE, cid, "評價");
        rate(score, "帳篷很新");
        assertEquals(13, stage(cid));
        Activity view = act(OWNER, cid, "查看評價");
        assertEquals("準時歸還", ((EditText) view.findViewById(R.id.comment)).getText().toString());

        // Logged in as the lessee, the owner's item "單眼相機" leads to his ratings, where the entry
        // right after the rater's display name must be the comment just given.
        as(LESSEE); // the owner's ratings, from one of his items, hold the score just given
        Screens.open(host, "單眼相機");
        Activity ratings = Screens.open(host, "查看更多評價");
        assertEquals(act_contract_comment.class, ratings.getClass());
        List<String> texts = AppHost.visibleTexts(ratings);
        assertEquals("帳篷很新", texts.get(texts.indexOf("阿華攝影") + 1));
    }

    @Test
    public void ownerAsksForChangeAndLesseeModifiesTheRequest() throws Exception {
        // The coupon picked at booking must survive the change: afterwards the stored coupon_no is
        // still "CP50" and the owner sees "使用優惠券折抵".
        long cid = bookTentForToday("週年慶折價券");
        act(OWNER, cid, "拒絕合約");
        // The owner's refusal puts the contract at stage 3, where the lessee's "修改預訂單" reopens
        // act_request on the same contract.
        assertEquals(3, stage(cid));
        act_request modify = (act_request) act(LESSEE, cid, "修改預訂單");
        Person.tap(host, "到貨方式：面交");
        RequestTest.pickDays(host, 12, 12); // the booked day stays the start; the stay now ends on the 12th of next month
        RequestTest.next(host, modify, 0);
        Person.tap(host, "信用卡");
        RequestTest.next(host, modify, 1);
        Person.tap(host, "我已確認以上的預訂資訊");
        RequestTest.next(host, modify, 2);
        Person.tap(host, "了解");
        // Choosing the card option stores paymenttype 4, and the stage drops back to 1, so the
        // owner must agree again.
        assertEquals(4, ContractRoutes.contract(cid).get("paymenttype").getAsInt());
        assertEquals(1, stage(cid));
        assertEquals("CP50", ContractRoutes.contract(cid).getAsJsonObject("coupon").get("coupon_no").getAsString());

        as(OWNER); // the owner sees the new dates
        host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
        // Locale.US keeps the formatted digits independent of the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar end = Calendar.getInstance();
        String start = format.format(end.getTime());
        end.add(Calendar.MONTH, 1);
        // add(MONTH, 1) runs before set(DAY_OF_MONTH, 12), so a day such as the 31st is first
        // clamped within next month and then becomes the 12th, never spilling into the month
        // after.
        end.set(Calendar.DAY_OF_MONTH, 12);
        List<String> texts = AppHost.visibleTexts(host.settle());
        assertTrue(texts.toString(), texts.contains("開始 " + start + " ~ 結束 " + format.format(end.getTime())));
        assertTrue(texts.toString(), texts.contains("使用優惠券折抵"));
    }

    @Test
    public void lesseeCancelsAnUnpaidOrder() throws Exception {
        long cid = 9004; // seed: ming's order of hua's used tripod, not paid yet
        // as returns the logged-in host, so launch chains on it; cid is passed as the String
        // "9004".
        as(LESSEE_OF_SEEDS).launch(act_contract.class, new Intent().putExtra("cid", "9004"));
        List<String> texts = AppHost.visibleTexts(host.settle());
        assertTrue(texts.containsAll(Arrays.asList("李阿華", "0922333444"))); // the owner's real name and phone, from stage 4
        assertFalse(texts.contains("選單")); // no complaint menu before it is paid
        act(LESSEE_OF_SEEDS, cid, "取消預訂單");
        // Cancelling the unpaid order moves it to stage 5004.
        assertEquals(5004, stage(cid));
    }

    @Test
    public void spaceEndsWhenBothPartiesConfirmAndHistoryShowsEachMove() throws Exception {
        long cid = 9003; // seed: ming booked hua's meeting room for today and paid
        // Each party's confirmation moves the stage: 10 after the lessee's, then 11 after the
        // owner's.
        act(LESSEE_OF_SEEDS, cid, "確認結束");
        assertEquals(10, stage(cid));
        act(OWNER_OF_SEEDS, cid, "確認結束");
        assertEquals(11, stage(cid));
        as(OWNER_OF_SEEDS);
        host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
        Activity shown = host.settle();
        assertTrue(AppHost.visibleTexts(shown).toString(), AppHost.visibleTexts(shown).contains("開始時間"));
        // Neither the discount nor the coupon amount row is shown for this contract.
        assertFalse(shown.findViewById(R.id.DiscountAmount).isShown() || shown.findViewById(R.id.CouponAmount).isShown());
    }

    @Test
    public void overdueFeeIsTheDepositTimesTheRate() throws Exception {
        // addProperty overwrites the seed's values in the stub's JsonObject, so the rule text
        // depends only on these two numbers.
        ContractRoutes.contract(9001).addProperty("deposit", 100); // seed: hua's request for the camera
        ContractRoutes.contract(9001).addProperty("overdue_rate", 7);
        as(OWNER).launch(act_contract.class, new Intent().putExtra("cid", "9001"));
        host.play(16).findViewById(R.id.DamageRulesLayout).performClick();
        host.settle();
        // The rules appear in the latest dialog, not the activity, so the text is read from that
        // dialog's decor view.
        String shown = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("逾期歸還每天收取 NTD$7 的賠償費"));
    }

    /** Where the camera comes back to ming: the item's return address (9001, 宅配) or his 7-11 store (9005), shown to both parties. */
    @Test
    public void bothPartiesSeeWhereTheItemIsReturned() throws Exception {
        for (String[] who : new String[][]{OWNER, LESSEE}) {
            as(who);
            host.launch(act_contract.class, new Intent().putExtra("cid", "9001"));
            TextView address = host.settle().findViewById(R.id.OwnerAddress);
            assertTrue(address.isShown());
            // Comparing the title's bottom with the address's top checks that the title is laid
            // out above the address, not merely present.
            assertTrue(host.current().findViewById(R.id.OwnerAddressTitle).getBottom() <= address.getTop()); // 到貨地址 above it
            assertEquals("台北市大安區復興南路一段1號", address.getText().toString());
            assertTrue(AppHost.visibleTexts(host.current()).containsAll(List.of("到貨方式", "押金", "總計")));
            // With the same login, contract 9005 shows a store name and number in OwnerAddress
            // instead of a street address.
            host.launch(act_contract.class, new Intent().putExtra("cid", "9005"));
            assertEquals("鑫台北門市，店號：991182", ((TextView) host.settle().findViewById(R.id.OwnerAddress)).getText().toString());
        }
    }

    @Test
    public void payByCardOnlyOnceTheGatewayHasThePayment() throws Exception {
        long cid = 9001; // seed: hua's signed request for the camera, to pay by card
        Activity payment = act(LESSEE, cid, "信用卡付款");
        assertEquals(act_web_payment.class, payment.getClass());
        assertTrue(AppHost.visibleTexts(payment).contains("返回"));
        // Loading the payment page before the stub records payment leaves the screen open and the
        // stage at 4.
        Browser.load(payment.findViewById(R.id.act_webview_content));
        host.settle();
        assertFalse(payment.isFinishing());
        assertEquals(4, stage(cid));

        ContractRoutes.markPaid(cid);
        payment = act(LESSEE, cid, "信用卡付款");
        // After markPaid the same load finishes the screen with RESULT_OK, and the stage reaches
        // 5.
        Browser.load(payment.findViewById(R.id.act_webview_content));
        host.settle();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals(5, stage(cid));
    }

    @Test
    public void sevenElevenCodeRenewedWhenExpiredAndTracked() throws Exception {
        long cid = 9005; // seed: hua's paid request for the camera, sent by 7-11
        Activity order = act(OWNER, cid, "寄件代碼");
        assertEquals(act_union_order.class, order.getClass());
        assertTrue(AppHost.visibleTexts(order).contains("返回"));
        TextView number = order.findViewById(R.id.OrderNo);
        String first = number.getText().toString();
        assertTrue(AppHost.visibleTexts(order).toString().contains("寄件代碼會在"));
        // Expires the stub's current shipping codes, so reopening the code screen must show an
        // OrderNo different from the first one.
        ContractRoutes.expireShipOrders();
        order = act(OWNER, cid, "寄件代碼");
        String renewed = ((TextView) order.findViewById(R.id.OrderNo)).getText().toString();
        assertFalse(renewed.equals(first));

        as(LESSEE);
        host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
        // The lessee's progress screen, opened from the store info hint, must show the renewed
        // code, not the expired one.
        host.settle().findViewById(R.id.TextHintHolderShipStoreInfo).performClick();
        Activity progress = host.settle();
        assertEquals(act_union_logistics_progress.class, progress.getClass());
        assertEquals(renewed, ((TextView) progress.findViewById(R.id.OrderNo)).getText().toString());
        assertTrue(AppHost.visibleTexts(progress).contains("返回"));
    }

    @Test
    public void itemTakenFaceToFaceIsReturnedBySevenElevenCode() throws Exception {
        Activity order = act(LESSEE, 9006, "寄件代碼"); // seed: hua's camera, taken 面交, its lease over, to return by 7-11
        assertEquals(act_union_order.class, order.getClass());
        assertFalse(((TextView) order.findViewById(R.id.OrderNo)).getText().toString().isEmpty());
    }

    @Test
    public void sevenElevenUsedItemOrderFromCodeToReceivedThroughTheParcelEvents() throws Exception {
        as(LESSEE); // orders ming's used camera, sent by 7-11 only, to the 板橋 store
        host.launch(act_request.class, new Intent().putExtra("pid", 511L).putExtra("mode", 0));
        act_request request = (act_request) host.settle();
        Person.tap(host, "請選擇收件門市");
        // The store is picked in a WebView; Browser.submit sends store number "991183" as the
        // choice.
        WebView selector = host.current().findViewById(R.id.act_webview_content);
        Browser.load(selector);
        Browser.submit(selector, "991183");
        host.settle();
        RequestTest.payAndSend(host, request);
        long cid = RequestTest.cidOf(request);
        ContractRoutes.markPaid(cid);
        // The owner's shipping code identifies the parcel that nextParcelEvent moves forward
        // below.
        String code = ((TextView) act(OWNER, cid, "寄件代碼").findViewById(R.id.OrderNo)).getText().toString();

        as(LESSEE);
        List<String> steps = new ArrayList<>(Arrays.asList("建立寄貨單"));
        String[] events = {"寄件者已到店寄件", "物品已配送至取件門市", "收件者已取貨"};
        // Each nextParcelEvent advances the parcel by one event, bringing the stage to 6, 7 and
        // then 11.
        int[] stages = {6, 7, 11};
        for (int i = 0; i < events.length; i++) {
            ContractRoutes.nextParcelEvent(code);
            assertEquals(stages[i], stage(cid));
            // The list shows the newest step first, so each event is inserted at index 0, e.g.
            // after the second round steps is [events[1], events[0], "建立寄貨單"].
            steps.add(0, events[i]);
            host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
            host.settle().findViewById(R.id.TextHintHolderShipStoreInfo).performClick();
            Activity progress = host.settle();
            assertEquals(act_union_logistics_progress.class, progress.getClass());
            List<String> shown = AppHost.visibleTexts(progress);
            // retainAll keeps the screen's order while dropping other text, so the equality checks
            // both which steps appear and their order.
            shown.retainAll(Arrays.asList("建立寄貨單", events[0], events[1], events[2]));
            assertEquals(steps, shown); // the newest step first
            // Closes the progress screen before the next round relaunches the contract.
            progress.finish();
        }
        // After the last event the contract screen offers "完成訂單".
        assertTrue(AppHost.visibleTexts(host.settle()).contains("完成訂單"));
    }

    /** Taps 拍照 on the contract, picks a picture from the gallery and waits until its upload is recorded. */
    static void photograph(String[] who, long cid, String type) throws Exception {
        Activity contract = act(who, cid, "拍照");
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        host.pickFromGallery(contract, popup.findViewById(R.id.icon_upload_photo), host.picture(400, 300));
        // The upload ends after the pick, so await polls until the photos array for type holds
        // exactly one entry.
        assertTrue(host.await(() -> ContractRoutes.contract(cid).getAsJsonObject("photos").getAsJsonArray(type).size() == 1));
    }

    @Test
    public void shippingAndReturnPhotosShowInThePhotoRecord() throws Exception {
        S3Server s3 = S3Server.start().useForApp();
        long cid = bookTentForToday();
        act(OWNER, cid, "同意此預訂");
        ContractRoutes.markPaid(cid);
        photograph(OWNER, cid, "OWNER_SEND");
        List<String> shown = AppHost.visibleTexts(host.current());
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "上傳照片")); // on the add cell, not over the photo
        assertTrue(shown.toString(), shown.contains("刪除")); // over the photo's delete
        act(OWNER, cid, "安排出貨");
        act(LESSEE, cid, "確認收貨");
        photograph(LESSEE, cid, "LESSEE_SEND");
        // Shipping photos are stored under shipping/ with the owner's id u1001, return photos
        // under return/ with the lessee's id u1002.
        assertEquals(1, s3.keys("shareappimg", "shipping/u1001_").size());
        assertEquals(1, s3.keys("shareappimg", "return/u1002_").size());

        host.current().findViewById(R.id.LookAllPhoto).performClick();
        Activity record = host.settle();
        assertEquals(act_all_photo_record.class, record.getClass());
        // The URLs are read from the Intent extra that opened act_all_photo_record, so they are
        // checked as the record screen received them.
        ContractPhotoRecord photos = (ContractPhotoRecord) record.getIntent().getSerializableExtra("contractPhotoRecord");
        assertTrue(photos.OWNER_SEND.get(0), photos.OWNER_SEND.get(0).contains("shareappimg/shipping/u1001_"));
        assertTrue(photos.LESSEE_SEND.get(0), photos.LESSEE_SEND.get(0).contains("shareappimg/return/u1002_"));
        record.findViewById(R.id.Image).performClick(); // the first record: the lessee's before the return
        Activity viewer = host.settle();
        assertEquals(act_view_photos.class, viewer.getClass());
        // The viewer receives the lessee's list as PhotoUrls, matching the first record tapped.
        assertEquals(photos.LESSEE_SEND, viewer.getIntent().getBundleExtra("data").getStringArrayList("PhotoUrls"));
    }

    /** Sends one contract action through the app's adapter as the logged-in user and returns the answer's error code. */
    static int call(String action, long cid, String uid) {
        // -99 remains when no matching answer arrives, so a missing answer fails the equality
        // checks in the callers.
        final int[] code = {-99};
        // A one-element array lets the anonymous receiver write the code back to this method.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ResultParams result = (ResultParams) intent.getSerializableExtra("ResultParams");
                // Only answers tagged "rules", the tag given to this adapter below, are read, so
                // other broadcasts on the same action are ignored.
                if (result != null && "rules".equals(result.getTag())) code[0] = ((GenericRsp<?>) result.getData()).getError().getCode();
            }
        };
        // Registered before the post and removed after settle, so only answers arriving while the
        // request settles are counted.
        host.app.registerReceiver(receiver, new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService"));
        Map<String, Object> body = new HashMap<>();
        body.put("cid", Long.toString(cid));
        body.put("uid", uid);
        // action is appended to "client/contract/", e.g. "sign" posts to client/contract/sign with
        // the cid as a String and the given uid.
        new ContractAdapter(host.current(), "rules").post("client/contract/" + action, 0, body);
        host.settle();
        host.app.unregisterReceiver(receiver);
        return code[0];
    }

    @Test
    public void contractActionsRefusedToTheWrongPartyOrInTheWrongStage() throws Exception {
        as(LESSEE);
        // Code 23 comes back for the wrong party, here the lessee, and again for a contract the
        // user is not a party to.
        assertEquals(23, call("sign", 9001, "u1002"));        // only the owner signs
        assertEquals(23, call("sign", 9003, "u1001"));        // not a party to this contract, and not this user
        as(OWNER);
        // Code 18 comes back for the wrong stage: shipping before payment, or signing a contract
        // already signed; afterwards 9001 is still at stage 4.
        assertEquals(18, call("ship_goods", 9001, "u1001"));  // not paid yet
        assertEquals(18, call("sign", 9001, "u1001"));        // signed already
        assertEquals(4, stage(9001));
    }
}
