/*
 * Tests the account settings while the user is logged in: logging out, and changing the phone
 * number or e-mail through a code sent to the new contact. Each test runs against the stub API
 * server, and the stored session is cleared both before and after the test, so no login carries
 * over between tests. openContactPage() logs in and opens the contact page directly, and enter()
 * types into the page's single field and taps complete. That same field takes first the new value
 * and then the code.
 */
package com.app.dragondrum.shareapp.ui_setting;

import static com.app.dragondrum.shareapp.AccountSteps.loggedIn;
import static com.app.dragondrum.shareapp.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.act_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        // A session left by an earlier test would change where the screens lead, so it is cleared
        // before the test starts.
        AccountSteps.forgetSession(host);
    }

    @After
    public void stop() throws Exception {
        AccountSteps.forgetSession(host);
        server.stop();
    }

    @Test
    public void logOutFromSettings() {
        act_main main = loggedIn(host, "0912345678", "secret1");
        main.findViewById(R.id.accountSetting).performClick();
        host.settle().findViewById(R.id.logout).performClick();
        // Logging out must return to the same main screen instance, not open a new one.
        assertEquals(main, host.settle());
        assertEquals("登出成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountPrefs.isLoggedIn(host.app));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // The stored values are emptied, not removed: if they had been removed, the null default
        // would come back instead of "".
        assertEquals("", prefs.getString("lasttoken", null));
        assertEquals("", prefs.getString("uname", null));
        assertEquals(View.GONE, main.findViewById(R.id.accountPanel).getVisibility());
        tap(main.findViewById(R.id.mainSelectionBar), 0.9f);
        // With no session left, this tap must lead to the login screen.
        assertEquals(act_login.class, host.settle().getClass());
    }

    /** act_setting_account as act_wallet opens it for the phone (200) or e-mail (202) of the bank info, with the password. */
    private Activity openContactPage(int page, String value) {
        // The page is launched directly only after a real login, so the session it relies on
        // exists.
        loggedIn(host, "0912345678", "secret1");
        host.launch(act_setting_account.class, new Intent().putExtra("args", page).putExtra("value", value).putExtra("password", "secret1"));
        return host.settle();
    }

    private void enter(Activity screen, String value) {
        ((TextView) screen.findViewById(R.id.editText)).setText(value);
        screen.findViewById(R.id.complete).performClick();
        // Settling after each tap lets the server's answer arrive before the next assertion.
        host.settle();
    }

    @Test
    public void changePhoneWithCodeSentToIt() {
        Activity screen = openContactPage(200, "0912345678");
        assertTrue(AppHost.visibleTexts(screen).contains("清除")); // the word over the field's cross
        enter(screen, "0933000111");
        // The title switching to the code prompt shows that the new number was accepted and a code
        // was asked for.
        assertEquals("請輸入驗證碼", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The stub server records each code it sends, so the test reads the code the app is
        // expecting.
        enter(screen, server.codeSentTo("0933000111"));
        assertEquals("0933000111", PreferenceManager.getDefaultSharedPreferences(host.app).getString("umobilephone", null));
    }

    @Test
    public void changeEmailRefusesWrongCodeThenTakesRightOne() {
        Activity screen = openContactPage(202, "ming@example.com");
        // A value with no "@" is refused with a toast before any code is sent.
        enter(screen, "ming.example.com");
        assertEquals("信箱格式錯誤!", ShadowToast.getTextOfLatestToast());
        enter(screen, "ming@new.example.com");
        String code = server.codeSentTo("ming@new.example.com");
        // The wrong code is chosen to differ from the real one: if the real code is "0000", "1111"
        // is sent, and otherwise "0000", so the refusal always runs.
        enter(screen, code.equals("0000") ? "1111" : "0000");
        assertEquals("驗證碼錯誤", ShadowToast.getTextOfLatestToast());
        enter(screen, code);
        assertEquals("ming@new.example.com", PreferenceManager.getDefaultSharedPreferences(host.app).getString("uemail", null));
    }
}
