/*
 * Tests the two follow lists opened from the account tab: the people following the user, and the
 * people the user follows. One test opens a profile from a row, and another cancels a follow
 * through its confirm dialog and checks the empty message. The last test points the API at a
 * failing address and checks that the loading dialog closes. Every test runs on a 360 by 1800 dp
 * screen.
 */
package com.app.dragondrum.shareapp.ui_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
public class TrackListTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void followingMeListOpensTheProfile() throws Exception {
        Activity main = Screens.start(host, "ming@example.com");
        // Tab 4 is the tab whose views hold both list entries.
        Screens.tab(host, main, 4);
        main.findViewById(R.id.accountTrackMeList).performClick();
        Activity list = host.settle();
        assertEquals(act_track_me_list.class, list.getClass());
        assertTrue(AppHost.visibleTexts(list).contains("追蹤我的人"));
        // Tapping the row's text must open that user's profile, showing the id in its own field.
        Activity profile = Screens.open(host, "阿華攝影");
        assertEquals(FragmentViewActivity.class, profile.getClass());
        assertEquals("u1002", ((TextView) profile.findViewById(R.id.user_uid)).getText().toString());
    }

    @Test
    public void myFollowListCancelsAFollow() throws Exception {
        // This account is one that follows the other account, so its list has a row to cancel.
        Activity main = Screens.start(host, "hua@example.com");
        Screens.tab(host, main, 4);
        main.findViewById(R.id.accountMyTrackList).performClick();
        Activity list = host.settle();
        assertEquals(act_my_track_list.class, list.getClass());
        assertTrue(AppHost.visibleTexts(list).contains("我的追蹤"));
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("小明的租借店"));

        Screens.open(host, "追蹤中"); // his row's button, as the profile says for one followed
        Dialog confirm = ShadowDialog.getLatestDialog();
        View dialog = confirm.getWindow().getDecorView();
        // The question must end above the top of the confirm button, meaning the text comes before
        // the buttons.
        assertTrue(Screens.find(dialog, "確定要取消追蹤嗎?", false).getBottom() <= Screens.find(dialog, "確認", false).getTop()); // the question, then its buttons
        Screens.find(dialog, "確認", false).performClick();
        host.settle();
        // With its only follow cancelled, the list shows the empty message.
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("您還沒有追蹤任何人"));
    }

    /** The following-me list that the server answers with an error closes its loading dialog. */
    @Test
    public void failedFollowingMeListClosesItsLoadingDialog() throws Exception {
        Activity main = Screens.start(host, "ming@example.com");
        Screens.tab(host, main, 4);
        // Only requests made after this line go to the failing address, since the main screen is
        // already loaded.
        System.setProperty("shareapp.api.server", server.url("Gone"));
        main.findViewById(R.id.accountTrackMeList).performClick();
        // One 16 ms frame is played instead of settling, so the dialog state is read right after
        // the failed request.
        Activity list = host.play(16);
        assertEquals(act_track_me_list.class, list.getClass());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
