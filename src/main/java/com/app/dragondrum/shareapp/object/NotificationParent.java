/*
 * Generic Serializable notification wrapper holding header fields (id, public flag, type, creation
 * time and read flag), a raw content string and a typed contentObj of T.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class NotificationParent<T> implements Serializable {
    private int id;                 //訊息流水號
    private boolean is_public;       //是否公開
    private int type;               //訊息類型
    private String content;
    private long create_time = 0;         //創建時間
    /**
     * contentObj is serialized with the wrapper, so serialization fails at runtime with
     * NotSerializableException if the actual object does not implement Serializable, because the
     * type parameter does not enforce it.
     */
    private T contentObj;
    /**
     * isRead starts false and changes only through setRead.
     */
    private boolean isRead = false;


    public String getContent() {
        return content;
    }

    public T getContentObj() {
        return contentObj;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean is_public() {
        return is_public;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentObj(T contentObj) {
        this.contentObj = contentObj;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_public(boolean is_public) {
        this.is_public = is_public;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
