/*
 * Posts wish list search and save requests as JSON maps through ApiAdapter. Search results are
 * parsed as Wish. Save passes a null response class.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import com.app.dragondrum.shareapp.req.CityArea;
import com.app.dragondrum.shareapp.rsp.Wish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final public class WishListApi extends ApiAdapter {

    public WishListApi(Activity activity, String token) {
        super(activity, token);
    }

    /**
     * Every argument is put into the map even when it is null, and HashMap accepts null values. A
     * null lastId or catId is therefore passed to postJson as an explicit null.
     */
    final public void searchWishes(Integer methodId, Long lastId, String uid, String name, String catId, ArrayList<CityArea> locations, int index, int size)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("last_id", lastId);
        params.put("uid", uid);
        params.put("name", name);
        params.put("cat_id", catId);
        // The CityArea list goes in as an object, so postJson's serializer decides how it is
        // written.
        params.put("locations", locations);
        params.put("index", index);
        params.put("size", size);
        this.postJson("client/wish_list/search", methodId, params, Wish.class);
    }

    /**
     * The caller's id is sent as given, and it may be null. The wish name goes under "pname", and
     * the expected price, currency and day go under the exp prefixed keys.
     */
    final public void saveWish(Integer methodId, Long id, String uid, String name, String description, String city, String area, Integer expprice, String expcurrency, Integer expday, String picture, String catId)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("uid", uid);
        params.put("pname", name);
        params.put("description", description);
        params.put("city", city);
        params.put("area", area);
        params.put("expprice", expprice);
        params.put("expcurrency", expcurrency);
        params.put("expday", expday);
        params.put("picture", picture);
        params.put("cat_id", catId);
        this.postJson("client/wish_list/save", methodId, params, null);
    }
}
