/*
 * Builds an ItemAdapter on a bare Robolectric activity and runs a search with two place filters.
 * It then reads back the service intent the search started and parses its JSON request body to
 * check how the places are encoded.
 */
package com.app.dragondrum.shareapp.api_adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.dragondrum.shareapp.req.CityArea;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search filtered by places sends them as locations [{city, area}] to HttpAdapterService. */
@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void searchSendsLocationsAndLeavesOutTheAreaOfAWholeCity() {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the places argument is filled here; the second CityArea has a null area, and the
        // last two arguments are 0 and 20.
        new ItemAdapter(owner, "search").searchItems(0, null, null, null, null, null, null, null,
                Arrays.asList(new CityArea("台北市", "大安區"), new CityArea("新北市", null)), null, 0, 20);

        // The request is read back from the next service start that Robolectric's application
        // shadow recorded; if no service was started this is null and the next line fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HttpAdapterService.class.getName(), started.getComponent().getClassName());
        RequestParams params = (RequestParams) started.getSerializableExtra("RequestParams");
        assertEquals("client/item/search", params.getRequest_url());
        JsonObject body = new JsonParser().parse(params.getRequest_body()).getAsJsonObject();
        // Gson element equality compares structure rather than key order, so the second object
        // matches only if it has no area key at all; an area key holding JSON null would not be
        // equal.
        assertEquals(new JsonParser().parse("[{\"city\":\"台北市\",\"area\":\"大安區\"},{\"city\":\"新北市\"}]"),
                body.get("locations"));
    }
}
