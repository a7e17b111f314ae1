/*
 * Holds process-wide mutable static state (an int map, the user profile, a scale factor and a
 * session count), read and written without locking.
 */
package com.app.dragondrum.shareapp.static_constant;

import com.app.dragondrum.shareapp.object.user_profile_data;

import java.util.HashMap;

public final class GlobalState {
    public static HashMap<Integer, Integer> intMap = new HashMap<Integer, Integer>();
    public static user_profile_data userProfile;
    public static float scaleFactor;
    public static int sessionCount;
}
