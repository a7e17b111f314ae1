/*
 * Covers the three ways the splash screen can start: a first start leading through the tutorial, a
 * version below the server's minimum, and a start with saved credentials. Each test makes its own
 * AppHost and uses the stub API server, whose settings can be changed before the launch.
 */
package com.app.dragondrum.shareapp.ui_splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.ui_main.act_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartGoesThroughTutorialToMainScreenWithRecommendations() {
        AppHost host = new AppHost();
        // No preferences are set on this path, so the app treats it as a first start and shows the
        // tutorial.
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        Activity tutorial = host.settle();
        assertEquals(act_tutorial.class, tutorial.getClass());

        tutorial.findViewById(R.id.SkipLayout).performClick();
        Activity main = host.settle();
        assertEquals(act_main.class, main.getClass());
        List<String> texts = AppHost.visibleTexts(main);
        // Every visible text is passed as the failure message, so a missing recommendation shows
        // what was on screen instead.
        assertTrue(texts.toString(), texts.contains("單眼相機"));
    }

    @Test
    public void outdatedVersionIsAskedToUpgrade() {
        // The minimum version is set above the app's own version, so the upgrade prompt must show.
        server.settings.addProperty("min_version", "9.0");
        AppHost host = new AppHost();
        Activity splash = host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        // The splash screen stays in front under the dialog.
        assertEquals(splash, host.settle());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.UpgradeAppAlert), message.getText().toString());
    }

    @Test
    public void savedCredentialsLogInAndGoStraightToMainScreen() throws Exception {
        AppHost host = new AppHost();
        // These are the values a previous login leaves behind: the encrypted login name and
        // password, the login type and the user id.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("firstTime", false)
                .putString("lasttoken", CryptoUtil.encrypt("ming@example.com")).putString("lastkey", CryptoUtil.encrypt("secret1"))
                .putInt("type", 1).putString("UID", "u1001").commit();
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));

        assertEquals(act_main.class, host.settle().getClass());
        assertTrue(AccountPrefs.isLoggedIn(host.app));
        // The user id is read from the app's global profile after the login, not from the
        // preferences.
        assertEquals("u1001", GlobalState.userProfile.uid);
        assertEquals(36, AccountPrefs.getPassword(host.app).length());
    }
}
