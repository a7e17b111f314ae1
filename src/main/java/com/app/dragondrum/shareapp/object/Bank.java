/*
 * Serializable pair of bank name and id strings with plain getters and setters; both fields start
 * null until set.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class Bank implements Serializable {
    private String bankname,id;

    public String getBankname() {
        return bankname;
    }

    public String getId() {
        return id;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setId(String id) {
        this.id = id;
    }
}
