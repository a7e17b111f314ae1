package com.app.dragondrum.shareapp.ui_contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.Person;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_calendar.act_calendar;
import com.app.dragondrum.shareapp.ui_request.RequestTest;
import com.app.dragondrum.shareapp.ui_request.act_request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubserver.ApiServer;
import stubserver.ContractRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractTest {
    static final String[] OWNER = {"ming@example.com", "secret1", "u1001"}, LESSEE = {"hua@example.com", "secret2", "u1002"};
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        host = null;
        server.stop();
    }

    static AppHost host;

    static AppHost as(String[] who) throws Exception {
        if (host == null) host = new AppHost();
        return Person.logIn(host, who[0], who[1], who[2]);
    }

    /** The lessee books the tent (item 502, face to face) for today and pays by ATM; returns the contract id. */
    static long bookTentForToday() throws Exception {
        as(LESSEE);
        host.launch(act_request.class, new Intent().putExtra("pid", 502L).putExtra("mode", 0));
        act_request request = (act_request) host.settle();
        Person.tap(host, "到貨方式：面交");
        Activity calendar = host.current();
        assertEquals(act_calendar.class, calendar.getClass());
        Person.tapDay(calendar.findViewById(R.id.mCalendarView), Calendar.getInstance());
        calendar.findViewById(R.id.complete).performClick();
        host.settle();
        RequestTest.next(host, request, 0);
        Person.tap(host, "ATM");
        RequestTest.next(host, request, 1);
        Person.tap(host, "我已確認以上的預訂資訊");
        RequestTest.next(host, request, 2);
        Person.tap(host, "了解");
        return RequestTest.cidOf(request);
    }

    /** Opens a contract as act_contract_list or a notification does, and taps one of its buttons. */
    static Activity act(String[] who, long cid, String button) throws Exception {
        as(who);
        host.launch(act_contract.class, new Intent().putExtra("cid", Long.toString(cid)));
        Activity contract = host.settle();
        assertEquals(act_contract.class, contract.getClass());
        Person.tap(host, button);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) Person.tap(host, "確定");
        return host.current();
    }

    static int stage(long cid) {
        return ContractRoutes.contract(cid).get("contractstage").getAsInt();
    }

    static void rate(Activity score, String comment) {
        View stars = score.findViewById(R.id.mRangeBar);
        long now = SystemClock.uptimeMillis();
        float x = stars.getWidth() * 0.95f, y = stars.getHeight() / 2f;
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ((EditText) score.findViewById(R.id.comment)).setText(comment);
        score.findViewById(R.id.complete).performClick();
        host.settle();
    }

    @Test
    public void j36_itemContractFromRequestToCompleteAndRatedByBothParties() throws Exception {
        long cid = bookTentForToday();
        assertEquals(1, stage(cid));
        act(OWNER, cid, "同意此預訂");
        assertEquals(4, stage(cid));
        Activity atm = act(LESSEE, cid, "ATM付款");
        assertEquals(act_atm.class, atm.getClass());
        ContractRoutes.markPaid(cid);
        assertEquals(5, stage(cid));
        act(OWNER, cid, "安排出貨");
        assertEquals(6, stage(cid));
        act(LESSEE, cid, "確認收貨");
        act(LESSEE, cid, "確認還貨");
        assertEquals(10, stage(cid));
        act(OWNER, cid, "確認收貨");
        assertEquals(11, stage(cid));
        Activity score = act(OWNER, cid, "評價");
        assertEquals(act_score.class, score.getClass());
        rate(score, "準時歸還");
        score = act(LESSEE, cid, "評價");
        rate(score, "帳篷很新");
        assertEquals(13, stage(cid));
        assertEquals("準時歸還", ContractRoutes.contract(cid).get("lessee_comment").getAsString());
    }
}
