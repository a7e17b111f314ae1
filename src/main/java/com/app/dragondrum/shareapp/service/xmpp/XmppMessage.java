package com.app.dragondrum.shareapp.service.xmpp;

/**
 * One chat message on its way between the chat screen, the XMPP service and the local chat
 * database. CommonUtil.messageToBundle and bundleToMessage carry it through Intents.
 */
public class XmppMessage {
    /**
     * ChatMessageType ordinal: the index ChatLog looks up in ChatMessageType.values().
     */
    public int type;
    /**
     * The text of the message, sent as the stanza body.
     */
    public String msg;
    public int status;
    /**
     * Image url of a picture message.
     */
    public String img;
    public String arg1;
    public String arg2;
    public String arg3;
    public String stanzaId;
    /**
     * Epoch milliseconds the message was made.
     */
    public long createTime;
    /**
     * 0 for a received message, 1 for a sent one.
     */
    public int inOut;
    /**
     * The server's id of the message.
     */
    public int messageId;
    public int roomId;
    /**
     * 1 once the message has been seen, 0 while it is unread.
     */
    public int read;
    /**
     * The other party of the chat: the sender of a received message, the receiver of a sent one.
     */
    public String uid;
    /**
     * Display name of the sender of a received message.
     */
    public String fromName;
    /**
     * 2 for a message that came through the chat server.
     */
    public int sendType;
}
