/*
 * Checks the contract list screen act_contract_list for one user who is both owner and lessee.
 * Each test logs in, presses an account-page button and then picks an item in the choice dialog
 * that opens: item 1 after the owner button gives the owner's list, item 0 after the lessee button
 * gives the lessee's. It then checks the title, tab contents, read flags and where row buttons
 * lead. ContractRoutes lets the test see what the app changed on the server.
 */
package com.app.dragondrum.shareapp.ui_contract_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_wallet.act_wallet;
import com.app.dragondrum.shareapp.ui_web.act_web_payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.ContractRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractListTest {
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
    public void ownerSeesServiceRequestUnreadAndOpensIt() throws Exception {
        // logIn takes email, password and the expected user id, and leaves the host on the account
        // page whose buttons are used next.
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        host.current().findViewById(R.id.accountOwnerContracts).performClick();
        // The button opens a choice dialog, not a screen; its item at position 1 is clicked, and
        // settle then returns the list activity now on top.
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        act_contract_list list = (act_contract_list) host.settle();
        assertEquals("商家訂單", ((android.widget.TextView) list.findViewById(R.id.title)).getText().toString());
        // Each tab's custom view holds its stage word in R.id.Tab, and the word's grandparent is
        // the tab. That tab must be at least as wide as the word's measured text, so no stage name
        // is clipped.
        TabLayout tabs = list.findViewById(R.id.Tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) { // each stage's word fits its tab
            TextView word = tabs.getTabAt(i).getCustomView().findViewById(R.id.Tab);
            assertTrue(word.getText().toString(), ((View) word.getParent().getParent()).getWidth() >= word.getPaint().measureText(word.getText().toString()));
        }
        // The request tab holds exactly one contract, and the owner has not read it yet.
        assertEquals(1, list.getContractsForTab(1).size());
        assertFalse(list.getContractsForTab(1).get(0).getOwner_read()); // counted in the request tab's badge
        // '活動攝影' is the row's service name, also the text tapped below to open the contract.
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("活動攝影"));
        assertFalse(AppHost.visibleTexts(list).contains("編輯")); // the lessee's edit, not the owner's
        assertTrue(AppHost.visibleTexts(list).contains("預訂詳情")); // the button the owner's note names

        Person.tap(host, "活動攝影");
        assertEquals(act_contract.class, host.current().getClass());
        // Opening the contract marks it read on the server: contract 9002's owner_read, false when
        // the list loaded, is now true.
        assertTrue(ContractRoutes.contract(9002).get("owner_read").getAsBoolean());
        Person.tap(host, "中國信託"); // the bank the payment goes to: the hint opens the wallet to edit it
        assertEquals(act_wallet.class, host.current().getClass());
    }

    @Test
    public void lesseePaysByCardFromTheListRow() throws Exception {
        AppHost host = Person.logIn("hua@example.com", "secret2", "u1002");
        host.current().findViewById(R.id.accountLesseeContracts).performClick();
        // On the lessee side, the dialog item at position 0 opens the list titled '消費狀態'.
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        act_contract_list list = (act_contract_list) host.settle();
        assertEquals("消費狀態", ((android.widget.TextView) list.findViewById(R.id.title)).getText().toString());
        // Tab 2's first contract is 9001.
        assertEquals(9001, list.getContractsForTab(2).get(0).getCid());
        assertTrue(AppHost.visibleTexts(list).contains("返回"));
        // '前往付款' asks first; '是' goes on, and the card payment opens in act_web_payment.
        Person.tap(host, "前往付款");
        Person.tap(host, "是");
        assertEquals(act_web_payment.class, host.current().getClass());
    }
}
