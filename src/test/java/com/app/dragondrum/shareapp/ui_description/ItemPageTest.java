/*
 * Tests the item page act_description under Robolectric: its texts and pinned panel, the bottom
 * button for owners and others, related items and back, photos and long text, favourites from
 * every list that shows them, reports, the message board and Facebook sharing. Each test starts
 * logged out or as one user through start, moves by visible text with open, Screens.press and the
 * Listings helpers, and lets host.settle or host.play run pending work before reading views. A new
 * ApiServer per test holds items and favourites, which tests read directly. The helpers at the end
 * find cards, rows and the top panel by climbing up from matched text.
 */
package com.app.dragondrum.shareapp.ui_description;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.ExtendedScrollView;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle4;
import com.app.dragondrum.shareapp.AccountSteps;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.FavoriteFragment;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_text_detail.act_text_detail;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
public class ItemPageTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void viewAnItem() throws Exception {
        start(null);
        Activity page = open("單眼相機");
        assertEquals(act_description.class, page.getClass());
        List<String> texts = AppHost.visibleTexts(page);
        for (String t : new String[] {"單眼相機", "相機", "小明的租借店", "4.5", "分享人的評價", "相機狀況很好", "請問可以租三天嗎？", "二手望遠鏡頭"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // DesPanel stands pinned over the page past the top panel, and only there
        View bar = page.findViewById(R.id.desPanel), words = page.findViewById(R.id.desPanelWords);
        ExtendedScrollView scroll = page.findViewById(R.id.scrollView);
        // Before any scroll, the pinned panel and its words are both hidden.
        assertFalse(bar.isShown() || words.isShown());
        // threshold is the scroll offset past which the panel shows: one pixel beyond it, then a
        // 16 ms frame so the change is drawn.
        scroll.scrollTo(0, (int) scroll.threshold + 1);
        host.play(16);
        int[] at = new int[2], top = new int[2];
        bar.getLocationInWindow(at);
        scroll.getLocationInWindow(top);
        // Shown, on screen, and its top equal to the scroll view's top in the window: the panel is
        // pinned there.
        assertTrue(bar.isShown() && bar.getGlobalVisibleRect(new Rect()) && at[1] == top[1]);
        assertEquals(asList("返回", "分享", "收藏", "檢舉"), AppHost.visibleTexts(words));
        // the panel is as tall as its icons and words: a scroll started just under them moves the page
        assertTrue(bar.getHeight() <= words.getHeight());
        // The drag starts halfway across and 10 dp below the panel's words, with density turning
        // dp into px. The page's scroll offset must then grow, so a touch just under the panel
        // reaches the page.
        float x = bar.getWidth() / 2f, y = at[1] + words.getHeight() + 10 * page.getResources().getDisplayMetrics().density;
        int scrolled = scroll.getScrollY();
        AppHost.drag(page.getWindow().getDecorView(), x, y, -40, 4);
        assertTrue(scroll.getScrollY() > scrolled);
        host.play(3000); // the fling ends
        // Back at the top, the panel hides again.
        scroll.scrollTo(0, 0);
        host.play(16);
        assertFalse(bar.isShown() || words.isShown());

        // A related item opens in the same activity, so open returns page itself.
        assertEquals(page, open("二手望遠鏡頭"));
        texts = AppHost.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("賣家的評價") && texts.contains("阿華攝影"));
        assertFalse(page.findViewById(R.id.ReturnType).isShown()); // a used item is not sent back
        // '返回' steps back to the previous item inside the same page, and its sharer label comes
        // back.
        Screens.press(host, "返回");
        host.settle();
        assertTrue(AppHost.visibleTexts(page).contains("分享人的評價"));
    }

    @Test
    public void bottomBarOffersEditOnOwnItemAndBookingOnOthers() throws Exception {
        start("ming@example.com");
        Activity page = open("單眼相機");
        // As the item's owner, the bottom bar offers only '編輯商品'; on someone else's service it
        // offers only '馬上預訂'.
        assertEquals(asList("編輯商品"), AppHost.visibleTexts(page.findViewById(R.id.contact_sharer2)));
        page.onBackPressed();
        page = open("活動攝影");
        assertEquals(asList("馬上預訂"), AppHost.visibleTexts(page.findViewById(R.id.contact_sharer2)));
        assertTrue(AppHost.visibleTexts(page).containsAll(asList("服務敘述", "服務方式", "提前預約天數")));
    }

