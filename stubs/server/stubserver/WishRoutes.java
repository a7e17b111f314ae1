/*
 * Stand-in for the API server's wish notes (client/wish_list/*): the wishes live in memory,
 * starting from the "wishes" of stubs/server/seed.json; a search lists them newest first, filtered
 * by owner, name, category and location and paged by last_id; a save adds or changes one; a remove
 * deletes one, and only its owner may change or delete a wish.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.TreeMap;

final class WishRoutes {
    static final int DENIED = 30, NOT_FOUND = 404;
    private static final String[] FIELDS = {"pname", "description", "city", "area", "expprice", "expcurrency",
            "expday", "picture", "cat_id"};

    private WishRoutes() {
    }

    static void register(ApiServer s) {
        TreeMap<Long, JsonObject> wishes = new TreeMap<>();
        for (JsonElement w : s.settings.getAsJsonArray("wishes")) {
            wishes.put(w.getAsJsonObject().get("id").getAsLong(), w.getAsJsonObject());
        }
        s.routes.put("AppAPI/client/wish_list/search", c -> {
            Long lastId = c.text("last_id") == null ? null : Long.valueOf(c.text("last_id"));
            int skip = lastId != null || !c.body.has("index") ? 0 : c.body.get("index").getAsInt();
            int size = c.body.has("size") ? c.body.get("size").getAsInt() : 10;
            JsonArray page = new JsonArray();
            for (JsonObject w : (lastId == null ? wishes : wishes.headMap(lastId, false)).descendingMap().values()) {
                if (page.size() == size) break;
                if (matches(s, w, c) && skip-- <= 0) page.add(shown(s, w));
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, page);
        });
        s.routes.put("AppAPI/client/wish_list/get", c -> {
            JsonObject w = c.text("id") == null ? null : wishes.get(Long.valueOf(c.text("id")));
            return w == null ? new ApiServer.Reply(NOT_FOUND, null) : new ApiServer.Reply(ApiServer.SUCCESS, shown(s, w));
        });
        s.routes.put("AppAPI/client/wish_list/save", c -> {
            String uid = s.uidOf(c);
            if (uid == null) return new ApiServer.Reply(ApiServer.TOKEN_NOT_EXIST, null);
            JsonObject w;
            if (c.text("id") == null) {
                w = new JsonObject();
                long id = wishes.isEmpty() ? 1 : wishes.lastKey() + 1;
                w.addProperty("id", id);
                w.addProperty("uid", uid);
                w.addProperty("create_time", System.currentTimeMillis());
                wishes.put(id, w);
            } else {
                w = wishes.get(Long.valueOf(c.text("id")));
                if (w == null) return new ApiServer.Reply(NOT_FOUND, null);
                if (!uid.equals(w.get("uid").getAsString())) return new ApiServer.Reply(DENIED, null);
            }
            for (String f : FIELDS) {
                if (c.body.has(f)) w.add(f, c.body.get(f));
                else w.remove(f);
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/wish_list/remove", c -> {
            String uid = s.uidOf(c);
            if (uid == null) return new ApiServer.Reply(ApiServer.TOKEN_NOT_EXIST, null);
            JsonObject w = c.text("id") == null ? null : wishes.get(Long.valueOf(c.text("id")));
            if (w == null) return new ApiServer.Reply(NOT_FOUND, null);
            if (!uid.equals(w.get("uid").getAsString())) return new ApiServer.Reply(DENIED, null);
            wishes.remove(w.get("id").getAsLong());
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
    }

    /** Whether a wish passes the search's owner, name, category and location filters. */
    private static boolean matches(ApiServer s, JsonObject w, ApiServer.Call c) {
        String uid = c.text("uid"), name = c.text("name"), cat = c.text("cat_id");
        if (uid != null && !uid.equals(w.get("uid").getAsString())) return false;
        if (name != null && !text(w, "pname").contains(name)) return false;
        if (cat != null && !BrowseRoutes.within(s.categories, cat, text(w, "cat_id"))) return false;
        if (!c.body.has("locations") || !c.body.get("locations").isJsonArray() || c.body.getAsJsonArray("locations").size() == 0) {
            return true;
        }
        for (JsonElement e : c.body.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            String city = l.has("city") ? l.get("city").getAsString() : null, area = l.has("area") ? l.get("area").getAsString() : null;
            if ((city == null || city.equals(text(w, "city"))) && (area == null || area.isEmpty() || area.equals(text(w, "area")))) {
                return true;
            }
        }
        return false;
    }

    /** A wish as the app's Wish reads it: with its owner's name and picture and its category's name. */
    private static JsonObject shown(ApiServer s, JsonObject w) {
        JsonObject shown = w.deepCopy();
        JsonObject owner = s.users.get(w.get("uid").getAsString());
        if (owner != null) {
            shown.add("user_name", owner.get("name"));
            if (owner.has("picture")) shown.add("user_img", owner.get("picture"));
        }
        JsonObject category = BrowseRoutes.category(s.categories, text(w, "cat_id"));
        if (category != null) shown.add("category_name", category.get("name"));
        return shown;
    }

    private static String text(JsonObject w, String field) {
        return w.has(field) && !w.get(field).isJsonNull() ? w.get(field).getAsString() : "";
    }
}
