/*
 * Logs in one user, opens their coupons from the account page, and checks act_coupon's title, its
 * row count and one coupon name, all loaded from a per-test ApiServer.
 */
package com.app.dragondrum.shareapp.ui_coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {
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
    public void myCouponsListsEveryUnusedCoupon() throws Exception {
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        host.current().findViewById(R.id.accountCoupon).performClick();
        act_coupon coupons = (act_coupon) host.settle();
        assertEquals("我的優惠券", ((android.widget.TextView) coupons.findViewById(R.id.title)).getText().toString());
        // Checks the adapter's count, not just the rows on screen: u1002 has two coupons.
        assertEquals(2, ((RecyclerView) coupons.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(coupons).contains("週年慶折價券"));
    }
}
