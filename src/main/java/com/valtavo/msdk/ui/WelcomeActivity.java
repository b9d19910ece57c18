/*
 * Splash screen that shows its layout, then finishes itself after SPLASH_TIME through a Handler.
 * When it is really closing, it sets ParamUtil's splash-destroyed flag in onPause.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 闪屏页：显示片刻后关闭，之后游戏的 onResume 继续初始化
 */
public class WelcomeActivity extends Activity {

    /**
     * Delay in milliseconds before the automatic finish, so 2000 keeps the splash up for two
     * seconds.
     */
    private static final long SPLASH_TIME = 2000;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_welcome"));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME);
    }

    /**
     * 关闭时（到时或返回键）记录闪屏已关闭，在游戏 onResume 之前
     */
    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when another window merely covers the splash, so the isFinishing check
        // keeps the flag from being set unless the activity is actually closing.
        if (isFinishing()) {
            ParamUtil.setUserSplashDestroy(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending finish runnable so it cannot run against an activity that is already
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
