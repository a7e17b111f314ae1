/*
 * Serializable bundle pairing one Contract with one Item; both public fields start null.
 */
package com.app.dragondrum.shareapp.object;

import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.Item;

import java.io.Serializable;

public class ContractRequest implements Serializable{
    public Contract mContract;
    public Item mItem;
}
