/*
 * Serializable holder for a list of OrderBalance records; the getter and setter hand the list
 * reference in and out directly.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;
import java.util.ArrayList;

public class BalanceList implements Serializable {

    private ArrayList<OrderBalance> balanceList;

    public ArrayList<OrderBalance> getBalanceList() {
        return balanceList;
    }

    public void setBalanceList(ArrayList<OrderBalance> balanceList) {
        this.balanceList = balanceList;
    }
}
