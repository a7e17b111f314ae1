/*
 * Lists the kinds of remote server the API adapter addresses.
 */
package com.app.dragondrum.shareapp.api_adapter;

public enum APIServerType {
    API_SERVER,
    SUGGEST_KEY_SERVER,
    GOOGLE_CLOUD_STORAGE,
    VERSION_SERVER
}
