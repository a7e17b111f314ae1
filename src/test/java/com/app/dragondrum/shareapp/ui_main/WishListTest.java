/*
 * Exercises the wish list as a person would use it. The home page's wish tab pages through every
 * wish. It narrows them by a category picked on a category screen, by a region and city on a
 * filter screen, or by the device's nearby area. The account tab opens the logged-in user's own
 * wishes. The static helpers start the app through act_splash with the login flag cleared, open
 * the wish tab, read each row's name by scrolling to it, and tap rows, settling the host after
 * each step.
 */
package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishListTest {
    private ApiServer server;
    /**
     * The host lives per test instance, and stopServer clears the login flag it holds.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
        AccountPrefs.setLoggedIn(host.app, false); // the process ends: the next test starts logged out
    }

    /** Starts the app from act_splash, logged in with saved credentials when an e-mail is given. */
    public static act_main start(AppHost host, String email, String password, String uid) throws Exception {
        // The activity in front once start settles is taken to be act_main, and the cast fails
        // otherwise.
        start(host, email, password, uid, new Intent(Intent.ACTION_MAIN));
        return (act_main) host.current();
    }

    /** The same, with the given intent to act_splash (a tapped notification's, say). */
    public static Activity start(AppHost host, String email, String password, String uid, Intent launch) throws Exception {
        // saveLogin runs before the flag is cleared, so the app has to log in again from the saved
        // credentials.
        host.saveLogin(email, password, uid);
        // a new process: no login cached from an earlier test in this JVM
        AccountPrefs.setLoggedIn(host.app, false);
        host.launch(act_splash.class, launch);
        return host.settle();
    }

    /** Home's 許願池 tab, tapped as a person does. */
    public static frg_home_wish wishTab(AppHost host, act_main main) {
        TabLayout tabs = main.findViewById(R.id.Tabs);
        // Tab 5 is the wish tab.
        tabs.getTabAt(5).select();
        // the device draws frames while the pager scrolls to the tab
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Two drawn frames, 20 ms apart, follow the one-second idle.
        for (int i = 0; i < 2; i++) {
            decor.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        host.settle();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("frg_home");
        // The wish tab is found by its type among home's child fragments rather than by position.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof frg_home_wish) return (frg_home_wish) f;
        }
        throw new AssertionError("no wish tab");
    }

    /** The wish names a person reads scrolling down the whole list. */
    public static List<String> names(AppHost host, Fragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Each row is scrolled to and settled before it is read, so only bound rows are read; the
        // list is left scrolled to its end, which the go-top check below relies on.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            host.settle();
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    public static void tapRow(AppHost host, RecyclerView rows, int position) {
        // Scrolling first makes sure the row has a view holder to click.
        rows.scrollToPosition(position);
        host.settle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    @Test
    public void browseWishesPagedByLastIdWithCategoryAndLocationFilters() throws Exception {
        // With null credentials the app starts logged out.
        act_main main = start(host, null, null, null);
        frg_home_wish wishes = wishTab(host, main);
        assertFalse(wishes.getView().findViewById(R.id.title_back).isShown()); // the back of one's own list only
        assertEquals(Arrays.asList("想借閃光燈", "借烤肉架", "徵活動攝影", "想借鏡頭", "找會議室", "借帳篷", "想借腳架",
                "找練團室", "借睡袋兩個", "徵攝影師", "想借底片相機", "借登山背包"), names(host, wishes));
        assertTrue(AppHost.visibleTexts(wishes.getView()).contains("前往上方")); // scrolled down: the go-top button with its word

        wishes.getView().findViewById(R.id.CategoryFilter).performClick();
        Activity categories = host.settle();
        // This picks the second category row and saves it; the wish tab then shows that category's
        // label and its four wishes.
        tapRow(host, categories.findViewById(R.id.recycler_view), 1);
        categories.findViewById(R.id.save).performClick();
        host.settle();
        assertEquals("相機", ((TextView) wishes.getView().findViewById(R.id.Category)).getText().toString());
        assertEquals(Arrays.asList("想借閃光燈", "想借鏡頭", "想借腳架", "想借底片相機"), names(host, wishes));

        wishes.getView().findViewById(R.id.FilterLayout).performClick();
        Activity filter = host.settle();
        // The location section is opened before its region list is read.
        filter.findViewById(R.id.LocationTitleBar).performClick();
        RecyclerView regions = filter.findViewById(R.id.FrameLayoutFilterLocation).findViewById(R.id.recycler_view);
        // Tapping region row 1 shows its city tags; the second tag is picked and the filter is
        // accepted, which leaves a single wish.
        tapRow(host, regions, 1);
        ViewGroup cities = regions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.LocationTagContainerLayout);
        cities.getChildAt(1).performClick();
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        assertEquals(Arrays.asList("想借鏡頭"), names(host, wishes));
    }

    @Test
    @Config(shadows = AppHost.DeviceGeocoder.class)
    public void nearbyFilterNarrowsWishesToTheAreaTheDeviceIsIn() throws Exception {
        // The device's position comes with this address, and the permission grant below lets the
        // app read the location.
        Address address = new Address(Locale.TAIWAN);
        address.setAdminArea("台北市");
        address.setLocality("大安區");
        host.setLocation(25.03, 121.54, address);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        frg_home_wish wishes = wishTab(host, start(host, null, null, null));

        wishes.getView().findViewById(R.id.FilterLayout).performClick();
        Activity filter = host.settle();
        // The filter screen is drawn once before its text is looked for.
        AppHost.drawn(filter.getWindow().getDecorView());
        Listings.tap(filter.getWindow().getDecorView(), "附近地區");
        host.settle();
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        // Six of the twelve wishes remain after the nearby filter.
        assertEquals(Arrays.asList("借烤肉架", "想借鏡頭", "借帳篷", "找練團室", "徵攝影師", "借登山背包"), names(host, wishes));
    }

    @Test
    public void accountTabListsMyOwnWishes() throws Exception {
        act_main main = start(host, "hua@example.com", "secret2", "u1002");
        View bar = main.findViewById(R.id.mainSelectionBar);
        // A single ACTION_UP at 90% of the bar's width, at y 1, selects the account tab, whose
        // my-wishes entry is clicked next.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, 1, 0));
        main.findViewById(R.id.accountMyWishes).performClick();
        Activity mine = host.settle();
        assertTrue(AppHost.visibleTexts(mine).contains("許願紙條"));
        assertTrue(AppHost.visibleTexts(mine).contains("返回")); // the word over title_back
        Fragment list = ((FragmentActivity) mine).getSupportFragmentManager().getFragments().get(0);
        // u1002's list holds six wishes, the 1st, 3rd, 5th, 7th, 9th and 11th of the home list, in
        // the same order.
        assertEquals(Arrays.asList("想借閃光燈", "徵活動攝影", "找會議室", "想借腳架", "借睡袋兩個", "想借底片相機"), names(host, list));
    }
}
