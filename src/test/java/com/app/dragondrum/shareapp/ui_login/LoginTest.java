/*
 * Exercises act_login's phone and email login, Facebook sign-in, registration with a verification
 * code, and password reset against a stub API server, checking toasts, dialogs, saved login state
 * and the main screen's account panel. AccountSteps.forgetSession is called both before and after
 * each test. openLogin reaches the login screen through the main screen's account tab.
 * sendRegistration and the AccountSteps helpers fill the forms. assertLoggedInAs checks the end
 * state, and the tests read verification codes from server.codeSentTo.
 */
package com.app.dragondrum.shareapp.ui_login;

import static com.app.dragondrum.shareapp.AccountSteps.logIn;
import static com.app.dragondrum.shareapp.AccountSteps.startApp;
import static com.app.dragondrum.shareapp.AccountSteps.tap;
import static com.app.dragondrum.shareapp.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHolderStyle8;
import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        AccountSteps.forgetSession(host);
    }

    @After
    public void stop() throws Exception {
        AccountSteps.forgetSession(host);
        server.stop();
    }

    /** From act_main's 個人帳戶 tab, which asks for a login; returns act_login. */
    private Activity openLogin() {
        act_main main = startApp(host);
        // A tap at 0.9 of the bottom bar's width lands on its last tab, the account tab, the same
        // spot AccountTab.show touches.
        tap(main.findViewById(R.id.mainSelectionBar), 0.9f);
        Activity login = host.settle();
        assertEquals(act_login.class, login.getClass());
        assertTrue(AppHost.visibleTexts(login).contains("返回"));
        return login;
    }

    /** Fills the registration form with the account and the password twice, accepts the terms and sends it. */
    private void sendRegistration(Activity login, String account, String password) {
        type(login, R.id.frg_login_account, account);
        type(login, R.id.frg_registration_pwd1, password);
        type(login, R.id.frg_registration_pwd2, password);
        // The terms box is ticked by a touch at half its width, then register is clicked; there is
        // no settle here, so a caller either settles or, as for the '#' password, reads a toast
        // the form showed at once.
        tap(login.findViewById(R.id.accept_service), 0.5f);
        login.findViewById(R.id.frg_login_register).performClick();
    }

    /** In a frame of the whole window, each button's face ends at the button's own ends and its word (white) shows on it. */
    private static void assertWordsInButtons(Activity screen, int... ids) {
        // The whole window is drawn once, and each button is then checked in window coordinates,
        // which match the bitmap's because the bitmap is the decor view's.
        Bitmap frame = AppHost.drawn(screen.getWindow().getDecorView());
        for (int id : ids) {
            View button = screen.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // r is half the height, so left and right sit r in from each end, on the vertical
            // middle at at[1] + r; for a 200x60 button at (40, 500): r = 30, left = 70, right =
            // 210, middle y = 530.
            int r = button.getHeight() / 2, left = at[0] + r, right = at[0] + button.getWidth() - r, word = 0;
            assertNotEquals(Color.WHITE, frame.getPixel(left, at[1] + r));
            assertNotEquals(Color.WHITE, frame.getPixel(right, at[1] + r));
            // The word check counts white pixels over the full height between left and right; a
            // single white pixel is enough.
            for (int x = left; x < right; x++) for (int y = at[1]; y < at[1] + 2 * r; y++) if (frame.getPixel(x, y) == Color.WHITE) word++;
            assertTrue(word > 0);
        }
    }

    private void assertLoggedInAs(String uid, String name) {
        // host.current() is the front activity, so a login that left the login screen open fails
        // on the class check first.
        Activity main = host.current();
        assertEquals(act_main.class, main.getClass());
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountPrefs.isLoggedIn(host.app));
        assertEquals(uid, GlobalState.userProfile.uid);
        assertEquals(View.VISIBLE, main.findViewById(R.id.accountPanel).getVisibility());
        assertEquals(name, ((TextView) main.findViewById(R.id.accountName)).getText().toString());
    }

    @Test
    public void logInWithPhoneAndPassword() {
        logIn(host, openLogin(), "0912345678", "secret1");
        assertLoggedInAs("u1001", "小明的租借店");
        // The saved extra must start with the uid followed by an underscore.
        assertTrue(AccountPrefs.getExtra().startsWith("u1001_"));
    }

    @Test
    public void logInWithEmailAndPassword() {
        Activity login = openLogin();
        assertWordsInButtons(login, R.id.btn_login, R.id.btn_facebook_login);
        // After this tap the form checks the account as an email;
        // malformedAccountIsRefusedOnTheForm depends on the same switch.
        tap(login.findViewById(R.id.frg_login_SS1), 0.5f);
        logIn(host, login, "hua@example.com", "secret2");
        assertLoggedInAs("u1002", "阿華攝影");
    }

    @Test
    public void facebookUserLogsIn() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.btn_facebook_login).performClick();
        // fb2002 belongs to an existing account in the stub, so no dialog appears and u1002 logs
        // in directly.
        AccountSteps.facebookSignsIn(login, server, "fb2002", "阿華");
        host.settle();
        assertLoggedInAs("u1002", "阿華攝影");
    }

    @Test
    public void newFacebookUserIsRegisteredUnderFacebookName() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.btn_facebook_login).performClick();
        AccountSteps.facebookSignsIn(login, server, "fb3003", "小美");
        host.settle();
        // An unknown Facebook id brings up a confirm dialog; the positive button registers it, and
        // the permission prompt that follows is answered yes.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否用臉書創建帳號?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        AccountSteps.answerPermissions(host, true);
        host.settle();
        assertLoggedInAs("u1003", "小美");
        // The new profile also keeps the Facebook id it was made from.
        assertEquals("fb3003", GlobalState.userProfile.fbid);
    }

    @Test
    public void newFacebookUserWhoAlreadyLetTheAppStorePicturesIsRegistered() throws Exception {
        // With storage access granted in advance, this flow has no answerPermissions step before
        // the login check.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = openLogin();
        AppHost.drawn(login.getWindow().getDecorView());
        login.findViewById(R.id.btn_facebook_login).performClick();
        AccountSteps.facebookSignsIn(login, server, "fb3003", "小美");
        host.settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertLoggedInAs("u1003", "小美");
    }

    @Test
    public void registerByEmailWithResentCode() {
        Activity login = openLogin();
        login.findViewById(R.id.register).performClick();
        host.settle();
        tap(login.findViewById(R.id.frg_login_SS1), 0.5f);
        sendRegistration(login, "mei@example.com", "goodpass1");
        host.settle();
        String first = server.codeSentTo("mei@example.com");
        login.findViewById(R.id.frg_login_resend).performClick();
        host.settle();
        String code = server.codeSentTo("mei@example.com");
        // The resend may or may not issue a new code; only when it does is the old code typed, and
        // it must be refused before the latest one is used.
        if (!code.equals(first)) {
            type(login, R.id.frg_login_vcode, first);
            host.settle();
            assertEquals("驗證碼錯誤", ShadowToast.getTextOfLatestToast());
        }
        type(login, R.id.frg_login_vcode, code);
        host.settle();
        assertTrue(AppHost.visibleTexts(login).contains("返回"));
        type(login, R.id.frg_login_name, "小美");
        login.findViewById(R.id.frg_login_done).performClick();
        host.settle();
        assertLoggedInAs("u1003", "小美");
    }

    @Test
    public void registerByPhoneThenTheAccountShowsThePhoneAndTodaysJoinDate() {
        Activity login = openLogin();
        login.findViewById(R.id.register).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(login).contains("返回"));
        assertWordsInButtons(login, R.id.frg_login_register);
        View box = login.findViewById(R.id.accept_service); // the terms box shows where the finger lands on it
        // A pixel value of 0 is fully transparent, so this checks that the terms box draws
        // something at its centre.
        assertNotEquals(0, AppHost.drawn(box).getPixel(box.getWidth() / 2, box.getHeight() / 2));
        sendRegistration(login, "0933111222", "good#pass1");
        // The password with # is refused on the form before any request, and only the two password
        // fields are retyped; the account field keeps its value.
        assertEquals("不支持#字符", ShadowToast.getTextOfLatestToast());
        type(login, R.id.frg_registration_pwd1, "goodpass1");
        type(login, R.id.frg_registration_pwd2, "goodpass1");
        login.findViewById(R.id.frg_login_register).performClick();
        host.settle();
        type(login, R.id.frg_login_vcode, server.codeSentTo("0933111222"));
        host.settle();
        assertWordsInButtons(login, R.id.frg_login_done);
        type(login, R.id.frg_login_name, "阿強");
        login.findViewById(R.id.frg_login_done).performClick();
        host.settle();
        assertLoggedInAs("u1003", "阿強");

        Activity main = host.current();
        main.findViewById(R.id.accountViewUser).performClick();
        // The join date is formatted yyyy/MM/dd with Locale.US, so the digits and slashes match
        // the profile's 於…加入 line.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        List<String> profile = AppHost.visibleTexts(host.settle());
        assertTrue(profile.toString(), profile.contains("於" + today + "加入"));
        // The profile screen is closed so the next click lands on the main screen's account tab
        // again.
        host.current().finish();
        host.settle();
        main.findViewById(R.id.accountManagement).performClick();
        // account management opens first, and its verification item then opens the screen whose
        // mobile row must show the registered number.
        host.settle().findViewById(R.id.account_verification).performClick();
        Activity verification = host.settle();
        assertEquals("0933111222", ((TextHolderStyle8) verification.findViewById(R.id.btn_mobile)).getValueText());
    }

    @Test
    public void forgotPasswordThenLogInWithNewOne() {
        Activity login = openLogin();
        login.findViewById(R.id.forgot).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(login).contains("返回"));
        // The reset flow uses the same send button for both steps, the number and then the new
        // password.
        assertWordsInButtons(login, R.id.frg_login_send);
        type(login, R.id.frg_login_account, "0922333444");
        login.findViewById(R.id.frg_login_send).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(login).contains("返回"));
        type(login, R.id.frg_login_vcode, server.codeSentTo("0922333444"));
        host.settle();
        assertTrue(AppHost.visibleTexts(login).contains("返回"));
        assertWordsInButtons(login, R.id.frg_login_send);
        type(login, R.id.frg_registration_pwd1, "newpass99");
        type(login, R.id.frg_registration_pwd2, "newpass99");
        login.findViewById(R.id.frg_login_send).performClick();
        host.settle();
        assertLoggedInAs("u1002", "阿華攝影");
    }

    @Test
    public void forgotPasswordForAnUnknownNumberSaysSoAndLeavesNoLoadingShown() {
        Activity login = openLogin();
        login.findViewById(R.id.forgot).performClick();
        host.settle();
        // ShadowDialog.getLatestDialog() must not be null for the final check, so a dialog has to
        // have appeared during the send, and it must be closed once the unknown number is
        // reported.
        AppHost.drawn(login.getWindow().getDecorView());
        type(login, R.id.frg_login_account, "0900000001");
        login.findViewById(R.id.frg_login_send).performClick();
        host.settle();
        assertEquals("使用者不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void malformedAccountIsRefusedOnTheForm() {
        Activity login = openLogin();
        logIn(host, login, "12345", "secret1");
        assertEquals("手機格式錯誤!", ShadowToast.getTextOfLatestToast());
        tap(login.findViewById(R.id.frg_login_SS1), 0.5f);
        logIn(host, login, "ming.example.com", "secret1");
        assertEquals("信箱格式錯誤!", ShadowToast.getTextOfLatestToast());
        // Both bad formats are refused on the form, so the login screen stays in front and nothing
        // is saved.
        assertEquals(login, host.current());
        assertFalse(AccountPrefs.isLoggedIn(host.app));
    }

    @Test
    public void wrongPasswordUnknownAccountAndTakenPhoneAreRefused() {
        Activity login = openLogin();
        logIn(host, login, "0912345678", "wrong-one");
        assertEquals("登入密碼錯誤", ShadowToast.getTextOfLatestToast());
        logIn(host, login, "0900000001", "secret1");
        assertEquals("使用者不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(login, host.current());
        assertFalse(AccountPrefs.isLoggedIn(host.app));

        login.findViewById(R.id.register).performClick();
        host.settle();
        sendRegistration(login, "0912345678", "goodpass1");
        host.settle();
        assertEquals("電話號碼已被使用", ShadowToast.getTextOfLatestToast());
        // A number that is already taken is refused before any code is sent, so codeSentTo has
        // nothing for it and returns null.
        assertEquals(null, server.codeSentTo("0912345678"));
    }
}
