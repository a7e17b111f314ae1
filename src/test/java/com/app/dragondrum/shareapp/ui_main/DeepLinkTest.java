/*
 * Checks how an item link sent to act_deep_link opens. The manifest must route the link there. A
 * cold launch, and a launch while logged in on the main screen, must both end on the item's page
 * with the main screen under it. A launch while the app is ready hands over to splash when logged
 * out, and to the item page at once when logged in.
 */
package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/** The link act_description shares: https://www.item-board.example/?pid=N */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
public class DeepLinkTest {
    /**
     * Each launch wraps this constant in a new Intent, so no launch changes the constant itself.
     */
    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.item-board.example/?pid=503"));
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void openSharedItemLink() throws Exception {
        // Resolving through the package manager shows that the manifest, not the test, picks
        // act_deep_link for this link.
        assertEquals(act_deep_link.class.getName(), host.app.getPackageManager().resolveActivity(LINK, 0).activityInfo.name);
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("firstTime", false).commit();
        // The tutorial is marked as seen and isReady is cleared, so this first launch does not
        // take the ready path that the second test checks.
        application_variable.isReady = false;

        host.launch(act_deep_link.class, new Intent(LINK));
        assertItemShownAndBackReturnsToMain();

        // logged in, with the app on its main screen: the link opens the item over it
        Screens.start(host, "ming@example.com");
        host.launch(act_deep_link.class, new Intent(LINK));
        assertItemShownAndBackReturnsToMain();
    }

    /** The linked item's page is drawn with its data, and Back leaves it for the main screen (the link screen is gone). */
    private void assertItemShownAndBackReturnsToMain() {
        // play returns the activity in front after running the host for 500.
        Activity shown = host.play(500);
        assertEquals(act_description.class, shown.getClass());
        assertEquals(503L, shown.getIntent().getLongExtra("pid", 0));
        assertTrue(AppHost.visibleTexts(shown).contains("活動攝影"));
        shown.onBackPressed();
        // Whichever way the link came in, the main screen must be what remains after Back.
        assertEquals(act_main.class, host.settle().getClass());
    }

    @Test
    public void aLinkOpensTheItemAtOnceOnlyWhenTheAppIsReadyAndLoggedIn() {
        // Listings.start leaves the app on its main screen but logged out.
        Listings.start(host);
        assertFalse(AccountPrefs.isLoggedIn(host.app));
        host.launch(act_deep_link.class, new Intent(LINK));
        // The started screen is read from the application, because act_deep_link hands over to
        // another screen.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(act_splash.class.getName(), next.getComponent().getClassName());

        // Only the login flag changes between the two launches, so it alone decides between splash
        // and the item page.
        AccountPrefs.setLoggedIn(host.app, true);
        host.launch(act_deep_link.class, new Intent(LINK));
        next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(act_description.class.getName(), next.getComponent().getClassName());
        assertEquals(503L, next.getLongExtra("pid", 0));
    }
}
