/*
 * Plain serializable holder for a wallet summary: an integer total, two boolean flags and a bank
 * name, reached through getters and setters. The fields are package-private, so classes in this
 * package can also read and write them directly.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class WalletGeneralInfo implements Serializable {

    int total;
    boolean auto_wire_out;
    boolean request_out;
    String bank_name;

    public String getBank_name() {
        return bank_name;
    }

    public int getTotal() {
        return total;
    }

    public boolean isAuto_wire_out() {
        return auto_wire_out;
    }

    public boolean isRequest_out() {
        return request_out;
    }

    public void setAuto_wire_out(boolean auto_wire_out) {
        this.auto_wire_out = auto_wire_out;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setRequest_out(boolean request_out) {
        this.request_out = request_out;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
