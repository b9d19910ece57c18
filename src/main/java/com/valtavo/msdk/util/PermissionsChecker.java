/*
 * Tells whether the app lacks any of the given permissions, checking each against this process's
 * own pid and uid through the application context.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检测
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 是否缺少其中任一权限
     */
    public boolean lacksPermissions(String... permissions) {
        // An empty argument list skips the loop and reports nothing missing.
        for (String permission : permissions) {
            if (mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
