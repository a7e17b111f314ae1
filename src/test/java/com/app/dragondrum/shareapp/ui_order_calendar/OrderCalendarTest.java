/*
 * Runs Robolectric checks of the order calendar against a stub API server that is started before
 * each test and stopped after it. The test first cancels seeded contract 9004 from its contract
 * screen and confirms on the server that its stage changed. It then finishes activities back to
 * act_main and opens the calendar from the account menu. Finally it checks the month arrows'
 * words, that two cells are drawn with more than one colour, and that the list holds the calendar
 * row plus this month's live bookings, without the cancelled item.
 */
package com.app.dragondrum.shareapp.ui_order_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import stubserver.ApiServer;
import stubserver.ContractRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderCalendarTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, started before any screen is launched, so that every call
        // the app makes reaches this server.
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bookingCalendarListsThisMonthsLiveBookings() throws Exception {
        AppHost host = Person.logIn("ming@example.com", "secret1", "u1001");
        host.launch(act_contract.class, new Intent().putExtra("cid", "9004")); // seed: ming's unpaid order of the used lens, for today
        host.settle();
        Person.tap(host, "取消預訂單");
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick(); // agrees to what the dialog asks
        host.settle();
        // The stage is read from the stub's stored contract, not from the screen, so this proves
        // the cancel request reached the server.
        assertEquals(5004, ContractRoutes.contract(9004).get("contractstage").getAsInt());
        // Finishes whatever is on top and settles after each finish, so that current() moves down
        // the stack until act_main is reached.
        while (!(host.current() instanceof act_main)) {
            host.current().finish();
            host.settle();
        }
        host.current().findViewById(R.id.accountOrderCalendar).performClick();
        act_order_calendar calendar = (act_order_calendar) host.settle();
        // the calendar row, then this month's live contracts of either party: the seed's start in 5, 2, 0 and 7 days
        int rows = 1;
        for (int days : new int[]{5, 2, 0, 7}) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, days);
            if (start.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) rows++;
        }
        assertTrue(AppHost.visibleTexts(calendar).containsAll(Arrays.asList("上個月", "下個月"))); // the month arrows' words
        Bitmap frame = AppHost.drawn(calendar.getWindow().getDecorView()); // a weekday's and a day's cells show more than their background
        for (String word : new String[]{"日", "15"}) {
            // Finds the cell by its text; the false argument is passed to Screens.find as it
            // stands.
            View cell = Screens.find(calendar.getWindow().getDecorView(), word, false);
            int[] at = new int[2];
            cell.getLocationInWindow(at);
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            // Walks every pixel inside the cell's bounds in the window bitmap, offset by the
            // cell's window position, and collects the distinct colours in a set.
            for (int x = 0; x < cell.getWidth(); x++) for (int y = 0; y < cell.getHeight(); y++) colours.add(frame.getPixel(at[0] + x, at[1] + y));
            assertTrue(word, colours.size() > 1);
        }
        RecyclerView list = calendar.findViewById(R.id.recycler_view);
        assertEquals(rows, list.getAdapter().getItemCount());
        // The cancelled order's item name must be absent from the names shown in the list's rows.
        assertFalse(Listings.rows(host, list, R.id.name).contains("二手望遠鏡頭"));
    }
}
