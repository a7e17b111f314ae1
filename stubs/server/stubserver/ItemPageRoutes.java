/*
 * Stand-in routes of the app's API for the item page (act_description and what it opens): the
 * item as viewed, whether it is in an ongoing contract, its message board, related items from the
 * same category, reports, favourites per user, and the items a user lists. State: the stand-in's items and favourites,
 * and here the messages per item (seeded from seed.json "item_messages") and the reports kept.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ItemPageRoutes {
    static final int ITEM_NOT_EXIST = 6, REPORT_EXIST = 17, ILLEGAL_ACCESS = 23, DENIED = 30;

    private ItemPageRoutes() {
    }

    static void register(ApiServer s) {
        Map<Long, List<JsonObject>> messages = new HashMap<>();
        Set<String> reports = new LinkedHashSet<>();
        if (s.settings.has("item_messages")) {
            for (JsonElement e : s.settings.getAsJsonArray("item_messages")) {
                JsonObject m = e.getAsJsonObject();
                messages.computeIfAbsent(m.get("pid").getAsLong(), k -> new ArrayList<>()).add(0, message(s, m));
            }
        }

        s.routes.put("AppAPI/client/item/view_item", c -> {
            JsonObject item = s.items.get(pid(c));
            return item == null ? new ApiServer.Reply(ITEM_NOT_EXIST, null) : new ApiServer.Reply(ApiServer.SUCCESS, viewItem(s, item, s.uidOf(c)));
        });
        s.routes.put("AppAPI/client/contract/is_item_exist_in_ongoing_contract", c -> {
            // The lessee's ongoing contracts on the item: none are held until contracts are.
            JsonArray ongoing = new JsonArray();
            if (s.settings.has("contracts")) {
                for (JsonElement e : s.settings.getAsJsonArray("contracts")) {
                    JsonObject k = e.getAsJsonObject();
                    if (k.get("pid").getAsLong() == pid(c) && k.get("lesseeuid").getAsString().equals(c.text("uid"))) ongoing.add(k);
                }
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, ongoing);
        });
        s.routes.put("AppAPI/client/item/message", c -> {
            List<JsonObject> all = messages.getOrDefault(pid(c), new ArrayList<>());
            return new ApiServer.Reply(ApiServer.SUCCESS, page(all, c));
        });
        s.routes.put("AppAPI/client/item/message/add", c -> {
            ApiServer.Reply refused = refuse(s, c);
            if (refused != null) return refused;
            if (!s.items.containsKey(pid(c))) return new ApiServer.Reply(ITEM_NOT_EXIST, null);
            String text = c.text("message");
            if (text == null || text.trim().isEmpty()) return new ApiServer.Reply(ApiServer.ILLEGAL_FORMAT, null);
            JsonObject m = new JsonObject();
            m.addProperty("uid", c.text("uid"));
            m.addProperty("message", text);
            if (c.text("tag_uid") != null) m.addProperty("tag_uid", c.text("tag_uid"));
            messages.computeIfAbsent(pid(c), k -> new ArrayList<>()).add(0, message(s, m));
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/item/relative_item", c -> {
            JsonArray related = new JsonArray();
            String cat = c.text("catId");
            int count = c.body.has("count") ? c.body.get("count").getAsInt() : 5;
            for (JsonObject item : s.items.values()) {
                if (related.size() >= count) break;
                if (item.get("pid").getAsLong() == pid(c) || cat == null || !cat.equals(item.get("cat_id").getAsString())) continue;
                JsonObject simple = s.simpleItem(item, null), r = new JsonObject();
                r.add("pid", simple.get("pid"));
                r.add("name", simple.get("pname"));
                r.add("img1", simple.get("img1"));
                r.add("price", simple.get("price"));
                related.add(r);
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, related);
        });
        s.routes.put("AppAPI/client/item/report", c -> {
            ApiServer.Reply refused = refuse(s, c);
            if (refused != null) return refused;
            JsonObject item = s.items.get(pid(c));
            if (item == null) return new ApiServer.Reply(ITEM_NOT_EXIST, null);
            if (c.text("reason") == null) return new ApiServer.Reply(ApiServer.ILLEGAL_FORMAT, null);
            if (item.get("uid").getAsString().equals(c.text("uid"))) return new ApiServer.Reply(DENIED, null);
            if (!reports.add(c.text("uid") + "/" + pid(c))) return new ApiServer.Reply(REPORT_EXIST, null);
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/item/get_item_by_user/", c -> {
            String uid = c.path.substring(c.path.lastIndexOf('/') + 1);
            JsonArray list = new JsonArray();
            for (JsonObject item : s.items.values()) if (uid.equals(item.get("uid").getAsString())) list.add(s.simpleItem(item, s.uidOf(c)));
            return new ApiServer.Reply(ApiServer.SUCCESS, list);
        });
        s.routes.put("AppAPI/client/favorite/my_favorite", c -> {
            ApiServer.Reply refused = refuse(s, c);
            if (refused != null) return refused;
            JsonArray list = new JsonArray();
            for (Long pid : s.favorites.getOrDefault(c.text("uid"), new LinkedHashSet<>())) {
                if (s.items.containsKey(pid)) list.add(s.simpleItem(s.items.get(pid), c.text("uid")));
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, list);
        });
        s.routes.put("AppAPI/client/favorite/add", c -> {
            ApiServer.Reply refused = refuse(s, c);
            if (refused != null) return refused;
            JsonObject item = s.items.get(pid(c));
            if (item == null) return new ApiServer.Reply(ITEM_NOT_EXIST, null);
            if (item.get("uid").getAsString().equals(c.text("uid"))) return new ApiServer.Reply(DENIED, null);
            s.favorites.computeIfAbsent(c.text("uid"), k -> new LinkedHashSet<>()).add(pid(c));
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/favorite/remove", c -> {
            ApiServer.Reply refused = refuse(s, c);
            if (refused != null) return refused;
            s.favorites.getOrDefault(c.text("uid"), new LinkedHashSet<>()).remove(pid(c));
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
    }

    /** Refuses a call made for a user that the caller's token does not stand for. */
    static ApiServer.Reply refuse(ApiServer s, ApiServer.Call c) {
        String me = s.uidOf(c);
        if (me == null) return new ApiServer.Reply(ApiServer.TOKEN_NOT_EXIST, null);
        return me.equals(c.text("uid")) ? null : new ApiServer.Reply(ILLEGAL_ACCESS, null);
    }

    static long pid(ApiServer.Call c) {
        return c.body.has("pid") ? c.body.get("pid").getAsLong() : 0;
    }

    /** The entries index..index+size of a list, as the app pages it. */
    static JsonArray page(List<JsonObject> all, ApiServer.Call c) {
        int index = c.body.has("index") ? c.body.get("index").getAsInt() : 0;
        int size = c.body.has("size") ? c.body.get("size").getAsInt() : all.size();
        JsonArray out = new JsonArray();
        for (int i = Math.max(index, 0); i < Math.min(all.size(), index + size); i++) out.add(all.get(i));
        return out;
    }

    /** An ItemMessage: the writer's and the tagged person's names as the users hold them now. */
    private static JsonObject message(ApiServer s, JsonObject m) {
        JsonObject out = new JsonObject(), writer = s.users.get(m.get("uid").getAsString());
        out.add("user_uid", m.get("uid"));
        out.add("message", m.get("message"));
        if (writer != null) {
            out.add("user_name", writer.get("name"));
            if (writer.has("picture")) out.add("user_image", writer.get("picture"));
        }
        if (m.has("tag_uid") && s.users.containsKey(m.get("tag_uid").getAsString())) {
            out.add("tag_uid", m.get("tag_uid"));
            out.add("tag_user_name", s.users.get(m.get("tag_uid").getAsString()).get("name"));
        }
        out.addProperty("create_time", m.has("create_time") ? m.get("create_time").getAsLong() : System.currentTimeMillis());
        return out;
    }

    /** The Item that act_description reads: the listing, its category's name, type and ratings. */
    static JsonObject viewItem(ApiServer s, JsonObject item, String viewer) {
        JsonObject out = s.simpleItem(item, viewer);
        if (!out.has("type")) out.addProperty("type", "LEASE");
        JsonObject category = BrowseRoutes.category(s.categories, item.get("cat_id").getAsString());
        if (category != null) out.add("category", category.get("name"));
        out.add("comments", PeopleRoutes.comments(s, item.get("uid").getAsString(), "owner", item.get("pid").getAsLong()));
        return out;
    }
}
