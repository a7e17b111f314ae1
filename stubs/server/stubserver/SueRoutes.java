/*
 * Stand-in for the API's complaint routes (client/contract/findCanReport, client/contract/report,
 * client/contract/get_report), beside ContractRoutes whose contracts they act on. A complaint is
 * kept on its contract (one a contract; a second is refused with ReportExist) and moves the contract
 * to the target stage the app sends (1000 + option code when the lessee complains, 2000 + code when
 * the owner does), logged and noticed to the other party as every move is; both parties read it.
 * A contract can be complained about where act_contract offers it: paid and not complete, or a
 * second-hand item not yet received.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class SueRoutes {
    static final int REPORT_EXIST = 17, USER_REPORT_NOT_EXIST = 29;

    private SueRoutes() {
    }

    static void register(ApiServer s) {
        ContractRoutes r = ContractRoutes.current;
        s.routes.put("AppAPI/client/contract/findCanReport", c -> {
            String uid = s.uidOf(c), target = c.text("target_uid");
            if (uid == null || !uid.equals(c.text("uid"))) return new ApiServer.Reply(ContractRoutes.ILLEGAL_ACCESS, null);
            JsonArray list = new JsonArray();
            for (JsonObject k : r.contracts.values()) {
                String owner = k.get("owneruid").getAsString(), lessee = k.get("lesseeuid").getAsString();
                boolean between = uid.equals(owner) && lessee.equals(target) || uid.equals(lessee) && owner.equals(target);
                if (between && open(k)) list.add(r.view(k));
            }
            return new ApiServer.Reply(ApiServer.SUCCESS, list);
        });
        s.routes.put("AppAPI/client/contract/report", c -> {
            JsonObject k = party(s, r, c);
            if (k == null) return new ApiServer.Reply(ContractRoutes.ILLEGAL_ACCESS, null);
            if (k.has("report")) return new ApiServer.Reply(REPORT_EXIST, null);
            String me = s.uidOf(c);
            boolean owner = me.equals(k.get("owneruid").getAsString());
            int target = c.body.has("targetstage") ? c.body.get("targetstage").getAsInt() : 0;
            if (target / 1000 != (owner ? 2 : 1) || target % 1000 < 100 || target % 100 != 0) return new ApiServer.Reply(ApiServer.ILLEGAL_FORMAT, null);
            if (!open(k)) return new ApiServer.Reply(ContractRoutes.STAGE_ERROR, null);
            long now = System.currentTimeMillis();
            JsonObject report = new JsonObject();
            report.addProperty("u_no", "S" + k.get("cid").getAsLong());
            report.addProperty("create_time", now);
            report.add("suer_name", s.users.get(me).get("name"));
            report.addProperty("suer_uid", me);
            String defender = k.get(owner ? "lesseeuid" : "owneruid").getAsString();
            report.add("defender_name", s.users.get(defender).get("name"));
            report.addProperty("defender_uid", defender);
            report.addProperty("type", c.text("type"));
            report.addProperty("sue_reason", c.text("reason"));
            report.addProperty("case_end", now + 14 * ContractRoutes.DAY); // the parties have 14 days to send their agreement
            report.addProperty("status", 0);
            for (String img : new String[]{"img1", "img2", "img3"}) report.addProperty(img, c.text(img));
            r.move(k, me, target, "提出申訴：" + c.text("type"));
            k.add("report", report);
            return new ApiServer.Reply(ApiServer.SUCCESS, null);
        });
        s.routes.put("AppAPI/client/contract/get_report", c -> {
            JsonObject k = party(s, r, c);
            if (k == null) return new ApiServer.Reply(ContractRoutes.ILLEGAL_ACCESS, null);
            return k.has("report") ? new ApiServer.Reply(ApiServer.SUCCESS, k.get("report")) : new ApiServer.Reply(USER_REPORT_NOT_EXIST, null);
        });
    }

    /** The contract of the call if the logged-in caller is the uid sent and a party to it. */
    private static JsonObject party(ApiServer s, ContractRoutes r, ApiServer.Call c) {
        String uid = s.uidOf(c), cid = c.text("cid");
        JsonObject k = cid == null ? null : r.contracts.get(Long.parseLong(cid));
        if (k == null) return null;
        boolean party = uid != null && uid.equals(c.text("uid"))
                && (uid.equals(k.get("owneruid").getAsString()) || uid.equals(k.get("lesseeuid").getAsString()));
        return party ? k : null;
    }

    /** Paid and not complete (a second-hand item: not received yet), as act_contract offers its complaint menu. */
    private static boolean open(JsonObject k) {
        int stage = k.get("contractstage").getAsInt();
        return !k.has("report") && stage > 4 && stage < 100 && (ContractRoutes.type(k) == 4 ? !k.get("lessee_receive").getAsBoolean() : stage < 11);
    }
}
