package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

/**
 * Parsed content of a marketing notification. type 1 opens url in the web page titled name;
 * content is the text shown in the list.
 */
public class NotificationMarketingContent implements Serializable {
    private int type;
    private String url;
    private String name;
    private String content;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
