/*
 * Drives the account verification screens against a local ApiServer: changing the e-mail with a
 * code, linking and unlinking Facebook, refusals for a wrong password, a taken phone and a wrong
 * code, and logging in again after the server has lost the session. Every test starts from a new
 * server and a cleared session, logs in through AccountSteps and reaches the verification screen
 * through openVerification. After each click it settles the AppHost, so the next activity or toast
 * is current before anything is asserted.
 */
package com.app.dragondrum.shareapp.fragment.account;

import static com.app.dragondrum.shareapp.AccountSteps.loggedIn;
import static com.app.dragondrum.shareapp.AccountSteps.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.ui_login.act_login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountManagementTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        // A new server for every test, so codes sent and profile changes in one test are not seen
        // by the next.
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        // The saved session is cleared both before and after each test, so a login kept from an
        // earlier test cannot skip the login step, and this test leaves none behind.
        AccountSteps.forgetSession(host);
    }

    @After
    public void stop() throws Exception {
        AccountSteps.forgetSession(host);
        server.stop();
    }

    /** 個人帳戶 → 帳戶管理 → 帳號驗證, logged in as 小明; returns the verification screen. */
    private Activity openVerification() {
        // Logs in as seed user u1001 by phone and password and returns act_main.
        Activity main = loggedIn(host, "0912345678", "secret1");
        main.findViewById(R.id.accountManagement).performClick();
        host.settle().findViewById(R.id.account_verification).performClick();
        Activity verification = host.settle();
        assertEquals("帳號驗證", ((TextView) verification.findViewById(R.id.title_text)).getText().toString());
        // The mobile button draws the current phone; the refusal test later expects the profile to
        // still hold this number.
        assertTrue(AppHost.drawnTexts(verification.findViewById(R.id.btn_mobile)).contains("0912345678"));
        return verification;
    }

    /**
     * Fills in the current password and the new value, then asks for a code; the caller settles
     * the host afterwards so the reply toast or the changed fields can be checked.
     */
    private static void askCode(Activity update, String password, String newValue) {
        ((EditTextActiveLine) update.findViewById(R.id.password)).setEditText(password);
        ((EditTextActiveLine) update.findViewById(R.id.new_value)).setEditText(newValue);
        update.findViewById(R.id.btn_ask_vcode).performClick();
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling only the main looper runs the work the click posted, without the wider settling
        // that host.settle does; the cast above fails if the latest dialog is not an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeEmailWithCodeSentToIt() {
        Activity verification = openVerification();
        verification.findViewById(R.id.btn_email).performClick();
        Activity update = host.settle();
        // The verify button stays hidden until a code has been asked for.
        assertFalse(update.findViewById(R.id.btn_verify).isShown());
        askCode(update, "secret1", "ming@new.example.com");
        host.settle();
        // The ask button hides once the server accepts the request, which shows the screen has
        // moved on to the code step.
        assertFalse(update.findViewById(R.id.btn_ask_vcode).isShown());
        ((TextView) update.findViewById(R.id.vcode)).setText(server.codeSentTo("ming@new.example.com"));
        // The typed code is the one the server recorded as sent to the new address.
        update.findViewById(R.id.btn_verify).performClick();
        // A successful verify closes the update screen and returns to the same verification
        // instance, which must then draw the new address.
        assertEquals(verification, host.settle());
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.drawnTexts(verification.findViewById(R.id.btn_email)).contains("ming@new.example.com"));
    }

    @Test
    public void bindThenUnbindFacebook() throws Exception {
        Activity verification = openVerification();
        verification.findViewById(R.id.btn_link).performClick();
        host.settle();
        // With no Facebook id linked, the panel offers 連結 and shows no password field.
        assertEquals("連結", ((TextView) verification.findViewById(R.id.txt_bind_facebook)).getText().toString());
        assertFalse(verification.findViewById(R.id.password).isShown());
        verification.findViewById(R.id.btn_bind_facebook).performClick();
        confirmDialog();
        // Completes the Facebook sign-in that the confirm dialog started, with fbid fb1001.
        AccountSteps.facebookSignsIn(verification, server, "fb1001", "小明");
        host.settle();
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        // The logged-in profile held in GlobalState takes the new id as well as the server.
        assertEquals("fb1001", GlobalState.userProfile.fbid);

        // The second half reuses the same screen: after linking, the label switches and the same
        // button unlinks.
        assertEquals(verification, host.current());
        verification.findViewById(R.id.btn_link).performClick();
        host.settle();
        assertEquals("取消連結", ((TextView) verification.findViewById(R.id.txt_bind_facebook)).getText().toString());
        verification.findViewById(R.id.btn_bind_facebook).performClick();
        confirmDialog();
        // Unlinking also goes through a Facebook sign-in before the id is cleared, leaving fbid
        // null.
        AccountSteps.facebookSignsIn(verification, server, "fb1001", "小明");
        host.settle();
        assertEquals(null, GlobalState.userProfile.fbid);
    }

    @Test
    public void wrongPasswordTakenPhoneAndWrongCodeAreRefused() {
        openVerification().findViewById(R.id.btn_mobile).performClick();
        Activity update = host.settle();
        // Three refusals in a row on one update screen: a wrong current password, then a phone
        // already used by another user, then a wrong code for a number whose code request was
        // accepted.
        askCode(update, "not-mine", "0933000111");
        host.settle();
        assertEquals("登入密碼錯誤", ShadowToast.getTextOfLatestToast());
        askCode(update, "secret1", "0922333444");
        host.settle();
        assertEquals("電話號碼已被使用", ShadowToast.getTextOfLatestToast());
        askCode(update, "secret1", "0933000111");
        host.settle();
        // The typed code is always chosen to differ from the one sent: if the server sent 0000 the
        // test types 1111, and for any other code it types 0000.
        String code = server.codeSentTo("0933000111");
        ((TextView) update.findViewById(R.id.vcode)).setText(code.equals("0000") ? "1111" : "0000");
        update.findViewById(R.id.btn_verify).performClick();
        host.settle();
        assertEquals("驗證碼錯誤", ShadowToast.getTextOfLatestToast());
        // After all three refusals the profile still holds the original phone.
        assertEquals("0912345678", GlobalState.userProfile.mobilephone);
    }

    @Test
    public void sessionTheServerNoLongerHoldsForcesLoginAgain() throws Exception {
        Activity verification = openVerification();
        // A new server does not know the session the app still has saved, so the next request is
        // refused as a lost session.
        server.stop();
        server = ApiServer.start(0).useForApp();
        verification.findViewById(R.id.btn_mobile).performClick();
        Activity update = host.settle();
        askCode(update, "secret1", "0933000111");
        // The app answers by opening act_login on top of the update screen, with forceLogin set to
        // true.
        Activity login = host.settle();
        assertEquals(act_login.class, login.getClass());
        assertTrue(login.getIntent().getBooleanExtra("forceLogin", false));
        // Logging in again closes the login screen and returns to the same update screen, where
        // the same request is then retried.
        logIn(host, login, "0912345678", "secret1");
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(update, host.current());
        askCode(update, "secret1", "0933000111");
        host.settle();
        // A recorded code shows the retried request reached the new server with the new session.
        assertTrue(server.codeSentTo("0933000111") != null);
    }
}
