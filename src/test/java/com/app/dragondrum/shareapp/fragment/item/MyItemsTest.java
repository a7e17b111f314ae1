/*
 * Exercises the current user's item management, reached from the account tab. It covers editing an
 * item's name through act_description and act_upload with images kept in a local S3Server, an edit
 * of another user's item that the server refuses, and taking an item down from the list. Item
 * records live in server.items keyed by item id and are read back after each UI flow to see what
 * the server stored. tab() picks a page of the my-items selector and finds that page's
 * MyItemFragment by its RequestType argument.
 */
package com.app.dragondrum.shareapp.fragment.item;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.customlayout.customView.InputStyle.EditTextWithCounter;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_upload.act_upload;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.ui_main.AccountTab;
import com.app.dragondrum.shareapp.ui_main.Listings;
import com.app.dragondrum.shareapp.ui_main.act_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import stubserver.ApiServer;
import stubserver.S3Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyItemsTest {
    private ApiServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useForApp();
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The list of my items of the tab's kind, after the tab is picked on the selector. */
    private Fragment tab(Activity mine, int tab, MyItemFragment.RequestType type) {
        ((TabLayout) mine.findViewById(R.id.Tabs)).getTabAt(tab).select();
        // Plays 700 ms so the page switch and its list load finish before the fragments are
        // searched.
        host.play(700);
        for (Fragment f : ((FragmentViewActivity) mine).getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their RequestType argument, compared by identity, not by
            // position, because the activity may hold several MyItemFragment pages at once.
            if (f instanceof MyItemFragment && f.getArguments().getSerializable("RequestType") == type) return f;
        }
        throw new AssertionError("no list of " + type);
    }

    @Test
    public void editMyItemFromItsPage() throws Exception {
        S3Server s3 = S3Server.start().useForApp();
        // Item 501's first image is put into the image store as a 650x650 picture, and the
        // returned URL is set on the record.
        server.items.get(501L).addProperty("img1", s3.put("shareapisp", "u1001_501.jpg", Files.readAllBytes(host.picture(650, 650).toPath())));
        String second = s3.put("shareapisp", "u1001_501_2.jpg", Files.readAllBytes(host.picture(650, 650).toPath()));
        server.items.get(501L).addProperty("img2", second); // kept as it is in the image store
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity mine = AccountTab.tap(host, main, R.id.accountMyItems);
        // Tab 2 of the selector holds the ITEM list.
        RecyclerView list = tab(mine, 2, MyItemFragment.RequestType.ITEM).getView().findViewById(R.id.recycler_view);
        // The row is scrolled into place and one 16 ms frame is played so its view holder exists;
        // rows not laid out give no view holder.
        list.scrollToPosition(2);
        host.play(16);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity page = host.settle();
        assertEquals(act_description.class, page.getClass());
        // On the owner's own item the page offers editing, and contact_sharer2 leads from here to
        // act_upload.
        assertTrue(AppHost.visibleTexts(page).contains("編輯商品"));
        page.findViewById(R.id.contact_sharer2).performClick();
        Activity upload = host.settle();
        assertEquals(act_upload.class, upload.getClass());

        // The name is edited on its own screen and saved back into the upload form before the form
        // is completed.
        upload.findViewById(R.id.TextHintHolderItemIntroducing).performClick();
        Activity name = host.settle();
        ((EditTextWithCounter) name.findViewById(R.id.EditTextWithCounterName)).setText("全片幅單眼相機");
        name.findViewById(R.id.save).performClick();
        host.settle();
        upload.findViewById(R.id.complete).performClick();
        // accept confirms the upload; the result dialog that follows is dismissed with a different
        // id, Accept.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        // The update finishes some time after the click, so the test waits until the newest dialog
        // shows the success text.
        assertTrue(host.await(() -> AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("修改成功")));
        ShadowDialog.getLatestDialog().findViewById(R.id.Accept).performClick();
        assertEquals(page, host.settle());
        assertTrue(host.await(() -> AppHost.visibleTexts(page).contains("全片幅單眼相機")));
        // After saving, img1 must point into the image store, while img2, which was not edited,
        // must keep its exact value.
        assertTrue(server.items.get(501L).get("img1").getAsString().startsWith(s3.endpoint));
        assertEquals(second, server.items.get(501L).get("img2").getAsString());
    }

    /** 阿華 reaching 小明's camera in act_upload's edit mode: the stand-in refuses the update, so the item keeps its name. */
    @Test
    public void updateOfAnotherUsersItemIsRefused() throws Exception {
        S3Server s3 = S3Server.start().useForApp();
        server.items.get(501L).addProperty("img1", s3.put("shareapisp", "u1001_501.jpg", Files.readAllBytes(host.picture(650, 650).toPath())));
        // Logged in as u1002, while item 501 belongs to u1001.
        AccountTab.open(host, "hua@example.com", "secret2", "u1002");
        Bundle kind = new Bundle();
        kind.putInt("CurrentItemType", 1);
        // act_upload is started directly in edit mode (mode 1) for item 501, with a Bundle holding
        // CurrentItemType 1 as its data, reaching an item that the lists would not offer this
        // user.
        Activity upload = host.launch(act_upload.class, new Intent().putExtra("mode", 1).putExtra("pid", 501L).putExtra("data", kind));
        host.settle();
        upload.findViewById(R.id.TextHintHolderItemIntroducing).performClick();
        Activity name = host.settle();
        ((EditTextWithCounter) name.findViewById(R.id.EditTextWithCounterName)).setText("阿華的相機");
        name.findViewById(R.id.save).performClick();
        host.settle();
        upload.findViewById(R.id.complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        // Waits until the update request has been sent and the application_variable flag reads
        // false, then plays 500 ms so the reply is handled.
        assertTrue(host.await(() -> Listings.lastRequest(host, "client/item/item/update") != null && !application_variable.getFlagN()));
        host.play(500);
        // Both the stored name and the owner are unchanged.
        assertEquals("單眼相機", server.items.get(501L).get("pname").getAsString());
        assertEquals("u1001", server.items.get(501L).get("uid").getAsString());
    }

    @Test
    public void takeDownOneOfMyItems() throws Exception {
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity mine = AccountTab.tap(host, main, R.id.accountMyItems);
        assertEquals(FragmentViewActivity.class, mine.getClass());
        assertTrue(AppHost.visibleTexts(mine).contains("返回"));
        Fragment items = tab(mine, 2, MyItemFragment.RequestType.ITEM);
        RecyclerView list = items.getView().findViewById(R.id.recycler_view);
        // Listings.rows reads item_name from each row in list order: three items of the ITEM kind.
        assertEquals(asList("登山睡袋", "四人帳篷", "單眼相機"), Listings.rows(host, list, R.id.item_name));

        // The delete bar is hidden at first; after txt_cancel is tapped, tapping a row makes it
        // show.
        assertFalse(items.getView().findViewById(R.id.DeleteLayout).isShown());
        items.getView().findViewById(R.id.txt_cancel).performClick();
        list.scrollToPosition(1);
        host.play(16);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(items.getView().findViewById(R.id.DeleteLayout).isShown());
        items.getView().findViewById(R.id.DeleteLayout).performClick();
        // accept confirms the take-down.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        host.settle();
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        // The middle row is gone from the same list instance.
        assertEquals(asList("登山睡袋", "單眼相機"), Listings.rows(host, list, R.id.item_name));
        // The SECOND_HAND page on tab 3 still holds its own item after the take-down.
        List<String> others = Listings.rows(host, tab(mine, 3, MyItemFragment.RequestType.SECOND_HAND).getView().findViewById(R.id.recycler_view), R.id.item_name);
        assertEquals(asList("二手單眼相機"), others);
    }
}
