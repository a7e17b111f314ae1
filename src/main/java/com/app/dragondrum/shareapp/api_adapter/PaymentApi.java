/*
 * Wraps two payment endpoints: a GET that fills path placeholders for one order, and a JSON POST
 * that searches account balance over a date range.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import com.app.dragondrum.shareapp.object.BalanceList;
import com.app.dragondrum.shareapp.object.PaymentOrder;

import java.util.HashMap;
import java.util.Map;

final public class PaymentApi extends ApiAdapter {
    public PaymentApi(Activity activity, String token) {
        super(activity, token);
    }

    /**
     * The map keys keep their braces so they match the {uid} and {cid} placeholders in the path
     * given to get2. cid is turned into a String because this map holds only Strings.
     */
    final public void getOrder(int methodId, String uid, long cid)
    {
        Map<String, String> params = new HashMap<>();
        params.put("{uid}", uid);
        params.put("{cid}", Long.toString(cid));
        get2("payment/get_order/{uid}/{cid}", methodId, params, PaymentOrder.class);
    }

    /**
     * startDate and endDate go into the body as raw longs. No conversion or range check happens
     * here, so the caller must give them in whatever unit the server expects.
     */
    final public void getAccountBalance(int methodId, String myUid, long startDate, long endDate)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        this.postJson("payment/account_balance/search", methodId, params, BalanceList.class);
    }

}
