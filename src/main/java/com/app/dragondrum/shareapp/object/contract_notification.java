/*
 * Mutable holder for one contract notification: contract id, lessee and owner uids and nicknames,
 * target stage, message, target name and uid, and an owner flag. Its strings default to empty.
 */
package com.app.dragondrum.shareapp.object;

public class contract_notification {

    public String cid = "";
    public String lesseuid = "";
    public String owneruid = "";
    public int targetstage = 0;
    public String msg = "";

    public String lessee_nick_name = "";
    public String owner_nick_name = "";
    public String target_name = "";
    public String target_uid = "";
    public boolean owner;
}
