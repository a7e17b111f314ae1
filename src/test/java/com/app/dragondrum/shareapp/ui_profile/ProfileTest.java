/*
 * Runs Robolectric tests of editing one's own profile against a stub API server, with the stored
 * session cleared before and after each test. Each test logs in by phone number and opens
 * act_profile from act_main's account entry. One test edits the name and the description on their
 * own screens, types the website and occupation directly, and saves once; it then checks the
 * locally stored profile and act_main's texts. The other test saves a blank nickname and expects a
 * dialog, the profile still open and the stored name unchanged.
 */
package com.app.dragondrum.shareapp.ui_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.ui_main.act_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        // Clearing here and again in teardown keeps a login from carrying over between tests.
        AccountSteps.forgetSession(host);
    }

    @After
    public void stop() throws Exception {
        AccountSteps.forgetSession(host);
        server.stop();
    }

    private Activity openProfile() {
        Activity main = AccountSteps.loggedIn(host, "0912345678", "secret1");
        main.findViewById(R.id.accountProfile).performClick();
        Activity profile = host.settle();
        // Fails at once if the account entry opens anything other than act_profile.
        assertEquals(act_profile.class, profile.getClass());
        return profile;
    }

    @Test
    public void editMyProfile() {
        Activity profile = openProfile();
        assertTrue(AppHost.visibleTexts(profile).contains("返回"));
        profile.findViewById(R.id.user_name).performClick();
        Activity name = host.settle();
        ((EditTextWithCounter) name.findViewById(R.id.EditTextWithCounterUserName)).setText("小明的相機店");
        // Saving the name screen returns to the same profile instance, which the following clicks
        // keep using.
        name.findViewById(R.id.save).performClick();
        host.settle();
        profile.findViewById(R.id.TextHintHolderUserDesc).performClick();
        Activity desc = host.settle();
        ((EditTextWithCounter) desc.findViewById(R.id.EditTextWithCounterUserDesc)).setText("只租相機");
        desc.findViewById(R.id.save).performClick();
        host.settle();
        ((TextView) profile.findViewById(R.id.user_website)).setText("https://ming.example.com");
        ((TextView) profile.findViewById(R.id.occupation)).setText("攝影師");
        // This one save sends all four edits, after which the profile closes back to act_main.
        profile.findViewById(R.id.save).performClick();

        Activity main = host.settle();
        assertEquals(act_main.class, main.getClass());
        user_profile_data stored = UserProfileStore.loadUserProfile(host.app);
        assertEquals("小明的相機店", stored.name);
        assertEquals("只租相機", stored.autobiography);
        assertEquals("https://ming.example.com", stored.webiste);
        assertEquals("攝影師", stored.occupation);
        // The city was never edited, so it must still hold its seeded value.
        assertEquals("台北市", stored.city);
        assertTrue(AppHost.visibleTexts(main).contains("小明的相機店"));
    }

    @Test
    public void blankNicknameIsNotSaved() {
        Activity profile = openProfile();
        ((TextView) profile.findViewById(R.id.user_name)).setText(" ");
        // A single space counts as blank, so the save must keep the profile on top with a dialog
        // showing.
        profile.findViewById(R.id.save).performClick();
        assertEquals(profile, host.settle());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The stored name keeps its seeded value because the blank one was refused.
        assertEquals("小明的租借店", UserProfileStore.loadUserProfile(host.app).name);
    }
}
