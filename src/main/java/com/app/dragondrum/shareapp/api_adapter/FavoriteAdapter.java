/*
 * Sends the favorite-list requests for one user. The list fetch asks for SimpleItem results, while
 * add and remove use post, which sends the uid and pid as JSON with no result class.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import com.app.dragondrum.shareapp.rsp.SimpleItem;

import java.util.HashMap;
import java.util.Map;

public final class FavoriteAdapter extends ApiAdapter {
    public FavoriteAdapter(Activity activity, String receiverId) {
        super(activity, receiverId);
    }

    ///////////////////////////////////////////////////////////////////////////
    /*                 Favorite APIs                      */
    ///////////////////////////////////////////////////////////////////////////
    public final void fetchMyFavorites(Integer requestCode, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);

        // Replies are built as SimpleItem.
        this.postJson("client/favorite/my_favorite", requestCode, requestParams, SimpleItem.class);
    }

    public final void addFavorite(Integer requestCode, String uid, Long pid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        requestParams.put("pid", pid);

        // Uses post, so the reply has no class to be built into.
        this.post("client/favorite/add", requestCode, requestParams);
    }

    public final void removeFavorite(Integer requestCode, String uid, Long pid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        requestParams.put("pid", pid);

        this.post("client/favorite/remove", requestCode, requestParams);
    }
    ///////////////////////////////////////////////////////////////////////////
    /*                 End                          */
    ///////////////////////////////////////////////////////////////////////////
}
