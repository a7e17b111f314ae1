package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.app.dragondrum.shareapp.ui_web.act_web;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCentreTest {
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

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row that shows the text, and answers the screen the app asks for. */
    private Intent tapRow(act_main main, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = find(main.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + AppHost.visibleTexts(main), row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void j48_notificationPagesOpenTheirScreens() throws Exception {
        host.saveLogin("ming@example.com", "secret1", "u1001");
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        act_main main = (act_main) host.settle();
        AppHost.tap(main.findViewById(R.id.mainSelectionBar), 3.5f / 5, 0.5f);
        host.settle();

        Intent contract = tapRow(main, "阿華攝影提出預訂單"); // a notice of a contract's move on the stand-in
        assertEquals(act_contract.class.getName(), contract.getComponent().getClassName());

        TabLayout tabs = main.findViewById(R.id.notificationTabs);
        tabs.getTabAt(1).select();
        host.settle();
        Intent item = tapRow(main, "阿華攝影上架了活動攝影");
        assertEquals(act_description.class.getName(), item.getComponent().getClassName());
        assertEquals(503L, item.getLongExtra("pid", 0));

        tabs.getTabAt(2).select();
        host.settle();
        Intent web = tapRow(main, "首次租借享九折");
        assertEquals(act_web.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo", web.getStringExtra("url"));
    }
}
