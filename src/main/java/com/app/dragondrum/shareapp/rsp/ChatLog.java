/*
 * Serializable chat message record, created empty for filling through setters or from an
 * XmppMessage plus the sender's image. The XmppMessage constructor copies the text, argument and
 * image fields and converts its numeric type, id and read flag. is_receive, temp_row_id and
 * temp_status are not set there and keep false, null and 0 until their setters are called.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.enums.ChatMessageType;
import com.app.dragondrum.shareapp.service.xmpp.XmppMessage;

import java.io.Serializable;

/**
 * 聊天紀錄
 */
public class ChatLog implements Serializable{

    /**
     * A boxed Long, so it is null until set by a setter or filled from the message id.
     */
    private Long id;

    private ChatMessageType type;
    private String uid;
    private String user_name;
    private String user_img;
    private String message;
    private String arg1;
    private String arg2;
    private String arg3;
    private String img;
    private boolean is_read;  //是否讀過
    private Long create_time;

    /**
     * These three fields change only through their setters; temp_status starts at 0 rather than
     * null.
     */
    private boolean is_receive;
    private Long temp_row_id;
    private Integer temp_status = 0;


    public ChatLog() {
    }

    /**
     * actor_img becomes user_img, and every other field set here comes from xmppMessage.
     */
    public ChatLog(XmppMessage xmppMessage,String actor_img) {
        // The message id is cast to long and boxed into the Long field.
        id = (long)xmppMessage.messageId;
        // The numeric type is an index into ChatMessageType.values(), so a value outside 0 to the
        // count of constants minus one throws ArrayIndexOutOfBoundsException, and reordering the
        // enum changes which type each number maps to.
        type = ChatMessageType.values()[xmppMessage.type];
        uid = xmppMessage.uid;
        user_name = xmppMessage.fromName;
        user_img = actor_img;
        message = xmppMessage.msg;
        arg1 = xmppMessage.arg1;
        arg2 = xmppMessage.arg2;
        arg3 = xmppMessage.arg3;
        img = xmppMessage.img;
        // Only read 1 counts as read; any other value means unread.
        is_read = (xmppMessage.read == 1);
        create_time = xmppMessage.createTime;
    }

    public String getArg1() {
        return arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public Long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getMessage() {
        return message;
    }

    public Long getTemp_row_id() {
        return temp_row_id;
    }

    public Integer getTemp_status() {
        return temp_status;
    }

    public ChatMessageType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }


    public String getUser_img() {
        return user_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public boolean is_read() {
        return is_read;
    }

    public boolean is_receive() {
        return is_receive;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setIs_receive(boolean is_receive) {
        this.is_receive = is_receive;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTemp_row_id(Long temp_row_id) {
        this.temp_row_id = temp_row_id;
    }

    public void setTemp_status(Integer temp_status) {
        this.temp_status = temp_status;
    }

    public void setType(ChatMessageType type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
