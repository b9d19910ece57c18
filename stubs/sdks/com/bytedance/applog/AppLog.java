/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        report("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onResume(Activity activity) {
        report("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        report("onPause " + activity.getClass().getSimpleName());
    }

    static void report(String event) {
        Log.i("AppLog", event);
        if (config != null && config.logger != null) {
            config.logger.log(event, null);
        }
    }
}