    @Test
    public void backFromARelatedItemsRelatedItemShowsTheOneBefore() throws Exception {
        start(null);
        act_description page = (act_description) open("單眼相機");
        open("二手望遠鏡頭");
        // Three items deep in one activity, a single '返回' must land on the second, pid 505, not on
        // the first.
        open("二手單眼相機");
        Screens.press(host, "返回");
        host.play(16);
        assertEquals(505, page.item.getPid());
        assertTrue(AppHost.visibleTexts(page).contains("二手望遠鏡頭"));
    }

    @Test
    public void aFixedServiceThatHasStartedTakesNoBooking() throws Exception {
        // One day in milliseconds, 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        server.items.get(508L).addProperty("calculate_charge_type", "fix"); // 婚禮攝影, from yesterday to tomorrow
        // A fixed-charge lease that began a day ago and ends in a day, so the service has already
        // started.
        server.items.get(508L).addProperty("leasestart", System.currentTimeMillis() - day);
        server.items.get(508L).addProperty("leaseend", System.currentTimeMillis() + day);
        start("ming@example.com");
        // Launched straight by pid 508; play(16) runs one frame and returns the activity on top.
        host.launch(act_description.class, new Intent().putExtra("pid", 508L));
        Activity page = host.play(16);
        Screens.press(host, "馬上預訂");
        // The booking press keeps the page in place and shows a dialog with the refusal text.
        assertEquals(page, host.current());
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("服務已經開始，不再接受預訂。"));
    }

    @Test
    public void viewPhotosAndLongText() throws Exception {
        start(null);
        open("單眼相機");
        Activity page = open("二手望遠鏡頭");
        // The pager's first child opens act_view_photos with the photo urls in the 'data' bundle;
        // for this item the first ends with images/505.jpg.
        View photos = page.findViewById(R.id.mViewPager);
        ((ViewGroup) photos).getChildAt(0).performClick();
        Activity viewer = host.settle();
        assertEquals(act_view_photos.class, viewer.getClass());
        assertTrue(AppHost.visibleTexts(viewer).contains("返回"));
        assertTrue(viewer.getIntent().getBundleExtra("data").getStringArrayList("PhotoUrls").get(0).endsWith("images/505.jpg"));
        // The viewer is finished so the page is on top again before its description is clicked.
        viewer.finish();

        page.findViewById(R.id.DescContainer).performClick();
        Activity text = host.settle();
        assertEquals(act_text_detail.class, text.getClass());
        assertTrue(AppHost.visibleTexts(text).toString(), AppHost.visibleTexts(text).containsAll(List.of("敘述詳情", "返回")));
    }

    @Test
    public void addAndRemoveFavouriteOnItemPage() throws Exception {
        Activity main = start("hua@example.com");
        Activity page = open("單眼相機");
        RoundButtonStyle4 like = page.findViewById(R.id.plike);
        // The panel's '收藏' checks plike; back on main, the favourites tab (index 1) counts one
        // item.
        Screens.press(host, panel(page), "收藏");
        assertTrue(like.getChecked());
        Screens.press(host, panel(page), "返回");
        tab(main, 1);
        assertTrue(AppHost.visibleTexts(main).contains("共有1個商品"));

        // Reopened, the page loads the heart as checked, and a touch unchecks it.
        page = open("單眼相機");
        like = page.findViewById(R.id.plike);
        assertTrue(like.getChecked());
        touch(like);
        assertFalse(like.getChecked());
        // onRefresh is called directly on the 'frg_favorite' fragment so its list reloads before
        // the count is checked.
        page.onBackPressed();
        ((FavoriteFragment) ((act_main) main).getSupportFragmentManager().findFragmentByTag("frg_favorite")).onRefresh();
        host.settle();
        assertFalse(AppHost.visibleTexts(main).contains("共有1個商品"));
    }

    @Test
    public void favouriteOnAUsersItemsShowsTheNewCount() throws Exception {
        start("hua@example.com");
        open("單眼相機");
        Activity profile = open("查看個人檔案");
        // find matches the item name inside the pager's first page; the loop climbs to the nearest
        // ancestor holding FavoriteImg, the row.
        View row = find(((ViewGroup) profile.findViewById(R.id.mViewPager)).getChildAt(0), "二手單眼相機");
        while (row.findViewById(R.id.FavoriteImg) == null) row = (View) row.getParent();
        // No count before the tap; after it and one frame, the count reads '1'.
        assertFalse(row.findViewById(R.id.favorite_count).isShown());
        Screens.press(host, row, "收藏");
        host.play(16);
        assertTrue(row.findViewById(R.id.favorite_count).isShown());
        assertEquals("1", ((TextView) row.findViewById(R.id.favorite_count)).getText().toString());
    }

    @Test
    public void addAndRemoveFavouriteOnHomeList() throws Exception {
        Activity main = start("hua@example.com");
        View card = cardOf(main, "單眼相機");
        TextView count = card.findViewById(R.id.favorite_count);
        assertFalse(count.isShown());
        card.findViewById(R.id.FavoriteLayout).performClick();
        host.settle();
        // The card is looked up again after the reload instead of reusing the earlier view.
        card = cardOf(main, "單眼相機");
        assertEquals("1", ((TextView) card.findViewById(R.id.favorite_count)).getText().toString());
        card.findViewById(R.id.FavoriteLayout).performClick();
        host.settle();
        assertFalse(cardOf(main, "單眼相機").findViewById(R.id.favorite_count).isShown());
    }

    @Test
    public void addAndRemoveFavouriteFromCategoryResultsSearchListingsAndAUsersItems() throws Exception {
        act_main main = (act_main) start("hua@example.com");
        Listings.tap(main.getWindow().getDecorView(), "全部分類");
        Activity categories = host.settle();
        // Favourites item 501 twice in the '相機' results after 100 ms, then closes categories to
        // get back to main.
        Listings.tap(categories.getWindow().getDecorView(), "相機");
        favouriteTwice(host.play(100).getWindow().getDecorView(), "單眼相機", 501L);
        categories.finish();
        host.settle();
        Listings.tap(main.getWindow().getDecorView(), "全部分類");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (0, 0) on the search field; the field on the activity on top
        // after settle then takes the query.
        host.settle().findViewById(R.id.search_edittext).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        EditText box = host.settle().findViewById(R.id.search_edittext);
        box.setText("單眼相機");
        // IME_ACTION_SEARCH submits the query; after 700 ms the results pager holds the row.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        favouriteTwice(host.play(700).findViewById(R.id.mViewPager), "單眼相機", 501L);
        // Finishes every activity above main, settling after each one.
        for (Activity a; (a = host.current()) != main; host.settle()) a.finish();

        // Listings.openTab opens main's tab 3, and its fragment view holds the listing row.
        favouriteTwice(Listings.openTab(host, main, 3).getView(), "單眼相機", 501L);
        open("單眼相機");
        Activity profile = open("查看個人檔案");
        // On the owner's profile, the pager's first page lists '二手單眼相機', pid 511.
        favouriteTwice(((ViewGroup) profile.findViewById(R.id.mViewPager)).getChildAt(0), "二手單眼相機", 511L);
    }

    /** Taps the heart of the list's row of the item: the stand-in then holds it; a second tap takes it out. */
    private void favouriteTwice(View list, String name, long pid) {
        // The first pass expects the pid in u1002's server favourites and the second expects it
        // gone; a user with no entry counts as an empty set.
        for (boolean added : new boolean[] {true, false}) {
            // The row is found afresh on each pass after 50 ms, so a list rebound by the first tap
            // is searched again.
            host.play(50);
            View row = Screens.find(list, name, false);
            while (row.findViewById(R.id.FavoriteImg) == null) row = (View) row.getParent();
            Screens.press(host, row, "收藏"); // the word on the heart: the finger goes to what takes it there
            assertEquals(added, server.favorites.getOrDefault("u1002", new java.util.HashSet<>()).contains(pid));
        }
    }

    @Test
    public void loggedOutFavouriteReportAndMessageBoardAskForLoginFirst() throws Exception {
        start(null);
        Activity page = open("單眼相機");
        // Logged out, report and message board each open act_login; finishing it and settling
        // brings the page back.
        page.findViewById(R.id.icon_report).performClick();
        assertEquals(act_login.class, host.settle().getClass());
        host.current().finish();
        host.settle();
        page.findViewById(R.id.LeaveMessage).performClick();
        assertEquals(act_login.class, host.settle().getClass());
        host.current().finish();
        host.settle();

        // Logged out, the heart opens login instead and stays unchecked.
        touch(page.findViewById(R.id.plike));
        assertEquals(act_login.class, host.current().getClass());
        assertFalse(((RoundButtonStyle4) page.findViewById(R.id.plike)).getChecked());
        // Logged in, the page is back and loads the item again as the viewer's: the favourite now holds.
        assertEquals(page, AccountSteps.logIn(host, host.current(), "0922333444", "secret2"));
        touch(page.findViewById(R.id.plike));
        assertTrue(((RoundButtonStyle4) page.findViewById(R.id.plike)).getChecked());
    }

    @Test
    public void ownItemIsNotAFavourite() throws Exception {
        start("ming@example.com");
        Activity page = open("單眼相機");
        RoundButtonStyle4 like = page.findViewById(R.id.plike);
        // On the user's own item the heart stays unchecked and a toast refuses it.
        touch(like);
        assertFalse(like.getChecked());
        assertEquals("不可將自己的商品加入我的最愛", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownItemInCategoryResultsIsNotAFavourite() throws Exception {
        act_main main = (act_main) start("ming@example.com");
        Listings.tap(main.getWindow().getDecorView(), "全部分類");
        Listings.tap(host.settle().getWindow().getDecorView(), "相機");
        View row = Screens.find(host.play(100).getWindow().getDecorView(), "單眼相機", false);
        while (row.findViewById(R.id.FavoriteImg) == null) row = (View) row.getParent();
        Screens.press(host, row, "收藏");
        assertEquals("不可將自己的商品加入我的最愛", ShadowToast.getTextOfLatestToast());
        // No client/favorite/add request reaches the server: the refusal happens in the app.
        assertEquals(null, Listings.lastRequest(host, "client/favorite/add"));
    }

    @Test
    public void myFavourites() throws Exception {
        Activity main = start("ming@example.com");
        tab(main, 1); // the tab opened before the favourite is added
        tab(main, 0);
        // Adds '活動攝影' from its home card; the favourites tab, opened once before, must still show
        // the new count.
        cardOf(main, "活動攝影").findViewById(R.id.FavoriteLayout).performClick();
        host.settle();
        tab(main, 1);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("共有1個商品"));
        Activity page = open("活動攝影");
        assertEquals(act_description.class, page.getClass());
        // Opened from favourites, the page shows item 503.
        assertEquals(503, ((act_description) page).item.getPid());
    }

    @Test
    public void loggedOutFavouritesLoadNothing() throws Exception {
        Activity main = start(null);
        tab(main, 1);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("目前沒有商品"));
    }

    @Test
    public void reportAnItem() throws Exception {
        start("hua@example.com");
        Activity page = open("單眼相機");
        Screens.press(host, panel(page), "檢舉");
        Activity sue = host.current();
        assertEquals(act_sue.class, sue.getClass());
        assertTrue(AppHost.visibleTexts(sue).contains("返回"));
        // complete with no reason chosen shows '請選擇檢舉原因' and keeps the screen open.
        sue.findViewById(R.id.complete).performClick();
        host.settle();
        assertEquals("請選擇檢舉原因", ShadowToast.getTextOfLatestToast());
        assertFalse(sue.isFinishing());

        // With option 3 chosen, the report goes through and the screen finishes.
        sue.findViewById(R.id.stop_option3).performClick();
        sue.findViewById(R.id.complete).performClick();
        host.settle();
        assertEquals("檢舉成功!!", ShadowToast.getTextOfLatestToast());
        assertTrue(sue.isFinishing());

        // A second report on the same item is refused with '申訴已存在', even with a different reason.
        page.findViewById(R.id.icon_report).performClick();
        sue = host.settle();
        sue.findViewById(R.id.stop_option1).performClick();
        sue.findViewById(R.id.complete).performClick();
        host.settle();
        assertEquals("申訴已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageBoardReadPostAndReply() throws Exception {
        start("hua@example.com");
        Activity page = open("單眼相機");
        page.findViewById(R.id.LeaveMessage).performClick();
        Activity board = host.settle();
        // The board opens in FragmentViewActivity and lists the item's earlier question.
        assertEquals(FragmentViewActivity.class, board.getClass());
        assertTrue(AppHost.visibleTexts(board).toString(), AppHost.visibleTexts(board).contains("請問可以租三天嗎？"));

        EditText input = board.findViewById(R.id.edit_text_out);
        input.setText("週末有空嗎？");
        board.findViewById(R.id.act_chatroom_send).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(board).toString(), AppHost.visibleTexts(board).contains("週末有空嗎？"));

        // The reply button sits in the parent of the matched message. It starts the input with
        // '@小明的租借店  ' (two spaces), so the new text is appended to it.
        View row = Screens.find(board.getWindow().getDecorView(), "可以的，歡迎預訂", true);
        ((ViewGroup) row.getParent()).findViewById(R.id.reply).performClick();
        input.append("明天可以取件嗎？");
        board.findViewById(R.id.act_chatroom_send).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(board).toString(), AppHost.visibleTexts(board).contains("@小明的租借店  明天可以取件嗎？"));

        // title_back returns to the item page, whose message preview now shows the reply.
        board.findViewById(R.id.title_back).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(page).toString(), AppHost.visibleTexts(page).contains("@小明的租借店  明天可以取件嗎？"));
    }

    @Test
    public void messageBoardPagesByTenWithEachMessageOnce() throws Exception {
        start("ming@example.com");
        Activity page = open("活動攝影");
        page.findViewById(R.id.ViewMoreMessage).performClick();
        Activity board = host.settle();
        RecyclerView list = board.findViewById(R.id.recyclerView);
        // The first page holds 10 messages, and scrolling to position 9 loads the next. The total
        // of 11 means the added message repeats none already listed.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        host.settle();
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        host.settle();
        assertTrue(AppHost.visibleTexts(board).contains("請問週六有空嗎？"));
    }

    @Test
    public void shareToFacebook() throws Exception {
        start("hua@example.com");
        act_description page = (act_description) open("單眼相機");
        Screens.press(host, panel(page), "分享");
        // '分享' opens facebookPopup with a '關閉' button. Its 'Facebook' entry records a share
        // request in host.facebookRequests, closes the popup and leaves the page on top.
        assertTrue(AppHost.visibleTexts(page.facebookPopup.getContentView()).contains("關閉"));
        Screens.press(host, page.facebookPopup.getContentView(), "Facebook");
        assertEquals(page, host.settle());
        // The share's params bundle sits under METHOD_ARGS in the recorded intent; its link
        // carries pid=501.
        Bundle share = host.facebookRequests.get(0).getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("https://www.item-board.example/?pid=501", share.getString("link"));
        assertFalse(page.facebookPopup.isShowing());
    }

    /**
     * Starts the app logged in with the email, or logged out for null, and returns main.
     */
    private Activity start(String email) throws Exception {
        return Screens.start(host, email);
    }

    private Activity open(String text) {
        return Screens.open(host, text);
    }

    /** The home list's card that shows the item's name. */
    private static View cardOf(Activity main, String name) {
        // Climbs from the name text to the first ancestor that contains FavoriteLayout, the card.
        View view = find(main.getWindow().getDecorView(), name);
        while (view.findViewById(R.id.FavoriteLayout) == null) view = (View) view.getParent();
        return view;
    }

    /** The item page's top panel (its photos, price and buttons). */
    private static View panel(Activity page) {
        return page.findViewById(R.id.TopLinearLayoutContainer);
    }

    private void touch(View view) {
        Screens.touch(host, view, 1);
    }

    /**
     * Switches main's bottom tabs; the tests use 0 for home and 1 for favourites.
     */
    private void tab(Activity main, int tab) {
        Screens.tab(host, main, tab);
    }

    private static View find(View view, String text) {
        return Screens.find(view, text, false);
    }
}
