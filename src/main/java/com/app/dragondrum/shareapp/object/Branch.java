/*
 * Serializable record of three strings, bankid, branchid and branchname, read and written through
 * plain getters and setters; each starts null until its setter runs.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class Branch implements Serializable {
    private String bankid,branchid,branchname;

    public String getBankid() {
        return bankid;
    }

    public String getBranchid() {
        return branchid;
    }

    public String getBranchname() {
        return branchname;
    }

    public void setBankid(String bankid) {
        this.bankid = bankid;
    }

    public void setBranchid(String branchid) {
        this.branchid = branchid;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }
}
