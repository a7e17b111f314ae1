/*
 * Stand-in routes for listing items (part of the ApiServer stand-in): add and update an item,
 * service, space or second-hand item, take items down, and the rules of a user's items for
 * act_copy_rule. Added items get the next free pid and go into the
 * server's items, so every list and search shows them; only the owner may update or take down an
 * item. Every answer is computed from the server's state.
 */
package stubserver;

import static stubserver.ApiServer.SUCCESS;
import static stubserver.ApiServer.TOKEN_NOT_EXIST;
import static stubserver.ApiServer.ILLEGAL_FORMAT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UploadRoutes {
    static final int ITEM_NOT_EXIST = 6, ILLEGAL_ACCESS = 23, CATEGORY_MUST_BELONG_TO_ITEM = 36;
    /** The path of each kind, its top category and its type as SimpleItem reads them. */
    private static final String[][] KINDS = {{"item", "1", "LEASE"}, {"service", "2", "LEASE"}, {"space", "3", "LEASE"}, {"used/item", "1", "USED_ITEM"}};

    private UploadRoutes() {
    }

    static void register(ApiServer s) {
        for (String[] kind : KINDS) {
            s.routes.put("AppAPI/client/item/" + kind[0] + "/add", c -> save(s, c, kind, null));
            s.routes.put("AppAPI/client/item/" + kind[0] + "/update", c -> {
                JsonElement pid = c.body.get("pid");
                JsonObject item = pid == null ? null : s.items.get(pid.getAsLong());
                return item == null ? new ApiServer.Reply(ITEM_NOT_EXIST, null) : save(s, c, kind, item);
            });
        }
        s.routes.put("AppAPI/client/item/remove_items", c -> {
            String uid = s.uidOf(c);
            if (uid == null) return new ApiServer.Reply(TOKEN_NOT_EXIST, null);
            JsonArray pids = c.body.has("pids") ? c.body.getAsJsonArray("pids") : new JsonArray();
            for (JsonElement pid : pids) {
                JsonObject item = s.items.get(pid.getAsLong());
                if (item == null) return new ApiServer.Reply(ITEM_NOT_EXIST, null);
                if (!uid.equals(item.get("uid").getAsString())) return new ApiServer.Reply(ILLEGAL_ACCESS, null);
            }
            for (JsonElement pid : pids) s.items.remove(pid.getAsLong());
            return new ApiServer.Reply(SUCCESS, null);
        });
        s.routes.put("AppAPI/client/item/rules", c -> {
            JsonArray rules = new JsonArray();
            for (JsonObject item : s.items.values()) {
                if (!item.get("uid").getAsString().equals(c.text("uid")) || !item.has("rules") || item.getAsJsonArray("rules").size() == 0) continue;
                JsonObject rule = new JsonObject();
                rule.add("name", item.get("pname"));
                if (item.has("img1")) rule.add("img", item.get("img1"));
                rule.add("rules", item.get("rules"));
                rules.add(rule);
            }
            return new ApiServer.Reply(SUCCESS, rules);
        });
    }

    /** Adds (old == null) or updates an item of the kind from the body; the caller must be the owner. */
    private static ApiServer.Reply save(ApiServer s, ApiServer.Call c, String[] kind, JsonObject old) {
        String uid = s.uidOf(c);
        if (uid == null) return new ApiServer.Reply(TOKEN_NOT_EXIST, null);
        if (old != null ? !uid.equals(old.get("uid").getAsString()) : !uid.equals(c.text("uid"))) {
            return new ApiServer.Reply(ILLEGAL_ACCESS, null);
        }
        if (c.text("pname") == null || c.body.get("price") == null) return new ApiServer.Reply(ILLEGAL_FORMAT, null);
        if (!inTopCategory(s.categories, c.text("cat_id"), kind[1])) return new ApiServer.Reply(CATEGORY_MUST_BELONG_TO_ITEM - 1 + Integer.parseInt(kind[1]), null);
        long pid = old != null ? old.get("pid").getAsLong() : 1 + s.items.keySet().stream().mapToLong(Long::longValue).max().orElse(0);
        JsonObject item = c.body.deepCopy();
        for (String[] date : new String[][]{{"start_date", "leasestart"}, {"end_date", "leaseend"}}) if (item.has(date[0])) item.add(date[1], item.remove(date[0])); // a fixed-date service's dates, under the names Item reads
        item.addProperty("pid", pid);
        item.addProperty("uid", uid);
        item.addProperty("top_category", kind[1]);
        item.addProperty("type", kind[2]);
        item.addProperty("create_time", old != null && old.has("create_time") ? old.get("create_time").getAsLong() : System.currentTimeMillis());
        item.addProperty("last_update_time", System.currentTimeMillis());
        JsonArray tags = new JsonArray();
        for (String t : new String[]{"tag1", "tag2", "tag3"}) if (c.text(t) != null) tags.add(c.text(t));
        item.add("tags", tags);
        s.items.put(pid, item);
        JsonObject result = new JsonObject();
        result.addProperty("pid", pid);
        return new ApiServer.Reply(SUCCESS, result);
    }

    /** Whether the category id stands under the given top category (or is it). */
    private static boolean inTopCategory(JsonArray categories, String catId, String top) {
        return catId != null && BrowseRoutes.within(categories, top, catId);
    }
}
