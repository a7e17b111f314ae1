/*
 * Drives the search screen end to end against the stub API server, from the main screen through
 * the category page to search suggestions, result tabs and the screens a result opens. The @Before
 * method reaches the search screen, and every test starts there with the server running. The
 * helpers type() and submit() fill the box and let the app run, and tab() selects a result tab and
 * returns the page the pager shows. Row texts are read in order through Listings.rows(), so each
 * expectation pins the whole list.
 */
package com.app.dragondrum.shareapp.ui_search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_main.Listings;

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
public class SearchTest {
    private ApiServer server;
    private AppHost host;
    private Activity search;

    /** From the main screen: 全部分類, then a touch on its search box. */
    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
        Listings.tap(Listings.start(host).getWindow().getDecorView(), "全部分類");
        Activity categories = host.settle();
        // A single ACTION_DOWN at (0, 0) with down time equal to event time is enough here to open
        // the search screen; the down-and-up case is tested separately below.
        long now = SystemClock.uptimeMillis();
        categories.findViewById(R.id.search_edittext).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        search = host.settle();
        assertEquals(act_search.class, search.getClass());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the text without a submit and plays 50 ms so the suggestion request for the new text
     * can come back.
     */
    private void type(String text) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(text);
        host.play(50);
    }

    /**
     * The search is submitted through the keyboard's search action, as the soft keyboard would
     * send it, rather than through a button.
     */
    private void submit(String text) {
        type(text);
        ((EditText) search.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.play(50);
    }

    private List<String> rows(RecyclerView list) {
        return Listings.rows(host, list, 0);
    }

    /** The result page of a tab, shown as a tap on the tab shows it. */
    private View tab(int index) {
        ((TabLayout) search.findViewById(R.id.Tabs)).getTabAt(index).select();
        // 700 ms lets the pager's scroll to the chosen page finish, so its scroll offset is final
        // before the loop below reads it.
        host.play(700);
        ViewPager pager = search.findViewById(R.id.mViewPager);
        // The pager keeps neighbouring pages as children too, so child order does not tell which
        // page is shown; the shown one is the child whose left edge equals the pager's horizontal
        // scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shows");
    }

    @Test
    public void searchByKeyword() {
        type("相機");
        // While suggestions are listed, the result tabs must stay hidden.
        assertFalse(search.findViewById(R.id.Tabs).isShown());
        RecyclerView suggestions = search.findViewById(R.id.recyclerView);
        assertEquals(asList("商品", "單眼相機", "二手單眼相機", "許願紙條", "想借底片相機"), rows(suggestions));

        Listings.tap(suggestions, "單眼相機");
        host.play(700);
        View items = tab(0);
        // The search bar's box, clear button and cancel button must each still have a visible area
        // on screen once the results are shown.
        for (int id : new int[] {R.id.search_edittext, R.id.clear_text, R.id.btn_cancel}) assertTrue(search.findViewById(id).getGlobalVisibleRect(new Rect()));
        RecyclerView found = items.findViewById(R.id.recycler_view);
        assertEquals(asList("二手單眼相機", "單眼相機"), rows(found));
        // The second row is scrolled into place and one 16 ms frame is played so it is laid out
        // before it is tapped by its text.
        found.scrollToPosition(1);
        host.play(16);
        Listings.tap(items, "單眼相機");
        Intent item = shadowOf(search).getNextStartedActivity();
        assertEquals(act_description.class.getName(), item.getComponent().getClassName());
        assertEquals(501L, item.getLongExtra("pid", 0));

        submit("阿華");
        View users = tab(1);
        assertEquals(asList("阿華攝影"), rows(users.findViewById(R.id.recycler_view)));
        Listings.tap(users, "阿華攝影");
        Intent user = shadowOf(search).getNextStartedActivity();
        assertEquals(FragmentViewActivity.FragmentType.VIEW_USER, user.getSerializableExtra("type"));
        assertEquals("u1002", user.getStringExtra("uid"));

        // The clear button is found by its text, not by an id.
        Screens.press(host, "清除"); // the word over the cross
        host.play(50);
        // History lists the newest search first: the suggestion was tapped before the keyword was
        // submitted, so the submitted keyword comes first.
        assertEquals(asList("最近搜尋", "阿華", "單眼相機"), rows(suggestions));
    }

    @Test
    public void aTapOnTheSearchBoxOpensOneSearchScreen() {
        search.finish();
        Activity categories = host.settle();
        Screens.touch(host, categories.findViewById(R.id.search_edittext), 1); // down and up
        Activity opened = host.play(16);
        assertEquals(act_search.class, opened.getClass());
        opened.finish();
        assertEquals(categories, host.settle());
    }

    @Test
    public void clearingTheBoxBeforeItsSuggestionsComeKeepsTheHistory() {
        // This submit puts exactly one keyword into the history.
        submit("阿華");
        EditText box = search.findViewById(R.id.search_edittext);
        // The two texts are set back to back with no play between them, so the request for the
        // first text is still unanswered when the box is emptied.
        box.setText("相機");
        box.setText(""); // before the suggestions for 相機 come
        host.play(50);
        // The late answer must not replace the history that an empty box shows.
        assertEquals(asList("最近搜尋", "阿華"), rows(search.findViewById(R.id.recyclerView)));
    }

    @Test
    public void aKeywordThatMatchesNothingShowsTheEmptyRows() {
        submit("潛水艇");
        // Each tab shows a single row holding its own no-match message.
        assertEquals(asList("找不到符合的商品"), rows(tab(0).findViewById(R.id.recycler_view)));
        assertEquals(asList("找不到符合的用戶"), rows(tab(1).findViewById(R.id.recycler_view)));
    }
}
