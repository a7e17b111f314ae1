/*
 * Runs FCM pushes end to end under Robolectric. The stub API server queues a notice for u1001
 * under the device's token, the test delivers it to the app, and then checks the single
 * notification posted and the screen its content intent opens. logIn must come first so the token
 * is registered before any push. The last test starts the splash with the extras of a tray tap
 * while the app is not running.
 */
package com.app.dragondrum.shareapp.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.app.dragondrum.shareapp.ui_wish.act_view_wish;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.NotificationRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    private ApiServer server;
    /**
     * A new AppHost comes with each test, since JUnit builds a fresh instance of the class per
     * test method.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs u1001 in from the splash with saved credentials; the SDK then tells the app its token, which the app registers. */
    private void logIn() throws Exception {
        saveCredentials();
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        host.settle();
        host.refreshToken();
    }

    private void saveCredentials() throws Exception {
        host.saveLogin("ming@example.com", "secret1", "u1001");
    }

    /** Sends a notice from the server, has FCM deliver it, and answers the screen its notification opens. */
    private Intent push(int type, String content) {
        // The content string is parsed into a JsonObject and sent as type's payload for u1001.
        NotificationRoutes.send(server, "u1001", type, new JsonParser().parse(content).getAsJsonObject());
        // Takes the messages queued for this device's current token. Exactly one is expected, so
        // nothing from an earlier push may still be waiting.
        List<Map<String, String>> held = NotificationRoutes.take(server, FirebaseInstanceId.getInstance().getToken());
        assertEquals(1, held.size());
        host.deliverPush(held.get(0));
        List<Notification> shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The count stays at one across the successive pushes of one test, so each new notice
        // takes the earlier one's place in the tray.
        assertEquals(1, shown.size());
        // Gives null when the notification opens nothing, as for type 6; otherwise it gives the
        // intent saved in its PendingIntent.
        return shown.get(0).contentIntent == null ? null : shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensItsScreen() throws Exception {
        logIn();
        // Type 4 with inner type 2 opens act_description, and pid arrives as a long extra.
        Intent item = push(4, "{\"type\":2,\"pid\":503,\"content\":\"阿華攝影上架了活動攝影\"}");
        assertEquals(act_description.class.getName(), item.getComponent().getClassName());
        assertEquals(503L, item.getLongExtra("pid", 0));
        // Type 1 opens act_contract. cid is a JSON number, yet the extra is the string "9001".
        Intent contract = push(1, "{\"cid\":9001,\"owneruid\":\"u1001\",\"lesseeuid\":\"u1002\",\"content\":\"阿華攝影申請租借\"}");
        assertEquals(act_contract.class.getName(), contract.getComponent().getClassName());
        assertEquals("9001", contract.getStringExtra("cid"));
        Intent wish = push(7, "{\"id\":12,\"content\":\"有人回應了你的許願\"}");
        assertEquals(act_view_wish.class.getName(), wish.getComponent().getClassName());
        assertEquals(12L, wish.getLongExtra("id", 0));
        // For type 3 the cid sits inside a JSON string held in content, escaped twice in Java, and
        // the app still reads 9002 from it.
        Intent inContent = push(3, "{\"content\":\"{\\\"cid\\\":9002,\\\"owneruid\\\":\\\"u1001\\\"}\"}");
        assertEquals(act_contract.class.getName(), inContent.getComponent().getClassName());
        assertEquals("9002", inContent.getStringExtra("cid"));
    }

    @Test
    public void systemNoticeNotifiesWithoutAScreenAndTellsTheOpenScreens() throws Exception {
        logIn();
        assertNull(push(6, "{\"content\":\"系統維護通知\"}"));
        // The last broadcast the app sent is addressed to "xmpp", which tells the screens that are
        // open.
        Intent told = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals("xmpp", told.getStringExtra("receiver"));
    }

    @Test
    public void trayTapWhileTheAppIsNotRunningReachesTheScreenThroughTheSplash() throws Exception {
        saveCredentials();
        // type is the string "4" and data a JSON string. The splash logs in with the saved
        // credentials and then forwards to the item.
        Intent tap = new Intent(host.app, act_splash.class).putExtra("type", "4").putExtra("data", "{\"pid\":503}");
        host.launch(act_splash.class, tap);
        Activity screen = host.settle();
        // On failure the message names the screen that came up instead.
        assertTrue(String.valueOf(screen), screen instanceof act_description);
        assertEquals(503L, screen.getIntent().getLongExtra("pid", 0));
    }
}
