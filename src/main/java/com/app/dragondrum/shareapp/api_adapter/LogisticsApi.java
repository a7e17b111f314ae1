/*
 * Builds the body for a ship order request and posts it as JSON through ApiAdapter.
 * LogisticsShipOrder is the expected response type.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import com.app.dragondrum.shareapp.enums.LogisticsSendType;
import com.app.dragondrum.shareapp.object.LogisticsShipOrder;

import java.util.HashMap;
import java.util.Map;

final public class LogisticsApi extends ApiAdapter {
    public LogisticsApi(Activity activity, String token) {
        super(activity, token);
    }

    /**
     * lessorUid is sent as "uid" and lesseeUid as "cid". The sendType enum goes into the map as an
     * object, so postJson's serializer decides how it is written.
     */
    final public void createShipOrder(int methodId, String lessorUid, String lesseeUid, LogisticsSendType sendType)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", lessorUid);
        params.put("cid", lesseeUid);
        params.put("send_type", sendType);
        this.postJson("client/ship/7-11/order", methodId, params, LogisticsShipOrder.class);
    }
}
