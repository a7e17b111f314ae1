/*
 * Holds static helpers for runtime permissions: one reads request results, the other lists which
 * permissions the app does not hold yet.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {
    public static boolean isAllGranted(int[] grantResults) {
        // An empty result array, which Android delivers when a permission request is interrupted,
        // counts as not granted.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int i = 0; i < grantResults.length; i++)
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) return false;
        return true;
    }

    public static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        // Below API 23, or with a null context, the array is empty: install-time permissions mean
        // nothing is left to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null)
            for (String permission : permissions)
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    denied.add(permission);
        return denied.toArray(new String[denied.size()]);
    }
}
