/*
 * Robolectric tests that drive the publish flow end to end against a stub ApiServer: log in
 * through AccountSteps, go through the type chooser into act_upload, fill its sub-screens and
 * check the result. Each sub-screen is opened by tapping a row, and host.settle() hands back
 * whichever activity is then in front. A test ends by checking one of three things: the validation
 * dialog's text, the Item held by act_upload's upload screen, or the last request the stub server
 * saw. Text-based helpers walk the view tree to find a row or collect a dialog's texts. The
 * session is forgotten before and after each test.
 */
package com.app.dragondrum.shareapp.ui_upload;

import static com.app.dragondrum.shareapp.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;
import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_main.AccountTab;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_request.RequestTest;
import com.app.dragondrum.shareapp.ui_wallet.WalletTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * A stub server is started for each test in start and stopped in stop, so its state, such as
     * server.items, starts over for every test.
     */
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        // Clears any stored session so each test begins logged out and logs in explicitly through
        // AccountSteps.loggedIn.
        AccountSteps.forgetSession(host);
    }

    @After
    public void stop() throws Exception {
        // The session is cleared again before the server stops, so the next test never starts from
        // this test's login.
        AccountSteps.forgetSession(host);
        server.stop();
    }

    /**
     * Logged in as 小明, the middle button of act_main opens the chooser; act_upload then opens as
     * the chooser opens it for the kind, on its photo page (the photo itself comes through the
     * photo path), and 下一步 leads to the item form.
     */
    private Activity openForm(int kind) {
        Activity main = AccountSteps.loggedIn(host, "0912345678", "secret1");
        // 0.5f taps the horizontal middle of the selection bar, the middle button that opens the
        // chooser.
        tap(main.findViewById(R.id.mainSelectionBar), 0.5f);
        Activity chooser = host.settle();
        assertEquals(act_select_upload_type.class, chooser.getClass());
        // The bundle is built here and act_upload is launched directly, so no camera, gallery or
        // filter step is needed; the item kind comes from the caller.
        Bundle data = new Bundle();
        data.putInt("CurrentItemType", kind);
        data.putInt("imgFrom", 7);
        Activity upload = host.launch(act_upload.class, new Intent(chooser, act_upload.class).putExtra("data", data).putExtra("mode", 0));
        host.settle();
        assertTrue(AppHost.visibleTexts(upload).containsAll(Arrays.asList("返回", "上傳照片", "相機", "圖片"))); // the photo page's image buttons
        assertTrue(upload.findViewById(R.id.mPhotoController).getGlobalVisibleRect(new android.graphics.Rect())); // stays on screen below the page, which scrolls
        // 下一步 moves from the photo page to the item form; settle lets the form lay out before
        // callers look for its rows.
        upload.findViewById(R.id.next).performClick();
        host.settle();
        return upload;
    }

    /**
     * From act_main's middle button, the kind's word on the chooser opens the camera/gallery menu;
     * the picture picked from the gallery is cropped 1:1 in act_filter and act_upload shows it on its
     * photo page, whose 下一步 leads to the item form.
     */
    private Activity openFormWithPhoto(act_main main, String kind) throws Exception {
        Screens.press(host, "發佈");
        Activity chooser = host.settle();
        Screens.press(host, kind);
        // Pressing the kind's word opens a popup menu; its content view holds the camera and
        // gallery buttons.
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        // The 800x600 picture is not square, so the 1:1 crop in act_filter has real work to do.
        host.pickFromGallery(chooser, popup.findViewById(R.id.icon_upload_photo), host.picture(800, 600));
        Activity filter = host.settle();
        assertEquals(act_filter.class, filter.getClass());
        filter.findViewById(R.id.complete).performClick();
        Activity upload = host.settle();
        assertEquals(act_upload.class, upload.getClass());
        assertEquals(2, Collections.frequency(AppHost.visibleTexts(host.play(16).findViewById(R.id.imageHolder)), "上傳照片")); // the two empty slots; the photo's has none
        upload.findViewById(R.id.next).performClick();
        host.settle();
        return upload;
    }

    /**
     * Reads the most recent dialog of the test, so a caller must check it right after the action
     * that shows the dialog. A dialog line that holds several messages joined by \n stays a single
     * entry.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Pre-order walk: a view's own text comes before its children's. EditText is a TextView, so
     * typed values are collected as well.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Taps the row that shows the text on the activity's window. */
    private static void tapRow(Activity activity, String text) {
        // find returns null when no view shows exactly this text, so the text must be on screen or
        // this fails at once.
        View row = find(activity.getWindow().getDecorView(), text);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the argument; a partial match does not count.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** On act_upload_price: types the price and deposit and taps 儲存. */
    private static void setPrice(Activity price, String rent, String deposit) {
        ((TextEditHolder) price.findViewById(R.id.TextEditHolderPrice)).setEditText(rent);
        ((TextEditHolder) price.findViewById(R.id.TextEditHolderDeposit)).setEditText(deposit);
        // 儲存 runs the price checks; callers then either read the refusal dialog or settle to get
        // back to the form.
        price.findViewById(R.id.save).performClick();
    }

    /** On the item form: types the name and description on 商品介紹 and picks the category on 商品分類. */
    private void describe(Activity upload, String pname, String pdes, String cat) {
        // Each sub-screen is saved and settled before the next one opens, so open can find the
        // next row on the form again.
        Activity name = open(upload, "商品介紹");
        ((EditTextWithCounter) name.findViewById(R.id.EditTextWithCounterName)).setText(pname);
        ((EditTextWithCounter) name.findViewById(R.id.EditTextWithCounterDesc)).setText(pdes);
        name.findViewById(R.id.save).performClick();
        host.settle();
        Activity category = open(upload, "商品分類");
        tapRow(category, cat);
        category.findViewById(R.id.save).performClick();
        host.settle();
    }

    @Test
    public void publishSpaceWithPhotoAndFindItListed() throws Exception {
        // The S3 stub receives the photo upload; the published img1 is checked below to start with
        // its endpoint.
        S3Server s3 = S3Server.start().useForApp();
        act_main main = AccountSteps.loggedIn(host, "0912345678", "secret1");
        Activity upload = openFormWithPhoto(main, "分享空間");
        assertTrue(AppHost.visibleTexts(upload).contains("分享空間"));
        // With nothing filled in, 完成 shows one dialog whose single text lists each missing field
        // on its own line.
        upload.findViewById(R.id.complete).performClick();
        List<String> problems = dialogTexts();
        assertTrue(problems.toString(), problems.contains("商品名稱未填寫\n商品介紹未填寫\n商品分類未填寫\n價格未填寫"));
        ShadowDialog.getLatestDialog().dismiss();

        describe(upload, "會議室出租", "可容納十人", "會議室");
        Activity charge = open(upload, "價格");
        // Picks per-day charging; saving that choice opens act_upload_price.
        tapRow(charge, "以一日計費");
        charge.findViewById(R.id.save).performClick();
        Activity price = host.settle();
        assertEquals(act_upload_price.class, price.getClass());
        assertFalse(price.findViewById(R.id.MinDaysLayout).isShown()); // a minimum lease is for items
        // A rent of 50 is below the 100 minimum, so saving is refused with a dialog.
        setPrice(price, "50", "1000");
        assertTrue(dialogTexts().contains("價格不能小於$100"));
        ShadowDialog.getLatestDialog().dismiss();
        // 自訂優惠價 is opened from the price screen: switch on, pick 3 days, type 600, then go back.
        Activity discount = open(price, "自訂優惠價");
        ((CompoundButton) discount.findViewById(R.id.hasDiscountSwitch)).setChecked(true);
        host.settle();
        discount.findViewById(R.id.TextHintHolderDay).performClick();
        Activity days = host.settle();
        tapRow(days, "3天");
        host.settle();
        ((TextEditHolder) discount.findViewById(R.id.TextEditHolderPrice)).setEditText("600");
        discount.findViewById(R.id.icon_back).performClick();
        host.settle();
        // A rent of 500 is below the 600 discount, so it is refused; 700 then passes and returns
        // to the form.
        setPrice(price, "500", "1000");
        assertTrue(dialogTexts().toString().contains("優惠價不可超過物品原價"));
        ShadowDialog.getLatestDialog().dismiss();
        setPrice(price, "700", "1000");
        assertEquals(upload, host.settle());
        // The discount typed on its sub-screen is stored on the item's first discount entry.
        assertEquals(600, ((act_upload) upload).getUploadScreen().item.getDiscounts().get(0).getDiscount());

        upload.findViewById(R.id.TextHintHolderRules).performClick();
        Activity rules = host.settle();
        // Copies the rules of another listed item named 四人帳篷; two confirmations follow, one on the
        // copy screen and one in the dialog.
        rules.findViewById(R.id.copyRules).performClick();
        Activity copy = host.settle();
        tapRow(copy, "四人帳篷");
        copy.findViewById(R.id.accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(rules).containsAll(Arrays.asList("新增規則", "刪除"))); // the add button's word, a copied rule's delete
        rules.findViewById(R.id.save).performClick();
        assertEquals(upload, host.settle());
        // Exactly the two copied rules, in order, end up on the item.
        assertEquals(Arrays.asList("請勿在雨天搭設", "歸還前請晾乾"), ((act_upload) upload).getUploadScreen().item.getRules());

        upload.findViewById(R.id.complete).performClick();
        assertTrue(dialogTexts().contains("確定上傳?"));
        // Accepting 確定上傳? starts the publish; host.await waits for the success dialog to show up.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertTrue(host.await(() -> dialogTexts().contains("發佈成功")));
        // The success dialog's button id is Accept with a capital A, unlike the confirm dialog's
        // accept.
        ShadowDialog.getLatestDialog().findViewById(R.id.Accept).performClick();
        assertEquals(main, host.settle());

        // The request body last sent to the space endpoint; its img1 must point at the S3 stub.
        JsonObject added = Listings.lastRequest(host, "client/item/space/add");
        assertTrue(added.toString(), added.get("img1").getAsString().startsWith(s3.endpoint));
        Screens.tab(host, main, 0);
        // Tab 2 of the listings is the one searched for the new space's name.
        List<String> spaces = Listings.names(Listings.openTab(host, (act_main) main, 2));
        assertTrue(spaces.toString(), spaces.contains("會議室出租"));
    }

    /**
     * 阿華's rented projector is also sold second-hand: 出清二手 on the chooser, 從出租物品
     * (UploadFromItem), his rentals found by search, the projector picked; act_upload (mode 2)
     * fetches it, downloads its photo from S3 again and makes it a second-hand item, published anew.
     */
    @Test
    public void copyMyRentalAsASecondHandItem() throws Exception {
        S3Server s3 = S3Server.start().useForApp();
        // Stores a 650x650 picture in the S3 stub and sets the URL that put returns as item 514's
        // img1, so the copy has a photo to download.
        server.items.get(514L).addProperty("img1", s3.put("shareapisp", "u1002_514.jpg", java.nio.file.Files.readAllBytes(host.picture(650, 650).toPath())));
        act_main main = AccountSteps.loggedIn(host, "0922333444", "secret2");
        tap(main.findViewById(R.id.mainSelectionBar), 0.5f);
        // The chooser's second-hand button, then the entry that starts from one of the user's own
        // rentals.
        Activity way = open(host.settle(), R.id.icon_upload_secondhand);
        Activity pick = open(way, R.id.UploadFromItem);
        RecyclerView list = pick.findViewById(R.id.recycler_view);
        // The search lists only one rental for this user.
        assertEquals(Arrays.asList("投影機"), Listings.rows(host, list, R.id.item_name));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity upload = open(pick, R.id.NextStep);
        assertEquals(act_upload.class, upload.getClass());
        // Waits until the photo has been fetched from S3 and added as the form's only picture.
        assertTrue(host.await(() -> ((act_upload) upload).getUploadScreen().pictures.size() == 1));
        assertTrue(AppHost.visibleTexts(upload).contains("出清二手"));

        upload.findViewById(R.id.complete).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("確定上傳?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertTrue(host.await(() -> dialogTexts().contains("發佈成功")));
        JsonObject added = Listings.lastRequest(host, "client/item/used/item/add");
        assertEquals("投影機", added.get("pname").getAsString());
        String img1 = added.get("img1").getAsString();
        // The published img1 is a fresh upload to the stub, not the original key reused.
        assertTrue(img1, img1.startsWith(s3.endpoint) && !img1.endsWith("u1002_514.jpg"));
        // Two items with this name now exist on the server: the original rental and the new
        // second-hand copy.
        assertEquals(2, server.items.values().stream().filter(i -> i.get("pname").getAsString().equals("投影機")).count());
    }

    /**
     * The bank account is read through bank_info/ready; without one the publish is refused with the other gaps.
     * The account saved from the form's bank row (act_wallet, request 26) counts at once.
     */
    @Test
    public void secondHandPublishNeedsNamePriceAndBankAccount() throws Exception {
        // Kind 4 opens the second-hand form, whose heading is checked next.
        Activity upload = openForm(4);
        assertTrue(AppHost.visibleTexts(upload).contains("出清二手"));
        assertTrue(AppHost.visibleTexts(upload).contains("返回"));
        ((TextEditHolder) upload.findViewById(R.id.TextEditHolderPrice)).setEditText("50");
        upload.findViewById(R.id.complete).performClick();
        List<String> problems = dialogTexts();
        // The messages keep a fixed order, with the missing bank account last.
        assertTrue(problems.toString(), problems.contains("商品名稱未填寫\n商品介紹未填寫\n商品分類未填寫\n數量未填寫\n到貨方式未填寫\n地區未填寫\n價格不能小於$100\n銀行帳戶未填寫"));

        ShadowDialog.getLatestDialog().dismiss();
        // The bank row opens act_wallet: password first, then the bank form filled by
        // WalletTest.fillBankAccount, saved and confirmed.
        Activity wallet = open(upload, R.id.TextHintHolderBankInfo);
        ((EditTextActiveLine) wallet.findViewById(R.id.editText)).setEditText("secret1");
        open(wallet, R.id.complete);
        WalletTest.fillBankAccount(host, wallet);
        open(wallet, R.id.save);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertEquals(upload, host.settle());
        // Waits for the bank name typed in fillBankAccount to appear on the form, showing the
        // saved account was read back.
        assertTrue(host.await(() -> AppHost.visibleTexts(upload).contains("台新銀行")));
        upload.findViewById(R.id.complete).performClick();
        // The refusal dialog may still list other gaps; only the bank message must be gone.
        assertFalse(dialogTexts().toString(), dialogTexts().toString().contains("銀行帳戶未填寫"));
    }

    /** Switches on the option of a type page whose row shows the text. */
    private static void switchOn(Activity page, String text) {
        ((CompoundButton) row(page, text).findViewById(R.id.TypeSwitch)).setChecked(true);
    }

    /** The row of a type page that shows the text. */
    private static View row(Activity page, String text) {
        // Climbs from the label to the first ancestor that holds a TypeSwitch, since findViewById
        // also searches a view's descendants.
        View row = find(page.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.TypeSwitch) == null) row = (View) row.getParent();
        return row;
    }

    private Activity open(Activity upload, int id) {
        // Clicks, then returns whatever activity is in front once things settle: the opened
        // screen, or the same one if nothing opened.
        upload.findViewById(id).performClick();
        return host.settle();
    }

    /** Taps the row that shows the text and gives the screen it opens. */
    private Activity open(Activity upload, String row) {
        tapRow(upload, row);
        return host.settle();
    }

    @Test
    public void uploadItemWithShippingAndLeaseTerms() {
        Activity upload = openForm(1);
        // Ship days: the 3天 row sets the value checked below as 3.
        Activity days = open(upload, "出貨時間");
        tapRow(days, "3天");
        host.settle();
        Activity send = open(upload, "到貨方式");
        // The meet-up info row stays hidden until the way is switched on.
        assertFalse(row(send, "面交").findViewById(R.id.TextHintHolderSendInfo).isShown());
        switchOn(send, "面交");
        // Leaves by the 返回 word here and by icon_back for the return way, so both ways back are
        // exercised.
        Screens.press(host, "返回");
        Activity back = open(upload, "寄還方式");
        assertFalse(row(back, "面交").findViewById(R.id.TextHintHolderReturnInfo).isShown());
        switchOn(back, "面交");
        back.findViewById(R.id.icon_back).performClick();
        host.settle();
        assertEquals(2, Collections.frequency(AppHost.visibleTexts(upload), "面交")); // the 到貨方式 and 寄還方式 rows, each with the way alone
        View amount = upload.findViewById(R.id.AmountInput);
        assertTrue(((View) amount.getParent()).findViewById(R.id.Text).getBottom() <= amount.getTop()); // 數量 stands above its value
        // One tap on the plus sign; the item's unit is checked below as 1.
        upload.findViewById(R.id.PlusSign).performClick();
        Activity price = open(upload, "價格");
        ((TextEditHolder) price.findViewById(R.id.TextEditHolderPrice)).setEditText("300");
        // 自訂逾期金 is refused with a dialog while no deposit is set, and opens once 3000 is typed.
        tapRow(price, "自訂逾期金");
        assertTrue(dialogTexts().contains("還未設定押金喔"));
        ShadowDialog.getLatestDialog().dismiss();
        ((TextEditHolder) price.findViewById(R.id.TextEditHolderDeposit)).setEditText("3000");
        Activity overdue = open(price, "自訂逾期金");
        ((CompoundButton) overdue.findViewById(R.id.hasCancelPolicySwitch)).setChecked(true);
        overdue.findViewById(R.id.icon_back).performClick();
        host.settle();
        Activity min = open(price, "最少租借天數");
        tapRow(min, "2天");
        host.settle();
        price.findViewById(R.id.save).performClick();
        assertEquals(upload, host.settle());
        Item item = ((act_upload) upload).getUploadScreen().item;
        // Arrays.asList equality compares each element with equals, so the send and return options
        // must come back as the Strings "0" while the rest are Integers: ship days 3, unit 1,
        // price 300, deposit 3000, minimum lease 2 and overdue rate 5.
        assertEquals(Arrays.asList(3, "0", "0", 1, 300, 3000, 2, 5), Arrays.asList(item.getShip_before_start_days(), item.getSend_option(),
                item.getReturn_option(), item.getUnit(), item.getPrice(), item.getDeposit(), item.getMin_lease_days(), item.getOverdue_rate()));
        upload.findViewById(R.id.complete).performClick();
        // Only name, description and category are still missing, so every other field set above
        // passes the checks.
        assertTrue(dialogTexts().contains("商品名稱未填寫\n商品介紹未填寫\n商品分類未填寫"));
    }

    @Test
    public void itemAmountTypedPastAnIntIsCappedAt99() {
        Activity upload = openForm(1);
        ((TextView) upload.findViewById(R.id.AmountInput).findViewById(R.id.RequestAmount)).setText("12345678901");
        // Runs frames so the typed text is processed before the shown value and the item are read.
        host.play(16);
        assertTrue(AppHost.visibleTexts(upload).contains("99"));
        assertEquals(99, ((act_upload) upload).getUploadScreen().item.getUnit());
    }

    @Test
    public void aTapOnARulesLengthGoesToItsField() {
        Activity upload = openForm(1);
        Activity rules = open(upload, R.id.TextHintHolderRules);
        Screens.press(host, "新增規則");
        EditText field = rules.findViewById(R.id.editText);
        field.setText("請勿在雨天搭設");
        // Typing does not give the field focus; only tapping the length text does.
        assertFalse(field.hasFocus());
        Screens.press(host, "-8"); // the length the rule shows beside it
        assertTrue(field.hasFocus());
    }

    /** How many of the price rows' 指定日期, 數量 and 提前預約 fields the drawn page shows. */
    private List<Integer> fields(Activity charge) {
        // Lets the page draw so that visibility and clipping are settled before counting.
        host.play(100);
        List<Integer> shown = new ArrayList<>();
        // Gives one count per id, in the order date, 數量, 提前預約.
        for (int id : new int[]{R.id.TextHintHolderDate, R.id.AmountInput, R.id.TextHintHolderReservationDay}) shown.add(onScreen(charge.getWindow().getDecorView(), id));
        return shown;
    }

    private static int onScreen(View view, int id) {
        // isShown checks every ancestor's visibility, and getGlobalVisibleRect is false when the
        // view is clipped off screen; a view counts only when both hold. Views that share an id in
        // different rows add up.
        int n = view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()) ? 1 : 0;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += onScreen(((ViewGroup) view).getChildAt(i), id);
        return n;
    }

    @Test
    public void uploadServiceWithCancelPolicy() {
        Activity upload = openForm(2);
        Activity type = open(upload, "服務方式");
        // 到府服務 is the way checked below as assign-address type "1".
        switchOn(type, "到府服務");
        type.findViewById(R.id.icon_back).performClick();
        host.settle();
        Activity charge = open(upload, "價格");
        View amount = charge.findViewById(R.id.AmountInput), word = Screens.find((View) amount.getParent(), "數量", false);
        assertTrue(Screens.standsBefore(word, amount)); // 固定價格's number of people has 數量 before it
        assertEquals(Arrays.asList(0, 0, 0), fields(charge)); // no type's fields until one is picked
        tapRow(charge, "固定價格");
        assertEquals(Arrays.asList(1, 1, 0), fields(charge)); // 固定價格's date and 數量 alone
        // Switching to 數量計費 hides 固定價格's fields and shows only 提前預約; the item's charge type
        // becomes "count".
        tapRow(charge, "數量計費");
        assertEquals(Arrays.asList(0, 0, 1), fields(charge)); // 數量計費's 提前預約 alone
        charge.findViewById(R.id.save).performClick();
        Activity price = host.settle();
        assertFalse(price.findViewById(R.id.TextHintHolderMinDays).isShown());
        assertTrue(AppHost.visibleTexts(price).contains("返回"));
        // A deposit of 0 is accepted here, but the cancel policy later needs a deposit, which is
        // why the last message appears.
        setPrice(price, "800", "0");
        host.settle();
        tapRow(upload, "建立退訂政策");
        Activity policy = host.settle();
        ((CompoundButton) policy.findViewById(R.id.hasCancelPolicySwitch)).setChecked(true);
        host.settle();
        Activity day = open(policy, "開始服務");
        tapRow(day, "前3天取消訂單");
        host.settle();
        Activity rate = open(policy, "選擇扣除%數");
        tapRow(rate, "50%押金");
        host.settle();
        policy.findViewById(R.id.icon_back).performClick();
        host.settle();
        Item item = ((act_upload) upload).getUploadScreen().item;
        // Expected: address type "1", charge type "count", price 800, and a first cancel policy of
        // 3 days ahead at rate 50.
        assertEquals(Arrays.asList("1", "count", 800, 3, 50), Arrays.asList(item.getAssign_address_type(), item.getCalculate_charge_type(),
                item.getPrice(), item.getCancel_policys().get(0).getAdvance_day(), item.getCancel_policys().get(0).getRate()));
        upload.findViewById(R.id.complete).performClick();
        assertTrue(dialogTexts().contains("商品名稱未填寫\n商品介紹未填寫\n商品分類未填寫\n地區未填寫\n退訂政策必須配合押金，請設定正確的押金"));
    }

    /**
     * J50 -> J17: a 固定價格 service published for days of next month shows them after 指定日期 on its page.
     * Filed under the third-level 婚禮攝影, it is in 我的商品 and on the 服務 tab, and its page names that category.
     */
    @Test
    public void publishFixedDateServiceAndSeeItsDatesOnItsPage() throws Exception {
        S3Server.start().useForApp();
        act_main main = AccountSteps.loggedIn(host, "0912345678", "secret1");
        Activity upload = openFormWithPhoto(main, "分享服務");
        // 婚禮攝影 is a third-level category; the item page must later show that name, not a parent's.
        describe(upload, "婚禮跟拍", "三天跟拍", "婚禮攝影"); // a third-level category
        Activity type = open(upload, "服務方式");
        switchOn(type, "到店服務(指定地點)");
        type.findViewById(R.id.icon_back).performClick();
        host.settle();
        RequestTest.enterAddress(host, "地區");
        Activity charge = open(upload, "價格");
        tapRow(charge, "固定價格");
        Person.tap(host, "指定日期");
        // Days 9 to 11, which per the test's description fall in next month; the expected text
        // below is built for the same days.
        RequestTest.pickDays(host, 9, 11);
        charge.findViewById(R.id.save).performClick();
        setPrice(host.settle(), "800", "0");
        host.settle();
        upload.findViewById(R.id.complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertTrue(host.await(() -> dialogTexts().contains("發佈成功")));
        ShadowDialog.getLatestDialog().findViewById(R.id.Accept).performClick();
        Screens.tab(host, main, 4);
        AccountTab.tap(host, main, R.id.accountMyItems);
        // Runs frames so the 我的商品 list has loaded and drawn before its texts are read.
        assertTrue(AppHost.visibleTexts(host.play(700)).contains("婚禮跟拍")); // 我的商品, on its 服務 tab
        Screens.press(host, "返回");
        Screens.tab(host, main, 0);
        Listings.openTab(host, main, 1);
        Screens.open(host, "婚禮跟拍"); // listed on the 服務 tab
        Activity page = host.play(100); // the item page, drawn
        assertEquals("婚禮攝影", ((TextView) page.findViewById(R.id.ItemCategoryName)).getText().toString());
        List<String> texts = AppHost.visibleTexts(page);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 9);
        // %tY/%<tm/%<td gives a four-digit year and two-digit month and day; %< reuses the same
        // Calendar argument. The range is written as start~end.
        String from = String.format("%tY/%<tm/%<td~", day);
        day.set(Calendar.DAY_OF_MONTH, 11);
        // The date text is expected right after the 指定日期 label in the collected order.
        assertEquals(texts.toString(), from + String.format("%tY/%<tm/%<td", day), texts.get(texts.indexOf("指定日期") + 1));
    }

    /** The chooser is made anew (the screen turns) while the gallery is open: the picked photo still reaches the filter. */
    @Test
    public void photoPickedWhileTheChooserTurnedReachesTheFilter() throws Exception {
        AccountSteps.loggedIn(host, "0912345678", "secret1");
        Screens.press(host, "發佈");
        Activity chooser = host.settle();
        Screens.press(host, "分享空間");
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.icon_upload_photo).performClick();
        AccountSteps.answerPermissions(host, true);
        // Keeps the gallery intent the old chooser started, to deliver its result after the
        // chooser is rebuilt.
        Intent gallery = shadowOf(chooser).getNextStartedActivity();
        chooser.recreate();
        Activity turned = host.play(16);
        assertEquals(act_select_upload_type.class, turned.getClass());
        assertFalse(turned == chooser);
        // The result goes to the new chooser instance with a file Uri of an 800x600 picture.
        shadowOf(turned).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(host.picture(800, 600))));
        assertEquals(act_filter.class, host.settle().getClass());
    }

    /** 同時出售 ticked, then the photos looked at again (the form is built anew), then one tap unticks it. */
    @Test
    public void copyTickedBeforeThePhotoPageIsUntickedByOneTap() {
        Activity upload = openForm(1);
        ((ViewGroup) upload.findViewById(R.id.CopyContainer)).getChildAt(0).performClick();
        assertTrue(((act_upload) upload).getUploadScreen().item.isGoingToCopy());
        // Back to the photo page; 下一步 then builds the form again while keeping the same activity.
        upload.findViewById(R.id.edit_pic).performClick();
        host.settle();
        upload.findViewById(R.id.next).performClick();
        assertEquals(upload, host.play(16));
        ((ViewGroup) upload.findViewById(R.id.CopyContainer)).getChildAt(0).performClick();
        assertFalse(((act_upload) upload).getUploadScreen().item.isGoingToCopy());
    }
}
