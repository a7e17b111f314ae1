/*
 * Adds nothing to ApiAdapter except a constructor that takes an AppCompatActivity.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.support.v7.app.AppCompatActivity;

public final class SpareApiAdapter extends ApiAdapter {
    public SpareApiAdapter(AppCompatActivity activity, String receiverId) {
        super(activity, receiverId);
    }
}
