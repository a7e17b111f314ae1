/*
 * Names the three ways a user can log in.
 */
package com.app.dragondrum.shareapp.enums;

public enum LoginType {
    EMAIL,
    FACEBOOK,
    MOBILE,
}
