package com.app.dragondrum.shareapp.ui_order_calendar;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderCalendarTest {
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
    public void j44_bookingCalendarListsThisMonthsContracts() throws Exception {
        AppHost host = Person.logIn("ming@example.com", "secret1", "u1001");
        host.current().findViewById(R.id.accountOrderCalendar).performClick();
        act_order_calendar calendar = (act_order_calendar) host.settle();
        // the calendar row, then this month's contracts of either party: the seed's start in 5, 2, 0, 0 and 7 days
        int rows = 1;
        for (int days : new int[]{5, 2, 0, 0, 7}) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, days);
            if (start.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) rows++;
        }
        assertEquals(rows, ((RecyclerView) calendar.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
