/*
 * Checks how act_coupon's adapter words a coupon's expiry hint. Three coupons are put straight
 * into the adapter, bound and laid out, then each row's hint is read back. Their expiry times sit
 * an hour before the start of today, an hour before the start of tomorrow and an hour after it.
 * The test needs no server, because the screen is launched with an empty Intent and the coupons
 * replace the adapter's list.
 */
package com.app.dragondrum.shareapp.ui_coupon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.rsp.UserCoupon;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A coupon's expiry hint counts whole calendar days from today, whatever the hour of either. */
@RunWith(RobolectricTestRunner.class)
public class CouponExpiryTest {
    /**
     * Milliseconds, the unit of expiration_time: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    private static UserCoupon coupon(String no, long expires) {
        UserCoupon c = new UserCoupon();
        c.setCoupon_no(no);
        c.setName(no);
        c.setExpiration_time(expires);
        return c;
    }

    @Test
    public void hintCountsCalendarDaysToExpiry() {
        AppHost host = new AppHost();
        act_coupon screen = host.launch(act_coupon.class, new Intent());
        // The day start comes from the adapter's own today, so every offset below is measured
        // against the same instant the hint code counts from.
        long midnight = screen.adapter.today.getTimeInMillis();

        List<UserCoupon> coupons = new ArrayList<>();
        // One hour before today began: already expired, so the hint is hidden.
        coupons.add(coupon("late-yesterday", midnight - HOUR));
        // 23 hours after today began, still today: '只到今天喔～逾期後自動失效'.
        coupons.add(coupon("late-today", midnight + DAY - HOUR));
        // 25 hours after today began, one calendar day away: '再1天就逾期喔～逾期後自動失效'.
        coupons.add(coupon("early-tomorrow", midnight + DAY + HOUR));
        screen.adapter.coupons = coupons;
        screen.adapter.notifyDataSetChanged();

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 720×4000 px so all three rows get view holders;
        // findViewHolderForAdapterPosition returns null for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertEquals(View.GONE, hint(list, 0).getVisibility());
        assertEquals("只到今天喔～逾期後自動失效", hint(list, 1).getText().toString());
        assertEquals("再1天就逾期喔～逾期後自動失效", hint(list, 2).getText().toString());
    }

    /**
     * The expiration_time text of the row bound at the given adapter position.
     */
    private static TextView hint(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.expiration_time);
    }
}
