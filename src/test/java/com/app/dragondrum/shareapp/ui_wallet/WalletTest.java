/*
 * Robolectric tests of the wallet screens: the password gate, the bank account form, bank custody
 * with withdrawal, and the dated history tabs. A stub ApiServer runs for each test, and
 * WalletRoutes seeds saved bank info or balance entries directly on it. The helpers click and
 * settle, type into act_setting_account's input page, or pick a row from its bank or branch list.
 * fillBankAccount is public because the upload tests reuse it to fill the same form from the
 * publish screen.
 */
package com.app.dragondrum.shareapp.ui_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.app.dragondrum.customlayout.customView.EditText.EditTextActiveLine;
import com.app.dragondrum.customlayout.customView.InputStyle.InputStyle1;
import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.ui_main.AccountTab;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_setting.act_setting_account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {
    private ApiServer server;
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own
     * host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the account tab through the wallet password to 我的錢包. */
    private Activity openWallet(act_main main, String password) {
        // Opens the password gate, which must not show the search bar; completing it gives the
        // wallet page.
        Activity wallet = AccountTab.tap(host, main, R.id.accountWallet);
        assertEquals(act_wallet.class, wallet.getClass());
        ((EditTextActiveLine) wallet.findViewById(R.id.editText)).setEditText(password);
        assertFalse(wallet.findViewById(R.id.searchBar).isShown());
        return click(host, wallet, R.id.complete);
    }

    private static Activity click(AppHost host, Activity activity, int id) {
        activity.findViewById(id).performClick();
        return host.settle();
    }

    /** Types into act_setting_account's input page and completes it. */
    private static Activity enter(AppHost host, Activity page, String value) {
        // The same act_setting_account activity serves both the input page and the bank and branch
        // lists, so the hidden search field tells them apart.
        assertEquals(act_setting_account.class, page.getClass());
        assertFalse(page.findViewById(R.id.search).isShown());
        ((EditText) page.findViewById(R.id.editText)).setText(value);
        // Returns the wallet form when the value is accepted; when it is refused the page stays,
        // and the same page comes back.
        return click(host, page, R.id.complete);
    }

    /** Picks the row of act_setting_account's bank or branch list that shows the text. */
    private static Activity pick(AppHost host, Activity list, String row) {
        assertEquals(act_setting_account.class, list.getClass());
        assertFalse(list.findViewById(R.id.SearchKeyword).isShown());
        // The search field appears only after the 搜尋 button is pressed; the assertions around this
        // call check that.
        Screens.press(host, "搜尋"); // the word on the search button
        assertTrue(list.findViewById(R.id.SearchKeyword).isShown());
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Only rows currently laid out are RecyclerView children, so the wanted row must be among
        // those first shown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView text = rows.getChildAt(i).findViewById(R.id.Text);
            if (text.getText().toString().equals(row)) {
                rows.getChildAt(i).performClick();
                return host.settle();
            }
        }
        // The failure names the missing row and lists what was visible.
        throw new AssertionError(row + " not in " + AppHost.visibleTexts(list));
    }

    /** Fills 設定銀行帳號 on act_wallet as ming: his name and id, 812 台新銀行 0020 台北分行, and his account. */
    public static void fillBankAccount(AppHost host, Activity wallet) {
        // Filled in form order: real name, ID, bank, then branch, and finally the account holder
        // and account number typed straight into their InputStyle1 fields.
        enter(host, click(host, wallet, R.id.user_realname), "王小明");
        enter(host, click(host, wallet, R.id.user_countryid), "A123456789");
        pick(host, click(host, wallet, R.id.bankid), "812 台新銀行");
        pick(host, click(host, wallet, R.id.branchid), "0020 台北分行");
        ((InputStyle1) wallet.findViewById(R.id.bankname)).setValue("王小明");
        ((InputStyle1) wallet.findViewById(R.id.bankaccount)).setValue("20681000123456");
    }

    /** The value a row draws after its key. */
    private static String value(Activity a, int id) {
        // Index 0 is the row's key and index 1 its value; a long value wraps into more entries, so
        // only its first line is returned.
        return AppHost.drawnTexts(a.findViewById(id)).get(1);
    }

    @Test
    public void enterWalletPasswordAndSaveBankAccount() throws Exception {
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity wallet = openWallet(main, "secret1");
        assertTrue(AppHost.visibleTexts(wallet).contains("我的錢包"));

        // Before any account is saved, the wallet row's first drawn text is 設定銀行帳號.
        assertEquals("設定銀行帳號", AppHost.drawnTexts(wallet.findViewById(R.id.profile_bank)).get(0));
        click(host, wallet, R.id.profile_bank);
        assertTrue(AppHost.visibleTexts(wallet).contains("設定銀行帳號"));
        View name = ((ViewGroup) wallet.findViewById(R.id.bankname).findViewById(R.id.content)).getChildAt(0);
        assertTrue(name.getHeight() > 0 && AppHost.drawnTexts(name).contains("戶名")); // the row's word shows beside the input
        fillBankAccount(host, wallet);
        click(host, wallet, R.id.save);
        assertTrue(AppHost.visibleTexts(wallet).contains("我的錢包"));
        // Closes this wallet so the second openWallet goes through the password gate again and
        // reads the saved values back.
        wallet.finish();

        Activity again = openWallet(main, "secret1");
        click(host, again, R.id.profile_bank);
        assertEquals("王小明", value(again, R.id.user_realname));
        assertEquals("A123456789", value(again, R.id.user_countryid));
        assertEquals("台新銀行", value(again, R.id.bankid));
        assertEquals("台北分行", value(again, R.id.branchid));
        assertEquals("20681000123456", ((InputStyle1) again.findViewById(R.id.bankaccount)).getValue());
    }

    /** 我的錢包 opened by ming, whose bank info on the server holds the given real name, 台新銀行 and 20681000123456. */
    private Activity walletWithSavedBank(String realName) throws Exception {
        // The stub stores the user's bank info as JSON with RN, BKN and BA keys, encrypted with
        // the user id as the password.
        WalletRoutes.of(server).bankInfo.put("u1001", CryptoUtil.encryptWithPassword(
                "{\"RN\":\"" + realName + "\",\"BKN\":\"台新銀行\",\"BA\":\"20681000123456\"}", "u1001"));
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        return openWallet(main, "secret1");
    }

    @Test
    public void bankAccountTouchedAndLeftKeepsItsValue() throws Exception {
        Activity wallet = click(host, walletWithSavedBank("王小明"), R.id.profile_bank);
        // Focus enters the account field and leaves it without any typing; the saved number must
        // still be shown afterwards.
        wallet.findViewById(R.id.bankaccount).findViewById(R.id.editText).requestFocus();
        wallet.findViewById(R.id.bankname).findViewById(R.id.editText).requestFocus(); // leaves the account without typing
        // Forces a draw so the visible texts reflect the focus change.
        AppHost.drawn(wallet.getWindow().getDecorView());
        assertTrue(AppHost.visibleTexts(wallet).toString(), AppHost.visibleTexts(wallet).contains("20681000123456"));
    }

    /** 真實姓名 shows a saved company name in two lines; the person types names over it, short and then long. */
    @Test
    public void realNameTypedOverALongSavedNameShowsTheNewName() throws Exception {
        Activity wallet = click(host, walletWithSavedBank("台灣積體電路製造股份有限公司"), R.id.profile_bank);
        View name = wallet.findViewById(R.id.user_realname);
        // The saved long name wraps into two lines, the first holding twelve characters.
        assertEquals(Arrays.asList("真實姓名", "台灣積體電路製造股份有限", "公司"), AppHost.drawnTexts(name));
        enter(host, click(host, wallet, R.id.user_realname), "王小明");
        // A short name replaces both lines with one.
        assertEquals(Arrays.asList("真實姓名", "王小明"), AppHost.drawnTexts(name));
        enter(host, click(host, wallet, R.id.user_realname), "中國信託商業銀行股份有限公司");
        // A different long name wraps again at twelve characters.
        assertEquals(Arrays.asList("真實姓名", "中國信託商業銀行股份有限", "公司"), AppHost.drawnTexts(name));
    }

    @Test
    public void wrongWalletPasswordIsRefused() throws Exception {
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity wallet = openWallet(main, "secret9");
        // The wrong password shows a toast and the page stays on the password check.
        assertEquals("密碼錯誤!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(wallet).contains("安全確認"));
        assertTrue(AppHost.visibleTexts(wallet).contains("清除")); // the word over the password's cross
    }

    @Test
    public void walletWithoutPasswordSetsOneThenOpens() throws Exception {
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        // Removes the first user's wallet password on the stub, so the wallet asks for a new one
        // first.
        server.settings.getAsJsonArray("users").get(0).getAsJsonObject().remove("password");
        Activity wallet = AccountTab.tap(host, main, R.id.accountWallet);
        assertTrue(AppHost.visibleTexts(wallet).contains("設定密碼"));
        assertEquals(2, Collections.frequency(AppHost.visibleTexts(wallet), "清除")); // a word over each field's cross
        // Each pair is a password field and its erase icon; the icon's parent holds the 清除 word
        // and must come after the field in its row.
        for (int[] ids : new int[][] {{R.id.frg_registration_pwd1, R.id.frg_registration_pwd1_erase}, {R.id.frg_registration_pwd2, R.id.frg_registration_pwd2_erase}}) {
            View field = wallet.findViewById(ids[0]), cross = (View) wallet.findViewById(ids[1]).getParent();
            assertTrue(Screens.find(cross, "清除", false) != null && Screens.standsBefore(field, cross)); // at the end of its own field's row
        }
        ((EditText) wallet.findViewById(R.id.frg_registration_pwd1)).setText("abc_1234");
        ((EditText) wallet.findViewById(R.id.frg_registration_pwd2)).setText("abc_1234");
        // An underscore is refused with a toast; letters and digits alone are accepted and open
        // the wallet.
        click(host, wallet, R.id.complete);
        assertEquals("不支持_字符", ShadowToast.getTextOfLatestToast());
        ((EditText) wallet.findViewById(R.id.frg_registration_pwd1)).setText("abc12345");
        ((EditText) wallet.findViewById(R.id.frg_registration_pwd2)).setText("abc12345");
        click(host, wallet, R.id.complete);
        assertTrue(AppHost.visibleTexts(wallet).contains("我的錢包"));
    }

    @Test
    public void bankFormFromAccountManagementChecksItsFieldsAndReturnsOk() throws Exception {
        act_main main = AccountTab.open(host, "ming@example.com", "secret1", "u1001");
        Activity management = AccountTab.tap(host, main, R.id.accountManagement);
        // Account management's bank row opens the same wallet form through the password gate.
        Activity wallet = click(host, management, R.id.bankaccount);
        ((EditTextActiveLine) wallet.findViewById(R.id.editText)).setEditText("secret1");
        click(host, wallet, R.id.complete);
        assertTrue(AppHost.visibleTexts(wallet).contains("設定銀行帳號"));

        // Saving checks the fields in a fixed order, reporting one toast at a time: real name,
        // holder, account, then bank.
        click(host, wallet, R.id.save);
        assertEquals("真實姓名未填!", ShadowToast.getTextOfLatestToast());
        enter(host, click(host, wallet, R.id.user_realname), "王小明");
        // A123456788 differs from the accepted A123456789 in its last digit and is refused;
        // 12345678 is refused as a company number, and 04595257 is accepted and returns to the
        // form.
        Activity id = enter(host, click(host, wallet, R.id.user_countryid), "A123456788");
        assertEquals("身分證字號錯誤!", ShadowToast.getTextOfLatestToast());
        id = enter(host, id, "12345678");
        assertEquals("公司統編錯誤!", ShadowToast.getTextOfLatestToast());
        assertEquals(wallet, enter(host, id, "04595257"));
        assertEquals("04595257", value(wallet, R.id.user_countryid));
        click(host, wallet, R.id.save);
        assertEquals("戶名未填!", ShadowToast.getTextOfLatestToast());
        ((InputStyle1) wallet.findViewById(R.id.bankname)).setValue("王小明");
        click(host, wallet, R.id.save);
        assertEquals("帳戶未填!", ShadowToast.getTextOfLatestToast());
        ((InputStyle1) wallet.findViewById(R.id.bankaccount)).setValue("20681000123456");
        click(host, wallet, R.id.save);
        assertEquals("銀行名稱未填!", ShadowToast.getTextOfLatestToast());
        pick(host, click(host, wallet, R.id.bankid), "004 臺灣銀行");
        pick(host, click(host, wallet, R.id.branchid), "0059 公館分行");

        click(host, wallet, R.id.save);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        host.settle();
        // Opened from account management, a confirmed save finishes the form with RESULT_OK.
        assertTrue(wallet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
    }

    /** Logs ming in with a saved bank account (BKN 台新銀行) and opens the overview from 我的錢包. */
    private Activity openOverview() throws Exception {
        Activity wallet = walletWithSavedBank("王小明");
        // With a bank saved, the wallet shows 銀行託管, which leads to the overview.
        assertEquals("銀行託管", AppHost.drawnTexts(wallet.findViewById(R.id.profile_backend)).get(0));
        Activity overview = click(host, wallet, R.id.profile_backend);
        assertEquals(act_wallet_overview.class, overview.getClass());
        return overview;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewThenBankCustodyAndWithdrawAll() throws Exception {
        // Adds a 300 balance entry for the user; it is part of the 1,100 total shown below, and
        // the rest comes from the stub's own data.
        WalletRoutes.addBalance(server, "u1001", 300, "CID", "C9100", "租金入帳");
        Activity overview = openOverview();
        assertEquals("1,100", text(overview, R.id.Total));
        assertEquals("台新銀行", text(overview, R.id.BankName));
        assertTrue(AppHost.visibleTexts(overview).containsAll(Arrays.asList("總計", "銀行名稱", "銀行託管", "關閉")));

        Activity custody = click(host, overview, R.id.setCustody);
        assertEquals("提領所有款項", text(custody, R.id.Withdraws));
        long t = SystemClock.uptimeMillis();
        // A touch-down event goes through the switch's touch handling instead of setChecked; the
        // dialog it opens is accepted next.
        custody.findViewById(R.id.AutoWireSwitch).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        host.settle();
        click(host, custody, R.id.Withdraws);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // The cancelled dialog must not be the one shown by the next tap.
        cancelled.findViewById(R.id.cancel).performClick(); // 取消 leaves 提領所有款項 as it was
        host.settle();
        click(host, custody, R.id.Withdraws);
        assertNotSame(cancelled, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        host.settle();
        assertEquals("撥款處理中", text(custody, R.id.Withdraws));
        // Both the 撥款處理中 label and this notice show while the withdrawal is pending.
        assertTrue(AppHost.visibleTexts(custody).contains("銀行會在每週一、三撥款至您指定的銀行帳戶")); // while the withdrawal is pending
        Screens.press(host, "返回");
        Screens.press(host, "返回");

        Activity again = click(host, host.current(), R.id.profile_backend);
        assertEquals(act_wallet_overview.class, again.getClass());
        // On the second visit the promotion close layout is hidden.
        assertFalse(again.findViewById(R.id.PromotionCloseLayout).isShown());
        Activity custodyAgain = click(host, again, R.id.setCustody);
        // Both the auto-wire switch and the pending withdrawal are still there after leaving and
        // coming back.
        assertTrue(((SwitchCompat) custodyAgain.findViewById(R.id.AutoWireSwitch)).isChecked());
        assertEquals("撥款處理中", text(custodyAgain, R.id.Withdraws));
    }

    /** Sets a date of the history page's range through its date picker. */
    private void pickDate(act_wallet_order orders, int tab, int layout, int daysAgo) {
        // fragmentsByPage is indexed by tab; the layout id picks the start or end date.
        orders.fragmentsByPage.get(tab).getView().findViewById(layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** The texts of the rows a history tab lists (descriptions and amounts). */
    private static List<String> rows(act_wallet_order orders, int tab) {
        // Only rows currently laid out are read, three texts per row: two descriptions, then the
        // amount.
        RecyclerView list = orders.fragmentsByPage.get(tab).getView().findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.Desc_1)).getText().toString());
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.Desc_2)).getText().toString());
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.Amount)).getText().toString());
        }
        return texts;
    }

    @Test
    public void historyTabsOverAChosenDateRange() throws Exception {
        act_wallet_order orders = (act_wallet_order) click(host, openOverview(), R.id.LookMoreOrderLayout);

        // With a start date 60 days back, both stub orders are listed, and withdrawal W0001 stays
        // on its own tab.
        pickDate(orders, 0, R.id.StartDatePickLayout, 60);
        assertTrue(AppHost.visibleTexts(orders).containsAll(Arrays.asList("開始", "結束", "返回")));
        List<String> texts = rows(orders, 0);
        assertTrue(texts.toString(), texts.contains("訂單編號：C9001") && texts.contains("訂單編號：C9002"));
        assertFalse(texts.contains("W0001"));

        // With an end date 30 days back, C9002 drops out, so its date falls within the last 30
        // days while C9001's is older.
        pickDate(orders, 0, R.id.EndDatePickLayout, 30);
        texts = rows(orders, 0);
        assertTrue(texts.toString(), texts.contains("訂單編號：C9001"));
        assertFalse(texts.contains("訂單編號：C9002"));

        ((TabLayout) orders.findViewById(R.id.Tabs)).getTabAt(1).select();
        host.settle();
        pickDate(orders, 1, R.id.StartDatePickLayout, 60);
        texts = rows(orders, 1);
        assertTrue(texts.toString(), texts.contains("W0001") && texts.contains("撥款至銀行帳戶") && texts.contains("－NTD$1,200"));
        assertFalse(texts.contains("訂單編號：C9001"));
    }

    /** The history page is made anew (the screen turns); a start date picked then still lists that range. */
    @Test
    public void historyAfterTheScreenTurnsListsAChosenRange() throws Exception {
        Activity orders = click(host, openOverview(), R.id.LookMoreOrderLayout);
        orders.recreate();
        act_wallet_order turned = (act_wallet_order) host.play(16);
        assertNotSame(orders, turned);
        // After the activity is rebuilt, the fragment is taken from the fragment manager, not from
        // fragmentsByPage, and must still carry page 0 in its arguments.
        OrderBalanceFragment received = (OrderBalanceFragment) turned.getSupportFragmentManager().getFragments().get(0);
        assertEquals(0, received.getArguments().getInt("page"));
        received.getView().findViewById(R.id.StartDatePickLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -60);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.play(16);
        // The rows are read from the rebuilt fragment's view, which must list the chosen range.
        List<String> texts = AppHost.visibleTexts(received.getView());
        assertTrue(texts.toString(), texts.contains("訂單編號：C9001") && texts.contains("訂單編號：C9002"));
    }
}
