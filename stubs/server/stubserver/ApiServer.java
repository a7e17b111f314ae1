/*
 * Stand-in for the app's HTTP API servers (AppAPI, VersionServer): a small working server on a
 * loopback port that keeps its state in memory and answers in the app's envelope
 * {error:{code,msg},time,data}. It starts from the data in stubs/server/seed.json (categories,
 * users, items, banners) and computes every answer from what it holds and what it receives.
 * Tests and the start command run it. It sends its headers in the case the app reads them (the
 * new api token as "apitoken"), so it is served by NanoHTTPD, which keeps header names as given.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.DataInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ApiServer {
    /** The app's APIErrorCode values that this server answers with. */
    static final int SUCCESS = 0, USER_NOT_EXIST = 1, LOGIN_PASSWORD_ERROR = 4, FB_LOGIN_ERROR = 5,
            TOKEN_NOT_EXIST = 16, ILLEGAL_FORMAT = 24;

    static final Path SEED = Paths.get("stubs", "server", "seed.json");

    private final NanoHTTPD http;
    private final Gson gson = new Gson();
    final Map<String, Handler> routes = new HashMap<>();

    public final JsonObject settings;
    final JsonArray categories;
    final JsonArray banners;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<Long, JsonObject> items = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Set<Long>> favorites = new HashMap<>();
    final Map<String, String> chatTokens = new HashMap<>();
    /** The last code "sent" by SMS or e-mail to each phone number or e-mail address. */
    final Map<String, String> codes = new HashMap<>();
    /** Facebook's side, played by the host: the name of the person each access token was issued to. */
    final Map<String, String> facebookNames = new HashMap<>();

    /** A request: its path under the server root, its JSON body and the caller's api token. */
    static final class Call {
        final String path;
        final JsonObject body;
        final String token;

        Call(String path, JsonObject body, String token) {
            this.path = path;
            this.body = body;
            this.token = token;
        }

        String text(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** An answer: the envelope's error code and data, and a new api token for the header. */
    static final class Reply {
        final int code;
        final Object data;
        String newToken;
        /** Sent as it is, without the envelope (the suggest-key server). */
        boolean raw;

        Reply(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    interface Handler {
        Reply handle(Call call);
    }

    private ApiServer(int port, JsonObject seed) throws IOException {
        settings = seed;
        categories = seed.getAsJsonArray("categories");
        banners = seed.getAsJsonArray("banners");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("uid").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement i : seed.getAsJsonArray("items")) {
            items.put(i.getAsJsonObject().get("pid").getAsLong(), i.getAsJsonObject());
        }
        routes();
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return ApiServer.this.serve(session);
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** Starts a server on the given loopback port (0: any free port) with the seed file's data. */
    public static ApiServer start(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(SEED, StandardCharsets.UTF_8)) {
            return new ApiServer(port, new JsonParser().parse(r).getAsJsonObject());
        }
    }

    /** The base URL of one of the app's servers, as HttpAdapterService prefixes request paths. */
    public String url(String root) {
        return "http://127.0.0.1:" + http.getListeningPort() + "/" + root + "/";
    }

    /** Points the app's server settings at this server. */
    public ApiServer useForApp() {
        System.setProperty("shareapp.api.server", url("AppAPI"));
        System.setProperty("shareapp.version.server", url("VersionServer"));
        System.setProperty("shareapp.suggest.server", url("KeySearchService"));
        return this;
    }

    public void stop() {
        http.stop();
    }

    /** The code last sent to a phone number or e-mail address (null: none), read as a person reads the message. */
    public String codeSentTo(String address) {
        return codes.get(address);
    }

    /** Facebook has issued this access token to the person of this name (the host plays Facebook). */
    public void facebookIssued(String accessToken, String name) {
        facebookNames.put(accessToken, name);
    }

    /** The uid the caller's api token stands for, or null when the token is unknown. */
    String uidOf(Call call) {
        return call.token == null ? null : tokens.get(call.token);
    }

    private void routes() {
        routes.put("VersionServer/version", c -> new Reply(SUCCESS, versionCheck(c.text("version"))));
        routes.put("AppAPI/client/item/category/list", c -> new Reply(SUCCESS, categories));
        routes.put("AppAPI/client/sync/index", c -> new Reply(SUCCESS, syncIndex()));
        routes.put("AppAPI/client/session/email/login", c -> login(byField("email", c.text("email")), c.text("password")));
        routes.put("AppAPI/client/session/mobile/login", c -> login(byField("phone", c.text("phone")), c.text("password")));
        routes.put("AppAPI/client/session/fb/login", c -> {
            JsonObject user = byField("fb_id", c.text("fb_id"));
            return user == null || c.text("access_token") == null ? new Reply(FB_LOGIN_ERROR, null) : session(user);
        });
        routes.put("AppAPI/internal/getOpenfireLoginToken", c -> {
            String uid = c.text("uid");
            if (!users.containsKey(uid)) return new Reply(USER_NOT_EXIST, null);
            return new Reply(SUCCESS, chatTokens.computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", "")));
        });
        AccountRoutes.register(this);
        NotificationRoutes.register(this);
        WalletRoutes.register(this);
        WishRoutes.register(this);
        ItemPageRoutes.register(this);
        PeopleRoutes.register(this);
        BrowseRoutes.register(this);
        ContractRoutes.register(this);
        UploadRoutes.register(this);
        SueRoutes.register(this);
        ChatRoutes.register(this);
    }

    private JsonObject versionCheck(String version) {
        JsonObject check = new JsonObject();
        check.addProperty("should_upgrade", version == null || compareVersions(version, settings.get("min_version").getAsString()) < 0);
        check.addProperty("upgrade_url", settings.get("upgrade_url").getAsString());
        return check;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    JsonObject byField(String field, String value) {
        if (value == null) return null;
        for (JsonObject u : users.values()) {
            if (u.has(field) && value.equals(u.get(field).getAsString())) return u;
        }
        return null;
    }

    Reply login(JsonObject user, String password) {
        if (user == null) return new Reply(USER_NOT_EXIST, null);
        if (password == null || !password.equals(user.get("password").getAsString())) {
            return new Reply(LOGIN_PASSWORD_ERROR, null);
        }
        return session(user);
    }

    /** LoginInfo {user_profile, favorites} with a new api token in the answer's header. */
    Reply session(JsonObject user) {
        String uid = user.get("uid").getAsString();
        JsonObject info = new JsonObject();
        info.add("user_profile", profile(user));
        JsonArray favs = new JsonArray();
        for (Long pid : favorites.getOrDefault(uid, new LinkedHashSet<>())) {
            if (items.containsKey(pid)) favs.add(simpleItem(items.get(pid), uid));
        }
        info.add("favorites", favs);
        Reply reply = new Reply(SUCCESS, info);
        reply.newToken = UUID.randomUUID().toString();
        tokens.put(reply.newToken, uid);
        return reply;
    }

    /** A user as the app's User reads it: everything but the password. */
    static JsonObject profile(JsonObject user) {
        JsonObject p = user.deepCopy();
        p.remove("password");
        return p;
    }

    /** An item as the app's SimpleItem reads it, seen by the given user (null: nobody). */
    JsonObject simpleItem(JsonObject item, String viewer) {
        JsonObject s = item.deepCopy();
        JsonObject owner = users.get(item.get("uid").getAsString());
        if (owner != null) {
            s.addProperty("owner_name", owner.get("name").getAsString());
            if (owner.has("picture")) s.add("owner_img", owner.get("picture"));
        }
        long pid = item.get("pid").getAsLong();
        int count = 0;
        for (Set<Long> f : favorites.values()) if (f.contains(pid)) count++;
        s.addProperty("favorite_count", count);
        s.addProperty("in_my_favorite", viewer != null && favorites.getOrDefault(viewer, Set.of()).contains(pid));
        if (!s.has("currency")) s.addProperty("currency", "NTD");
        if (s.has("img1") && !s.get("img1").getAsString().contains("://")) {
            s.addProperty("img1", "http://127.0.0.1:" + http.getListeningPort() + "/" + s.get("img1").getAsString());
        }
        return s;
    }

    /** SyncIndex: the banners, the users who list items, and the items grouped by top category. */
    private JsonObject syncIndex() {
        JsonObject index = new JsonObject();
        index.add("banners", banners);
        JsonArray vendors = new JsonArray(), goodCategories = new JsonArray(), goodItems = new JsonArray();
        Set<String> vendorIds = new LinkedHashSet<>();
        for (JsonObject item : items.values()) vendorIds.add(item.get("uid").getAsString());
        for (String uid : vendorIds) {
            JsonObject u = users.get(uid), v = new JsonObject();
            if (u == null) continue;
            v.addProperty("uid", uid);
            v.add("name", u.get("name"));
            v.add("img", u.has("picture") ? u.get("picture") : JsonNull.INSTANCE);
            v.add("autobiography", u.has("autobiography") ? u.get("autobiography") : JsonNull.INSTANCE);
            JsonArray own = new JsonArray();
            for (JsonObject item : items.values()) if (own.size() < 3 && uid.equals(item.get("uid").getAsString())) own.add(simpleItem(item, null));
            v.add("items", own);
            vendors.add(v);
        }
        for (JsonElement c : categories) {
            JsonObject top = c.getAsJsonObject();
            JsonArray group = new JsonArray();
            for (JsonObject item : items.values()) {
                if (top.get("id").getAsString().equals(item.get("top_category").getAsString())) group.add(simpleItem(item, null));
            }
            if (group.size() == 0) continue;
            goodCategories.add(top);
            JsonObject good = new JsonObject();
            good.add("itemTitle", top.get("name"));
            good.add("item", group);
            goodItems.add(good);
        }
        index.add("good_venders", vendors);
        index.add("good_item_categorys", goodCategories);
        index.add("good_items", goodItems);
        return index;
    }

    private synchronized NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String path = session.getUri().substring(1);
        Handler handler = routes.get(path);
        for (String route : routes.keySet()) if (handler == null && route.endsWith("/") && path.startsWith(route)) handler = routes.get(route);
        JsonObject body;
        try {
            String length = session.getHeaders().get("content-length");
            byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(session.getInputStream()).readFully(bytes);
            JsonElement parsed = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            body = null;
        }
        Reply reply;
        if (handler == null) {
            reply = new Reply(404, null);
        } else if (body == null) {
            reply = new Reply(ILLEGAL_FORMAT, null);
        } else {
            reply = handler.handle(new Call(path, body, session.getHeaders().get("apitoken")));
        }
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(handler == null ? NanoHTTPD.Response.Status.NOT_FOUND
                : NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", reply.raw ? gson.toJson(reply.data) : envelope(reply));
        if (reply.newToken != null) response.addHeader("apitoken", reply.newToken);
        return response;
    }

    private String envelope(Reply reply) {
        JsonObject error = new JsonObject();
        error.addProperty("code", reply.code);
        error.addProperty("msg", reply.code == SUCCESS ? "Success" : "Error " + reply.code);
        JsonObject env = new JsonObject();
        env.add("error", error);
        env.addProperty("time", System.currentTimeMillis());
        env.add("data", reply.data == null ? JsonNull.INSTANCE : gson.toJsonTree(reply.data));
        return gson.toJson(env);
    }
}
