/*
 * Puts plain text on the system clipboard under the label "copy", then shows a confirmation toast
 * through the Facebook SDK's application context instead of the caller's context.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private static String COPY_LABEL = "fc_copy";

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copy", content);
        clipboard.setPrimaryClip(clip);
        CommonUtil.showToast(com.facebook.FacebookSdk.getApplicationContext(), "已複製");
    }

}
