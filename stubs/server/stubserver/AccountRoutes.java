/*
 * Stand-in routes for the account area of the app's API (part of the ApiServer stand-in):
 * registration by phone, e-mail or Facebook, forgotten password, logout, push key, profile save and
 * get, change of phone and e-mail, Facebook bind and unbind. Every answer is computed from the
 * server's state. A code "sent" by SMS or e-mail is a fresh random one kept per address; a run reads
 * it with ApiServer.codeSentTo(address), as a person reads the message. A call that needs a session
 * and carries a token the server does not hold is answered with TokenNotExist (16).
 */
package stubserver;

import static stubserver.ApiServer.SUCCESS;
import static stubserver.ApiServer.USER_NOT_EXIST;
import static stubserver.ApiServer.LOGIN_PASSWORD_ERROR;
import static stubserver.ApiServer.TOKEN_NOT_EXIST;
import static stubserver.ApiServer.ILLEGAL_FORMAT;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

final class AccountRoutes {
    static final int USER_EXIST = 2, VERIFY_CODE_NOT_CORRECT = 3, EMAIL_ALREADY_EXIST = 10, MOBILE_ALREADY_EXIST = 14,
            FACEBOOK_ACCESS_ERROR = 21, ILLEGAL_ACCESS = 23;
    private static final String[] CONTACT_FIELDS = {"name", "picture", "bkg_img", "autobiography", "website", "city", "area", "occupation"};

    private final ApiServer s;
    private final SecureRandom random = new SecureRandom();
    /** Registrations waiting for their code, by phone or e-mail: {field: address, password}. */
    private final Map<String, JsonObject> pending = new HashMap<>();
    /** Password-reset tokens handed out for a right code: token to uid. */
    private final Map<String, String> resetTokens = new HashMap<>();
    /** A new phone or e-mail waiting for its code, by uid and field. */
    private final Map<String, String> newContacts = new HashMap<>();
    /** Push keys by device id: {uid, devicetoken}. */
    final Map<String, JsonObject> pushKeys = new HashMap<>();

    private AccountRoutes(ApiServer s) {
        this.s = s;
    }

