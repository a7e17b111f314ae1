package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

/**
 * One home-page carousel banner: the image url, and what a tap does. action 0 opens arg as a url,
 * 1 shows the user whose uid is arg, 2 shows the item whose pid is arg; name titles the page.
 */
public class banner implements Serializable {
    private String url;
    private int action;
    private String arg;
    private String name;

    public String getUrl() {
        return url;
    }

    public int getAction() {
        return action;
    }

    public String getArg() {
        return arg;
    }

    public String getName() {
        return name;
    }
}
