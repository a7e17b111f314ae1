/*
 * Drives the listing filter screen against a stub API server and checks two outcomes of each
 * accepted filter: the item names the list then shows and the JSON body of the last
 * client/item/search request. A fresh server, AppHost and main screen are made before each test,
 * and the server is stopped after it, so every test starts from the stub's first data and the tab
 * defaults. openFilter, typeMaxPrice and lastFilters are the shared steps; the location tests use
 * the DeviceGeocoder shadow set in @Config together with AppHost.setLocation.
 */
package com.app.dragondrum.shareapp.ui_filter_condition;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.DeviceGeocoder.class)
public class FilterTest {
    private ApiServer server;
    private AppHost host;
    private act_main main;

    @Before
    public void start() throws Exception {
        // The server starts on port 0, so a free port is picked, and it is started before the host
        // and main screen because Listings.start runs its first search as soon as the main screen
        // exists.
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        main = Listings.start(host);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the filter screen from a listing's filter icon. */
    private Activity openFilter(Fragment list) {
        list.getView().findViewById(R.id.FilterLayout).performClick();
        // settle runs pending work and returns the activity now in front; the class check fails
        // the test at once if the click did not open act_filter_condition.
        Activity filter = host.settle();
        assertEquals(act_filter_condition.class, filter.getClass());
        return filter;
    }

    private void typeMaxPrice(Activity filter, String price) {
        EditText max = filter.findViewById(R.id.maxPrice);
        // The value is entered the way a keyboard user would: focus, then text, then the done
        // action, so the screen gets the editor-action event as well as the text change.
        max.requestFocus();
        max.setText(price);
        max.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static JsonObject json(String text) {
        // JsonParser.parse is lenient, which lets the expected bodies use bare keys and single
        // quotes; JsonObject equality compares members, so key order does not matter.
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** The filters of the list's last search (its page index aside). */
    private JsonObject lastFilters() {
        JsonObject sent = Listings.lastRequest(host, "client/item/search");
        // index is the page number, and removing it keeps the comparisons the same whichever page
        // was fetched last.
        sent.remove("index");
        return sent;
    }

    @Test
    public void filterListings() {
        Fragment items = Listings.openTab(host, main, 3);
        assertEquals(asList("登山睡袋", "投影機", "四人帳篷", "單眼相機"), Listings.names(items));

        Activity filter = openFilter(items);
        assertTrue(AppHost.visibleTexts(filter).contains("返回"));
        // Only the maximum is typed, and the expected body keeps price_min at 100, the same
        // default the 4th tab sends.
        typeMaxPrice(filter, "350");
        Listings.tap(filter.getWindow().getDecorView(), "價格由低至高");
        Listings.tap(filter.getWindow().getDecorView(), "北部地區");
        Listings.tap(filter.getWindow().getDecorView(), "台北市");
        Listings.tap(filter.getWindow().getDecorView(), "南部地區");
        Listings.tap(filter.getWindow().getDecorView(), "高雄市");
        // The filters take effect only through the accept icon, and the settle after it lets the
        // new search finish before the names are read.
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();

        assertEquals(asList("登山睡袋", "四人帳篷", "單眼相機"), Listings.names(items));
        // Each chosen city adds one entry to locations, so the two regions with one city each give
        // two entries, and the sort choice becomes column price, type asc.
        assertEquals(json("{type:'LEASE',category_id:'1',price_min:100,price_max:350,sort:{column:'price',type:'asc'},"
                + "locations:[{city:'台北市'},{city:'高雄市'}],size:20,my_uid:'0'}"), lastFilters());
    }

    /** The device in 高雄市苓雅區 with location allowed, and the rentals tab filtered by 附近地區. */
    private Fragment nearbyInLingya() {
        Address address = new Address(Locale.TAIWAN);
        address.setAdminArea("高雄市");
        address.setLocality("苓雅區");
        // The location and its address are set, and the permission is granted, before the tab and
        // the filter screen open, so the 附近地區 choice can read them.
        host.setLocation(22.62, 120.31, address);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fragment items = Listings.openTab(host, main, 3);
        Activity filter = openFilter(items);
        Listings.tap(filter.getWindow().getDecorView(), "附近地區");
        // This settle comes between the tap and accept so the location lookup ends before the
        // filter is accepted.
        host.settle();
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        return items;
    }

    @Test
    public void currentLocationFiltersByTheCityAndAreaTheDeviceIsIn() {
        Fragment items = nearbyInLingya();

        assertEquals(asList("登山睡袋"), Listings.names(items));
        // Here a location entry carries area as well as city, which leaves only 登山睡袋 in the stub's
        // list.
        assertEquals(new JsonParser().parse("[{city:'高雄市',area:'苓雅區'}]"), lastFilters().get("locations"));
    }

    @Test
    public void currentLocationWhereTheDeviceFindsNoAddressKeepsTheLastPlace() {
        Fragment items = nearbyInLingya();
        host.setLocation(23.0, 119.0, null); // out at sea, where the geocoder names no place
        Activity filter = openFilter(items);
        Listings.tap(filter.getWindow().getDecorView(), "附近地區");
        Listings.tap(filter.getWindow().getDecorView(), "附近地區");
        host.settle();
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        // The lookup with no address does not change locations, which stay the 苓雅區 place found by
        // nearbyInLingya.
        assertEquals(new JsonParser().parse("[{city:'高雄市',area:'苓雅區'}]"), lastFilters().get("locations"));
    }

    @Test
    public void shippingNarrowsTheListAndResetGoesBackToTheTabsDefaults() {
        Fragment used = Listings.openTab(host, main, 4);
        // The 4th tab's defaults: price_max 99999, newest first, no locations and no send_option
        // key.
        JsonObject defaults = json("{type:'USED_ITEM',category_id:'1',price_min:100,price_max:99999,sort:{column:'time',type:'desc'},"
                + "locations:[],size:20,my_uid:'0'}");
        assertEquals(defaults, lastFilters());

        Activity filter = openFilter(used);
        Listings.tap(filter.getWindow().getDecorView(), "7-11交貨便");
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        assertEquals(asList("二手單眼相機", "二手望遠鏡頭"), Listings.names(used)); // 7-11 alone, and among other ways ("012")
        // The 7-11 choice is sent as send_option "2".
        assertEquals("2", lastFilters().get("send_option").getAsString());

        filter = openFilter(used);
        filter.findViewById(R.id.resetCondition).performClick();
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        // After reset and accept, the body equals the defaults again, so send_option is gone too.
        assertEquals(defaults, lastFilters());
        assertEquals(4, Listings.names(used).size());
    }

    @Test
    public void aFilterThatMatchesNothingShowsTheEmptyRow() {
        Fragment services = Listings.openTab(host, main, 1);
        Activity filter = openFilter(services);
        typeMaxPrice(filter, "120");
        filter.findViewById(R.id.icon_accept).performClick();
        host.settle();
        assertEquals(asList("目前沒有商品"), Listings.names(services));
        // With no shipping choice made, no send_option key is sent, and a search with no matches
        // shows one 目前沒有商品 row.
        assertFalse(lastFilters().has("send_option"));
    }
}
