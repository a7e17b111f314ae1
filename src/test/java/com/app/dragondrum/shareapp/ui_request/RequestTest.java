/*
 * Runs Robolectric tests of sending a booking request through act_request's three pages against a
 * stub API server. Static helpers, several of them public, model a user's steps and are chained by
 * the tests: opening a request for an item id, pressing a page's next button, choosing days a
 * month ahead, entering an address through pickers that draw their choices, and paying by ATM.
 * Results are read back from the stub's stored contract (stage, type, lessee, fee, addresses) and
 * from the texts and dialogs the screens show. The tests cover rentals, used items, services, 7-11
 * store pickup and the rules that refuse a request.
 */
package com.app.dragondrum.shareapp.ui_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.ui_calendar.act_calendar;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;
import com.app.dragondrum.shareapp.ui_coupon.act_coupon;
import com.app.dragondrum.shareapp.ui_logistics.act_choose_union_store;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_select.act_select;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import stubserver.ApiServer;
import stubserver.ContractRoutes;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens act_request for an item as act_description's 馬上預訂 does. */
    static act_request book(AppHost host, long pid) {
        // Casts whatever is current after settling, so it fails if the item opens another screen
        // on top, as service item 503 does with its calendar.
        host.launch(act_request.class, new Intent().putExtra("pid", pid).putExtra("mode", 0));
        return (act_request) host.settle();
    }

    public static long cidOf(act_request request) {
        // The contract id held by the screen, which tests use to look up the sent contract in
        // ContractRoutes.
        return request.request.mContract.getCid();
    }

    public static void next(AppHost host, act_request request, int page) {
        // Each page is a fragment with its own NextStep button; page is the fragment index, used
        // here as 0, 1 and 2.
        request.fragments.get(page).getView().findViewById(R.id.NextStep).performClick();
        host.settle();
    }

    /** Picks a range of days, a month ahead, on the open act_calendar. */
    public static void pickDays(AppHost host, int firstDay, int lastDay) {
        Activity calendar = host.current();
        assertEquals(act_calendar.class, calendar.getClass());
        // Moving to next month first keeps both days after today, whatever today's date is.
        Screens.press(host, "下個月"); // the word over the arrow
        Calendar day = Calendar.getInstance();
        // add on MONTH clamps the day. From January 31 it gives the last day of February, and the
        // DAY_OF_MONTH set that follows then moves within February.
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, firstDay);
        // Two taps mark the range; when firstDay equals lastDay the same day is tapped twice.
        Person.tapDay(calendar.findViewById(R.id.mCalendarView), day);
        day.set(Calendar.DAY_OF_MONTH, lastDay);
        Person.tapDay(calendar.findViewById(R.id.mCalendarView), day);
        // Complete returns to the screen that opened the calendar, unless a rule refuses the days,
        // as in the last test.
        calendar.findViewById(R.id.complete).performClick();
        host.settle();
    }

    /** A finger on a picker that draws its choices, at fractions of its width and height. */
    static void touch(AppHost host, int picker, float x, float y) {
        View view = host.current().findViewById(picker);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap. x and y are fractions of the
        // view, so for a 400-pixel-wide picker x = 0.75f lands at pixel 300.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
        host.settle();
    }

    /** Taps the address prompt and enters 台北市大安區復興南路一段1號 by hand. */
    public static void enterAddress(AppHost host, String prompt) {
        Person.tap(host, prompt);
        touch(host, R.id.selectionbar, 0.5f, 1.5f / 2); // 手動輸入, below GPS自動偵測
        // The picker's root view is drawn to a bitmap so that one pixel, at mid-width and just
        // inside the city bar's top edge, can be sampled.
        View cities = host.current().findViewById(R.id.citySectionBar), window = cities.getRootView();
        Bitmap frame = AppHost.drawn(window);
        int[] at = new int[2];
        cities.getLocationInWindow(at);
        assertTrue(Color.red(frame.getPixel(at[0] + cities.getWidth() / 2, at[1] + 1)) < 0x80); // 地區 and the group headers are painted white: on a dark ground
        touch(host, R.id.citySectionBar, 0.75f, 3.5f / 20); // 台北市, right in row 2 of 19 below the area strip
        touch(host, R.id.areaSectionBar, 0.5f, 3.5f / 5); // 大安區, the fourth of the city's five areas
        ((EditText) host.current().findViewById(R.id.item_address)).setText("復興南路一段1號");
        assertTrue(AppHost.visibleTexts(host.current()).contains("清除")); // the word over the field's cross
        // Save closes the address screen and goes back to whatever screen raised the prompt.
        host.current().findViewById(R.id.save).performClick();
        host.settle();
    }

    /** From act_main: a tab of the home page, the item's page there and its 馬上預訂. */
    static void bookFromItsPage(AppHost host, int tab, String name) {
        Listings.openTab(host, (act_main) host.current(), tab);
        // contact_sharer2 on the item page opened by Screens.open is the button that starts the
        // request.
        Screens.open(host, name).findViewById(R.id.contact_sharer2).performClick();
        host.settle();
    }

    /** Pays by ATM on to the confirm page, gives the texts it shows and goes back to act_main. */
    static List<String> confirmPage(AppHost host) {
        act_request request = (act_request) host.current();
        // Follows the same steps as payAndSend but does not tick the confirm box or press page 2's
        // next, so nothing is sent.
        next(host, request, 0);
        Person.tap(host, "ATM");
        next(host, request, 1);
        // The back word followed by the page title shows that page 2 is the one on screen.
        assertEquals(List.of("返回", "確認預訂資料"), AppHost.visibleTexts(request).subList(0, 2));
        List<String> texts = AppHost.visibleTexts(request.fragments.get(2).getView());
        // Ends on act_main, because bookFromItsPage casts current() to act_main for the next
        // booking.
        while (!(host.current() instanceof act_main)) {
            host.current().finish();
            host.settle();
        }
        return texts;
    }

    static String dialogText() {
        // The latest dialog's Content text; callers test it with contains rather than equality.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Content)).getText().toString();
    }

    @Test
    public void sendRentalRequestWithDatesDiscountAndCoupon() throws Exception {
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        act_request request = book(host, 501);
        Person.tap(host, "請選擇到貨方式");
        assertEquals(act_select.class, host.current().getClass());
        Person.tap(host, "面交");
        host.current().findViewById(R.id.save).performClick();
        host.settle();
        pickDays(host, 10, 12);
        Person.tap(host, "請選擇寄還方式");
        Person.tap(host, "面交");
        Person.tap(host, "選擇優惠券");
        assertEquals(act_coupon.class, host.current().getClass());
        Person.tap(host, "新會員折價券");
        assertEquals(request, host.current());
        assertEquals(request.findViewById(R.id.icon_step1).getY(), request.findViewById(R.id.icon_step3).getY(), 0); // the steps stand in a row
        ((EditText) request.findViewById(R.id.Remark)).setText(new String(new char[80]).replace('\0', '備'));
        // 3000 + 3 × 250 − 100 gives 3650, the same figure the stored contract's totalfee is
        // checked against after sending.
        assertEquals(3000 + 3 * 250 - 100, request.request.mContract.getTotalfee(), 0);
        assertTrue(AppHost.visibleTexts(request.fragments.get(0).getView()).containsAll(List.of("押金", "總計")));
        // The word 押金 is searched only inside the deposit amount's parent, which keeps the order
        // check to that row.
        View deposit = request.fragments.get(0).getView().findViewById(R.id.Deposit), word = Screens.find((View) deposit.getParent(), "押金", false);
        assertTrue(Screens.standsBefore(word, deposit)); // the item info's 押金 stands before its amount, on its row
        assertTrue(request.findViewById(R.id.NextStep).getGlobalVisibleRect(new android.graphics.Rect())); // 下一步 stays on screen below the sections, which scroll

        next(host, request, 0);
        Person.tap(host, "ATM");
        next(host, request, 1);
        assertTrue(request.findViewById(R.id.ReadMore).isShown()); // the long note is cut, 查看更多 opens it whole
        assertTrue(AppHost.visibleTexts(request.fragments.get(2).getView()).containsAll(List.of("到貨方式", "押金", "總計")));
        // The confirm box must be ticked before page 2's next step will send the request.
        Person.tap(host, "我已確認以上的預訂資訊");
        next(host, request, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Person.tap(host, "了解");
        // Tapping 了解 on the result dialog finishes the request screen.
        assertTrue(request.isFinishing());

        // The stub's stored copy must show stage 1, u1002 as lessee and the 3650 total.
        JsonObject contract = ContractRoutes.contract(request.request.mContract.getCid());
        assertEquals(1, contract.get("contractstage").getAsInt());
        assertEquals("u1002", contract.get("lesseeuid").getAsString());
        assertEquals(3650, contract.get("totalfee").getAsInt());
    }

    /** Pays by ATM, confirms and sends the request; returns the dialog's title. */
    public static String payAndSend(AppHost host, act_request request) {
        next(host, request, 0);
        Person.tap(host, "ATM");
        next(host, request, 1);
        // The box is tapped for every contract type except USED_ITEM.
        if (!"USED_ITEM".equals(request.request.mContract.getType())) Person.tap(host, "我已確認以上的預訂資訊");
        next(host, request, 2);
        // The title is read before 了解 closes the dialog; tests compare it, for example 下單成功 for a
        // used item and 成立預訂單 for a service.
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Title)).getText().toString();
        Person.tap(host, "了解");
        return title;
    }

    @Test
    public void orderUsedItemGoesStraightToPayment() throws Exception {
        AppHost host = Person.logIn("ming@example.com", "secret1", "u1001");
        act_request request = book(host, 505);
        Person.tap(host, "請選擇到貨方式");
        Person.tap(host, "面交");
        host.current().findViewById(R.id.save).performClick();
        // No days are picked for a used item, so saving the delivery choice returns straight to
        // the request.
        assertEquals(request, host.settle());
        assertEquals("下單成功", payAndSend(host, request));
        JsonObject contract = ContractRoutes.contract(cidOf(request));
        assertEquals("USED_ITEM", contract.get("type").getAsString());
        // A used-item order is stored at stage 4, where the rental request in the first test is
        // stored at stage 1.
        assertEquals(4, contract.get("contractstage").getAsInt());
    }

    @Test
    public void fromTheItemPageTheSentRequestOpensTheContractOrTheList() throws Exception {
        AppHost host = Person.logIn("ming@example.com", "secret1", "u1001");
        Screens.open(host, "單眼相機");
        Screens.open(host, "二手望遠鏡頭").findViewById(R.id.contact_sharer2).performClick();
        Person.tap(host, "確定"); // each has an earlier contract on the item in the seed
        act_request request = (act_request) host.current();
        Person.tap(host, "請選擇到貨方式");
        Person.tap(host, "宅配");
        host.current().findViewById(R.id.save).performClick();
        host.settle();
        enterAddress(host, "請輸入收件地址");
        assertEquals(request, host.current());
        payAndSend(host, request);
        Activity contract = host.current();
        // After sending, act_contract is on top, and its cid extra is the new contract's id given
        // as a string.
        assertEquals(act_contract.class, contract.getClass());
        assertEquals(Long.toString(cidOf(request)), contract.getIntent().getStringExtra("cid"));
        JsonObject sent = ContractRoutes.contract(cidOf(request));
        // City, area and street are stored in three fields, and joined together they must equal
        // the address typed in enterAddress.
        assertEquals("台北市大安區復興南路一段1號", sent.get("item_lessee_receive_city").getAsString()
                + sent.get("item_lessee_receive_area").getAsString() + sent.get("item_lessee_receive_address").getAsString());

        host = Person.logIn(host, "hua@example.com", "secret2", "u1002");
        Screens.open(host, "單眼相機").findViewById(R.id.contact_sharer2).performClick();
        Person.tap(host, "確定");
        request = (act_request) host.current();
        assertEquals("復興南路一段1號", request.request.mContract.getItem_lessee_receive_address()); // kept on the device
        Person.tap(host, "請選擇到貨方式");
        Person.tap(host, "面交");
        host.current().findViewById(R.id.save).performClick();
        host.settle();
        pickDays(host, 10, 12);
        Person.tap(host, "請選擇寄還方式");
        Person.tap(host, "面交");
        payAndSend(host, request);
        // For this item the send ends on act_contract_list instead of on a single contract.
        assertEquals(act_contract_list.class, host.current().getClass());
    }

    @Test
    public void eachKindOfSeedItemBooksFromItsPageToTheConfirmPageWithItsAddress() throws Exception {
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        bookFromItsPage(host, 3, "登山睡袋"); // face to face both ways
        Person.tap(host, "到貨方式：面交");
        pickDays(host, 10, 12);
        assertTrue(confirmPage(host).contains("面交"));
        bookFromItsPage(host, 1, "英文家教"); // at the teacher's place
        // Items from tabs 1 and 2 open act_calendar at once, with no delivery step, as pickDays
        // asserts.
        pickDays(host, 20, 20);
        assertTrue(confirmPage(host).contains("台北市中正區"));
        bookFromItsPage(host, 2, "高雄會議室");
        pickDays(host, 20, 21);
        assertTrue(confirmPage(host).contains("高雄市苓雅區"));

        // The bank details are encrypted with the uid as password and put into the wallet stub's
        // bankInfo map under u1001.
        WalletRoutes.of(server).bankInfo.put("u1001", CryptoUtil.encryptWithPassword( // ming has saved his bank account (J59)
                "{\"RN\":\"王小明\",\"BKN\":\"台新銀行\",\"BA\":\"20681000123456\"}", "u1001"));
        // The same host is now used by u1001 for the next three bookings.
        host = Person.logIn(host, "ming@example.com", "secret1", "u1001");
        bookFromItsPage(host, 3, "投影機"); // sent and returned by post
        Person.tap(host, "到貨方式：宅配");
        pickDays(host, 10, 12);
        enterAddress(host, "請輸入收件地址");
        assertTrue(confirmPage(host).contains("台北市大安區復興南路一段1號"));
        bookFromItsPage(host, 1, "婚禮攝影"); // at the customer's place
        pickDays(host, 20, 20);
        enterAddress(host, "新增您的地址");
        assertTrue(confirmPage(host).contains("台北市大安區復興南路一段1號"));
        bookFromItsPage(host, 2, "攝影棚");
        pickDays(host, 20, 21);
        assertTrue(confirmPage(host).contains("台北市中正區"));
    }

    @Test
    public void bookServiceWithDatesFromTheCalendarItOpens() throws Exception {
        AppHost host = Person.logIn("ming@example.com", "secret1", "u1001");
        // Launched directly, not through book(), because item 503 settles on act_calendar; after
        // pickDays the request is current again.
        host.launch(act_request.class, new Intent().putExtra("pid", 503L).putExtra("mode", 0));
        host.settle();
        pickDays(host, 20, 20);
        act_request request = (act_request) host.current();
        assertEquals("成立預訂單", payAndSend(host, request));
        JsonObject contract = ContractRoutes.contract(cidOf(request));
        assertEquals("SERVICE", contract.get("type").getAsString());
        assertEquals("新北市", contract.get("service_city").getAsString());
        // Besides the fee, the stored contract must be typed SERVICE and carry the service city.
        assertEquals(1500, contract.get("totalfee").getAsInt());
    }

    @Test
    public void aDayTappedWhereTheCalendarDrawsItIsChosen() throws Exception {
        AppHost host = Person.logIn("ming@example.com", "secret1", "u1001");
        host.launch(act_request.class, new Intent().putExtra("pid", 503L).putExtra("mode", 0));
        Activity calendar = host.settle();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Starts at the 1st of this month and advances at least once, stopping at the first later
        // month whose 1st is not a Sunday.
        do {
            Screens.press(host, "下個月");
            day.add(Calendar.MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY); // a month whose 1st is not in the first column
        View days = calendar.findViewById(R.id.mCalendarView);
        float[] at = new float[2];
        // The throwaway canvas records where drawText paints 20, so the tap lands where the view
        // itself draws that day.
        days.draw(new Canvas(Bitmap.createBitmap(days.getWidth(), days.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("20")) { at[0] = x; at[1] = y; }
            }
        });
        // The coordinates become fractions of the view's size for AppHost.tap.
        AppHost.tap(days, at[0] / days.getWidth(), at[1] / days.getHeight());
        day.set(Calendar.DAY_OF_MONTH, 20);
        // The chosen day must appear formatted as yyyy/MM/dd, with the 20th set on the month found
        // above.
        assertTrue(AppHost.visibleTexts(calendar).contains(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime())));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void pickSevenElevenStoreForDelivery() throws Exception {
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        act_request request = book(host, 501);
        Person.tap(host, "請選擇到貨方式");
        Person.tap(host, "7-11交貨便");
        host.current().findViewById(R.id.save).performClick();
        host.settle();
        pickDays(host, 10, 12);
        Person.tap(host, "請選擇收件門市");
        Activity selector = host.current();
        assertEquals(act_choose_union_store.class, selector.getClass());
        assertTrue(AppHost.visibleTexts(selector).contains("返回"));
        WebView page = selector.findViewById(R.id.act_webview_content);
        Browser.load(page);
        // The store page is loaded in the selector's web view and submitted with 991183; settling
        // must then return to the same request.
        Browser.submit(page, "991183");
        assertEquals(request, host.settle());
        assertEquals("板橋門市", request.request.mContract.getLessee_receive_711_store_name());
        assertTrue(AppHost.visibleTexts(request).toString().contains("新北市板橋區文化路一段1號"));
    }

    @Test
    public void requestRulesRefuseTooFewDaysAndMissingFields() throws Exception {
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        act_request request = book(host, 501);
        next(host, request, 0);
        // Pressing next with no delivery method chosen shows a dialog naming the missing field,
        // which is dismissed so later taps reach the screen.
        assertTrue(dialogText().contains("未填寫到貨方式"));
        ShadowDialog.getLatestDialog().dismiss();

        Person.tap(host, "請選擇到貨方式");
        Person.tap(host, "面交");
        host.current().findViewById(R.id.save).performClick();
        host.settle();
        // 10 to 10 is a single day, below the minimum of 2 shown in the dialog, so act_calendar
        // stays open.
        pickDays(host, 10, 10);
        assertEquals(act_calendar.class, host.current().getClass());
        assertTrue(dialogText().contains("少於最少租借天數(2)"));
    }
}
