/*
 * Application.onCreate runs once per process before any activity, so the toast helper, ParamUtil
 * and UCUtils receive the application before any SDK screen runs.
 */
package com.valtavo.msdk;

import android.app.Application;

import com.ixtano.util.toast.SOToastUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.UCUtils;

/**
 * SDK的Application：游戏在清单中声明或继承它
 */
public class XiPuApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SOToastUtil.init(this);
        ParamUtil.init(this);
        UCUtils.getInstance().init(this);
    }
}
