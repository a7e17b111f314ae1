/*
 * Serializable vendor summary with image, name, uid and autobiography strings, plus a list of
 * SimpleItem entries that starts empty.
 */
package com.app.dragondrum.shareapp.object;

import com.app.dragondrum.shareapp.rsp.SimpleItem;

import java.io.Serializable;
import java.util.ArrayList;

public class vendor implements Serializable {
    public String img;
    public String name;
    public String uid;
    public String autobiography;

    public ArrayList<SimpleItem> items = new ArrayList<>();
}
