package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

/**
 * Reply to adding or updating an item: the item's pid.
 */
public class CreateItemResult implements Serializable {
    /**
     * Stays 0 until the reply sets it.
     */
    private long pid;

    public CreateItemResult() {
    }

    public long getPid() {
        return pid;
    }
}
