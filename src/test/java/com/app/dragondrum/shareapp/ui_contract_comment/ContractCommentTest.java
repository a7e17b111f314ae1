/*
 * Drives the ratings screen act_contract_comment in two ways: from an item page and from a user's
 * profile, then checks which ratings each of its tabs lists. Each test gets a fresh AppHost and
 * its own ApiServer, which useForApp sets up before any screen starts and stopServer stops. The
 * Screens helpers start the app, tap by visible text and return the activity that ends up on top.
 */
package com.app.dragondrum.shareapp.ui_contract_comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
public class ContractCommentTest {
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
    public void viewASharersRatingsFromTheItemPage() throws Exception {
        // Null starts the app with no account logged in.
        Screens.start(host, null);
        Screens.open(host, "單眼相機");
        Activity ratings = Screens.open(host, "查看更多評價");
        assertEquals(act_contract_comment.class, ratings.getClass());
        List<String> texts = AppHost.visibleTexts(ratings);
        for (String t : new String[] {"小明的租借店的評價", "作為分享人", "作為使用人", "帳篷乾淨", "相機狀況很好", "阿華攝影"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // The first sharer rating must come before the second in the visible texts, which is the
        // order the rows are shown in.
        assertTrue(texts.indexOf("帳篷乾淨") < texts.indexOf("相機狀況很好"));
        assertTrue(texts.contains("返回"));

        // Index 1 is the second tab; for this shop it shows only the empty-list text.
        selectTab(ratings, 1);
        assertTrue(AppHost.visibleTexts(ratings).toString(), AppHost.visibleTexts(ratings).contains("目前沒有評價"));
    }

    @Test
    public void viewAUsersRatingsAsUserFromTheProfile() throws Exception {
        Screens.start(host, null);
        Screens.open(host, "活動攝影");
        Activity profile = Screens.open(host, "查看個人檔案");
        // The profile's check_user_comment button opens the ratings screen, and settle returns
        // that activity once pending work has run.
        profile.findViewById(R.id.check_user_comment).performClick();
        Activity ratings = host.settle();
        assertTrue(AppHost.visibleTexts(ratings).contains("阿華攝影的評價"));
        selectTab(ratings, 1);
        assertTrue(AppHost.visibleTexts(ratings).toString(), AppHost.visibleTexts(ratings).contains("準時歸還"));
    }

    /**
     * Selects a tab of the ratings screen's TabLayout and lets the reload run before the caller
     * reads texts; getTabAt gives null past the last tab, so a bad index throws here.
     */
    private void selectTab(Activity ratings, int index) {
        ((TabLayout) ratings.findViewById(R.id.Tabs)).getTabAt(index).select();
        host.settle();
    }
}
