package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

/**
 * Carries a list through an Intent extra as one Serializable. The list itself must be
 * Serializable, such as an ArrayList of Serializable elements.
 */
public class IntentData implements Serializable {
    private Object data;

    public IntentData() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
