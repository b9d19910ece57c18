/*
 * Requests the runtime permissions passed in the EXTRA_PERMISSIONS string-array extra. It closes
 * as soon as the system reports a result, whatever that result is.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ixtano.util.common.SOCommonUtil;

/**
 * 权限申请页：申请传入的权限，有结果后关闭
 */
public class PermissionsActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "me.example.permission.extra_permission";
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_permissions"));
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing or empty array gives nothing to ask for, so the activity closes at once
        // without calling requestPermissions.
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and grantResults are not inspected; any result, granted or denied, just ends
        // the activity.
        finish();
    }
}
