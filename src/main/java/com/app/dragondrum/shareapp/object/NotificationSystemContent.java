package com.app.dragondrum.shareapp.object;

/**
 * Parsed content of a system notification: the same fields as a marketing one. type 1 opens url in
 * the web page titled name; content is the text shown in the list.
 */
public class NotificationSystemContent extends NotificationMarketingContent {
}
