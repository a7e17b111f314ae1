/*
 * Stand-in routes of the app's API for settings and the wallet: the account password (is it set,
 * create, check, change), the bank account kept as the encrypted blob the app sends, the bank and branch lists
 * from seed.json, the balance records (seeded; other areas add records with addBalance) with the
 * auto wire and request-out flags, crash reports and customer feedback. The bank info handed
 * back is the saved one with the user's e-mail and phone (EM, PH) added, as the app reads them
 * from it but does not send them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WalletRoutes {
    static final int BANK_INFO_FORM_ERROR = 22, DENIED = 30;
    private static final Map<ApiServer, WalletRoutes> STATES = new WeakHashMap<>();

    /** The bank-info blob each user saved, as the app sent it. */
    public final Map<String, String> bankInfo = new HashMap<>();
    /** Each user's auto wire (bank custody) and request-out flags. */
    private final Map<String, boolean[]> flags = new HashMap<>();
    /** Balance records: uid, amount, args_no, args_type, remark, transaction_time and the rest of OrderBalance. */
    public final List<JsonObject> balances = new ArrayList<>();
    /** Crash reports and feedback received, in order. */
    public final List<JsonObject> errorLogs = new ArrayList<>(), feedback = new ArrayList<>();

    public static WalletRoutes of(ApiServer s) {
        return STATES.get(s);
    }

    static void register(ApiServer s) {
        WalletRoutes w = new WalletRoutes();
        STATES.put(s, w);
        long now = System.currentTimeMillis();
        for (JsonElement e : s.settings.getAsJsonArray("balance_records")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            long time = now - r.remove("days_ago").getAsLong() * 86_400_000L;
            r.addProperty("transaction_time", time);
            r.addProperty("create_time", time);
            w.balances.add(r);
        }
        JsonObject seeded = s.settings.getAsJsonObject("bank_info");
        for (String uid : seeded.keySet()) w.bankInfo.put(uid, encrypt(seeded.get(uid).toString(), uid));
        Map<String, ApiServer.Handler> r = s.routes;
        r.put("AppAPI/client/user/is_pwd_exist", c -> user(s, c, u -> ok(u.has("password"))));
        r.put("AppAPI/client/user/create_password", c -> user(s, c, u -> {
            if (u.has("password")) return new ApiServer.Reply(DENIED, null);
            u.addProperty("password", c.text("password"));
            return ok(null);
        }));
        r.put("AppAPI/client/user/checkpwd", c -> user(s, c, u -> ok(u.has("password") && u.get("password").getAsString().equals(c.text("password")))));
        r.put("AppAPI/client/user/update_password", c -> user(s, c, u -> {
            if (!u.has("password") || !u.get("password").getAsString().equals(c.text("old_password"))) {
                return new ApiServer.Reply(ApiServer.LOGIN_PASSWORD_ERROR, null);
            }
            u.addProperty("password", c.text("new_password"));
            return ok(true);
        }));
        r.put("AppAPI/client/user/bank_info/android", c -> user(s, c, u -> {
            JsonObject info = w.bank(u), key = new JsonObject();
            if (u.has("email")) info.add("EM", u.get("email"));
            if (u.has("phone")) info.add("PH", u.get("phone"));
            key.addProperty("key", encrypt(info.toString(), u.get("uid").getAsString()));
            return ok(key);
        }));
        r.put("AppAPI/client/user/bank_info/ready", c -> user(s, c, u -> ok(w.bank(u).has("BA") ? 1 : 0)));
        r.put("AppAPI/client/user/bank_info/update/android", c -> user(s, c, u -> {
            String uid = u.get("uid").getAsString(), value = c.text("value");
            if (value == null || decrypt(value, uid) == null) return new ApiServer.Reply(BANK_INFO_FORM_ERROR, null);
            w.bankInfo.put(uid, value);
            return ok(null);
        }));
        r.put("AppAPI/client/user/bank_info/auto_wire", c -> w.flag(s, c, 0));
        r.put("AppAPI/client/user/bank_info/request_out", c -> w.flag(s, c, 1));
        r.put("AppAPI/client/other/ATMBanks", c -> ok(s.settings.getAsJsonArray("atm_banks")));
        for (JsonElement bank : s.settings.getAsJsonArray("atm_banks")) {
            String id = bank.getAsJsonObject().get("id").getAsString();
            r.put("AppAPI/client/other/branch/" + id, c -> {
                JsonArray list = new JsonArray();
                for (JsonElement b : s.settings.getAsJsonArray("bank_branches")) {
                    if (id.equals(b.getAsJsonObject().get("bankid").getAsString())) list.add(b);
                }
                return ok(list);
            });
        }
        r.put("AppAPI/payment/account_balance/general_info", c -> user(s, c, u -> {
            String uid = u.get("uid").getAsString();
            JsonObject info = new JsonObject();
            int total = 0;
            for (JsonObject b : w.balances) if (uid.equals(b.get("uid").getAsString())) total += b.get("amount").getAsInt();
            info.addProperty("total", total);
            info.addProperty("auto_wire_out", w.flags(uid)[0]);
            info.addProperty("request_out", w.flags(uid)[1]);
            if (w.bank(u).has("BKN")) info.add("bank_name", w.bank(u).get("BKN"));
            return ok(info);
        }));
        r.put("AppAPI/payment/account_balance/search", c -> user(s, c, u -> {
            String uid = u.get("uid").getAsString();
            long start = c.body.get("start_date").getAsLong(), end = c.body.get("end_date").getAsLong();
            JsonArray list = new JsonArray();
            for (int i = w.balances.size() - 1; i >= 0; i--) {
                JsonObject b = w.balances.get(i);
                long t = b.get("transaction_time").getAsLong();
                if (uid.equals(b.get("uid").getAsString()) && t >= start && t <= end) list.add(b);
            }
            JsonObject result = new JsonObject();
            result.add("balanceList", list);
            return ok(result);
        }));
        r.put("AppAPI/client/other/log/error_msg", c -> {
            w.errorLogs.add(c.body);
            return ok(null);
        });
        r.put("AppAPI/client/shopping/email_report_customer", c -> user(s, c, u -> {
            if (c.text("email") == null || c.text("message") == null) return new ApiServer.Reply(ApiServer.ILLEGAL_FORMAT, null);
            w.feedback.add(c.body);
            return ok(null);
        }));
    }

    /** Adds a balance record for a user: a paid contract's income (amount > 0) or money wired out. */
    public static void addBalance(ApiServer s, String uid, int amount, String argsType, String argsNo, String remark) {
        WalletRoutes w = of(s);
        JsonObject b = new JsonObject();
        long now = System.currentTimeMillis();
        b.addProperty("uid", uid);
        b.addProperty("id", w.balances.size() + 1);
        b.addProperty("balance_type", amount >= 0 ? 1 : 2);
        b.addProperty("amount", amount);
        b.addProperty("args_no", argsNo);
        b.addProperty("args_type", argsType);
        b.addProperty("remark", remark);
        b.addProperty("transaction_time", now);
        b.addProperty("create_time", now);
        w.balances.add(b);
    }

    private ApiServer.Reply flag(ApiServer s, ApiServer.Call c, int which) {
        return user(s, c, u -> {
            JsonElement enable = c.body.get("isEnable");
            if (enable == null) return new ApiServer.Reply(ApiServer.ILLEGAL_FORMAT, null);
            flags(u.get("uid").getAsString())[which] = enable.getAsBoolean();
            return ok(null);
        });
    }

    private boolean[] flags(String uid) {
        return flags.computeIfAbsent(uid, k -> new boolean[2]);
    }

    /** The user's saved bank info as the app wrote it, or an empty object. */
    JsonObject bank(JsonObject user) {
        String uid = user.get("uid").getAsString(), value = bankInfo.get(uid);
        String json = value == null ? null : decrypt(value, uid);
        return json == null ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
    }

    /** Runs the handler for the caller that the api token names; an unknown token is refused. */
    private static ApiServer.Reply user(ApiServer s, ApiServer.Call c, java.util.function.Function<JsonObject, ApiServer.Reply> h) {
        String uid = s.uidOf(c);
        if (uid == null || !s.users.containsKey(uid)) return new ApiServer.Reply(ApiServer.TOKEN_NOT_EXIST, null);
        return h.apply(s.users.get(uid));
    }

    private static ApiServer.Reply ok(Object data) {
        return new ApiServer.Reply(ApiServer.SUCCESS, data);
    }

    /*
     * The bank-info blob's format (the app's CryptoUtil.encryptWithPassword): the first 22
     * characters of a fresh AES key in Base64, then the text encrypted with AES/CBC/PKCS5Padding
     * under that key, in Base64, with the uid padded to 16 characters as the IV.
     */
    static String encrypt(String text, String uid) {
        try {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv(uid)));
            return Base64.getEncoder().encodeToString(key).substring(0, 22)
                    + Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String blob, String uid) {
        try {
            byte[] key = Base64.getMimeDecoder().decode(blob.substring(0, 22) + "==");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv(uid)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(blob.substring(22))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] iv(String uid) {
        StringBuilder k = new StringBuilder(uid);
        boolean odd = uid.getBytes()[uid.length() - 1] % 2 == 1;
        while (k.length() < 16) {
            if (odd) k.append('0');
            else k.insert(0, '0');
        }
        return k.substring(0, 16).getBytes(StandardCharsets.UTF_8);
    }
}
