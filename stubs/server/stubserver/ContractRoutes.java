/*
 * Stand-in for the API's booking and contract routes (client/item/get_item, client/contract/*,
 * payment/get_order, client/ship/7-11/*, client/marketing/coupon/list), registered on ApiServer.
 * Contracts live in memory: created by a request (or from the seed's "contracts"), moved through the
 * stages the app reads (1 request, 3 asked to modify, 4 awaiting payment (a used-item order at once),
 * 5 paid, 6 shipped, 7 arrived at the 7-11 pickup store, 8 ongoing, 9 awaiting return, 10 returned or
 * ended by one side, 11 complete, 12/13 rated by one/both, 5000 + the stage it left when cancelled),
 * each move allowed only to the party and in the stage the app offers it, logged for
 * client/contract/logs, counted unread for the other party and kept as that party's contract notice. Also the two outside web pages the app
 * loads in a WebView (the 7-11 store selector and the card payment gateway), served on their own
 * loopback port. The gateway answers unpaid unless a test has called markPaid for that contract. The 7-11
 * chain's parcel events (dropped off, arrived, picked up) happen when a run or test calls nextParcelEvent.
 */
package stubserver;

import com.app.dragondrum.shareapp.enums.LogisticsUnionAction;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ContractRoutes {
    static final int ITEM_NOT_EXIST = 6, CONTRACT_NOT_EXIST = 8, STAGE_ERROR = 18,
            ILLEGAL_ACCESS = 23, LOGISTICS_NOT_EXIST = 35, LEASE_TOO_SHORT = 39, COUPON_NOT_EXIST = 40;
    static final long DAY = 24L * 3600 * 1000;
    /** A 7-11 parcel's events after its order is made: dropped off, arrived at the pickup store, picked up. */
    static final LogisticsUnionAction[] PARCEL_EVENTS = {LogisticsUnionAction.SENDER_PAY, LogisticsUnionAction.ARRIVE_B_STORE, LogisticsUnionAction.RECEIVER_PICKUP};
    /** The routes of the running stand-in; the notifications and ratings of other areas read its contracts. */
    static ContractRoutes current;
    private static NanoHTTPD web;

    private final ApiServer s;
    final Map<Long, JsonObject> contracts = new LinkedHashMap<>();
    private final Map<String, JsonObject> shipOrders = new HashMap<>();
    private final Map<Long, Boolean> paid = new HashMap<>();
    private long nextCid = 9001, nextOrder = 70001;

    private ContractRoutes(ApiServer s) {
        this.s = s;
    }

    public static void register(ApiServer s) {
        ContractRoutes r = current = new ContractRoutes(s);
        s.routes.put("AppAPI/client/item/get_item", c -> {
            JsonObject item = s.items.get(c.body.get("pid").getAsLong());
            if (item == null) return fail(ITEM_NOT_EXIST);
            JsonObject full = s.simpleItem(item, s.uidOf(c));
            full.add("unit", item.has("stock") ? item.get("stock") : item.get("unit")); // Item's unit is the count left, not the price's unit word
            full.add("category", ItemPageRoutes.viewItem(s, item, null).get("category")); // the category's name, which act_upload's form checks
            return ok(full);
        });
        for (String type : new String[]{"item", "service", "space", "used_item"}) {
            s.routes.put("AppAPI/client/contract/" + type + "/create", r::create);
            s.routes.put("AppAPI/client/contract/" + type + "/update", r::update);
        }
        s.routes.put("AppAPI/client/contract/get", c -> r.act(c, null, -1, (k, me) -> {
            k.addProperty(me.equals(k.get("owneruid").getAsString()) ? "owner_read" : "lessee_read", true);
            return r.view(k);
        }));
        s.routes.put("AppAPI/client/contract/get_my_contracts", c -> {
            String uid = s.uidOf(c);
            if (uid == null || !uid.equals(c.text("uid"))) return fail(ILLEGAL_ACCESS);
            String role = c.body.get("role_type").getAsInt() == 1 ? "owneruid" : "lesseeuid";
            int type = c.body.has("type") ? c.body.get("type").getAsInt() : 0;
            String name = new String[]{"ITEM", "SERVICE", "SPACE", "USED_ITEM"}[type];
            JsonArray list = new JsonArray();
            for (JsonObject k : r.contracts.values()) {
                if (uid.equals(k.get(role).getAsString()) && name.equals(k.get("type").getAsString())) list.add(r.view(k));
            }
            return ok(list);
        });
        s.routes.put("AppAPI/client/contract/calendar", c -> {
            String uid = s.uidOf(c);
            if (uid == null || !uid.equals(c.text("uid"))) return fail(ILLEGAL_ACCESS);
            long from = c.body.get("start_date").getAsLong(), to = c.body.get("end_date").getAsLong();
            JsonArray list = new JsonArray();
            for (JsonObject k : r.contracts.values()) {
                boolean mine = uid.equals(k.get("owneruid").getAsString()) || uid.equals(k.get("lesseeuid").getAsString());
                boolean cancelled = k.get("contractstage").getAsInt() > 5000; // 5000 + the stage it left: no booking
                if (mine && !cancelled && k.get("leasestart").getAsLong() <= to && k.get("leaseend").getAsLong() >= from) list.add(r.view(k));
            }
            return ok(list);
        });
        s.routes.put("AppAPI/client/contract/getOurContracts", c -> {
            String uid = s.uidOf(c), other = c.text("target_uid");
            if (uid == null || !uid.equals(c.text("uid"))) return fail(ILLEGAL_ACCESS);
            JsonArray list = new JsonArray();
            for (JsonObject k : r.contracts.values()) {
                String owner = k.get("owneruid").getAsString(), lessee = k.get("lesseeuid").getAsString();
                if (!(owner.equals(uid) && lessee.equals(other) || owner.equals(other) && lessee.equals(uid))) continue;
                JsonObject v = r.view(k), our = new JsonObject(); // OurContract: the contract under its own names
                for (String[] f : new String[][]{{"cid_no", "cid_no"}, {"create_time", "create_time"}, {"currency", "currency"}, {"img1", "item_img"},
                        {"pname", "item_name"}, {"leaseend", "lease_end"}, {"leasestart", "lease_start"}, {"lessee_picture", "lessee_img"},
                        {"lessee_nick_name", "lessee_nick_name"}, {"lesseeuid", "lessee_uid"}, {"owner_nick_name", "owner_nick_name"},
                        {"owneruid", "owner_uid"}, {"contractstage", "stage"}, {"totalfee", "totalfee"}, {"unit", "unit"}}) {
                    if (v.has(f[0])) our.add(f[1], v.get(f[0]));
                }
                list.add(our);
            }
            return ok(list);
        });
        s.routes.put("AppAPI/client/contract/logs", c -> r.act(c, null, -1, (k, me) -> k.get("logs")));
        s.routes.put("AppAPI/client/contract/images", c -> r.act(c, null, -1, (k, me) -> {
            JsonObject photos = new JsonObject(); // the seed's photos are named on this server
            for (Map.Entry<String, JsonElement> type : k.getAsJsonObject("photos").entrySet()) {
                JsonArray urls = new JsonArray();
                for (JsonElement url : type.getValue().getAsJsonArray()) {
                    urls.add(url.getAsString().contains("://") ? url.getAsString() : s.url("images") + url.getAsString());
                }
                photos.add(type.getKey(), urls);
            }
            return photos;
        }));
        s.routes.put("AppAPI/client/contract/image/upload", c -> r.act(c, null, -1, (k, me) -> {
            JsonObject photos = k.getAsJsonObject("photos");
            String type = c.text("type");
            if (!photos.has(type) || !type.startsWith(me.equals(k.get("owneruid").getAsString()) ? "OWNER" : "LESSEE")) return null;
            photos.add(type, c.body.getAsJsonArray("imgs")); // the app sends the type's whole list
            return photos;
        }));
        s.routes.put("AppAPI/client/contract/sign", c -> r.act(c, "owneruid", 1, (k, me) -> r.move(k, me, 4, "同意預訂單")));
        s.routes.put("AppAPI/client/contract/reject", c -> r.act(c, "owneruid", 1, (k, me) -> r.move(k, me, 3, "請對方修改預訂單")));
        s.routes.put("AppAPI/client/contract/cancel", c -> r.act(c, null, -1, (k, me) -> {
            int stage = k.get("contractstage").getAsInt(), type = type(k);
            boolean allowed = me.equals(k.get("owneruid").getAsString()) ? type != 4 && stage < 4
                    : stage <= 4 || (type == 2 || type == 3) && stage < 8;
            return allowed ? r.move(k, me, 5000 + stage, "取消預訂單") : null;
        }));
        s.routes.put("AppAPI/client/contract/ship_goods", c -> r.act(c, "owneruid", 5, r::ship));
        s.routes.put("AppAPI/client/contract/receive_goods", c -> r.act(c, null, -1, r::receive));
        s.routes.put("AppAPI/client/contract/return_goods", c -> r.act(c, "lesseeuid", -1, r::sendBack));
        s.routes.put("AppAPI/client/contract/service/end", c -> r.act(c, null, -1, (k, me) -> r.end(k, me, 2)));
        s.routes.put("AppAPI/client/contract/space/end", c -> r.act(c, null, -1, (k, me) -> r.end(k, me, 3)));
        s.routes.put("AppAPI/client/contract/score", c -> r.act(c, null, -1, (k, me) -> {
            int stage = k.get("contractstage").getAsInt();
            String other = me.equals(k.get("owneruid").getAsString()) ? "lessee" : "owner";
            if (stage < 11 || stage > 12 || k.get(other + "score").getAsFloat() != 0) return null;
            k.addProperty(other + "score", c.body.get("score").getAsFloat());
            k.addProperty(other + "_comment", c.text("comment"));
            JsonObject rating = new JsonObject(); // in the other party's ratings, as PeopleRoutes lists them
            rating.add("uid", k.get(other + "uid"));
            rating.addProperty("role", other);
            rating.addProperty("from", me);
            rating.add("pid", k.get("pid"));
            rating.add("score", k.get(other + "score"));
            rating.add("comment", k.get(other + "_comment"));
            rating.addProperty("create_time", System.currentTimeMillis());
            s.settings.getAsJsonArray("ratings").add(rating);
            return r.move(k, me, stage + 1, "已評價");
        }));
        s.routes.put("AppAPI/client/marketing/coupon/list", c -> {
            String uid = s.uidOf(c);
            if (uid == null || !uid.equals(c.text("uid"))) return fail(ILLEGAL_ACCESS);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.settings.getAsJsonArray("coupons")) {
                JsonObject coupon = e.getAsJsonObject();
                if (uid.equals(coupon.get("uid").getAsString()) && !coupon.has("used_cid")) list.add(coupon);
            }
            return ok(list);
        });
        s.routes.put("AppAPI/payment/get_order/", c -> {
            String[] parts = c.path.split("/");
            JsonObject k = r.contracts.get(Long.parseLong(parts[parts.length - 1]));
            String uid = s.uidOf(c);
            if (k == null) return fail(CONTRACT_NOT_EXIST);
            if (uid == null || !uid.equals(parts[parts.length - 2]) || !uid.equals(k.get("lesseeuid").getAsString())) return fail(ILLEGAL_ACCESS);
            if (k.get("contractstage").getAsInt() != 4) return fail(STAGE_ERROR);
            JsonObject order = new JsonObject();
            order.addProperty("payeruid", k.get("owneruid").getAsString());
            order.addProperty("paymenttype", k.get("paymenttype").getAsString());
            order.addProperty("paymentinfo", (k.get("paymenttype").getAsInt() == 1 ? "96510" : "PO") + k.get("cid").getAsLong());
            order.addProperty("create_time", k.get("create_time").getAsLong());
            return ok(order);
        });
        s.routes.put("AppAPI/client/ship/7-11/order", c -> r.shipOrder(c, false));
        s.routes.put("AppAPI/client/ship/7-11/order/create", c -> r.shipOrder(c, true));
        s.routes.put("AppAPI/client/ship/7-11/order/log", c -> {
            for (JsonObject order : r.shipOrders.values()) {
                if (order.get("orderno").getAsString().equals(c.text("order_no"))) return ok(order.get("log"));
            }
            return fail(LOGISTICS_NOT_EXIST);
        });
        r.seedContracts();
        startWeb();
    }

    /** Test call: the payment for this contract has arrived (card gateway approves, ATM transfer seen). */
    public static void markPaid(long cid) {
        synchronized (current.s) {
            current.paid.put(cid, true);
            JsonObject k = current.contracts.get(cid);
            if (k.get("paymenttype").getAsInt() == 1 && k.get("contractstage").getAsInt() == 4) {
                current.move(k, k.get("lesseeuid").getAsString(), 5, "已付款");
            }
        }
    }

    /** A contract as the stand-in holds it, for tests to check. */
    public static JsonObject contract(long cid) {
        return current.contracts.get(cid);
    }

    private static ApiServer.Reply ok(Object data) {
        return new ApiServer.Reply(ApiServer.SUCCESS, data);
    }

    private static ApiServer.Reply fail(int code) {
        return new ApiServer.Reply(code, null);
    }

    static int type(JsonObject k) {
        switch (k.get("type").getAsString()) {
            case "SERVICE": return 2;
            case "SPACE": return 3;
            case "USED_ITEM": return 4;
            default: return 1;
        }
    }

    static boolean sameDay(long time) {
        return LocalDate.now().equals(java.time.Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    interface Action {
        Object apply(JsonObject contract, String me);
    }

    /** Runs an action on the caller's contract if the caller is a party (the given one) in the given stage. */
    private ApiServer.Reply act(ApiServer.Call c, String party, int stage, Action action) {
        String uid = s.uidOf(c);
        JsonObject k = c.body.has("cid") ? contracts.get(c.body.get("cid").getAsLong()) : null;
        if (k == null) return fail(CONTRACT_NOT_EXIST);
        if (uid == null || !uid.equals(c.text("uid"))
                || !uid.equals(k.get("owneruid").getAsString()) && !uid.equals(k.get("lesseeuid").getAsString())
                || party != null && !uid.equals(k.get(party).getAsString())) return fail(ILLEGAL_ACCESS);
        advance(k);
        if (stage >= 0 && k.get("contractstage").getAsInt() != stage) return fail(STAGE_ERROR);
        Object result = action.apply(k, uid);
        return result == null ? fail(STAGE_ERROR) : ok(result);
    }

    /** Moves a contract to a stage, logs it and counts it unread for the other party. */
    JsonObject move(JsonObject k, String me, int stage, String text) {
        boolean owner = me.equals(k.get("owneruid").getAsString());
        k.addProperty("contractstage", stage);
        k.addProperty("last_update_time", System.currentTimeMillis());
        k.addProperty(owner ? "lessee_read" : "owner_read", false);
        k.addProperty(owner ? "owner_read" : "lessee_read", true);
        JsonObject log = log(stage, s.users.get(me).get("name").getAsString() + text);
        k.getAsJsonArray("logs").add(log);
        JsonObject content = view(k); // as NotificationContractContent reads it
        content.addProperty("item_img", k.has("img1") ? k.get("img1").getAsString() : null);
        content.addProperty("targetstage", stage);
        content.add("content", log.get("text"));
        // the other party's contract notice, and the push it causes
        NotificationRoutes.send(s, k.get(owner ? "lesseeuid" : "owneruid").getAsString(), 1, content);
        return view(k);
    }

    private static JsonObject log(int stage, String text) {
        JsonObject log = new JsonObject();
        log.addProperty("contractstage", stage);
        log.addProperty("text", text);
        log.addProperty("create_time", System.currentTimeMillis());
        return log;
    }

    /** Stages that follow from the dates: a paid or received contract starts, an item lease ends. */
    private void advance(JsonObject k) {
        long now = System.currentTimeMillis();
        int stage = k.get("contractstage").getAsInt(), type = type(k);
        boolean started = now >= k.get("leasestart").getAsLong();
        if (started && (stage == 5 && (type == 2 || type == 3) || (stage == 6 || stage == 7) && type == 1 && k.get("lessee_receive").getAsBoolean())) {
            k.addProperty("contractstage", stage = 8);
            k.getAsJsonArray("logs").add(log(8, "交易開始"));
        }
        if (stage == 8 && type == 1 && now > k.get("leaseend").getAsLong()) k.addProperty("contractstage", 9);
    }

    private JsonObject end(JsonObject k, String me, int type) {
        int stage = k.get("contractstage").getAsInt();
        String field = me.equals(k.get("owneruid").getAsString()) ? "owner_receive_time" : "lessee_send_time";
        if (type(k) != type || stage < 8 || stage > 10 || k.get(field).getAsLong() != 0) return null;
        k.addProperty(field, System.currentTimeMillis());
        boolean both = k.get("owner_receive_time").getAsLong() != 0 && k.get("lessee_send_time").getAsLong() != 0;
        return move(k, me, both ? 11 : 10, "確認結束");
    }

    /** The contract as the app reads it, with both parties' names and pictures from their profiles. */
    JsonObject view(JsonObject k) {
        JsonObject v = k.deepCopy();
        v.remove("logs");
        v.remove("photos");
        for (String party : new String[]{"owner", "lessee"}) {
            JsonObject u = s.users.get(k.get(party + "uid").getAsString());
            v.add(party + "_nick_name", u.get("name"));
            if (u.has("picture")) v.add(party + "_picture", u.get("picture"));
        }
        JsonObject owner = s.users.get(k.get("owneruid").getAsString()), bank = WalletRoutes.of(s).bank(owner);
        if (bank.has("RN")) v.add("owner_real_name", bank.get("RN")); // the real name on the owner's bank account
        if (owner.has("phone")) v.add("ownerphone", owner.get("phone"));
        return v;
    }

    private ApiServer.Reply create(ApiServer.Call c) {
        String uid = s.uidOf(c);
        JsonObject body = c.body, item = body.has("pid") ? s.items.get(body.get("pid").getAsLong()) : null;
        if (item == null) return fail(ITEM_NOT_EXIST);
        if (uid == null || !uid.equals(c.text("uid")) || uid.equals(item.get("uid").getAsString())) return fail(ILLEGAL_ACCESS);
        ApiServer.Reply refused = check(body, item, uid, 0);
        if (refused != null) return refused;
        JsonObject k = build(body, item, uid);
        long cid = k.get("cid").getAsLong();
        useCoupon(k, uid, cid);
        move(k, uid, type(k) == 4 ? 4 : 1, type(k) == 4 ? "下單" : "提出預訂單"); // an order of a used item awaits payment at once
        JsonObject result = new JsonObject();
        result.addProperty("cid", cid);
        return ok(result);
    }

    /** A new contract for the item and the requester, from the request's fields. */
    private JsonObject build(JsonObject body, JsonObject item, String lessee) {
        JsonObject k = body.deepCopy();
        k.remove("uid");
        long cid = nextCid++;
        for (String f : new String[]{"pname", "pdes", "img1", "price", "deposit", "currency", "rules", "discounts", "cancel_policys", "overdue_rate", "calculate_charge_type"}) {
            if (item.has(f)) k.add(f, item.get(f));
        }
        if (!k.has("currency")) k.addProperty("currency", "NTD");
        for (String f : new String[]{"city", "area", "address"}) { // where the owner receives a return: the item's return address or 7-11 store
            if (item.has("return_" + f)) k.add("item_owner_receive_" + f, item.get("return_" + f));
        }
        for (String f : new String[]{"id", "name", "address"}) {
            if (item.has("receive_711_store_" + f)) k.add("owner_receive_711_store_" + f, item.get("receive_711_store_" + f));
        }
        k.addProperty("cid", cid);
        k.addProperty("cid_no", "C" + cid);
        k.addProperty("pid", item.get("pid").getAsLong());
        k.addProperty("owneruid", item.get("uid").getAsString());
        k.addProperty("lesseeuid", lessee);
        k.addProperty("lesseepayfee", body.has("totalfee") ? body.get("totalfee").getAsDouble() : 0);
        k.addProperty("create_time", System.currentTimeMillis());
        for (String f : new String[]{"owner_receive", "lessee_receive", "owner_read", "lessee_read"}) k.addProperty(f, false);
        for (String f : new String[]{"owner_receive_time", "lessee_send_time", "ownerscore", "lesseescore"}) k.addProperty(f, 0);
        k.add("logs", new JsonArray());
        JsonObject photos = new JsonObject();
        for (String f : new String[]{"OWNER_SEND", "LESSEE_RECEIVE", "LESSEE_SEND", "OWNER_RECEIVE"}) photos.add(f, new JsonArray());
        k.add("photos", photos);
        contracts.put(cid, k);
        return k;
    }

    /** The seed's contracts: requests made in the seed's words, days counted from today, then moved to their stage. */
    private void seedContracts() {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (JsonElement e : s.settings.getAsJsonArray("contracts")) {
            JsonObject seed = e.getAsJsonObject().deepCopy();
            JsonObject item = s.items.get(seed.get("pid").getAsLong());
            seed.addProperty("leasestart", today + seed.remove("start_in_days").getAsLong() * DAY);
            seed.addProperty("leaseend", seed.get("leasestart").getAsLong() + seed.remove("days").getAsLong() * DAY - 1000);
            int stage = seed.remove("contractstage").getAsInt();
            JsonObject photos = (JsonObject) seed.remove("photos");
            JsonObject k = build(seed, item, seed.get("lesseeuid").getAsString());
            if (photos != null) {
                for (String type : photos.keySet()) {
                    k.getAsJsonObject("photos").add(type, photos.get(type));
                }
            }
            move(k, k.get("lesseeuid").getAsString(), 1, "提出預訂單");
            if (stage > 1) move(k, k.get("owneruid").getAsString(), stage, "更新預訂單");
        }
    }

    private ApiServer.Reply update(ApiServer.Call c) {
        String uid = s.uidOf(c);
        JsonObject k = c.body.has("cid") ? contracts.get(c.body.get("cid").getAsLong()) : null;
        if (k == null) return fail(CONTRACT_NOT_EXIST);
        if (uid == null || !uid.equals(c.text("uid")) || !uid.equals(k.get("lesseeuid").getAsString())) return fail(ILLEGAL_ACCESS);
        int stage = k.get("contractstage").getAsInt();
        if (stage != 1 && stage != 3) return fail(STAGE_ERROR);
        ApiServer.Reply refused = check(c.body, s.items.get(k.get("pid").getAsLong()), uid, k.get("cid").getAsLong());
        if (refused != null) return refused;
        for (String f : new String[]{"unit", "leasestart", "leaseend", "totalfee", "paymenttype", "note", "send_type", "return_type",
                "service_location_type", "service_city", "service_area", "service_address", "item_lessee_receive_city",
                "item_lessee_receive_area", "item_lessee_receive_address", "lessee_receive_711_store_id",
                "lessee_receive_711_store_name", "lessee_receive_711_store_address", "lessee_real_name", "lesseephone"}) {
            if (c.body.has(f)) k.add(f, c.body.get(f));
        }
        if (c.body.has("totalfee")) k.add("lesseepayfee", c.body.get("totalfee"));
        move(k, uid, 1, "修改預訂單");
        JsonObject result = new JsonObject();
        result.addProperty("cid", k.get("cid").getAsLong());
        return ok(result);
    }

    /** The rules a request must keep: dates where the type has them, at least the item's minimum days, a coupon free or held by this contract (cid; 0 for a new one). */
    private ApiServer.Reply check(JsonObject body, JsonObject item, String uid, long cid) {
        String type = body.has("type") ? body.get("type").getAsString() : "";
        long start = body.has("leasestart") ? body.get("leasestart").getAsLong() : 0, end = body.has("leaseend") ? body.get("leaseend").getAsLong() : 0;
        if (!type.equals("USED_ITEM")) {
            if (start == 0 || end < start) return fail(24);
            long days = (end - start) / DAY + 1;
            if (item.has("min_lease_days") && days < item.get("min_lease_days").getAsInt()) return fail(LEASE_TOO_SHORT);
        }
        if (!body.has("paymenttype") || body.get("paymenttype").getAsInt() < 0) return fail(24);
        JsonObject coupon = body.getAsJsonObject("coupon");
        if (coupon != null && coupon.has("coupon_no") && findCoupon(coupon.get("coupon_no").getAsString(), uid, cid) == null) return fail(COUPON_NOT_EXIST);
        return null;
    }

    private JsonObject findCoupon(String no, String uid, long cid) {
        for (JsonElement e : s.settings.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (no.equals(coupon.get("coupon_no").getAsString()) && uid.equals(coupon.get("uid").getAsString())
                    && (!coupon.has("used_cid") || coupon.get("used_cid").getAsLong() == cid)) return coupon;
        }
        return null;
    }

    private void useCoupon(JsonObject k, String uid, long cid) {
        JsonObject coupon = k.getAsJsonObject("coupon");
        if (coupon != null && coupon.has("coupon_no")) findCoupon(coupon.get("coupon_no").getAsString(), uid, cid).addProperty("used_cid", cid);
    }

    /** The 7-11 order of a contract for sending or returning: the one still valid, or a new one. */
    private ApiServer.Reply shipOrder(ApiServer.Call c, boolean create) {
        String uid = s.uidOf(c);
        JsonObject k = contracts.get(Long.parseLong(c.text("cid")));
        if (k == null) return fail(CONTRACT_NOT_EXIST);
        boolean owner = k.get("owneruid").getAsString().equals(uid);
        if (uid == null || !owner && !uid.equals(k.get("lesseeuid").getAsString())) return fail(ILLEGAL_ACCESS);
        String sendType = create ? (owner ? "OWNER_SEND" : "LESSEE_SEND") : c.text("send_type");
        String key = k.get("cid").getAsLong() + sendType;
        JsonObject order = shipOrders.get(key);
        boolean valid = order != null && order.get("max_send_time").getAsLong() > System.currentTimeMillis();
        if (!create) return order != null ? ok(order) : fail(LOGISTICS_NOT_EXIST);
        JsonElement option = k.get(owner ? "send_type" : "return_type");
        if (option == null || !"2".equals(option.getAsString()) || k.get("contractstage").getAsInt() < 5) return fail(34);
        if (valid) return ok(order);
        long now = System.currentTimeMillis();
        order = new JsonObject();
        order.addProperty("orderno", Long.toString(nextOrder++));
        order.addProperty("total", 1);
        order.addProperty("send_type", sendType);
        order.addProperty("logistics_type", "SEVEN_ELEVEN");
        order.addProperty("stage", "CREATE");
        order.addProperty("max_send_time", now + 7 * DAY);
        order.addProperty("create_time", now);
        JsonArray logs = new JsonArray();
        logs.add(parcelLog(LogisticsUnionAction.CREATE, now));
        order.add("log", logs);
        shipOrders.put(key, order);
        return ok(order);
    }

    /** The owner ships an item (me is the owner); null for a kind that isn't shipped. */
    private JsonObject ship(JsonObject k, String me) {
        k.addProperty("shipping_time", System.currentTimeMillis());
        return type(k) == 1 || type(k) == 4 ? move(k, me, 6, "已出貨") : null;
    }

    /** The lessee receives the item, or the owner the returned one; null where that party can't now. */
    private JsonObject receive(JsonObject k, String me) {
        int stage = k.get("contractstage").getAsInt();
        long now = System.currentTimeMillis();
        if (me.equals(k.get("lesseeuid").getAsString()) && (stage == 6 || stage == 7) && !k.get("lessee_receive").getAsBoolean()) {
            k.addProperty("lessee_receive", true);
            k.addProperty("lessee_receive_time", now);
            return move(k, me, type(k) == 4 ? 11 : stage, "已收到物品");
        }
        if (me.equals(k.get("owneruid").getAsString()) && stage == 10 && type(k) == 1) {
            k.addProperty("owner_receive", true);
            k.addProperty("owner_receive_time", now);
            return move(k, me, 11, "已收到寄還物品");
        }
        return null;
    }

    /** The lessee sends a rented item back (me is the lessee); null before the lease has ended. */
    private JsonObject sendBack(JsonObject k, String me) {
        int stage = k.get("contractstage").getAsInt();
        if (type(k) != 1 || !(stage == 9 || stage == 8 && sameDay(k.get("leaseend").getAsLong()))) return null;
        k.addProperty("lessee_send_time", System.currentTimeMillis());
        return move(k, me, 10, "已寄還物品");
    }

    /** An entry of a 7-11 order's log as the progress screen reads it (status 0 is left out there). */
    private static JsonObject parcelLog(LogisticsUnionAction action, long time) {
        JsonObject log = new JsonObject();
        log.addProperty("action", action.name());
        log.addProperty("action_time", time);
        log.addProperty("create_time", time);
        log.addProperty("description", action.getName());
        log.addProperty("status", 1);
        return log;
    }

    /**
     * Test call: the store chain's next event for the 7-11 order with this number: the sender drops the parcel
     * off, it arrives at the pickup store, the receiver picks it up. The event heads the order's log (the
     * progress screen marks its first row as the current step) and moves the contract as the parties' own
     * actions do: shipped (6) and arrived (7, the lessee's receiving stage) then received, or sent back then
     * received by the owner.
     */
    public static void nextParcelEvent(String orderNo) {
        synchronized (current.s) {
            for (Map.Entry<String, JsonObject> e : current.shipOrders.entrySet()) {
                if (e.getValue().get("orderno").getAsString().equals(orderNo)) current.parcelEvent(e.getKey(), e.getValue());
            }
        }
    }

    private void parcelEvent(String key, JsonObject order) {
        JsonArray log = new JsonArray();
        LogisticsUnionAction action = PARCEL_EVENTS[order.getAsJsonArray("log").size() - 1];
        long now = System.currentTimeMillis();
        log.add(parcelLog(action, now));
        log.addAll(order.getAsJsonArray("log"));
        order.add("log", log);
        order.addProperty("stage", action == LogisticsUnionAction.SENDER_PAY ? "SEND" : action.name());
        JsonObject k = contracts.get(Long.parseLong(key.replaceAll("\\D", ""))); // keyed by cid and send type
        advance(k);
        boolean send = order.get("send_type").getAsString().equals("OWNER_SEND");
        String owner = k.get("owneruid").getAsString(), lessee = k.get("lesseeuid").getAsString();
        int stage = k.get("contractstage").getAsInt();
        if (action == LogisticsUnionAction.SENDER_PAY && send && stage == 5) ship(k, owner);
        if (action == LogisticsUnionAction.SENDER_PAY && !send) sendBack(k, lessee);
        if (action == LogisticsUnionAction.ARRIVE_B_STORE && send && stage == 6) move(k, owner, 7, "寄出的物品已到取件門市");
        if (action == LogisticsUnionAction.RECEIVER_PICKUP) receive(k, send ? lessee : owner);
    }

    /** Test call: lets a 7-11 order's time to send run out. */
    public static void expireShipOrders() {
        for (JsonObject order : current.shipOrders.values()) order.addProperty("max_send_time", System.currentTimeMillis() - 1);
    }

    // ---- the outside web pages: 7-11 store selector and card payment gateway ----

    private static synchronized void startWeb() {
        if (web == null) {
            web = new NanoHTTPD("127.0.0.1", 0) {
                @Override
                public Response serve(IHTTPSession session) {
                    synchronized (current.s) {
                        String page = current.page(session);
                        if (!page.startsWith("result?")) return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
                        Response moved = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "");
                        moved.addHeader("Location", page);
                        return moved;
                    }
                }
            };
            try {
                web.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = "http://127.0.0.1:" + web.getListeningPort() + "/";
        System.setProperty("shareapp.store.server", base + "MobileAPI/");
        System.setProperty("shareapp.payment.server", base + "ShareAPI/");
    }

    private String page(NanoHTTPD.IHTTPSession session) {
        String path = session.getUri();
        Map<String, String> form = new HashMap<>();
        try {
            session.parseBody(form);
        } catch (IOException | NanoHTTPD.ResponseException e) {
            return "<html><body>bad request</body></html>";
        }
        if (path.endsWith("/store/selector/mobile")) {
            String json = form.getOrDefault("postData", "{}");
            String uid = new JsonParser().parse(json).getAsJsonObject().has("uid") ? s.tokens.get(session.getHeaders().get("apitoken")) : null;
            StringBuilder html = new StringBuilder("<html><body><h1>選擇門市</h1>");
            if (uid == null) return html.append("<p>請先登入</p></body></html>").toString();
            for (JsonElement e : s.settings.getAsJsonArray("stores")) {
                JsonObject store = e.getAsJsonObject();
                html.append("<form id=\"").append(store.get("id").getAsString()).append("\" method=\"post\" action=\"result\">")
                        .append("<input type=\"hidden\" name=\"store\" value=\"").append(store.get("id").getAsString()).append("\">")
                        .append("<button>").append(store.get("name").getAsString()).append(' ').append(store.get("address").getAsString())
                        .append("</button></form>");
            }
            return html.append("</body></html>").toString();
        }
        if (path.endsWith("/store/selector/result")) {
            JsonObject answer = new JsonObject(), error = new JsonObject();
            for (JsonElement e : s.settings.getAsJsonArray("stores")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(session.getParms().get("store"))) answer.add("data", e);
            }
            error.addProperty("code", answer.has("data") ? 0 : ApiServer.ILLEGAL_FORMAT);
            error.addProperty("msg", answer.has("data") ? "Success" : "Error");
            answer.add("error", error);
            return "<html><body><pre>" + answer + "</pre></body></html>";
        }
        String[] parts = path.split("/");
        if (path.contains("/payment/credit_card/esun/") && parts.length >= 2) {
            String info = parts[parts.length - 1];
            if (!path.matches(".*/esun/[^/]+/[^/]+")) info = session.getParms().get("order");
            JsonObject k = info != null && info.startsWith("PO") ? contracts.get(Long.parseLong(info.substring(2))) : null;
            if (k == null) return "<html><body>查無訂單</body></html>";
            if (path.endsWith("/result")) {
                return "<html><body><p>" + ("00".equals(session.getParms().get("RC")) ? "交易成功" : "交易失敗，尚未付款") + "</p>"
                        + ("00".equals(session.getParms().get("RC")) ? "<script>Android.paymentDone('" + info + "');</script>" : "") + "</body></html>";
            }
            if (!path.endsWith("/submit")) {
                return "<html><body><form id=\"esunform\" method=\"post\" action=\""
                        + path.substring(0, path.indexOf("/esun/") + 6) + "submit\"><input type=\"hidden\" name=\"order\" value=\""
                        + info + "\"></form></body></html>";
            }
            long cid = k.get("cid").getAsLong();
            if (!paid.getOrDefault(cid, false) || k.get("contractstage").getAsInt() != 4) return "result?RC=G9&order=" + info;
            move(k, k.get("lesseeuid").getAsString(), 5, "已付款");
            return "result?RC=00&order=" + info;
        }
        return "<html><body>not found</body></html>";
    }
}
