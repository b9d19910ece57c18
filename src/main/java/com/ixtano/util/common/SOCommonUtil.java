/*
 * Finds resource ids by name and type inside the running app's package, so this code can reach
 * resources without compile-time R references; each getRes4 method only fixes the type string.
 */
package com.ixtano.util.common;

import android.app.Activity;
import android.content.Context;

/**
 * 资源查找工具类：按名称和类型在应用包内查找资源
 */
public class SOCommonUtil {

    /**
     * getIdentifier returns 0 when no resource with that name and type exists, and callers get
     * that 0 unchanged.
     */
    private static int getRes(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getRes4Id(Context context, String name) {
        return getRes(context, name, "id");
    }

    public static int getRes4Lay(Context context, String name) {
        return getRes(context, name, "layout");
    }

    public static int getRes4Dra(Context context, String name) {
        return getRes(context, name, "drawable");
    }

    public static int getRes4Mip(Context context, String name) {
        return getRes(context, name, "mipmap");
    }

    public static int getRes4Sty(Context context, String name) {
        return getRes(context, name, "style");
    }

    public static int getRes4Str(Context context, String name) {
        return getRes(context, name, "string");
    }

    public static int getRes4Anim(Context context, String name) {
        return getRes(context, name, "anim");
    }

    /**
     * 按名称取字符串
     */
    public static String S(Context context, String name) {
        // A name with no string resource yields id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(getRes4Str(context, name));
    }

    /**
     * 上下文是否可用
     */
    public static boolean hasContext(Context context) {
        if (context == null) {
            return false;
        }
        // A non-Activity context counts as usable; an Activity counts only while it is not
        // finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
