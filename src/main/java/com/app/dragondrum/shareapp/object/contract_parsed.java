/*
 * Groups a list of Contract objects under an integer type with an unread count. The constructor
 * sets those two values, and the list starts empty.
 */
package com.app.dragondrum.shareapp.object;

import com.app.dragondrum.shareapp.rsp.Contract;

import java.util.ArrayList;

public class contract_parsed{

    public int Type;

    public int UnReadNumber = 0;
    public ArrayList<Contract> ContractList = new ArrayList<>();

    public contract_parsed(int type, int unReadNumber){
        this.Type = type;
        this.UnReadNumber = unReadNumber;
    }

}
