/*
 * Serializable chat room summary holding the room id and type, the latest message and its creation
 * time, an unread count and the member list, all reached through plain getters and setters. No
 * field has an initialiser, so each reads null until its setter runs.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.enums.ChatRoomType;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天室資訊
 */
public class ChatRoom implements Serializable{


    private Long room_id;
    private ChatRoomType room_type;

    private String last_message;
    private Integer unread_message_count;
    private Long last_message_create_time;

    private List<ChatMember> members;


    public String getLast_message() {
        return last_message;
    }

    public Long getLast_message_create_time() {
        return last_message_create_time;
    }

    public List<ChatMember> getMembers() {
        return members;
    }

    public Long getRoom_id() {
        return room_id;
    }

    public ChatRoomType getRoom_type() {
        return room_type;
    }

    public Integer getUnread_message_count() {
        return unread_message_count;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public void setLast_message_create_time(Long last_message_create_time) {
        this.last_message_create_time = last_message_create_time;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getMembers.
     */
    public void setMembers(List<ChatMember> members) {
        this.members = members;
    }

    public void setRoom_id(Long room_id) {
        this.room_id = room_id;
    }

    public void setRoom_type(ChatRoomType room_type) {
        this.room_type = room_type;
    }

    public void setUnread_message_count(Integer unread_message_count) {
        this.unread_message_count = unread_message_count;
    }
}