    static void register(ApiServer s) {
        AccountRoutes a = new AccountRoutes(s);
        for (String[] kind : new String[][]{{"mobile", "moblie", "phone", "sms"}, {"email", "email", "email", "verifycode"}}) {
            String field = kind[2], codeKey = kind[3];
            s.routes.put("AppAPI/client/register/" + kind[0] + "/regist", c -> a.regist(field, c.text(field), c.text("password")));
            s.routes.put("AppAPI/client/register/" + kind[1] + "/resend_verify", c -> a.resendRegist(field, c.text(field)));
            s.routes.put("AppAPI/client/register/" + kind[0] + "/verify", c -> a.verifyRegist(field, c.text(field), c.text(codeKey)));
            s.routes.put("AppAPI/client/fogetpassword/" + kind[0] + "/resend_verify", c -> a.sendResetCode(field, c.text(field)));
            String reset = kind[0].equals("email") ? "mail" : kind[0];
            s.routes.put("AppAPI/client/fogetpassword/" + reset + "/get_token", c -> a.resetToken(field, c.text(field), c.text(codeKey)));
            s.routes.put("AppAPI/client/fogetpassword/" + reset + "/reset", c -> a.reset(field, c.text(field), c.text("token"), c.text("password")));
        }
        s.routes.put("AppAPI/client/register/fb/regist", c -> {
            if (c.text("fb_id") == null || c.text("access_token") == null) return new ApiServer.Reply(FACEBOOK_ACCESS_ERROR, null);
            if (s.byField("fb_id", c.text("fb_id")) != null) return new ApiServer.Reply(USER_EXIST, null);
            JsonObject user = a.newUser();
            user.addProperty("fb_id", c.text("fb_id"));
            user.addProperty("name", s.facebookNames.getOrDefault(c.text("access_token"), ""));
            return s.session(user);
        });
        s.routes.put("AppAPI/client/session/logout", a.signedIn((c, user) -> {
            s.tokens.remove(c.token);
            a.pushKeys.remove(c.text("device_id"));
            return a.ok(null);
        }));
        s.routes.put("AppAPI/client/user/gcmkey/add", a.signedIn((c, user) -> {
            JsonObject key = new JsonObject();
            key.add("uid", user.get("uid"));
            key.addProperty("devicetoken", c.text("devicetoken"));
            a.pushKeys.put(c.text("device_id"), key);
            return a.ok(null);
        }));
        s.routes.put("AppAPI/client/user/save", a.signedIn((c, user) -> {
            for (String f : CONTACT_FIELDS) if (c.text(f) != null) user.addProperty(f, c.text(f));
            return a.ok(true);
        }));
        s.routes.put("AppAPI/client/user/get", a.signedIn((c, user) -> a.ok(ApiServer.profile(user))));
        s.routes.put("AppAPI/client/user/update_phone/get_verify_code", a.signedIn((c, user) -> a.askContactCode(user, "phone", c.text("new_mobile"), c.text("password"))));
        s.routes.put("AppAPI/client/user/update_email/get_verify_code", a.signedIn((c, user) -> a.askContactCode(user, "email", c.text("new_email"), c.text("password"))));
        s.routes.put("AppAPI/client/user/update_phone", a.signedIn((c, user) -> a.updateContact(user, "phone", c.text("sms"))));
        s.routes.put("AppAPI/client/user/update_email", a.signedIn((c, user) -> a.updateContact(user, "email", c.text("verifycode"))));
        s.routes.put("AppAPI/client/user/set_facebook", a.signedIn((c, user) -> {
            if (c.text("fb_id") == null || c.text("access_token") == null) return new ApiServer.Reply(FACEBOOK_ACCESS_ERROR, null);
            JsonObject holder = s.byField("fb_id", c.text("fb_id"));
            if (holder != null && holder != user) return new ApiServer.Reply(USER_EXIST, null);
            user.addProperty("fb_id", c.text("fb_id"));
            return a.ok(null);
        }));
        s.routes.put("AppAPI/client/user/facebook/unbind", a.signedIn((c, user) -> {
            if (!user.has("fb_id") || !user.get("fb_id").getAsString().equals(c.text("fb_id"))) {
                return new ApiServer.Reply(FACEBOOK_ACCESS_ERROR, null);
            }
            user.remove("fb_id");
            return a.ok(null);
        }));
    }

    private ApiServer.Reply ok(Object data) {
        return new ApiServer.Reply(SUCCESS, data);
    }

    /** A route for a signed-in caller: its token must be one the server holds, for the uid it names. */
    private ApiServer.Handler signedIn(BiFunction<ApiServer.Call, JsonObject, ApiServer.Reply> route) {
        return c -> {
            String uid = s.uidOf(c);
            if (uid == null || !s.users.containsKey(uid)) return new ApiServer.Reply(TOKEN_NOT_EXIST, null);
            if (c.text("uid") != null && !c.text("uid").equals(uid)) return new ApiServer.Reply(ILLEGAL_ACCESS, null);
            return route.apply(c, s.users.get(uid));
        };
    }

    private String sendCode(String address) {
        String code = String.format("%04d", random.nextInt(10000));
        s.codes.put(address, code);
        return code;
    }

    private boolean codeMatches(String address, String code) {
        return code != null && code.equals(s.codes.get(address));
    }

    private static int takenError(String field) {
        return field.equals("phone") ? MOBILE_ALREADY_EXIST : EMAIL_ALREADY_EXIST;
    }

