/*
 * Serializable holder for a single unread chat count that starts at 0 and is changed only through
 * its setter, with no range check.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

/**
 * 聊天未讀取
 */

public class ChatUnreadCount implements Serializable {
    private int chat_unread_count = 0;

    public int getChat_unread_count() {
        return chat_unread_count;
    }

    public void setChat_unread_count(int chat_unread_count) {
        this.chat_unread_count = chat_unread_count;
    }
}
