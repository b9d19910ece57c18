/*
 * Wraps android.util.Log at debug, info and error levels; each call writes only when its show
 * argument is true, so callers decide visibility call by call.
 */
package com.ixtano.util.log;

import android.util.Log;

/**
 * 日志工具类：show为true时才输出
 */
public class SOLogUtil {

    public static boolean mDebug = false;

    public static void d(String tag, String msg, boolean show) {
        if (show) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg, boolean show) {
        if (show) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, boolean show) {
        if (show) {
            Log.e(tag, msg);
        }
    }
}
