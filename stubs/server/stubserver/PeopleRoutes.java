/*
 * Stand-in routes of the app's API for people: a user's general info with their credits and
 * items, follow and unfollow, the follow counts and lists, and the ratings a user got as sharer
 * (owner) and as user (lessee). State: who follows whom (seeded from seed.json "tracks"), and
 * the ratings in seed.json "ratings" {uid rated, role owner|lessee, from, pid, score, comment,
 * create_time}, kept in the stand-in's settings so that scores given on contracts join them.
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

final class PeopleRoutes {
    private PeopleRoutes() {
    }

    static void register(ApiServer s) {
        Map<String, Set<String>> following = new HashMap<>();
        if (!s.settings.has("ratings")) s.settings.add("ratings", new JsonArray());
        if (s.settings.has("tracks")) {
            for (JsonElement e : s.settings.getAsJsonArray("tracks")) {
                JsonObject t = e.getAsJsonObject();
                following.computeIfAbsent(t.get("uid").getAsString(), k -> new LinkedHashSet<>()).add(t.get("target_uid").getAsString());
            }
        }

        s.routes.put("AppAPI/client/user/general_user_info", c -> {
            JsonObject user = s.users.get(c.text("uid"));
            if (user == null) return new ApiServer.Reply(ApiServer.USER_NOT_EXIST, null);
            JsonObject info = new JsonObject(), profile = ApiServer.profile(user);
            profile.addProperty("owner_credit", credit(s, user, "owner"));
            profile.addProperty("lessee_credit", credit(s, user, "lessee"));
            profile.addProperty("credit", credit(s, user, null));
            info.add("user_profile", profile);
            if (c.body.has("isShowItem") && c.body.get("isShowItem").getAsBoolean()) {
                JsonArray items = new JsonArray();
                for (JsonObject item : s.items.values()) {
                    if (item.get("uid").getAsString().equals(c.text("uid"))) items.add(s.simpleItem(item, s.uidOf(c)));
                }
                info.add("items", items);
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, info);
        });
        s.routes.put("AppAPI/client/user/track", c -> {
            ApiServer.Reply refused = ItemPageRoutes.refuse(s, c);
            if (refused != null) return refused;
            String target = c.text("target_uid");
            if (!s.users.containsKey(target)) return new ApiServer.Reply(ApiServer.USER_NOT_EXIST, null);
            if (target.equals(c.text("uid"))) return new ApiServer.Reply(ItemPageRoutes.DENIED, null);
            following.computeIfAbsent(c.text("uid"), k -> new LinkedHashSet<>()).add(target);
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/user/untrack", c -> {
            ApiServer.Reply refused = ItemPageRoutes.refuse(s, c);
            if (refused != null) return refused;
            following.getOrDefault(c.text("uid"), new LinkedHashSet<>()).remove(c.text("target_uid"));
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/user/is_tracked", c -> new ApiServer.Reply(ApiServer.SUCCESS,
                following.getOrDefault(c.text("uid"), new LinkedHashSet<>()).contains(c.text("target_uid"))));
        s.routes.put("AppAPI/client/user/track_count", c -> {
            JsonObject count = new JsonObject();
            count.addProperty("fans_count", fans(following, c.text("uid")).size());
            count.addProperty("tracked_user_count", following.getOrDefault(c.text("uid"), new LinkedHashSet<>()).size());
            return new ApiServer.Reply(ApiServer.SUCCESS, count);
        });
        s.routes.put("AppAPI/client/user/getTrackUser", c -> {
            List<JsonObject> list = new ArrayList<>();
            Set<String> uids = "track_me".equals(c.text("type")) ? fans(following, c.text("uid"))
                    : following.getOrDefault(c.text("uid"), new LinkedHashSet<>());
            for (String uid : uids) {
                JsonObject u = s.users.get(uid), t = new JsonObject();
                if (u == null) continue;
                t.addProperty("uid", uid);
                t.add("name", u.get("name"));
                if (u.has("picture")) t.add("img", u.get("picture"));
                if (u.has("city")) t.add("city", u.get("city"));
                if (u.has("area")) t.add("area", u.get("area"));
                list.add(t);
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, ItemPageRoutes.page(list, c));
        });
        s.routes.put("AppAPI/client/user/owner/comments", c -> new ApiServer.Reply(ApiServer.SUCCESS, pageOf(comments(s, c.text("uid"), "owner", 0), c)));
        s.routes.put("AppAPI/client/user/lessee/comments", c -> new ApiServer.Reply(ApiServer.SUCCESS, pageOf(comments(s, c.text("uid"), "lessee", 0), c)));
    }

    private static Set<String> fans(Map<String, Set<String>> following, String uid) {
        Set<String> fans = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : following.entrySet()) if (e.getValue().contains(uid)) fans.add(e.getKey());
        return fans;
    }

    private static JsonArray pageOf(JsonArray all, ApiServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all) list.add(e.getAsJsonObject());
        return ItemPageRoutes.page(list, c);
    }

    /** The ContractComments a user got in a role (on one item when pid is not 0), newest first. */
    static JsonArray comments(ApiServer s, String uid, String role, long pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.settings.getAsJsonArray("ratings")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("uid").getAsString().equals(uid) || !r.get("role").getAsString().equals(role)) continue;
            if (pid != 0 && (!r.has("pid") || r.get("pid").getAsLong() != pid)) continue;
            JsonObject comment = new JsonObject(), from = s.users.get(r.get("from").getAsString());
            comment.add("score", r.get("score"));
            comment.add("comment", r.get("comment"));
            if (from != null) {
                comment.add("user_name", from.get("name"));
                if (from.has("picture")) comment.add("user_img", from.get("picture"));
            }
            comment.add("create_time", r.get("create_time"));
            list.add(comment);
        }
        list.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** The mean score a user got in a role (both roles when role is null), 0 with none. */
    private static double credit(ApiServer s, JsonObject user, String role) {
        double sum = 0;
        int n = 0;
        for (JsonElement e : s.settings.getAsJsonArray("ratings")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("uid").getAsString().equals(user.get("uid").getAsString()) && (role == null || r.get("role").getAsString().equals(role))) {
                sum += r.get("score").getAsDouble();
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }
}
