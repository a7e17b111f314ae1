/*
 * Robolectric tests of the main screen's browsing against a stub API server that is started before
 * each test and stopped after it. Each test starts the app through Listings.start, then reads
 * shown texts or adapter contents, taps views, and checks the screen the tap asked for with
 * shadowOf(main).getNextStartedActivity(). Some tests first add items to the server's map and then
 * refresh or scroll, to check that new data is loaded, appended page by page, or replaced on
 * refresh. The helper at turns view centres into offsets, and tapBanner relies on the main field
 * that each test sets.
 */
package com.app.dragondrum.shareapp.ui_main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_web.act_web;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
    /**
     * A new stub server comes up before each test; tests change its item and favourite maps before
     * the app asks for them.
     */
    private ApiServer server;
    private AppHost host;
    /**
     * Each test sets this from Listings.start, and tapBanner reads it, so it must be set before a
     * banner is tapped.
     */
    private act_main main;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Where the middle of a view stands in the part of the screen that holds it. */
    private static float[] at(View view, View part) {
        // Both locations are window coordinates, so their difference is the view's offset inside
        // part, and half the size is added to reach the middle; a view whose left edge is at 100
        // with width 40, in a part whose left edge is at 60, gives x = 100 - 60 + 20 = 60.
        int[] in = new int[2], from = new int[2];
        view.getLocationInWindow(in);
        part.getLocationInWindow(from);
        return new float[] {in[0] - from[0] + view.getWidth() / 2f, in[1] - from[1] + view.getHeight() / 2f};
    }

    /** Shows the banner page as a swipe to it would, taps it and returns what it started. */
    private Intent tapBanner(View home, int page) {
        ((TabLayout) home.findViewById(R.id.tabDots)).getTabAt(page).select();
        // The play gives the pager time to scroll to the selected page before its children are
        // read.
        host.play(600);
        ViewPager banners = home.findViewById(R.id.bannerViewPager);
        // The pager can hold neighbouring pages as children too; only the child whose left edge
        // equals the pager's scroll offset is the page in view, so only that one is clicked.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) banners.getChildAt(i).performClick();
        }
        // This reads from main, so main must already be set.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void browseHomeRecommendations() {
        main = Listings.start(host);
        View bar = main.findViewById(R.id.mainSelectionBar);
        Bitmap frame = AppHost.drawn(bar);
        for (int x = 0; x < bar.getWidth(); x++) { // the tab words (baseline at 85% of the bar) stand clear of the tab icons
            // Each pixel along the row at 72% of the bar's height must be neither of the two
            // listed colours; with a bar 150 px high, that row is 108.
            assertFalse(asList(0xffb0b0b0, 0xff31abba).contains(frame.getPixel(x, bar.getHeight() * 72 / 100)));
        }
        // The home fragment holds its pages as child fragments, and the view of the first child is
        // the recommendation page searched below.
        View home = main.getSupportFragmentManager().findFragmentByTag("frg_home").getChildFragmentManager().getFragments().get(0).getView();
        assertTrue(AppHost.visibleTexts(home).containsAll(asList("小明的租借店", "單眼相機", "活動攝影", "小型會議室")));
        // a vendor card: three item pictures side by side in its strip, the vendor's picture on the strip's lower edge
        View card = Listings.vendorCard(home, "小明的租借店");
        View strip = card.findViewById(R.id.ContentLinearLayout), avatar = card.findViewById(R.id.VendorImg), picture = card.findViewById(R.id.VendorItemImg1);
        // The three item pictures must stand in the order 1, 2, 3.
        assertTrue(Screens.standsBefore(picture, card.findViewById(R.id.VendorItemImg2)) && Screens.standsBefore(card.findViewById(R.id.VendorItemImg2), card.findViewById(R.id.VendorItemImg3)));
        // The strip's middle plus half its height gives its lower edge inside the card, and the
        // avatar's middle must lie within 1 px of it.
        assertEquals(at(strip, card)[1] + strip.getHeight() / 2f, at(avatar, card)[1], 1);
        // a tap on the picture's lower half, under the strip (an item picture under its upper half takes a tap there)
        AppHost.tap(card, at(avatar, card)[0] / card.getWidth(), (at(avatar, card)[1] + avatar.getHeight() / 4f) / card.getHeight());
        // The tap above gives its point as fractions of the card: the avatar's middle x, and a y a
        // quarter of the avatar's height below its middle (with that middle at 300, a height of 80
        // and a card 400 high, y is 320/400 = 0.8); the looper is then idled so the click's
        // started screen is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent vendor = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentViewActivity.FragmentType.VIEW_USER, vendor.getSerializableExtra("type"));
        assertEquals("u1001", vendor.getStringExtra("uid"));
        // The picture's own middle lies inside the strip, so this tap opens the item (pid 501)
        // rather than the vendor.
        AppHost.tap(card, at(picture, card)[0] / card.getWidth(), at(picture, card)[1] / card.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(501L, shadowOf(main).getNextStartedActivity().getLongExtra("pid", 0));

        // Banner pages 0, 1 and 2 each start a different kind of screen: an item's description, a
        // web page in mode 5, and a user's page.
        Intent item = tapBanner(home, 0);
        assertEquals(act_description.class.getName(), item.getComponent().getClassName());
        assertEquals(501L, item.getLongExtra("pid", 0));
        Intent page = tapBanner(home, 1);
        assertEquals(act_web.class.getName(), page.getComponent().getClassName());
        assertEquals(5, page.getIntExtra("mode", 0));
        assertEquals("http://127.0.0.1/events/summer", page.getStringExtra("url"));
        Intent user = tapBanner(home, 2);
        assertEquals(FragmentViewActivity.FragmentType.VIEW_USER, user.getSerializableExtra("type"));
        assertEquals("u1002", user.getStringExtra("uid"));

        // A copy of item 504 is added under a new pid and name, and the home page's refresh must
        // pick it up: the space list grows to four rows, and the new item is fourth in group 2 of
        // the shared good-items list.
        JsonObject added = server.items.get(504L).deepCopy();
        added.addProperty("pid", 599);
        added.addProperty("pname", "頂樓露台");
        server.items.put(599L, added);
        ((HomeRecommendFragment) main.getSupportFragmentManager().findFragmentByTag("frg_home").getChildFragmentManager().getFragments().get(0)).onRefresh();
        // Settling lets the refresh's request and its answer finish before the rows are counted.
        host.settle();
        RecyclerView spaces = home.findViewById(R.id.recycler_view_Space);
        assertEquals(4, spaces.getAdapter().getItemCount());
        assertEquals("頂樓露台", application_variable.getGoodItems().get(2).getItem().get(3).getPname());
    }

    @Test
    public void favouritesShowAsTheLoggedInViewers() throws Exception {
        // The server's favourites for u1002 hold item 501 only.
        server.favorites.put("u1002", new HashSet<>(asList(501L)));
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("lasttoken", CryptoUtil.encrypt("hua@example.com"))
                .putString("lastkey", CryptoUtil.encrypt("secret2")).putInt("type", 1).putString("UID", "u1002").commit();
        // The saved token, key, type and UID above make the app start as the logged-in u1002.
        main = Listings.start(host);
        host.play(50);
        List<SimpleItem> home = application_variable.getGoodItems().get(0).getItem();
        assertEquals(asList("單眼相機", "四人帳篷"), asList(home.get(0).getPname(), home.get(1).getPname()));
        // Only the first home item is flagged as a favourite, as the server's set for u1002 says.
        assertEquals(asList(true, false), asList(home.get(0).getIn_my_favorite(), home.get(1).getIn_my_favorite()));

        // In tab 3's list the same item is at index 3 and keeps its favourite flag, while index 2
        // does not have one.
        RecyclerView list = Listings.openTab(host, main, 3).getView().findViewById(R.id.recycler_view);
        List<SimpleItem> items = ((ProductListAdapter) list.getAdapter()).items;
        assertEquals(asList("單眼相機", true), asList(items.get(3).getPname(), items.get(3).getIn_my_favorite()));
        assertEquals(false, items.get(2).getIn_my_favorite());
    }

    @Test
    public void browseListingsByType() {
        main = Listings.start(host);
        Fragment services = Listings.openTab(host, main, 1);
        assertEquals(asList("婚禮攝影", "英文家教", "活動攝影"), Listings.names(services));
        assertTrue(AppHost.visibleTexts(services.getView()).contains("英文家教"));
        RecyclerView list = services.getView().findViewById(R.id.recycler_view);
        // Row 2 is the third name above, and a click on it starts the description page for pid
        // 507.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(act_description.class.getName(), started.getComponent().getClassName());
        assertEquals(507L, started.getLongExtra("pid", 0));

        assertEquals(asList("二手投影機", "二手帳篷", "二手單眼相機", "二手望遠鏡頭"), Listings.names(Listings.openTab(host, main, 4)));
    }

    @Test
    public void aSecondPageAddsToTheListAndARefreshReplacesIt() {
        main = Listings.start(host);
        // Twenty-five copies of item 507 get pids 600 to 624, and create_time is set to the pid,
        // so a higher pid is newer.
        for (long pid = 600; pid < 625; pid++) {
            JsonObject service = server.items.get(507L).deepCopy();
            service.addProperty("pid", pid);
            service.addProperty("pname", "課程" + pid);
            service.addProperty("create_time", pid);
            server.items.put(pid, service);
        }
        Fragment services = Listings.openTab(host, main, 1);
        List<String> first = Listings.names(services);
        // Only 20 rows come on the first page, and the newest copy, 624, follows the two named
        // items.
        assertEquals(20, first.size());
        assertEquals(asList("婚禮攝影", "英文家教", "課程624"), first.subList(0, 3));

        RecyclerView list = services.getView().findViewById(R.id.recycler_view);
        // Scrolling to row 20 reaches the end of the first page, which asks for the next; 3 seeded
        // items plus 25 copies make 28, so the second page adds the last 8.
        list.scrollToPosition(20);
        host.play(100);
        List<String> all = Listings.names(services);
        assertEquals(28, all.size());
        assertEquals(asList("課程601", "課程600", "活動攝影"), all.subList(25, 28));
        assertTrue(AppHost.visibleTexts(services.getView()).contains("前往上方")); // the word on the go-top button
        list.scrollToPosition(0);
        host.play(100);
        assertFalse(AppHost.visibleTexts(services.getView()).contains("前往上方")); // back at the top, the button and its word go

        ((ItemListFragment) services).onRefresh();
        // After the refresh the list again holds exactly the first page, so the refresh replaced
        // the 28 rows instead of adding to them.
        host.play(100);
        assertEquals(first, Listings.names(services));
    }
}
