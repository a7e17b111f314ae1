/*
 * Exercises the settings screen reached from the account tab: the sound switch, three web pages,
 * feedback, and the password change and first-time password set. The shared AppHost is a field,
 * and JUnit makes a new test instance for each test, so each test gets a fresh host. Helpers tap a
 * view and settle, open a web page and read the URL it loaded before going back, and type into the
 * app's custom input fields. The stub server's settings and recorded feedback are read directly to
 * confirm what the app sent.
 */
package com.app.dragondrum.shareapp.ui_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.customlayout.customView.InputStyle.InputStyle2;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.ui_main.AccountTab;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.app.dragondrum.shareapp.ui_web.act_web;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import stubserver.ApiServer;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
    private ApiServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns whichever activity is in front once the click has been handled, which may be the
        // same screen.
        return host.settle();
    }

    private Activity openSettings() throws Exception {
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity setting = AccountTab.tap(host, main, R.id.accountSetting);
        assertEquals(act_setting.class, setting.getClass());
        return setting;
    }

    private String webPage(Activity setting, int option) {
        Activity web = click(setting, option);
        assertEquals(act_web.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.act_webview_content)).getLastLoadedUrl();
        // Going back leaves the settings screen in front, so the next call can click on it again.
        Screens.press(host, "返回");
        return url;
    }

    private static void type(Activity a, int id, String text) {
        ((EditTextActiveLine) a.findViewById(id)).setEditText(text);
    }

    @Test
    public void settingsSoundPagesFeedbackAndResetPassword() throws Exception {
        Activity setting = openSettings();
        assertTrue(AppHost.visibleTexts(setting).contains("返回"));
        assertTrue(AppHost.drawnTexts(setting.findViewById(R.id.app_version)).contains("version : 1.5.2"));
        ((Switch) setting.findViewById(R.id.notification)).performClick();
        // The switch starts on, with true as the default, so reading false proves the tap was
        // stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("sound", true));

        assertEquals("https://bk.market-app.example/uiux/faq.html?device=app", webPage(setting, R.id.account_faq));
        assertEquals("https://bk.market-app.example/uiux/termsofservice.html?device=app", webPage(setting, R.id.account_service));
        assertEquals("https://bk.market-app.example/uiux/aboutus.html", webPage(setting, R.id.account_about_us));

        Activity feedback = click(setting, R.id.account_feedback);
        ((EditText) feedback.findViewById(R.id.editText)).setText("ming@example.com");
        String message = "從相簿選了照片按下完成後，畫面一直顯示上傳中，等了五分鐘仍然無法上傳照片，請協助"; // 40 characters
        ((InputStyle2) feedback.findViewById(R.id.message)).setResult(message);
        click(feedback, R.id.complete);
        assertEquals(message, WalletRoutes.of(server).feedback.get(0).get("message").getAsString());
        // The name sent with the feedback is not typed on the page; it comes from the logged-in
        // account.
        assertEquals("小明的租借店", WalletRoutes.of(server).feedback.get(0).get("name").getAsString());

        Activity reset = click(setting, R.id.account_reset_pwd);
        assertEquals(act_setting_account.class, reset.getClass());
        type(reset, R.id.old_pwd, "secret1");
        type(reset, R.id.frg_registration_pwd1, "newpass99");
        type(reset, R.id.frg_registration_pwd2, "newpass99");
        click(reset, R.id.complete);
        assertEquals("密碼更換成功", ShadowToast.getTextOfLatestToast());
        // The stored password is encrypted, so it is decrypted before being compared with the new
        // one.
        assertEquals("newpass99", CryptoUtil.decrypt(PreferenceManager.getDefaultSharedPreferences(host.app).getString("lastkey", "")));

        // A fresh start from the splash screen must log in with the new stored password and reach
        // the main screen.
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(act_main.class, host.settle().getClass());
    }

    @Test
    public void wrongOldPasswordIsRefusedAndAnAccountWithoutOneSetsIt() throws Exception {
        Activity setting = openSettings();
        Activity reset = click(setting, R.id.account_reset_pwd);
        type(reset, R.id.old_pwd, "secret0");
        type(reset, R.id.frg_registration_pwd1, "newpass99");
        type(reset, R.id.frg_registration_pwd2, "newpass99");
        // A wrong old password keeps the reset screen in front.
        assertEquals(reset, click(reset, R.id.complete));
        assertEquals("登入密碼錯誤", ShadowToast.getTextOfLatestToast());
        click(reset, R.id.icon_back);

        // An account registered through Facebook has no password.
        JsonObject ming = server.settings.getAsJsonArray("users").get(0).getAsJsonObject();
        // The stub server keeps its users as live JSON, so removing the field here changes what it
        // answers, and the set password is later read back from this same object.
        ming.remove("password");
        Activity create = click(setting, R.id.account_reset_pwd);
        assertTrue(AppHost.visibleTexts(create).contains("設定密碼"));
        ((EditText) create.findViewById(R.id.frg_registration_pwd1)).setText("abc12345");
        ((EditText) create.findViewById(R.id.frg_registration_pwd2)).setText("abc12345");
        click(create, R.id.complete);
        assertEquals("abc12345", ming.get("password").getAsString());
        // Setting a password also stores it locally, encrypted.
        assertEquals("abc12345", CryptoUtil.decrypt(PreferenceManager.getDefaultSharedPreferences(host.app).getString("lastkey", "")));
    }

    /** The password check that the server answers with an error closes its loading dialog. */
    @Test
    public void failedPasswordCheckClosesItsLoadingDialog() throws Exception {
        Activity setting = openSettings();
        // One frame is played before the server address is changed, so that only the password
        // check after it goes to the failing address.
        host.play(16);
        System.setProperty("shareapp.api.server", server.url("Gone"));
        // The failed check leaves the settings screen in front.
        assertEquals(setting, click(setting, R.id.account_reset_pwd));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
