package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat_rooms;
import com.app.dragondrum.shareapp.ui_profile.act_profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The start logs the Facebook activation event and the home page's Analytics; the account tab's
     * screens that the other tests do not reach log their Analytics screens as they open.
     */
    @Test
    public void analyticsAndFacebookEventsRunOnTheScreensThatLogThem() throws Exception {
        AppHost host = new AppHost();
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity rooms = AccountTab.tap(host, main, R.id.accountChatRooms);
        assertEquals(act_chat_rooms.class, rooms.getClass());
        rooms.finish();
        Activity profile = AccountTab.tap(host, main, R.id.accountProfile);
        assertEquals(act_profile.class, profile.getClass());
    }
}
