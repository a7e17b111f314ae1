package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

/**
 * One member of a chat room, as listed in ChatRoom.members.
 */
public class ChatMember implements Serializable {
    private String uid;
    private String name;
    private String picture;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
