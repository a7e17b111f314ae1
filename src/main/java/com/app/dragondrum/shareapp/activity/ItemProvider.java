/*
 * Lets an adapter fetch the item at a given list position.
 */
package com.app.dragondrum.shareapp.activity;

public interface ItemProvider {
    public Object getItem(int position);
}
