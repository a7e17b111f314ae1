package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

/**
 * A 7-ELEVEN store chosen for sending or returning, as the store selector returns it
 * {id, name, address}. A new instance has all three null, which callers read as no store chosen.
 */
public class UnionStore implements Serializable {
    private String id;
    private String name;
    private String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
