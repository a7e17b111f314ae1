/*
 * Checks the user profile screen (FragmentViewActivity) when it is reached from an item's owner,
 * from the account tab and from a home-page vendor card, using seed users u1001 and u1002 on a
 * local ApiServer. Tests open screens by tapping shown text through Screens and read profile
 * fields as text by view id. One test also drags the window to check the collapsing header and the
 * pager pages on a shorter screen. The class runs on a tall 360x1800dp screen; the first test
 * overrides this with 720dp.
 */
package com.app.dragondrum.shareapp.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.ui_contract_comment.act_contract_comment;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_main.Listings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
public class ViewUserTest {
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
    @Config(qualifiers = "w360dp-h720dp")
    public void viewAUserProfileFromAnItemsOwner() throws Exception {
        // Screens.start logs in as u1001, picking the password from the address; the item's owner
        // turns out to be u1002, as the listed uid shows.
        Screens.start(host, "ming@example.com");
        Screens.open(host, "活動攝影");
        Activity profile = Screens.open(host, "查看個人檔案");
        assertEquals(FragmentViewActivity.class, profile.getClass());
        List<String> texts = AppHost.visibleTexts(profile);
        // Each of these header texts must be visible, including the uid, the join line, the site
        // and the two page tabs.
        for (String t : new String[] {"阿華攝影", "u1002", "新北市板橋區", "於2022/07/01加入", "www.hua-photo.example.com", "婚禮與活動攝影", "追蹤", "發佈分享", "許願紙條"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // The owner has no fans and follows one user.
        assertEquals("0", count(profile, R.id.fans_count));
        assertEquals("1", count(profile, R.id.tracked_user_count));
        // the pager's two pages: her items (client/item/search with target_uid) and her wishes, all of them
        ViewGroup pager = profile.findViewById(R.id.mViewPager);
        // rows counts the items the adapter holds rather than the rows drawn, so 8 and 6 hold even
        // for rows off screen.
        assertEquals(8, rows(pager.getChildAt(0))); // the seed's items and wishes of hers
        assertEquals(6, rows(pager.getChildAt(1)));
        List<String> pages = AppHost.visibleTexts(pager);
        // Rows from both of the owner's pages are present, and a listing that is not hers is not.
        assertTrue(pages.toString(), pages.contains("二手投影機") && pages.contains("想借閃光燈") && !pages.contains("借登山背包"));
        // her header is taller than the screen: a drag up folds it under the tabs, and her rows come on screen
        drag(profile, 0.95f, 0.05f);
        assertTrue(onScreen(Screens.find(pager, "二手投影機", false)));
        // Once folded, the collapsing toolbar shows the user's name as its title.
        assertEquals("阿華攝影", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsingToolbarLayout)).getTitle());
        // Presses the tab word at its place on screen to switch the pager, then plays 600 ms so
        // the page change finishes before the wish row is checked.
        Screens.press(host, "許願紙條");
        host.play(600);
        assertTrue(onScreen(Screens.find(pager, "想借閃光燈", false)));
        // Dragging down from 10% to 99% of the height unfolds the header, bringing the name back
        // on screen.
        drag(profile, 0.1f, 0.99f); // on the folded bar
        assertTrue(onScreen(profile.findViewById(R.id.user_name)));
        assertEquals(act_contract_comment.class, Screens.press(host, "查看評價").getClass());
    }

    /** A finger drawn up or down the window, between fractions of its height. */
    private void drag(Activity activity, float from, float to) {
        View window = activity.getWindow().getDecorView();
        // The drag is split into 10 equal steps; from 0.95 to 0.05 on a window of height H, each
        // step moves up by 0.09 H, starting at the horizontal middle.
        AppHost.drag(window, window.getWidth() / 2f, window.getHeight() * from, window.getHeight() * (to - from) / 10, 10);
        // Plays 1000 ms so the scroll and the header fold finish before anything is checked.
        host.play(1000);
    }

    /** Whether the whole view is drawn inside the window, not cut off by what holds it. */
    private static boolean onScreen(View view) {
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false when nothing shows; a visible height equal to the
        // full height and a bottom inside the root view rule out clipping. For example, a 100px
        // row with only 40px showing gives a height of 40 and fails.
        return view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight() && seen.bottom <= view.getRootView().getHeight();
    }

    @Test
    public void myOwnProfileFromTheAccountTabOffersNoFollowOrChat() throws Exception {
        Activity main = Screens.start(host, "ming@example.com");
        // Tab 4 is touched at (4 + 0.5) / 5 of the bar's width, that is 90% across.
        Screens.tab(host, main, 4);
        main.findViewById(R.id.accountViewUser).performClick();
        Activity profile = host.settle();
        assertTrue(AppHost.visibleTexts(profile).contains("小明的租借店"));
        // On one's own profile, follow and chat are hidden; u1001's single fan matches u1002
        // following one user in the first test.
        assertFalse(profile.findViewById(R.id.tract_user).isShown());
        assertFalse(profile.findViewById(R.id.chat).isShown());
        assertEquals("1", count(profile, R.id.fans_count));
    }

    @Test
    public void unfollowAndFollowFromAHomeVendorChangeBothUsersCounts() throws Exception {
        // Logged in as u1002, who follows u1001 when the test starts.
        Activity main = Screens.start(host, "hua@example.com");
        Activity profile = vendor("小明的租借店");
        assertEquals("u1001", count(profile, R.id.user_uid));
        assertEquals("1", count(profile, R.id.fans_count));
        // count reads any TextView, so it also serves for the follow button's label and the uid.
        assertEquals("追蹤中", count(profile, R.id.tract_user));
        profile.findViewById(R.id.tract_user).performClick();
        host.settle();
        assertEquals("追蹤", count(profile, R.id.tract_user));
        // Finishing the profile uncovers act_main, whose account tab then leads to u1002's own
        // followed count, now 0.
        profile.finish();
        Screens.tab(host, main, 4);
        main.findViewById(R.id.accountViewUser).performClick();
        Activity mine = host.settle();
        assertEquals("0", count(mine, R.id.tracked_user_count));
        mine.finish();

        // Back on tab 0, the vendor card is opened again, and a new profile shows u1001's fan
        // count dropped to 0.
        Screens.tab(host, main, 0);
        profile = vendor("小明的租借店");
        assertEquals("0", count(profile, R.id.fans_count));
        profile.findViewById(R.id.tract_user).performClick();
        host.settle();
        assertEquals("追蹤中", count(profile, R.id.tract_user));
        profile.finish();
        // A third opening loads the profile again and shows 1 fan, so the follow was stored and
        // not only shown on screen.
        assertEquals("1", count(vendor("小明的租借店"), R.id.fans_count));
    }

    @Test
    public void loggedOutFollowAsksForLoginFirst() throws Exception {
        Screens.start(host, null);
        Screens.open(host, "活動攝影");
        Activity profile = Screens.open(host, "查看個人檔案");
        // While logged out, tapping the follow text opens act_login instead of following.
        assertEquals(act_login.class, Screens.open(host, "追蹤").getClass());
    }

    /** Taps the home page's good vendor card that shows the name. */
    private Activity vendor(String name) {
        // The card is found by the name it shows, and its inner layout receives the click.
        Listings.vendorCard(host.current().getWindow().getDecorView(), name).findViewById(R.id.vendor_RelativeLayout).performClick();
        return host.settle();
    }

    private static long rows(View page) {
        // Counts every item the list's adapter holds, whether or not it is drawn.
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String count(Activity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
