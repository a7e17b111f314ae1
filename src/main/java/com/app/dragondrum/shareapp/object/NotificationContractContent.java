/*
 * Serializable payload for a contract notification: contract id, item image, owner and lessee ids
 * and nicknames, target stage and a content string, all through plain getters and setters.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class NotificationContractContent implements Serializable{
    private int cid;                //合約ID
    private String item_img;        //租的物品照
    private String owneruid;       //業主ID
    /**
     * The owner nickname, lessee id and lessee nickname start as empty strings, while owneruid,
     * item_img and content start null, so readers must handle both kinds of missing value.
     */
    private String owner_nick_name=""; //業主暱稱
    private String lesseeuid="";       //租客ID
    private String lessee_nick_name="";
    /**
     * cid and targetstage default to 0, and their setters accept any int without checks.
     */
    private int targetstage;       //合約目前進行的階段
    /**
     * content has no default and may be null even when the other strings are empty.
     */
    private String content;



    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getItem_img() {
        return item_img;
    }

    public void setItem_img(String item_img) {
        this.item_img = item_img;
    }

    public String getLessee_nick_name() {
        return lessee_nick_name;
    }

    public void setLessee_nick_name(String lessee_nick_name) {
        this.lessee_nick_name = lessee_nick_name;
    }

    public String getLesseeuid() {
        return lesseeuid;
    }

    public void setLesseeuid(String lesseeuid) {
        this.lesseeuid = lesseeuid;
    }

    public String getOwner_nick_name() {
        return owner_nick_name;
    }

    public void setOwner_nick_name(String owner_nick_name) {
        this.owner_nick_name = owner_nick_name;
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
}
