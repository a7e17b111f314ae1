/*
 * The API stand-in's notifications and its plain stand-in for FCM. It keeps the notification records
 * (seed.json "notifications", then each notice sent) that client/sync/notification/read pages
 * through, and, for each device token the app registered (client/user/gcmkey/add), the data messages
 * that the notices cause, as FCM would hold them for the device; the host helper delivers them to
 * the app's messaging service. Types are the app's: 1 contract, 4 item and 7 wish (the instant page),
 * 0 marketing, 6 system.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class NotificationRoutes {
    private static final Map<ApiServer, NotificationRoutes> STATES = new WeakHashMap<>();

    private final List<JsonObject> records = new ArrayList<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, Long> lastRead = new HashMap<>();

    private NotificationRoutes() {
    }

    static void register(ApiServer s) {
        NotificationRoutes state = new NotificationRoutes();
        synchronized (STATES) {
            STATES.put(s, state);
        }
        long now = System.currentTimeMillis();
        JsonArray seed = s.settings.getAsJsonArray("notifications");
        for (int i = 0; seed != null && i < seed.size(); i++) {
            JsonObject n = seed.get(i).getAsJsonObject();
            state.record(n.has("uid") ? n.get("uid").getAsString() : null, n.get("type").getAsInt(),
                    n.getAsJsonObject("content"), now - (seed.size() - i) * 60000L);
        }
        // the account routes register the key for the signed-in caller; FCM keeps the device token too
        ApiServer.Handler register = s.routes.get("AppAPI/client/user/gcmkey/add");
        s.routes.put("AppAPI/client/user/gcmkey/add", c -> {
            ApiServer.Reply reply = register.handle(c);
            if (reply.code == ApiServer.SUCCESS && c.text("devicetoken") != null) {
                synchronized (state) {
                    state.tokens.put(c.text("devicetoken"), s.uidOf(c));
                }
            }
            return reply;
        });
        s.routes.put("AppAPI/client/sync/notification/read", c -> {
            String uid = c.text("uid");
            if (uid == null || !s.users.containsKey(uid)) return new ApiServer.Reply(ApiServer.USER_NOT_EXIST, null);
            int type = c.body.has("type") ? c.body.get("type").getAsInt() : 1;
            int index = c.body.has("index") ? c.body.get("index").getAsInt() : 0;
            int size = c.body.has("size") ? c.body.get("size").getAsInt() : 20;
            JsonObject answer = new JsonObject();
            JsonArray page = new JsonArray();
            synchronized (state) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject r : state.records) {
                    int t = r.get("type").getAsInt();
                    boolean kind = t == type || type == 4 && t == 7;
                    if (kind && (r.get("is_public").getAsBoolean() || uid.equals(r.get("uid").getAsString()))) mine.add(0, r);
                }
                for (int i = Math.max(index, 0); i < Math.min(mine.size(), index + size); i++) {
                    JsonObject n = mine.get(i).deepCopy();
                    n.remove("uid");
                    page.add(n);
                }
                String key = uid + "/" + type;
                answer.addProperty("last_read_time", state.lastRead.getOrDefault(key, 0L));
                if (index == 0) state.lastRead.put(key, System.currentTimeMillis());
            }
            answer.add("notifications", page);
            return new ApiServer.Reply(ApiServer.SUCCESS, answer);
        });
    }

    private synchronized JsonObject record(String uid, int type, JsonObject content, long time) {
        JsonObject r = new JsonObject();
        r.addProperty("id", records.size() + 1);
        r.addProperty("is_public", uid == null);
        r.addProperty("uid", uid == null ? "" : uid);
        r.addProperty("type", type);
        r.addProperty("content", content.toString());
        r.addProperty("create_time", time);
        records.add(r);
        return r;
    }

    /**
     * Sends a notice as the server's events do: a record for the notification centre, and a data
     * message for each device of the user (null: every user), with the notice's content as its data.
     */
    public static void send(ApiServer s, String uid, int type, JsonObject content) {
        NotificationRoutes state;
        synchronized (STATES) {
            state = STATES.get(s);
        }
        synchronized (state) {
            state.record(uid, type, content, System.currentTimeMillis());
            for (Map.Entry<String, String> device : state.tokens.entrySet()) {
                if (uid != null && !uid.equals(device.getValue())) continue;
                Map<String, String> message = new LinkedHashMap<>();
                message.put("type", String.valueOf(type));
                message.put("data", content.toString());
                JsonElement text = content.get("content");
                if (text != null) {
                    message.put("gcm.n.e", "1");
                    message.put("gcm.n.body", text.getAsString());
                }
                state.pushes.computeIfAbsent(device.getKey(), k -> new ArrayList<>()).add(message);
            }
        }
    }

    /** The data messages held for a device token, handed over (and no longer held) as FCM delivers them. */
    public static List<Map<String, String>> take(ApiServer s, String token) {
        NotificationRoutes state;
        synchronized (STATES) {
            state = STATES.get(s);
        }
        synchronized (state) {
            List<Map<String, String>> held = state.pushes.remove(token);
            return held == null ? new ArrayList<>() : held;
        }
    }
}
