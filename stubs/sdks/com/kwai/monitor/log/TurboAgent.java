/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {

    public static void init(TurboConfig config) {
        report("init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel
                + " oaid=" + (config.oaidProxy == null ? null : config.oaidProxy.getOAID()));
    }

    public static void onAppActive() {
        report("onAppActive");
    }

    public static void onRegister() {
        report("onRegister");
    }

    public static void onPay(double money) {
        report("onPay " + money);
    }

    public static void onGameCreateRole(String roleName) {
        report("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        report("onGameUpgradeRole " + level);
    }

    public static void onNextDayStay() {
        report("onNextDayStay");
    }

    public static void onPageResume(Activity activity) {
        report("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        report("onPagePause " + activity.getClass().getSimpleName());
    }

    private static void report(String event) {
        Log.i("TurboAgent", event);
    }
}
