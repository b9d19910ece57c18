/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.gism.sdk;

import android.util.Log;

import com.gism.sdk.event.GismEvent;

public class GismSDK {

    public static void init(GismConfig config) {
        report("init appID=" + config.appID + " appName=" + config.appName + " channel=" + config.appChannel);
    }

    public static void debug() {
        report("debug");
    }

    public static void onLaunchApp() {
        report("onLaunchApp");
    }

    public static void onExitApp() {
        report("onExitApp");
    }

    public static void onEvent(GismEvent event) {
        report("onEvent " + event);
    }

    private static void report(String event) {
        Log.i("GismSDK", event);
    }
}
