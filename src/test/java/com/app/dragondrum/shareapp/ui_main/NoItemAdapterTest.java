/*
 * Renders NoItemAdapter's single row for a given empty kind inside a bare RecyclerView and reads
 * what that row holds. Kind 0 must give the loading image with no text view, while kinds 11 and 3
 * each give the text asserted for them.
 */
package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The row a list shows when it has nothing: loading for kind 0, else the kind's message. */
@RunWith(RobolectricTestRunner.class)
public class NoItemAdapterTest {

    /**
     * Measuring and laying out the list at exactly 720 by 1280 makes it create its rows without an
     * activity or window, and the adapter must yield exactly one row.
     */
    private static View row(int emptyType) {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        NoItemAdapter adapter = new NoItemAdapter();
        // The kind is set before the adapter is attached, so the first bind already uses it.
        adapter.emptyType = emptyType;
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    private static String message(int emptyType) {
        return ((TextView) row(emptyType).findViewById(R.id.NoItemText)).getText().toString();
    }

    @Test
    public void kindZeroShowsTheLoadingRow() {
        View loading = row(0);
        assertNotNull(loading.findViewById(R.id.img));
        // The loading row holds no NoItemText view at all.
        assertNull(loading.findViewById(R.id.NoItemText));
    }

    @Test
    public void otherKindsShowTheirMessageOrTheDefault() {
        assertEquals("目前沒有優惠券", message(11));
        assertEquals("目前沒有資料", message(3));
    }
}
