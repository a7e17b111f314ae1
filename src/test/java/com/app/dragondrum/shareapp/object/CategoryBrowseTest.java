/*
 * Checks category browsing under Robolectric against a stub API server. Tapping a category by its
 * visible text opens act_base_search, and the test reads the product names and subcategory names
 * it lists. Each test first advances the host's clock so the screen's loads can finish, then
 * compares row texts in order. Narrowing to a subcategory and pressing back both happen inside the
 * same results activity.
 */
package com.app.dragondrum.shareapp.object;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryBrowseTest {
    private ApiServer server;
    private AppHost host;
    private act_main main;

    @Before
    public void start() throws Exception {
        // The stub server is started and set for the app before AppHost and the main screen exist,
        // so the screen's first requests already reach it.
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        main = Listings.start(host);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads the label view with id label from each row of the list with id list. For example,
     * recycler_view with pname gives the product names in display order.
     */
    private List<String> shown(Activity results, int list, int label) {
        return Listings.rows(host, results.findViewById(list), label);
    }

    /**
     * Advances the host 100 ms so the results screen can load, and fails unless the screen then in
     * front is act_base_search.
     */
    private Activity results() {
        Activity results = host.play(100);
        assertEquals(act_base_search.class, results.getClass());
        return results;
    }

    @Test
    public void browseAllCategoriesAndCategoryResults() {
        // The all-categories screen is itself an act_base_search, so it is settled and checked
        // directly rather than through results().
        Listings.tap(main.getWindow().getDecorView(), "全部分類");
        Activity all = host.settle();
        assertEquals(act_base_search.class, all.getClass());

        Listings.tap(all.getWindow().getDecorView(), "相機");
        Activity results = results();
        assertEquals(asList("二手單眼相機", "二手望遠鏡頭", "單眼相機"), shown(results, R.id.recycler_view, R.id.pname));
        assertTrue(AppHost.visibleTexts(results).contains("前往上方")); // the word on the go-top button
    }

    @Test
    public void categoryResultsNarrowToASubcategoryAndBackReturnsToTheParent() {
        // Here the category is tapped in the main screen's own list, not on the all-categories
        // screen.
        View categories = main.findViewById(R.id.recycler_view);
        Listings.tap(categories, "服務");
        Activity results = results();
        assertEquals(asList("婚禮攝影", "英文家教", "活動攝影"), shown(results, R.id.recycler_view, R.id.pname));
        assertEquals(asList("攝影服務", "家教課程"), shown(results, R.id.CategoryRecyclerView, R.id.CategoryName));
        // Reading what is visible, rather than the adapter rows, proves that both subcategories
        // fit on screen without scrolling.
        assertEquals(asList("攝影服務", "家教課程"), AppHost.visibleTexts(results.findViewById(R.id.CategoryRecyclerView))); // side by side, unscrolled

        // Tapping the subcategory reloads the same activity in place, which is why the old results
        // reference is read again after the clock advances.
        Listings.tap(results.findViewById(R.id.CategoryRecyclerView), "攝影服務");
        host.play(100);
        assertEquals(asList("婚禮攝影", "活動攝影"), shown(results, R.id.recycler_view, R.id.pname));
        assertEquals(asList("婚禮攝影"), shown(results, R.id.CategoryRecyclerView, R.id.CategoryName));

        // Back does not close the screen here: it returns to the parent category. The product list
        // and the "服務" title are restored, and the other subcategory can then be chosen.
        results.onBackPressed();
        host.play(100);
        assertEquals(asList("婚禮攝影", "英文家教", "活動攝影"), shown(results, R.id.recycler_view, R.id.pname));
        assertEquals("服務", ((TextView) results.findViewById(R.id.Category)).getText().toString());
        Listings.tap(results.findViewById(R.id.CategoryRecyclerView), "家教課程");
        host.play(100);
        assertEquals(asList("英文家教"), shown(results, R.id.recycler_view, R.id.pname));
    }
}