    private JsonObject newUser() {
        int n = 1001;
        while (s.users.containsKey("u" + n)) n++;
        JsonObject user = new JsonObject();
        user.addProperty("uid", "u" + n);
        user.addProperty("name", "");
        user.addProperty("create_time", System.currentTimeMillis());
        s.users.put("u" + n, user);
        return user;
    }

    private ApiServer.Reply regist(String field, String address, String password) {
        if (address == null || password == null) return new ApiServer.Reply(ILLEGAL_FORMAT, null);
        if (s.byField(field, address) != null) return new ApiServer.Reply(takenError(field), null);
        JsonObject p = new JsonObject();
        p.addProperty("password", password);
        pending.put(address, p);
        sendCode(address);
        return ok(null);
    }

    private ApiServer.Reply resendRegist(String field, String address) {
        if (address == null || !pending.containsKey(address)) return new ApiServer.Reply(USER_NOT_EXIST, null);
        sendCode(address);
        return ok(null);
    }

    private ApiServer.Reply verifyRegist(String field, String address, String code) {
        if (address == null || !pending.containsKey(address)) return new ApiServer.Reply(USER_NOT_EXIST, null);
        if (!codeMatches(address, code)) return new ApiServer.Reply(VERIFY_CODE_NOT_CORRECT, null);
        if (s.byField(field, address) != null) return new ApiServer.Reply(takenError(field), null);
        JsonObject user = newUser();
        user.addProperty(field, address);
        user.add("password", pending.remove(address).get("password"));
        s.codes.remove(address);
        return s.session(user);
    }

    private ApiServer.Reply sendResetCode(String field, String address) {
        if (s.byField(field, address) == null) return new ApiServer.Reply(USER_NOT_EXIST, null);
        sendCode(address);
        return ok(null);
    }

    /** A right code earns a one-time reset token, handed over in the apitoken header. */
    private ApiServer.Reply resetToken(String field, String address, String code) {
        JsonObject user = s.byField(field, address);
        if (user == null) return new ApiServer.Reply(USER_NOT_EXIST, null);
        if (!codeMatches(address, code)) return new ApiServer.Reply(VERIFY_CODE_NOT_CORRECT, null);
        s.codes.remove(address);
        ApiServer.Reply reply = ok(null);
        reply.newToken = UUID.randomUUID().toString();
        resetTokens.put(reply.newToken, user.get("uid").getAsString());
        return reply;
    }

    private ApiServer.Reply reset(String field, String address, String token, String password) {
        JsonObject user = s.byField(field, address);
        if (user == null) return new ApiServer.Reply(USER_NOT_EXIST, null);
        if (token == null || !user.get("uid").getAsString().equals(resetTokens.get(token))) {
            return new ApiServer.Reply(VERIFY_CODE_NOT_CORRECT, null);
        }
        if (password == null) return new ApiServer.Reply(ILLEGAL_FORMAT, null);
        resetTokens.remove(token);
        user.addProperty("password", password);
        return ok(null);
    }

    private ApiServer.Reply askContactCode(JsonObject user, String field, String address, String password) {
        if (address == null) return new ApiServer.Reply(ILLEGAL_FORMAT, null);
        if (password == null || !user.has("password") || !password.equals(user.get("password").getAsString())) {
            return new ApiServer.Reply(LOGIN_PASSWORD_ERROR, null);
        }
        JsonObject holder = s.byField(field, address);
        if (holder != null && holder != user) return new ApiServer.Reply(takenError(field), null);
        newContacts.put(user.get("uid").getAsString() + " " + field, address);
        sendCode(address);
        return ok(null);
    }

    private ApiServer.Reply updateContact(JsonObject user, String field, String code) {
        String key = user.get("uid").getAsString() + " " + field, address = newContacts.get(key);
        if (address == null || !codeMatches(address, code)) return new ApiServer.Reply(VERIFY_CODE_NOT_CORRECT, null);
        newContacts.remove(key);
        s.codes.remove(address);
        user.addProperty(field, address);
        return ok(null);
    }
}
