/*
 * Puts a dialog's window into sticky immersive mode, hiding the status and navigation bars while
 * the dialog shows; one shared instance is made on first request.
 */
package com.valtavo.msdk.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * 弹框显示时隐藏状态栏和导航栏
 */
public class SystemUiUtils {

    private static SystemUiUtils mInstance;

    public static synchronized SystemUiUtils getInstance() {
        if (mInstance == null) {
            mInstance = new SystemUiUtils();
        }
        return mInstance;
    }

    public void hideSystemUi(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // STICKY lets a swipe reveal the bars only briefly; the LAYOUT flags keep the content from
        // shifting as the bars come and go.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
