/*
 * Serializable holder for one key string that defaults to empty.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class ProfileBankKey implements Serializable {
    public String key = "";
}
