/*
 * Robolectric tests that drive the wish screens through real view clicks against the ApiServer
 * from stubserver: viewing a wish while logged out or from a notification, posting one with a
 * category, location and filtered photo, editing and deleting one's own wish, price key handling,
 * required-field checks, and a refused removal of another user's wish. Each test starts the app
 * with WishListTest's shared helpers and given credentials. It moves between screens with
 * host.settle or host.play, then reads labels by view id. The private helpers play the user's
 * steps: open taps a list card, type fills the three text fields, pickCategory goes through the
 * category screen, and pickLocation answers the location picker's result directly.
 */
package com.app.dragondrum.shareapp.ui_wish;

import static com.app.dragondrum.shareapp.ui_main.WishListTest.names;
import static com.app.dragondrum.shareapp.ui_main.WishListTest.start;
import static com.app.dragondrum.shareapp.ui_main.WishListTest.tapRow;
import static com.app.dragondrum.shareapp.ui_main.WishListTest.wishTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextEditHolder;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_main.frg_home_wish;
import com.app.dragondrum.shareapp.ui_select.act_select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ApiServer;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishTest {
    /**
     * A new server is started before and stopped after every test. editAndDeleteMyWish expects 11
     * names after one removal and emptyFieldsAreAskedForOneByOneAndNothingIsSaved expects 12 with
     * nothing saved, so each test relies on starting from the same wish data.
     */
    private ApiServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
        AccountPrefs.setLoggedIn(host.app, false); // the process ends: the next test starts logged out
    }

    /** Opens the wish on the given card of the list. */
    private Activity open(frg_home_wish list, int card) {
        // The card index is the row position in the list's RecyclerView, and the returned activity
        // is whatever the host reports as current after the tap, so callers check its class
        // themselves.
        tapRow(host, list.getView().findViewById(R.id.recyclerView), card);
        return host.current();
    }

    private static String text(Activity a, int id) {
        // Any view id that is not a TextView fails here with a ClassCastException, not an
        // assertion error.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Passing an empty string blanks a field, which the required-field test uses to leave the
     * description and price empty while the name is filled.
     */
    private static void type(Activity wish, String name, String description, String price) {
        ((EditTextWithCounter) wish.findViewById(R.id.EditTextWithCounterName)).setText(name);
        ((EditTextWithCounter) wish.findViewById(R.id.EditTextWithCounterDesc)).setText(description);
        ((TextEditHolder) wish.findViewById(R.id.TextEditHolderPrice)).setEditText(price);
    }

    /** From the opener, on act_select_all_category: the top category's page (its third of the selector) and the row that shows the name. */
    private void pickCategory(View opener, int top, String name) {
        opener.performClick();
        Activity categories = host.settle();
        View selector = categories.findViewById(R.id.mSelector);
        // The touch lands in the middle of the chosen third: with a 900-pixel selector and top 1,
        // x is 900 * 1.5 / 3 = 450.
        Screens.touch(host, selector, selector.getWidth() * (top + 0.5f) / 3);
        host.play(500);
        // The row is found by its visible text only after the selector has been played forward, so
        // the chosen page's rows are on screen.
        Person.tap(host, name);
        categories.findViewById(R.id.save).performClick();
        host.settle();
    }

    /**
     * Opens the location picker (act_select page 107) and plays its answer: the hand-picked city's
     * areas come from client/other/area/{city}, which the browse area's stand-in answers.
     */
    private void pickLocation(Activity wish, String city, String area) {
        wish.findViewById(R.id.TextHintHolderLocation).performClick();
        // The picker screen is never run; the test checks the intent it would start and then feeds
        // back a result as if the user had chosen.
        Intent picker = shadowOf(wish).getNextStartedActivity();
        assertEquals(act_select.class.getName(), picker.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing "args" extra fails here as well as a wrong page
        // number.
        assertEquals(107, picker.getIntExtra("args", 0));
        shadowOf(wish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city", city).putExtra("area", area));
    }

    @Test
    public void viewAWishLoggedOutAsksLoginBeforeContact() throws Exception {
        // Null credentials start the app logged out, which hides the edit button and sends the
        // contact tap to the login screen instead of a chat.
        act_main main = start(host, null, null, null);
        Activity view = open(wishTab(host, main), 0);
        assertEquals(act_view_wish.class, view.getClass());
        assertEquals("想借閃光燈", text(view, R.id.name));
        assertTrue(AppHost.visibleTexts(view).contains("返回"));
        assertEquals("人像拍攝", text(view, R.id.desc));
        assertEquals("相機", text(view, R.id.category));
        assertEquals("NTD$180", text(view, R.id.price));
        assertEquals("新北市 板橋區", text(view, R.id.location));
        assertEquals("阿華攝影", text(view, R.id.user_name));
        assertFalse(view.findViewById(R.id.edit).isShown());

        view.findViewById(R.id.btn_send_msg).performClick();
        assertEquals(act_login.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wishFromANotificationIsFetchedByIdAndContactsTheWisher() throws Exception {
        // a tap on a wish notification opens the splash with the push's data
        Activity view = start(host, "hua@example.com", "secret2", "u1002",
                new Intent(Intent.ACTION_MAIN).putExtra("type", "7").putExtra("data", "{\"id\":3}"));
        assertEquals(act_view_wish.class, view.getClass());
        assertEquals("徵攝影師", text(view, R.id.name));
        assertEquals("小明的租借店", text(view, R.id.user_name));
        assertFalse(view.findViewById(R.id.edit).isShown());

        view.findViewById(R.id.btn_send_msg).performClick();
        Intent chat = shadowOf(view).getNextStartedActivity();
        assertEquals(act_chat.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed to the wish owner's uid and shown name, not to the logged-in user.
        assertEquals("u1001", chat.getStringExtra("uid"));
        assertEquals("小明的租借店", chat.getStringExtra("name"));
    }

    @Test
    public void postAWish() throws Exception {
        act_main main = start(host, "ming@example.com", "secret1", "u1001");
        frg_home_wish list = wishTab(host, main);
        list.getView().findViewById(R.id.upload_wish).performClick();
        Activity wish = host.settle();
        assertEquals(act_wish.class, wish.getClass());
        assertTrue(AppHost.visibleTexts(wish).contains("返回"));
        // A new wish hides the remove button, unlike the edit screen reached from a user's own
        // wish in editAndDeleteMyWish.
        assertFalse(wish.findViewById(R.id.remove).isShown()); // 移除 is for a wish being edited
        type(wish, "徵婚禮攝影師", "週末婚宴", "3000");
        pickCategory(wish.findViewById(R.id.TextHintHolderCategory), 1, "婚禮攝影"); // a third-level category
        pickLocation(wish, "台北市", "大安區");
        // S3Server is started before the photo step so the upload goes to it and its keys can be
        // listed at the end.
        S3Server s3 = S3Server.start().useForApp();
        wish.findViewById(R.id.imgLayout).performClick();
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.icon_upload_camera).performClick(); // the first tap only asks for the permissions
        // The intent recorded by the first, permission-asking tap is taken off the queue before
        // the permissions are granted and the camera is tried again.
        shadowOf(wish).getNextStartedActivity();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wish.findViewById(R.id.imgLayout).performClick();
        host.takePhoto(wish, popup.findViewById(R.id.icon_upload_camera), host.picture(800, 600));
        Activity filter = host.settle();
        assertEquals(act_filter.class, filter.getClass());
        filter.findViewById(R.id.AdjustmentAcceptButton).performClick(); // the 1:1 crop
        host.settle();
        // After the 1:1 crop is accepted, the filter list must hold more than one preview.
        assertTrue(((RecyclerView) filter.findViewById(R.id.PhotoFiltersRecyclerView)).getChildCount() > 1); // filters side by side
        filter.findViewById(R.id.complete).performClick();
        assertEquals(wish, host.settle());
        wish.findViewById(R.id.complete).performClick();
        // Saving is asynchronous, so the test waits for the success toast rather than settling
        // once.
        assertTrue(host.await(() -> "上傳成功!!!".equals(ShadowToast.getTextOfLatestToast())));
        host.settle();
        // Top page 1 holds both the third-level category chosen for the wish and its parent.
        // Filtering by the parent must still list the new wish first, ahead of the two older
        // matches.
        pickCategory(list.getView().findViewById(R.id.CategoryFilter), 1, "攝影服務");
        assertEquals(List.of("徵婚禮攝影師", "徵活動攝影", "徵攝影師"), names(host, list)); // found under its parent too

        Activity view = open(list, 0);
        assertEquals("徵婚禮攝影師", text(view, R.id.name));
        assertEquals("婚禮攝影", text(view, R.id.category));
        assertEquals("NTD$3000", text(view, R.id.price));
        assertEquals("小明的租借店", text(view, R.id.user_name));
        // The poster is logged in, so their own wish shows the edit button.
        assertTrue(view.findViewById(R.id.edit).isShown());
        view.findViewById(R.id.imgLayout).performClick();
        String picture = host.settle().getIntent().getBundleExtra("data").getStringArrayList("PhotoUrls").get(0);
        List<String> keys = s3.keys("shareappimg", "wish/u1001_");
        // The photo URL is checked against the one object stored under the bucket with the
        // "wish/u1001_" prefix, which carries the poster's uid.
        assertEquals(s3.endpoint + "/shareappimg/" + keys.get(0), picture);
    }

    @Test
    public void aBackspaceAtThePriceSignKeepsTheTypedPrice() throws Exception {
        act_main main = start(host, "ming@example.com", "secret1", "u1001");
        wishTab(host, main).getView().findViewById(R.id.upload_wish).performClick();
        // A single short play is enough to have the new wish screen on top.
        Activity wish = host.play(16);
        TextEditHolder price = wish.findViewById(R.id.TextEditHolderPrice);
        price.setEditText("3000");
        price.editText.requestFocus();
        // setSelection puts the cursor at index 4, the length of the "NTD$" sign, so the delete
        // key hits the sign rather than a digit; the typed amount must stay "3000".
        price.editText.setSelection("NTD$".length()); // the cursor right after the sign
        price.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("3000", price.getEditTextString());
    }

    @Test
    public void editAndDeleteMyWish() throws Exception {
        act_main main = start(host, "ming@example.com", "secret1", "u1001");
        frg_home_wish list = wishTab(host, main);
        // Card 1 belongs to the logged-in user, so the contact button is hidden and edit is
        // offered.
        Activity view = open(list, 1);
        assertFalse(view.findViewById(R.id.btn_send_msg).isShown());
        view.findViewById(R.id.edit).performClick();
        Activity wish = host.settle();
        assertEquals("借烤肉架", ((EditTextWithCounter) wish.findViewById(R.id.EditTextWithCounterName)).getText());
        ((EditTextWithCounter) wish.findViewById(R.id.EditTextWithCounterName)).setText("借烤肉架和木炭");
        wish.findViewById(R.id.complete).performClick();
        // The list is settled twice before its names are read, and the edited name must then be at
        // the same position, 1.
        host.settle();
        host.settle();
        assertEquals("借烤肉架和木炭", names(host, list).get(1));

        view = open(list, 1);
        view.findViewById(R.id.edit).performClick();
        wish = host.settle();
        wish.findViewById(R.id.remove).performClick();
        ((ConfirmDialog2) ShadowDialog.getLatestDialog()).acceptButton.performClick();
        host.settle();
        host.settle();
        List<String> names = names(host, list);
        // The list starts with 12 wishes, as the required-field test checks, so one removal leaves
        // 11.
        assertEquals(11, names.size());
        assertFalse(names.contains("借烤肉架和木炭"));
    }

    @Test
    public void emptyFieldsAreAskedForOneByOneAndNothingIsSaved() throws Exception {
        act_main main = start(host, "ming@example.com", "secret1", "u1001");
        frg_home_wish list = wishTab(host, main);
        list.getView().findViewById(R.id.upload_wish).performClick();
        Activity wish = host.settle();
        String[] asked = {"請輸入願望物品名稱未填!", "描述未填!", "請選擇分類!", "請輸入願望物品價格未填!", "請選擇所在位置"};
        // Each round fills one more field and expects the toast for the next empty one, in the
        // order name, description, category, price, location. Location is never picked, so the
        // last round still asks for it.
        for (int filled = 0; filled < asked.length; filled++) {
            if (filled == 1) type(wish, "借露營燈", "", "");
            if (filled == 2) type(wish, "借露營燈", "兩晚露營", "");
            if (filled == 3) pickCategory(wish.findViewById(R.id.TextHintHolderCategory), 0, "相機");
            if (filled == 4) type(wish, "借露營燈", "兩晚露營", "120");
            wish.findViewById(R.id.complete).performClick();
            host.settle();
            assertEquals(asked[filled], ShadowToast.getTextOfLatestToast());
            // The screen must stay open after every refused save.
            assertFalse(wish.isFinishing());
        }
        wish.onBackPressed();
        host.settle();
        // Leaving by back after the failed saves must leave the list at its 12 wishes.
        assertEquals(12, names(host, list).size());
    }

    @Test
    public void anotherUsersWishOffersNoEditAndItsRemovalIsRefused() throws Exception {
        act_main main = start(host, "ming@example.com", "secret1", "u1001");
        frg_home_wish list = wishTab(host, main);
        // Card 0 is another user's wish, so no edit button is shown.
        Activity view = open(list, 0);
        assertFalse(view.findViewById(R.id.edit).isShown());

        // the edit screen of hua's wish, as an outdated screen would still hold it
        Activity wish = host.launch(act_wish.class, new Intent(main, act_wish.class)
                .putExtra("wish", (java.io.Serializable) view.getIntent().getSerializableExtra("wish")));
        wish.findViewById(R.id.remove).performClick();
        ((ConfirmDialog2) ShadowDialog.getLatestDialog()).acceptButton.performClick();
        host.settle();
        // The list is refreshed from the server so the check reads the server's state; the wish is
        // still first, meaning the removal was refused.
        list.onRefresh();
        host.settle();
        assertEquals("想借閃光燈", names(host, list).get(0));
    }
}
