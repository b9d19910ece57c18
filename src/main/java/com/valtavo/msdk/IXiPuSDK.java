/*
 * Declares the calls a game makes into the SDK: setup with init and welcome, login and logout,
 * payment, role events, and one method per Activity lifecycle callback, which the host forwards
 * from its own activity as GameActivity does.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.Intent;

import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

/**
 * SDK对游戏提供的接口
 */
public interface IXiPuSDK {

    void init(Activity activity, XiPuSDKCallback callback, int screenType, String[] administratePermissions);

    void welcome(Activity activity, int screenType);

    void login(Activity activity);

    void logout();

    /**
     * GameActivity passes 600 for a 6 yuan payment, so money is given in hundredths of a yuan.
     */
    void pay(Activity activity, RoleModel entity, int money, String callbackInfo);

    void thirdInit();

    XiPuSDKCallback getCallback();

    void activate(Activity activity);

    void createRole(Activity activity, RoleModel entity);

    void loginRole(Activity activity, RoleModel entity);

    void upgradeRole(Activity activity, RoleModel entity);

    void onCreate(Activity activity, Intent intent);

    void onStart();

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
