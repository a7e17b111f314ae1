/*
 * The API stand-in's chat routes (client/sync/chat_rooms, client/sync/chat_logs). They answer from
 * the messages the chat server (prosody, see ChatServer) really carried, as its archive keeps them
 * for the asking user: the rooms and message ids that stubs/xmpp/mod_share.lua gave them, the read
 * marks (shareread) and delivery receipts that came back. The chat account of a user the API
 * stand-in holds is made, if missing, when the app asks for its chat login token.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatRoutes {
    /** The app's ChatMessageType names, by ordinal. */
    private static final String[] TYPES = {"TIME", "TEXT", "IMAGE", "ITEM", "CONTRACT", "SYSTEM", "SELECT_ITEM"};

    private ChatRoutes() {
    }

    static void register(ApiServer s) {
        ApiServer.Handler token = s.routes.get("AppAPI/internal/getOpenfireLoginToken");
        s.routes.put("AppAPI/internal/getOpenfireLoginToken", c -> {
            ChatServer chat = ChatServer.running;
            String uid = c.text("uid");
            if (chat != null && uid != null && s.users.containsKey(uid)) {
                try {
                    chat.addAccount(uid);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return token.handle(c);
        });
        s.routes.put("AppAPI/client/sync/chat_rooms", c -> {
            String uid = c.text("uid");
            if (uid == null || !s.users.containsKey(uid)) return new ApiServer.Reply(ApiServer.USER_NOT_EXIST, null);
            String filter = c.text("name");
            List<JsonObject> rooms = new ArrayList<>();
            for (Map.Entry<String, List<ChatServer.Archived>> talk : talks(uid).entrySet()) {
                JsonObject peer = s.users.get(talk.getKey());
                if (peer == null || filter != null && !filter.isEmpty() && !peer.get("name").getAsString().contains(filter)) continue;
                JsonObject room = new JsonObject();
                int unread = 0;
                for (ChatServer.Archived a : talk.getValue()) {
                    boolean mine = isFrom(a, uid);
                    if (a.stanza.getElementsByTagName("shareread").getLength() > 0 && mine) unread = 0;
                    JsonObject msg = shareMsg(a.stanza);
                    if (msg == null) continue;
                    if (!mine) unread++;
                    room.addProperty("room_id", msg.has("room_id") ? msg.get("room_id").getAsLong() : 0L);
                    room.addProperty("last_message", body(a.stanza));
                    room.addProperty("last_message_create_time", a.when);
                }
                if (!room.has("room_id")) continue;
                room.addProperty("room_type", "CHAT");
                room.addProperty("unread_message_count", unread);
                JsonArray members = new JsonArray();
                members.add(member(s, uid));
                members.add(member(s, talk.getKey()));
                room.add("members", members);
                rooms.add(room);
            }
            rooms.sort((a, b) -> Long.compare(b.get("last_message_create_time").getAsLong(), a.get("last_message_create_time").getAsLong()));
            return new ApiServer.Reply(ApiServer.SUCCESS, page(rooms, c));
        });
        s.routes.put("AppAPI/client/sync/chat_logs", c -> {
            String uid = c.text("my_uid"), target = c.text("target_uid");
            if (uid == null || !s.users.containsKey(uid) || target == null) return new ApiServer.Reply(ApiServer.USER_NOT_EXIST, null);
            List<ChatServer.Archived> talk = talks(uid).getOrDefault(target.toLowerCase(), new ArrayList<>());
            List<JsonObject> logs = new ArrayList<>();
            for (int i = 0; i < talk.size(); i++) {
                Element stanza = talk.get(i).stanza;
                JsonObject msg = shareMsg(stanza);
                if (msg == null) continue;
                boolean mine = isFrom(talk.get(i), uid);
                boolean read = false, received = !mine;
                for (ChatServer.Archived later : talk.subList(i + 1, talk.size())) {
                    boolean laterMine = isFrom(later, uid);
                    if (laterMine != mine && later.stanza.getElementsByTagName("shareread").getLength() > 0) read = true;
                    NodeList r = later.stanza.getElementsByTagName("received");
                    if (!laterMine && r.getLength() > 0 && ((Element) r.item(0)).getAttribute("id").equals(stanza.getAttribute("id"))) received = true;
                }
                String from = mine ? uid : target.toLowerCase();
                JsonObject log = new JsonObject();
                log.addProperty("id", msg.has("message_id") ? msg.get("message_id").getAsLong() : 0L);
                int type = msg.has("type") ? msg.get("type").getAsInt() : 1;
                log.addProperty("type", TYPES[type >= 0 && type < TYPES.length ? type : 1]);
                log.addProperty("uid", from);
                log.add("user_name", msg.get("name"));
                JsonObject user = s.users.get(from);
                if (user != null && user.has("picture")) log.add("user_img", user.get("picture"));
                log.addProperty("message", body(stanza));
                for (String k : new String[]{"arg1", "arg2", "arg3", "img"}) {
                    if (msg.has(k) && !msg.get(k).isJsonNull()) log.add(k, msg.get(k));
                }
                log.addProperty("is_read", read);
                log.addProperty("is_receive", received);
                log.addProperty("create_time", talk.get(i).when);
                logs.add(0, log);
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, page(logs, c));
        });
    }

    /** The user's archive, by the uid of the other user (only users of this host). */
    private static Map<String, List<ChatServer.Archived>> talks(String uid) {
        Map<String, List<ChatServer.Archived>> talks = new LinkedHashMap<>();
        ChatServer chat = ChatServer.running;
        if (chat == null) return talks;
        String suffix = "share@" + ChatServer.HOST;
        for (ChatServer.Archived a : chat.archive(uid)) {
            if (a.with == null || !a.with.endsWith(suffix)) continue;
            String peer = a.with.substring(0, a.with.length() - suffix.length());
            talks.computeIfAbsent(peer, k -> new ArrayList<>()).add(a);
        }
        return talks;
    }

    private static boolean isFrom(ChatServer.Archived a, String uid) {
        return a.stanza.getAttribute("from").startsWith(ChatServer.user(uid) + "@");
    }

    private static JsonObject shareMsg(Element stanza) {
        NodeList n = stanza.getElementsByTagName("sharemsg");
        if (n.getLength() == 0 || stanza.getElementsByTagName("body").getLength() == 0) return null;
        try {
            return new JsonParser().parse(n.item(0).getTextContent()).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String body(Element stanza) {
        NodeList n = stanza.getElementsByTagName("body");
        return n.getLength() == 0 ? null : n.item(0).getTextContent();
    }

    private static JsonObject member(ApiServer s, String uid) {
        JsonObject user = s.users.get(uid), m = new JsonObject();
        m.addProperty("uid", uid);
        if (user != null) {
            m.add("name", user.get("name"));
            if (user.has("picture")) m.add("picture", user.get("picture"));
        }
        return m;
    }

    private static JsonArray page(List<JsonObject> list, ApiServer.Call c) {
        int index = c.body.has("index") ? c.body.get("index").getAsInt() : 0;
        int size = c.body.has("size") ? c.body.get("size").getAsInt() : 20;
        JsonArray out = new JsonArray();
        for (int i = Math.max(index, 0); i < Math.min(list.size(), index + size); i++) out.add(list.get(i));
        return out;
    }
}
