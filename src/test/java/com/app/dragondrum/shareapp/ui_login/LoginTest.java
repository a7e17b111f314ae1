package com.app.dragondrum.shareapp.ui_login;

import static com.app.dragondrum.shareapp.AccountSteps.logIn;
import static com.app.dragondrum.shareapp.AccountSteps.startApp;
import static com.app.dragondrum.shareapp.AccountSteps.tap;
import static com.app.dragondrum.shareapp.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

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
    public void stop() {
        AccountSteps.forgetSession(host);
        server.stop();
    }

    /** From act_main's 個人帳戶 tab, which asks for a login; returns act_login. */
    private Activity openLogin() {
        act_main main = startApp(host);
        tap(main.findViewById(R.id.mainSelectionBar), 0.9f);
        Activity login = host.settle();
        assertEquals(act_login.class, login.getClass());
        return login;
    }

    private void assertLoggedInAs(String uid, String name) {
        Activity main = host.current();
        assertEquals(act_main.class, main.getClass());
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountPrefs.isLoggedIn(host.app));
        assertEquals(uid, GlobalState.userProfile.uid);
        assertEquals(View.VISIBLE, main.findViewById(R.id.accountPanel).getVisibility());
        assertEquals(name, ((android.widget.TextView) main.findViewById(R.id.accountName)).getText().toString());
    }

    @Test
    public void j4_logInWithPhoneAndPassword() {
        logIn(host, openLogin(), "0912345678", "secret1");
        assertLoggedInAs("u1001", "小明的租借店");
        assertTrue(AccountPrefs.getExtra().startsWith("u1001_"));
    }
}
