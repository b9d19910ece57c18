/*
 * Reads screen size and orientation from the context's display metrics and configuration, and
 * compares them with the display's real size to find the space taken by the navigation bar.
 */
package com.ixtano.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具类
 */
public class SODensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕真实宽度（含导航栏）
     */
    public static int getRealWidth(Context context) {
        return getRealSize(context).x;
    }

    /**
     * 虚拟导航栏的大小，没有时为0
     */
    public static int getVirtualBarHeigh(Context context) {
        Point real = getRealSize(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Takes the larger gap because the bar can sit at the bottom or the side: a real size of
        // 1280x720 against metrics of 1184x720 gives max(96, 0) = 96.
        return Math.max(real.x - metrics.widthPixels, real.y - metrics.heightPixels);
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static Point getRealSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
