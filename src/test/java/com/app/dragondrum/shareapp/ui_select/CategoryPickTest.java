/*
 * Tests the category picker reached from the filter on the fourth main-screen tab. In one test a
 * category is picked and saved, and the listing filter and its label are then checked. In the
 * other test the picker is built again with the same intent and re-created, and the result intent
 * it sets is checked. The stub API server runs for each test and is stopped after it.
 */
package com.app.dragondrum.shareapp.ui_select;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_main.Listings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryPickTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pickACategory() {
        Fragment items = Listings.openTab(host, Listings.start(host), 3);
        items.getView().findViewById(R.id.CategoryFilter).performClick();
        Activity picker = host.settle();
        assertEquals(act_select_all_category.class, picker.getClass());
        // containsAll is used, so the picker may list more categories than these four.
        assertTrue(AppHost.visibleTexts(picker).containsAll(asList("所有物品", "相機", "露營用品", "3C電子")));

        Listings.tap(picker.getWindow().getDecorView(), "3C電子");
        picker.findViewById(R.id.save).performClick();
        host.settle();
        // After the save, only the one item of that category is left in the list.
        assertEquals(asList("投影機"), Listings.names(items));
        assertEquals("3C電子", ((TextView) items.getView().findViewById(R.id.Category)).getText().toString());
    }

    /** A picker that the system re-creates, as after a rotation, still saves the category picked on it. */
    @Test
    public void recreatedPickerSavesThePick() {
        Fragment items = Listings.openTab(host, Listings.start(host), 3);
        items.getView().findViewById(R.id.CategoryFilter).performClick();
        Intent asked = host.settle().getIntent();
        // The picker is built from the intent that the filter sent, and then it is re-created, so
        // the pick and the save happen on the second instance.
        Activity picker = Robolectric.buildActivity(act_select_all_category.class, asked).setup().recreate().get();
        host.settle();
        // The re-created window is drawn before the tap, so the row can be found by its text.
        AppHost.drawn(picker.getWindow().getDecorView());
        Listings.tap(picker.getWindow().getDecorView(), "3C電子");
        picker.findViewById(R.id.save).performClick();
        // Only the result intent is checked here, because this picker was not started by the
        // listing.
        assertEquals("3C電子", shadowOf(picker).getResultIntent().getStringExtra("CategoryName"));
    }
}
