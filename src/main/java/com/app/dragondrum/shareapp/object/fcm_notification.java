/*
 * Mutable holder for one notification record: contract and user identifiers, nicknames, message
 * and name, a time value, and integers for read, type, row id and content type. It also has a
 * public flag and free-form args and url strings. Every field is private and reached only through
 * the getter and setter pairs. Nothing is validated or derived, and any field never set keeps the
 * Java default (null, 0 or false).
 */
package com.app.dragondrum.shareapp.object;

public class fcm_notification {
    private String cid;
    private String lesseuid;
    private String owneruid;
    private int targetstage ;
    private String msg;
    private String lesse_nick_name;
    private String owner_nick_name;
    private String name;
    /**
     * time is a primitive long and stays 0 until setTime is called; this class does not fix its
     * unit.
     */
    private long time;
    private int read;
    private int type;
    private int rowId;
    private int ContentType;
    private boolean isPublic;
    private String args;
    private String url;

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getcid() {
        return cid;
    }

    public void setcid(String cid) {
        this.cid = cid;
    }

    public String getLesseuid() {
        return lesseuid;
    }

    public void setLesseuid(String lesseuid) {
        this.lesseuid = lesseuid;
    }

    public String getOwneruid() {
        return owneruid;
    }

    public void setOwneruid(String owneruid) {
        this.owneruid = owneruid;
    }

    public int getTargetstage() {
        return targetstage;
    }

    public void setTargetstage(int targetstage) {
        this.targetstage = targetstage;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLesse_nick_name() {
        return lesse_nick_name;
    }

    public void setLesse_nick_name(String lesse_nick_name) {
        this.lesse_nick_name = lesse_nick_name;
    }

    public String getOwner_nick_name() {
        return owner_nick_name;
    }

    public void setOwner_nick_name(String owner_nick_name) {
        this.owner_nick_name = owner_nick_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    /**
     * This setter takes a boxed Long while the field and getTime use a primitive long, so passing
     * null throws NullPointerException on unboxing.
     */
    public void setTime(Long time) {
        this.time = time;
    }
}
