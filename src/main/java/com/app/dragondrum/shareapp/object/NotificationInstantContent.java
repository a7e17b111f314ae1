/*
 * Serializable payload for an instant notification, holding an owner uid, user image, item image,
 * an int type, content text and two long ids, id and pid.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class NotificationInstantContent implements Serializable {
    private String owner_uid;
    private String user_img;
    /**
     * type is a bare int, and the setter stores any value unchecked.
     */
    private int type;
    private String item_img;
    /**
     * content is the only field given a default, an empty string; the other strings start null and
     * the numbers at 0.
     */
    private String content="";
    private long id;
    private long pid;

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getItem_img() {
        return item_img;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public long getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItem_img(String item_img) {
        this.item_img = item_img;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }
}
