/*
 * Checks DiscountUtil's price amount, its tier choice and its usage text for discount types 1 to
 * 4, over fixed local-time ranges.
 */
package com.app.dragondrum.shareapp.public_fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.app.dragondrum.shareapp.enums.ItemDiscountType;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The rental price rules the request and confirm screens use. */
public class DiscountUtilTest {
    /**
     * MAR_1 to MAR_3 counts as 3 days inclusive, and MAR_1 to MAR_10 as 10 days.
     */
    private static final long MAR_1 = at(2026, 3, 1), MAR_3 = at(2026, 3, 3), MAR_10 = at(2026, 3, 10);
    private static final long JAN_1 = at(2026, 1, 1), MAR_15 = at(2026, 3, 15); // 74 days, 3 months

    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /**
     * Builds one discount tier whose param is the threshold to reach, in the unit its type names.
     */
    private static ItemDiscount tier(ItemDiscountType type, int param) {
        ItemDiscount d = new ItemDiscount();
        d.setType(type);
        d.setParam(param);
        return d;
    }

    @Test
    public void amountFollowsTypeAndUnit() {
        // Type 1 by day: 100 × 3 days × 2 = 600. Type 2: count gives 100 × 2 and fix gives 100.
        // Type 3: month gives 1000 × 3 months, and week gives 10 × 74 days. Type 4 with a null
        // unit gives 100 × 2. An unknown type 9 gives 0.
        assertEquals(600, DiscountUtil.discountAmount(1, "day", 100, 2, MAR_1, MAR_3));
        assertEquals(200, DiscountUtil.discountAmount(2, "count", 100, 2, MAR_1, MAR_3));
        assertEquals(100, DiscountUtil.discountAmount(2, "fix", 100, 2, MAR_1, MAR_3));
        assertEquals(3000, DiscountUtil.discountAmount(3, "month", 1000, 1, JAN_1, MAR_15));
        assertEquals(740, DiscountUtil.discountAmount(3, "week", 10, 1, JAN_1, MAR_15));
        assertEquals(200, DiscountUtil.discountAmount(4, null, 100, 2, JAN_1, MAR_15));
        assertEquals(0, DiscountUtil.discountAmount(9, "day", 100, 2, MAR_1, MAR_3));
    }

    @Test
    public void pickDiscountTakesTheHighestReachedTierInTheFirstTiersUnit() {
        ItemDiscount seven = tier(ItemDiscountType.GREATER_OR_EQUAL_TO_N_DAY, 7);
        List<ItemDiscount> days = Arrays.asList(tier(ItemDiscountType.GREATER_OR_EQUAL_TO_N_DAY, 3), seven,
                tier(ItemDiscountType.GREATER_OR_EQUAL_TO_N_DAY, 14));
        // 10 days reach the 3 and 7 tiers but not 14, so the 7-day tier is the one returned.
        // assertSame checks that the list's own instance comes back.
        assertSame(seven, DiscountUtil.pickDiscount(days, MAR_1, MAR_10));
        // A list holding only the unreached 14-day tier gives null, as does a null list.
        assertNull(DiscountUtil.pickDiscount(days.subList(2, 3), MAR_1, MAR_10));
        assertNull(DiscountUtil.pickDiscount(null, MAR_1, MAR_10));

        // 74 days are 3 months: the 60 tier is not reached when read as months.
        ItemDiscount two = tier(ItemDiscountType.GREATER_OR_EQUAL_TO_N_MONTH, 2);
        List<ItemDiscount> months = Arrays.asList(two, tier(ItemDiscountType.GREATER_OR_EQUAL_TO_N_MONTH, 60));
        // The month tiers are read against 3 months, not 74 days, so the 2-month tier is picked
        // even though 74 would pass the 60 threshold.
        assertSame(two, DiscountUtil.pickDiscount(months, JAN_1, MAR_15));
    }

    @Test
    public void usageTextFollowsTypeAndUnit() {
        // Type 1 prefixes "使用" while type 2 with count does not. Type 3 by month shows the month
        // count, and type 3 with week gives an empty string.
        assertEquals("使用3天 X 2件", DiscountUtil.describeUsage(1, "day", 2, MAR_1, MAR_3));
        assertEquals("3天 X 2件", DiscountUtil.describeUsage(2, "count", 2, MAR_1, MAR_3));
        assertEquals("3個月", DiscountUtil.describeUsage(3, "month", 1, JAN_1, MAR_15));
        assertEquals("", DiscountUtil.describeUsage(3, "week", 1, JAN_1, MAR_15));
    }
}
