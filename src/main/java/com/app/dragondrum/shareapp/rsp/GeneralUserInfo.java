/*
 * Serializable pair of a User profile and a list of SimpleItem entries. Both start null, and
 * setItems stores the given list reference, so getItems returns null until it is set.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;
import java.util.List;

public class GeneralUserInfo implements Serializable {
    private User user_profile;
    private List<SimpleItem> items;

    public List<SimpleItem> getItems() {
        return items;
    }

    public User getUser_profile() {
        return user_profile;
    }

    public void setItems(List<SimpleItem> items) {
        this.items = items;
    }

    public void setUser_profile(User user_profile) {
        this.user_profile = user_profile;
    }
}
