/*
 * Drives the main screen's notification centre as a logged-in user against the stub server. Each
 * of its four tabs lists one record type, and tapping a row starts the screen for that record.
 * Scrolling to the end asks for the next page only while the earlier answers were full. The
 * helpers find shown text, climb from it to the clickable row or to its list, and collect the read
 * requests the app sent by parsing each RequestParams body in host.ranServices for its type and
 * index.
 */
package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.RequestParams;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.app.dragondrum.shareapp.ui_web.act_web;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.NotificationRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCentreTest {
    private ApiServer server;
    /**
     * One host serves the whole test instance, and its ranServices keeps every service intent the
     * test has run.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Searching depth-first, this returns the first shown TextView whose text equals the given
     * text exactly, or null if there is none.
     */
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
        // Idling the main looper for 100 ms lets the page bind its rows before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = find(main.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + AppHost.visibleTexts(main), row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The click goes to the nearest ancestor with a click listener, as a finger on the text
        // would reach the row.
        row.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The list of the notification page that shows the text. */
    private RecyclerView pageShowing(act_main main, String text) {
        host.play(100);
        View row = find(main.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + AppHost.visibleTexts(main), row);
        while (!(row instanceof RecyclerView)) row = (View) row.getParent();
        // The loop above climbs to the RecyclerView that holds the row, which is the page's list.
        return (RecyclerView) row;
    }

    /**
     * Scrolls the page to its last row, as a person reading it does, and gives the indexes the app
     * asked client/sync/notification/read for, for the page's type of record.
     */
    private List<Integer> readToTheEnd(RecyclerView page, int type) {
        // Scrolling to the last row is what asks for the next page.
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        host.play(500);
        List<Integer> asked = new ArrayList<>();
        // ranServices is not cleared here, so the result holds every matching request since the
        // test began, not only those from this scroll; that is why the second call in the paging
        // test starts with 0 and 20 again.
        for (Intent started : host.ranServices) {
            RequestParams params = (RequestParams) started.getSerializableExtra("RequestParams");
            if (params == null || !"client/sync/notification/read".equals(params.getRequest_url())) continue;
            JsonObject body = new JsonParser().parse(params.getRequest_body()).getAsJsonObject();
            // The index asked equals the number of records already loaded, so a first load asks
            // for 0.
            if (body.get("type").getAsInt() == type) asked.add(body.get("index").getAsInt());
        }
        return asked;
    }

    /** A page of fewer records than a page size loads them once and asks once more, for none. */
    private void readsOnce(RecyclerView page, int type) {
        int records = page.getAdapter().getItemCount();
        // With 3 records, for example, the requests are index 0 for the first load and index 3 for
        // the next; the second returns nothing, so the row count stays 3.
        assertEquals(List.of(0, records), readToTheEnd(page, type));
        assertEquals(records, page.getAdapter().getItemCount());
    }

    @Test
    public void notificationPagesOpenTheirScreens() throws Exception {
        host.saveLogin("ming@example.com", "secret1", "u1001");
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        act_main main = (act_main) host.settle();
        // A tap at 70% across the bottom bar, at mid-height, opens the notification centre.
        AppHost.tap(main.findViewById(R.id.mainSelectionBar), 3.5f / 5, 0.5f);
        host.settle();
        // Tab 0 lists records of type 1.
        readsOnce(pageShowing(main, "阿華攝影提出預訂單"), 1);

        Intent contract = tapRow(main, "阿華攝影提出預訂單"); // a notice of a contract's move on the stand-in
        assertEquals(act_contract.class.getName(), contract.getComponent().getClassName());

        TabLayout tabs = main.findViewById(R.id.notificationTabs);
        tabs.getTabAt(1).select();
        host.settle();
        // Tabs 1, 2 and 3 list types 4, 0 and 6 in turn.
        readsOnce(pageShowing(main, "阿華攝影上架了活動攝影"), 4);
        Intent item = tapRow(main, "阿華攝影上架了活動攝影");
        assertEquals(act_description.class.getName(), item.getComponent().getClassName());
        assertEquals(503L, item.getLongExtra("pid", 0));

        tabs.getTabAt(2).select();
        host.settle();
        readsOnce(pageShowing(main, "首次租借享九折"), 0);
        Intent web = tapRow(main, "首次租借享九折");
        assertEquals(act_web.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo", web.getStringExtra("url"));

        tabs.getTabAt(3).select();
        host.settle();
        readsOnce(pageShowing(main, "服務條款已更新"), 6);
        web = tapRow(main, "服務條款已更新");
        assertEquals("http://127.0.0.1/terms", web.getStringExtra("url"));
    }

    @Test
    public void notificationPageAsksForMoreOnlyWhileThereAreMore() throws Exception {
        for (int n = 1; n <= 25; n++) { // with the seed's one, 26 system notices: a page of 20 and 6 more
            JsonObject notice = new JsonObject();
            notice.addProperty("type", 0);
            notice.addProperty("content", "系統公告" + n);
            // Each notice is sent as type 6, the type that tab 3 lists.
            NotificationRoutes.send(server, null, 6, notice);
        }
        host.saveLogin("ming@example.com", "secret1", "u1001");
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        act_main main = (act_main) host.settle();
        AppHost.tap(main.findViewById(R.id.mainSelectionBar), 3.5f / 5, 0.5f);
        host.settle();
        ((TabLayout) main.findViewById(R.id.notificationTabs)).getTabAt(3).select();
        host.settle();
        RecyclerView page = pageShowing(main, "系統公告25");
        // The first scroll comes after a full page of 20 rows, so it asks from 20 and gets the
        // other 6, making 26 rows.
        assertEquals(List.of(0, 20), readToTheEnd(page, 6));
        assertEquals(26, page.getAdapter().getItemCount());
        // Scrolling again asks from 26; the empty answer adds nothing, and the earlier requests
        // stay in the collected list.
        assertEquals(List.of(0, 20, 26), readToTheEnd(page, 6));
        assertEquals(26, page.getAdapter().getItemCount());
    }
}
