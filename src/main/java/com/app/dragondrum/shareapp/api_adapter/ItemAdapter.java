/*
 * Fetches item data and stores the category tree in a local database. fetchCategories asks for
 * category objects. A caller then hands the reply list to cacheCategories, which drops the
 * category table and rewrites it inside one transaction by walking the tree. The search, view,
 * message and lookup calls send their map to postJson, except the name lookup, which fills URL
 * placeholders and uses get2.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;
import android.content.Context;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.req.CityArea;
import com.app.dragondrum.shareapp.req.ItemSort;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.rsp.ItemMessage;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemAdapter extends ApiAdapter {
    public ItemAdapter(Activity activity, String receiverId) {
        super(activity, receiverId);
    }

    /**
     * Walks the tree depth first, setting each node's parent id. A node's children are inserted
     * before the node itself. The list it returns is always empty, or null for null input. The
     * results live only in the database rows.
     */
    private ArrayList<category> buildCategoryTree(Integer parentId, ArrayList<category> list) {
        if (list == null) return null;

        ArrayList<category> output = new ArrayList<>();
        category all = null;
        for (int index = 0; index < list.size(); index++) {
            category cat = list.get(index);
            cat.setParentId(parentId);

            buildCategoryTree(cat.getId(), cat.getChildren());

            CategoryDatabase.insertCategory(cat);

            // Any node whose children list is non-null, even an empty one, also gets an extra
            // "all" row. That row shares the node's id, sits one level deeper, sorts first with 0,
            // and names the node itself as its parent. For example, node id 1 at level 0 with
            // child id 5 gives rows for 5 with parent 1, for 1, and an extra row with id 1, level
            // 1 and parent 1.
            if (cat.getChildren() != null) {
                all = new category();
                all.setId(cat.getId());
                all.setLevel(cat.getLevel() + 1);
                all.setSort(0);
                // Id 1 gets the fixed word 物品 after the prefix, and every other node gets its own
                // name.
                all.setName("所有" + (cat.getId() == 1 ? "物品" : cat.getName()));
                all.setImg(null);
                all.setImgFromDrawable(R.drawable.icon_all_category);
                all.setParentId(cat.getId());
                all.setChildren(null);
                CategoryDatabase.insertCategory(all);
            }
        }
        return output;
    }

    /**
     * A null or empty list changes nothing, so the previously cached table stays. The database is
     * opened for the current user's uid, so GlobalState.userProfile must already hold it.
     */
    public final void cacheCategories(Context context, ArrayList<category> items) {
        if (items != null && items.size() != 0) {
            CategoryDatabase.getInstance(context, GlobalState.userProfile.uid);
            CategoryDatabase.dropCategoryTable();
            // All inserts share one transaction. If the walk throws, the commit is never reached.
            CategoryDatabase.beginTransaction();
            buildCategoryTree(null, items);
            CategoryDatabase.commitTransaction();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /*                 Item APIs                          */
    ///////////////////////////////////////////////////////////////////////////
    public final void fetchCategories(Integer requestCode) {
        Map<String, Object> requestParams = new HashMap<>();
        // The map is empty, so postJson sends no body.
        this.postJson("client/item/category/list", requestCode, requestParams, category.class);
    }

    public final void searchItems(Integer requestCode, def_type_sell_item type, String my_uid, String target_uid, String category_id, Integer price_max, Integer price_min, String send_option, List<CityArea> locations, ItemSort sort, int index, int size) {
        Map<String, Object> requestParams = new HashMap<>();
        // Every argument goes into the map, nulls included. Gson turns the type and sort objects
        // and the locations list into JSON when postJson serializes the map.
        requestParams.put("type", type);
        requestParams.put("my_uid", my_uid);
        requestParams.put("target_uid", target_uid);
        requestParams.put("category_id", category_id);
        requestParams.put("price_max", price_max);
        requestParams.put("price_min", price_min);
        requestParams.put("send_option", send_option);
        requestParams.put("locations", locations);
        requestParams.put("sort", sort);
        requestParams.put("index", index);
        requestParams.put("size", size);

        this.postJson("client/item/search", requestCode, requestParams, SimpleItem.class);
    }

    public final void viewItem(Integer requestCode, Long pid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("pid", pid);

        this.postJson("client/item/view_item", requestCode, requestParams, Item.class);
    }

    public final void fetchItemMessages(Integer requestCode, Long pid, int index, int size) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("pid", pid);
        requestParams.put("index", index);
        requestParams.put("size", size);

        this.postJson("client/item/message", requestCode, requestParams, ItemMessage.class);
    }

    public final void getItemByName(Integer requestCode, String name, int index, int size) {
        // A null or blank name returns without sending anything, so no reply will come back for
        // this requestCode.
        if (name == null || name.trim().equals("")) return;

        Map<String, String> requestParams = new HashMap<>();
        // The keys must match the brace tokens in the path. For example, the name lamp with index
        // 0 and size 20 gives {pname}=lamp, {index}=0, {size}=20.
        requestParams.put("{pname}", name);
        requestParams.put("{index}", String.valueOf(index));
        requestParams.put("{size}", String.valueOf(size));

        this.get2("client/item/get_item_by_name/{pname}/{index}/{size}", requestCode, requestParams, SimpleItem.class);
    }

    public final void getItem(Integer requestCode, Long pid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("pid", pid);

        this.postJson("client/item/get_item", requestCode, requestParams, Item.class);
    }
    ///////////////////////////////////////////////////////////////////////////
    /*                 End                          */
    ///////////////////////////////////////////////////////////////////////////
}
