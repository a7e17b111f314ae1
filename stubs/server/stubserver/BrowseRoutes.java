/*
 * Stand-in routes for browsing and search (part of the API stand-in, see ApiServer): the item
 * search with its filters, sort and paging, items by name, users by name, the areas of a city, and
 * the suggest-key server (KeySearchService, raw JSON without the envelope). Every answer is
 * computed from the items, users and categories the stand-in holds.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class BrowseRoutes {
    /** APIErrorCode NotFound. */
    private static final int NOT_FOUND = 404;

    private BrowseRoutes() {
    }

    static void register(ApiServer s) {
        s.routes.put("AppAPI/client/item/search", c -> new ApiServer.Reply(ApiServer.SUCCESS, search(s, c.body)));
        s.routes.put("AppAPI/client/item/get_item_by_name/", c -> {
            String[] p = rest(c, "AppAPI/client/item/get_item_by_name/").split("/");
            if (p.length < 3) return new ApiServer.Reply(ApiServer.ILLEGAL_FORMAT, null);
            String name = String.join("/", Arrays.copyOf(p, p.length - 2)).trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : s.items.values()) if (listed(item) && contains(item, "pname", name)) found.add(item);
            found.sort(order("time", "desc"));
            return new ApiServer.Reply(ApiServer.SUCCESS, page(s, found, Integer.parseInt(p[p.length - 2]), Integer.parseInt(p[p.length - 1]), s.uidOf(c)));
        });
        s.routes.put("AppAPI/client/user/search", c -> {
            JsonArray users = new JsonArray();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : s.users.values()) if (c.text("name") != null && contains(u, "name", c.text("name").trim())) found.add(u);
            int index = number(c.body, "index", 0), size = number(c.body, "size", found.size());
            for (int i = index; i < Math.min(found.size(), index + size); i++) users.add(ApiServer.profile(found.get(i)));
            return new ApiServer.Reply(ApiServer.SUCCESS, users);
        });
        s.routes.put("AppAPI/client/other/area/", c -> {
            JsonElement areas = s.settings.getAsJsonObject("areas").get(rest(c, "AppAPI/client/other/area/"));
            if (areas == null) return new ApiServer.Reply(NOT_FOUND, null);
            JsonArray list = new JsonArray();
            for (JsonElement a : areas.getAsJsonArray()) {
                JsonObject area = new JsonObject();
                area.add("area", a);
                list.add(area);
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, list);
        });
        // The path's "item+user+wish" arrives as "item user wish": NanoHTTPD decodes a path as a form value.
        s.routes.put("KeySearchService/client/search/suggest_key/item user wish/", c -> {
            String key = rest(c, "KeySearchService/client/search/suggest_key/item user wish/").trim();
            JsonObject suggest = new JsonObject();
            List<JsonObject> listed = new ArrayList<>();
            for (JsonObject item : s.items.values()) if (listed(item)) listed.add(item);
            suggest.add("items", names(listed, "pname", key));
            suggest.add("users", names(s.users.values(), "name", key));
            suggest.add("wishs", names(wishes(s, key), "pname", key));
            ApiServer.Reply reply = new ApiServer.Reply(ApiServer.SUCCESS, suggest);
            reply.raw = true;
            return reply;
        });
    }

    /** The items that pass every filter of the request, sorted and cut to the requested page. */
    static JsonArray search(ApiServer s, JsonObject q) {
        String type = text(q, "type"), target = text(q, "target_uid"), category = text(q, "category_id"), send = text(q, "send_option");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : s.items.values()) {
            int price = item.get("price").getAsInt();
            if (!listed(item)
                    || type != null && !type.equals(text(item, "type") == null ? "LEASE" : text(item, "type"))
                    || target != null && !target.equals(text(item, "uid"))
                    || category != null && !category.equals("0") && !within(s.categories, category, text(item, "cat_id"))
                    || q.has("price_min") && price < q.get("price_min").getAsInt()
                    || q.has("price_max") && price > q.get("price_max").getAsInt()
                    || send != null && !String.valueOf(text(item, "send_option")).contains(send) // an item offering several ways ("012") matches each
                    || !inLocations(q.getAsJsonArray("locations"), item)) continue;
            found.add(item);
        }
        JsonObject sort = q.has("sort") ? q.getAsJsonObject("sort") : new JsonObject();
        found.sort(order(sort.has("column") ? text(sort, "column") : "time", sort.has("type") ? text(sort, "type") : "desc"));
        int size = number(q, "size", found.size());
        // size 0 (my items asks so) means all from index on
        return page(s, found, number(q, "index", 0), size > 0 ? size : found.size(), text(q, "my_uid"));
    }

    private static boolean listed(JsonObject item) {
        return !item.has("enable") || item.get("enable").getAsBoolean();
    }

    /** Whether the category with the given id is the wanted one or lies below it. */
    static boolean within(JsonArray tree, String wanted, String id) {
        JsonObject c = category(tree, wanted);
        return c != null && (text(c, "id").equals(id) || c.has("children") && category(c.getAsJsonArray("children"), id) != null);
    }

    /** The category with the given id, at any depth of the tree, or null. */
    static JsonObject category(JsonArray tree, String id) {
        for (JsonElement e : tree) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "id").equals(id)) return c;
            JsonObject below = c.has("children") ? category(c.getAsJsonArray("children"), id) : null;
            if (below != null) return below;
        }
        return null;
    }

    /** A location {city, area} matches the item's city, and its area when it names one. */
    private static boolean inLocations(JsonArray locations, JsonObject item) {
        if (locations == null || locations.size() == 0) return true;
        for (JsonElement e : locations) {
            JsonObject l = e.getAsJsonObject();
            if (String.valueOf(text(l, "city")).equals(text(item, "city"))
                    && (text(l, "area") == null || text(l, "area").equals(text(item, "area")))) return true;
        }
        return false;
    }

    /** price, time (create_time) or view (view_count), ascending or descending; ties by pid. */
    private static Comparator<JsonObject> order(String column, String direction) {
        String field = column.equals("price") ? "price" : column.equals("view") ? "view_count" : "create_time";
        Comparator<JsonObject> c = Comparator.comparingLong(i -> i.has(field) ? i.get(field).getAsLong() : 0L);
        c = c.thenComparingLong(i -> i.get("pid").getAsLong());
        return direction.equals("asc") ? c : c.reversed();
    }

    private static JsonArray page(ApiServer s, List<JsonObject> items, int index, int size, String viewer) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(index, 0); i < Math.min(items.size(), index + size); i++) out.add(s.simpleItem(items.get(i), viewer));
        return out;
    }

    /** Wishes whose name holds the key, as the wish-list route of the stand-in finds them. */
    private static List<JsonObject> wishes(ApiServer s, String key) {
        List<JsonObject> found = new ArrayList<>();
        ApiServer.Handler wishSearch = s.routes.get("AppAPI/client/wish_list/search");
        if (wishSearch == null) return found;
        JsonObject q = new JsonObject();
        q.addProperty("name", key);
        q.addProperty("index", 0);
        q.addProperty("size", 10);
        ApiServer.Reply reply = wishSearch.handle(new ApiServer.Call("AppAPI/client/wish_list/search", q, null));
        JsonElement data = new Gson().toJsonTree(reply.data);
        if (data.isJsonArray()) for (JsonElement w : data.getAsJsonArray()) found.add(w.getAsJsonObject());
        return found;
    }

    private static JsonArray names(Iterable<JsonObject> list, String field, String key) {
        JsonArray names = new JsonArray();
        for (JsonObject o : list) if (names.size() < 10 && contains(o, field, key)) names.add(o.get(field));
        return names;
    }

    private static boolean contains(JsonObject o, String field, String key) {
        return text(o, field) != null && !key.isEmpty() && text(o, field).toLowerCase().contains(key.toLowerCase());
    }

    private static String rest(ApiServer.Call c, String prefix) {
        return c.path.substring(prefix.length());
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int number(JsonObject o, String name, int fallback) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : fallback;
    }
}
