package com.app.dragondrum.shareapp.ui_chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.service.xmpp.sys_xmpp_service;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_upload.act_upload;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.ChatServer;
import stubserver.ContractRoutes;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The JDK's TLS, which reads the chat server's trust store setting when Smack starts TLS (Conscrypt
// keeps the first default trust manager of the JVM).
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatTest {
    private ApiServer server;
    private ChatServer chat;
    private final AppHost host = new AppHost();

    @Before
    public void startServers() throws Exception {
        server = ApiServer.start(0).useForApp();
        chat = ChatServer.start(server).useForApp();
    }

    @After
    public void stopServers() {
        chat.stop();
        server.stop();
    }

    /** The service's own mark of a chat login (AccountPrefs keeps an earlier test's value in a static). */
    private boolean xmppLoggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean(host.app.getString(R.string.app_package) + ".xmpplogin", false);
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000; // the chat server and the image store answer slowly on a busy machine
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what + " " + AppHost.visibleTexts(host.current()), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            host.settle();
        }
    }

    /** Logs out as act_setting does: the chat service is told first, then the account is closed. */
    private void logOut() {
        Bundle command = new Bundle();
        command.putInt("ACTION", 2);
        host.app.startService(new Intent(host.app, sys_xmpp_service.class).putExtra("command", command));
        host.settle();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("lasttoken", "").putString("lastkey", "")
                .putInt("type", 0).putString("UID", "").commit();
        AccountPrefs.getInstance().setLoggedIn(host.app, false);
        for (Activity a; (a = host.current()) != null; ) a.finish();
    }

    /** Opens act_chat with a user as an item's, a profile's or a wish's 聊天 does. */
    private act_chat openChat(String uid, String name) {
        act_chat chat = host.launch(act_chat.class, new Intent(host.app, act_chat.class).putExtra("uid", uid).putExtra("name", name));
        host.settle();
        return chat;
    }

    private void send(act_chat chat, String text) {
        chat.editText.setText(text);
        chat.findViewById(R.id.act_chatroom_send_layout).performClick();
        host.settle();
    }

    @Test
    public void chatSendsTextThroughTheChatServer() throws Exception {
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat chat = openChat("u1001", "小明的租借店");
        assertTrue(AppHost.visibleTexts(chat).contains("可以有優惠嗎?")); // the fourth quick reply beside the others
        await("xmpp login", this::xmppLoggedIn);
        send(chat, "能面交嗎?");
        await("the message carried", () -> this.chat.archived("u1001") > 0);
        chat.finish();
        act_chat again = openChat("u1001", "小明的租借店");
        await("history", () -> AppHost.visibleTexts(again).contains("能面交嗎?"));
    }

    /** Hua logs in, writes to Ming (who is away) from act_chat, and logs out. */
    private void huaWritesToMing(String... texts) throws Exception {
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat chat = openChat("u1001", "小明的租借店");
        await("xmpp login", this::xmppLoggedIn);
        for (String text : texts) send(chat, text);
        await("the messages carried", () -> this.chat.archived("u1001") >= texts.length);
        logOut();
    }

    /** Ming logs in and opens his chat rooms from the account tab. */
    private act_chat_rooms mingOpensChatRooms() throws Exception {
        Person.logIn(host, "ming@example.com", "secret1", "u1001");
        act_main main = (act_main) host.current();
        AppHost.tap(main.findViewById(R.id.mainSelectionBar), 4.5f / 5, 0.5f);
        main.findViewById(R.id.accountChatRooms).performClick();
        return (act_chat_rooms) host.settle();
    }

    @Test
    public void messageToUserWhoIsAwayIsListedAtNextLogin() throws Exception {
        huaWritesToMing("哈囉");
        act_chat_rooms rooms = mingOpensChatRooms();
        await("room listed", () -> AppHost.visibleTexts(rooms).containsAll(List.of("阿華攝影", "哈囉", "返回")));
    }

    @Test
    public void readMarkShowsAfterTheOtherOpensTheChat() throws Exception {
        huaWritesToMing("可以有優惠嗎?");
        act_chat_rooms rooms = mingOpensChatRooms();
        await("room listed", () -> AppHost.visibleTexts(rooms).contains("阿華攝影"));
        int carried = chat.archived("u1002");
        View row = ((android.support.v7.widget.RecyclerView) rooms.findViewById(R.id.recyclerView)).getChildAt(0);
        row.performClick();
        act_chat opened = (act_chat) host.settle();
        await("history", () -> AppHost.visibleTexts(opened).contains("可以有優惠嗎?"));
        await("read mark carried", () -> chat.archived("u1002") > carried);
        Screens.press(host, "返回");
        host.play(300); // the rooms reload
        assertTrue(AppHost.visibleTexts(rooms).contains("阿華攝影"));
        // a new message in the room, as the chat service tells the open rooms list: counted once
        int roomId = (int) opened.getIntent().getLongExtra("room_id", 0);
        host.app.sendBroadcast(new Intent("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService").putExtra("receiver", "xmpp").putExtra("room_id", roomId).putExtra("message", "還在嗎?"));
        host.settle();
        TextView count = rooms.findViewById(R.id.unread_count);
        assertTrue(count.isShown());
        assertEquals("1", count.getText().toString());
        logOut();

        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat mine = openChat("u1001", "小明的租借店");
        await("read mark shown", () -> AppHost.visibleTexts(mine).containsAll(List.of("可以有優惠嗎?", "已讀")));
    }

    /** Whether act_main's bar draws its red dot over 個人帳戶, the last of its five tabs. */
    private static boolean dotOverAccount(act_main main) {
        View bar = main.findViewById(R.id.mainSelectionBar);
        Bitmap frame = AppHost.drawn(bar);
        for (int x = bar.getWidth() * 4 / 5; x < bar.getWidth(); x++) for (int y = 0; y < bar.getHeight() / 2; y++) if (frame.getPixel(x, y) == 0xfff45d6f) return true;
        return false;
    }

    /** 設定 -> 登出 on act_main (no dot then), and the given user logs in from the 個人帳戶 tab. */
    private void logOutAndIn(act_main main, String account, String password) {
        main.findViewById(R.id.accountSetting).performClick();
        host.settle().findViewById(R.id.logout).performClick();
        assertEquals(main, host.settle());
        assertFalse(dotOverAccount(main));
        AppHost.tap(main.findViewById(R.id.mainSelectionBar), 4.5f / 5, 0.5f);
        assertEquals(main, AccountSteps.logIn(host, host.settle(), account, password));
    }

    /** J47: act_main's bar shows the unread chats as a dot over 個人帳戶 when it comes back, none after 登出, none for a user without them, and none once the chat is read. */
    @Test
    public void unreadChatDotOverTheAccountTab() throws Exception {
        launcherTakesBadges();
        huaWritesToMing("在嗎?");
        mingOpensChatRooms(); // over act_main while the message comes
        await("the message kept", () -> CategoryDatabase.getUnreadCount(host.app) == 1); // the count the launcher badge shows
        act_main main = (act_main) Screens.press(host, "返回");
        assertTrue(dotOverAccount(main));
        logOutAndIn(main, "0922333444", "secret2"); // 阿華 has no chats on this phone
        assertFalse(dotOverAccount(main));
        assertEquals(0, badge());
        logOutAndIn(main, "0912345678", "secret1"); // 小明's own total is back
        assertTrue(dotOverAccount(main));
        assertEquals(1, badge());
        main.findViewById(R.id.accountChatRooms).performClick();
        Activity again = host.settle();
        await("room listed again", () -> AppHost.visibleTexts(again).contains("阿華攝影"));
        act_chat opened = (act_chat) Screens.press(host, "阿華攝影");
        await("read", () -> AppHost.visibleTexts(opened).contains("在嗎?") && CategoryDatabase.getUnreadCount(host.app) == 0);
        Screens.press(host, "返回");
        assertEquals(main, Screens.press(host, "返回"));
        assertFalse(dotOverAccount(main));
    }

    /** A launcher that shows badges takes ShortcutBadger's broadcast. */
    private void launcherTakesBadges() throws Exception {
        ComponentName launcher = new ComponentName("launcher.example", "launcher.example.BadgeReceiver");
        shadowOf(host.app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(host.app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /** The count on the app's launcher icon: the last one that ShortcutBadger broadcast to the launcher (-1: none). */
    private int badge() {
        int count = -1;
        for (Intent sent : shadowOf(host.app).getBroadcastIntents().toArray(new Intent[0])) { // a copy: the chat service broadcasts meanwhile
            if (sent.hasExtra("badge_count")) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    @Test
    public void messageArrivingInTheBackgroundIsKeptAndNotified() throws Exception {
        launcherTakesBadges();
        huaWritesToMing("你好", "我想知道更多資訊");
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        act_main main = (act_main) host.settle();
        AppHost.tap(main.findViewById(R.id.mainSelectionBar), 4.5f / 5, 0.5f);
        Activity login = host.settle();
        ((EditText) login.findViewById(R.id.frg_login_account)).setText("0912345678");
        ((EditText) login.findViewById(R.id.frg_login_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        host.settle();

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("badge of the two", () -> badge() == 2);
        await("notification", () -> shadowOf(manager).getAllNotifications().size() > 0);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // the chat service takes the two in either order, and the notification shows the one it took last
        assertTrue(List.of("阿華攝影: 你好", "阿華攝影: 我想知道更多資訊").contains(shadowOf(shown).getContentText().toString()));
        act_chat chat = (act_chat) host.launch(act_chat.class, shadowOf(shown.contentIntent).getSavedIntent());
        rowShowing(chat, "你好");
        rowShowing(chat, "我想知道更多資訊");
        await("badge down", () -> badge() == 0);
    }

    @Test
    public void itemsChosenInTheChatReachTheOtherAndOpenTheItem() throws Exception {
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat chat = openChat("u1001", "小明的租借店");
        await("xmpp login", this::xmppLoggedIn);
        chat.findViewById(R.id.btn_item).performClick();
        Activity picker = host.settle();
        await("mine and theirs", () -> AppHost.visibleTexts(picker).containsAll(List.of("活動攝影", "四人帳篷")));
        Person.tap(host, "活動攝影");
        Person.tap(host, "四人帳篷");
        Person.tap(host, "下一步");
        assertEquals(chat, host.current());
        await("both carried", () -> this.chat.archived("u1001") >= 2);
        logOut();

        Person.logIn(host, "ming@example.com", "secret1", "u1001");
        act_chat mine = openChat("u1002", "阿華攝影");
        rowShowing(mine, "四人帳篷");
        Listings.tap(rowShowing(mine, "活動攝影"), "查看物品"); // its bubble
        await("item page", () -> host.current() instanceof act_description);
        assertEquals(503L, host.current().getIntent().getLongExtra("pid", 0));
    }

    /** Scrolls the chat's list, as a person does, until a row shows the text (the messages come in either order); returns that row. */
    private View rowShowing(act_chat chat, String text) throws InterruptedException {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        View[] row = {null};
        int[] at = {0};
        await(text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) row[0] = list.getChildAt(i);
            if (row[0] == null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(at[0]++ % list.getAdapter().getItemCount());
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void contractsOfTheTwoUsersAreListedFromTheChat() throws Exception {
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        openChat("u1001", "小明的租借店").findViewById(R.id.btn_contract).performClick();
        Activity contracts = host.settle();
        await("listed", () -> AppHost.visibleTexts(contracts).containsAll(List.of("合約", "單眼相機", "活動攝影", "等待分享人同意")));
        assertTrue(AppHost.visibleTexts(contracts).contains("返回"));
    }

    @Test
    public void picturesFromGalleryAndCameraGoToTheImageStoreAndToTheOther() throws Exception {
        S3Server s3 = S3Server.start().useForApp();
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat chat = openChat("u1001", "小明的租借店");
        await("xmpp login", this::xmppLoggedIn);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        for (int n = 1; n <= 2; n++) { // one from the gallery, one from the camera
            if (n == 1) host.pickFromGallery(chat, chat.findViewById(R.id.btn_picture), host.picture(400, 300));
            else host.takePhoto(chat, chat.findViewById(R.id.btn_camera), host.picture(300, 400));
            Activity filter = host.settle();
            filter.findViewById(R.id.AdjustmentAcceptButton).performClick();
            host.settle();
            filter.findViewById(R.id.complete).performClick();
            assertEquals(chat, host.settle());
            int count = n;
            await("stored", () -> s3.keys("xmppbucketsp", "U1002_U1001_").size() == count);
            host.play(500); // the upload's end is told to act_chat, which sends the message
        }
        List<String> keys = s3.keys("xmppbucketsp", "U1002_U1001_");
        logOut();

        Person.logIn(host, "ming@example.com", "secret1", "u1001");
        act_chat mine = openChat("u1002", "阿華攝影");
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        Set<Object> shown = new TreeSet<>();
        int[] at = {0};
        await("both shown", () -> { // the person scrolls through the chat
            for (int i = 0; i < list.getChildCount(); i++) shown.add(list.getChildAt(i).findViewById(R.id.img).getTag());
            if (list.getAdapter().getItemCount() > 0) list.scrollToPosition(at[0]++ % list.getAdapter().getItemCount());
            return shown.size() == 2;
        });
        assertEquals(new TreeSet<>(List.of(s3.endpoint + "/xmppbucketsp/" + keys.get(0), s3.endpoint + "/xmppbucketsp/" + keys.get(1))), shown);
        list.getChildAt(0).findViewById(R.id.img).performClick();
        Object tapped = list.getChildAt(0).findViewById(R.id.img).getTag();
        assertEquals(tapped, host.settle().getIntent().getBundleExtra("data").getStringArrayList("PhotoUrls").get(0));
    }

    /** 阿華 publishes his rented projector second-hand from the chat, as the upload tests do from act_main. */
    @Test
    public void itemPublishedFromTheChatIsSentAsAnItemMessage() throws Exception {
        S3Server s3 = S3Server.start().useForApp();
        server.items.get(514L).addProperty("img1", s3.put("shareapisp", "u1002_514.jpg", Files.readAllBytes(host.picture(650, 650).toPath())));
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat chat = openChat("u1001", "小明的租借店");
        await("xmpp login", this::xmppLoggedIn);
        assertFalse(chat.findViewById(R.id.btn_post).getGlobalVisibleRect(new Rect())); // below the input row until 更多 opens it
        Person.tap(host, "更多");
        host.play(400);
        assertTrue(chat.findViewById(R.id.btn_post).getGlobalVisibleRect(new Rect()));
        Person.tap(host, "發佈");
        host.current().findViewById(R.id.icon_upload_secondhand).performClick();
        host.settle().findViewById(R.id.UploadFromItem).performClick();
        Activity pick = host.settle();
        await("my rentals", () -> AppHost.visibleTexts(pick).contains("投影機"));
        Person.tap(host, "投影機");
        pick.findViewById(R.id.NextStep).performClick();
        Activity upload = host.settle();
        await("its photo", () -> ((act_upload) upload).getUploadScreen().getPictures().size() == 1);
        upload.findViewById(R.id.complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        await("published", () -> AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("發佈成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.Accept).performClick();
        assertEquals(chat, host.settle());
        // act_chat reloads its history 100 ms after it starts again, over the message it just added: the app
        // counts on the chat server having it by then, so no clock runs until the server has it.
        assertTrue(host.await(() -> this.chat.archived("u1001") > 0));
        await("shown", () -> AppHost.visibleTexts(chat).containsAll(List.of("物品已上架!", "投影機")));
        chat.finish();
        act_chat again = openChat("u1001", "小明的租借店");
        await("carried", () -> AppHost.visibleTexts(again).containsAll(List.of("物品已上架!", "投影機")));
        Person.tap(host, "查看物品"); // the bubble's word opens the item
        await("item page", () -> host.current() instanceof act_description);
    }

    /** 阿華 follows 小明 (seed): the chat's menu unfollows and follows him again, and shows his profile. */
    @Test
    public void chatMenuUnfollowsAndFollowsTheUserAndShowsHim() throws Exception {
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        act_chat chat = openChat("u1001", "小明的租借店");
        await("xmpp login", this::xmppLoggedIn);
        Screens.press(host, "選單");
        View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        for (String shown : new String[]{"取消追蹤此用戶", "追蹤此用戶"}) {
            await(shown, () -> AppHost.visibleTexts(menu).contains(shown));
            menu.findViewById(R.id.tract_user).performClick();
        }
        await("followed again", () -> AppHost.visibleTexts(menu).contains("取消追蹤此用戶"));
        menu.findViewById(R.id.view_user).performClick();
        Activity profile = host.settle();
        await("profile", () -> AppHost.visibleTexts(profile).containsAll(List.of("小明的租借店", "u1001", "追蹤中")));
    }

    @Test
    public void chatMenuComplaintOffersTheOpenContractsOrSaysThereIsNone() throws Exception {
        Person.logIn(host, "ming@example.com", "secret1", "u1001");
        act_chat chat = openChat("u1002", "阿華攝影");
        await("xmpp login", this::xmppLoggedIn);
        chat.findViewById(R.id.dropDown).performClick();
        View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.sue_user).performClick();
        assertEquals(SueContractListActivity.class, host.settle().getClass());
        host.current().finish();
        for (long cid = 9001; cid <= 9006; cid++) ContractRoutes.contract(cid).addProperty("contractstage", 1); // none paid
        host.settle();
        menu.findViewById(R.id.sue_user).performClick();
        host.settle();
        assertEquals(chat, host.current());
        View[] told = new View[1];
        await("told there is none", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppHost.visibleTexts(told[0] = d.getWindow().getDecorView()).contains("您與此用戶沒有任何訂單\n故無法提出申訴")));
        assertTrue(Screens.find(told[0], "您與此用戶沒有任何訂單\n故無法提出申訴", false).getBottom() <= Screens.find(told[0], "確定", false).getTop()); // the message, then 確定
    }

    /** After logging out, a chat still opened (from a notification left in the tray) sends nothing: the chat service ignores it. */
    @Test
    public void noChatWhenLoggedOut() throws Exception {
        Person.logIn(host, "hua@example.com", "secret2", "u1002");
        openChat("u1001", "小明的租借店");
        await("xmpp login", this::xmppLoggedIn);
        logOut();
        send(openChat("u1001", "小明的租借店"), "還在嗎?");
        host.play(1000);
        assertEquals(0, this.chat.archived("u1001"));
    }
}
