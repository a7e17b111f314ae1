/*
 * Posts sync requests for the index, chat rooms and chat logs. Each request passes the caller's
 * methodId and a response class to postJson. applySyncIndex is static and loads a received
 * SyncIndex into application_variable's static caches. Banners, vendors, categories and good items
 * are each cleared and then refilled, one after another.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import com.app.dragondrum.shareapp.rsp.ChatLog;
import com.app.dragondrum.shareapp.rsp.ChatRoom;
import com.app.dragondrum.shareapp.rsp.SyncIndex;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.util.HashMap;
import java.util.Map;

final public class SyncApi extends ApiAdapter {

    public SyncApi(Activity activity, String token) {
        super(activity, token);
    }

    /**
     * The body holds one entry whose key and value are a single space each. The caller supplies
     * nothing but methodId.
     */
    final public void getSyncIndex(int methodId)
    {
        Map<String, Object> params = new HashMap<>();
        params.put(" ", " ");
        postJson("client/sync/index", methodId, params, SyncIndex.class);
    }

    final public void getChatRooms(int methodId, String myUid, String uidOrName, int index)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("name", uidOrName);
        params.put("index", index);
        // The page size is fixed at 20. Only index comes from the caller, so paging moves in steps
        // of 20 rows.
        params.put("size", 20);
        postJson("client/sync/chat_rooms", methodId, params, ChatRoom.class);
    }

    final public void getChatLogs(int methodId, String myUid, String targetUid, int index)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("my_uid", myUid);
        params.put("target_uid", targetUid);
        params.put("index", index);
        params.put("size", 20);
        // Chat logs use my_uid and target_uid as keys, while chat rooms use uid and name.
        postJson("client/sync/chat_logs", methodId, params, ChatLog.class);
    }

    /**
     * Each cache is cleared before its null check. If a list is null, that cache ends up empty and
     * keeps none of its old entries. For example, a SyncIndex that has banners but null good_items
     * leaves the good item cache empty.
     */
    public static void applySyncIndex(SyncIndex syncIndex)
    {
        //clear cache
        application_variable.clearBanners();
        if(syncIndex.getBanners() != null)
        {
            // The getter is called again on every pass, so the list must not be changed while this
            // loop runs.
            for(int i = 0 ; i < syncIndex.getBanners().size() ; i++) {
                application_variable.addBanner(syncIndex.getBanners().get(i));
            }
        }

        application_variable.clearVendors();
        if(syncIndex.getGood_venders() != null)
        {
            for(int i = 0 ; i < syncIndex.getGood_venders().size() ; i++) {
                application_variable.addVendor(syncIndex.getGood_venders().get(i));
            }
        }

        application_variable.clearCategories();
        if(syncIndex.getGood_item_categorys() != null)
        {
            for(int i = 0 ; i < syncIndex.getGood_item_categorys().size() ; i++) {
                application_variable.addCategory(syncIndex.getGood_item_categorys().get(i));
            }
        }

        application_variable.clearGoodItems();
        if(syncIndex.getGood_items() != null)
        {
            for(int i = 0 ; i < syncIndex.getGood_items().size() ; i++) {
                application_variable.addGoodItem(syncIndex.getGood_items().get(i));
            }
        }
    }
}
