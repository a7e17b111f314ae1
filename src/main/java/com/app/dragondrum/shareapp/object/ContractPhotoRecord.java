/*
 * Serializable set of four string lists named after the four stage constants in PhotoRecord; each
 * list starts empty rather than null.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;
import java.util.ArrayList;

public class ContractPhotoRecord implements Serializable {
    public ArrayList<String> OWNER_SEND = new ArrayList<>();
    public ArrayList<String> LESSEE_RECEIVE = new ArrayList<>();
    public ArrayList<String> LESSEE_SEND = new ArrayList<>();
    public ArrayList<String> OWNER_RECEIVE = new ArrayList<>();
}
