/*
 * Stores the SDK's settings in one private SharedPreferences file. The generic get and put pick
 * the typed accessor from the runtime type of the default or value and use ParamUtil's context.
 * The static helpers take the caller's context and each own one key or key prefix. Writes go
 * through apply, so they show in reads at once and reach disk in the background.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtano.util.string.SOStringUtil;

/**
 * SDK本地存储
 */
public class SPUtil {

    private static final String SP_NAME = "xp_sdk_sp";
    /**
     * Made on the first getInstance call; the second null check inside the lock stops a thread
     * that waited there from making another instance.
     */
    private static SPUtil mInstance;

    public static SPUtil getInstance() {
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {
                    mInstance = new SPUtil();
                }
            }
        }
        return mInstance;
    }

    static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取
     */
    public Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSP(ParamUtil.getContext());
        // The first matching type wins. Any other default, null included, is read with getString,
        // so it must then be a String or null; for example get("xp_device_id", "") yields the
        // stored id or "".
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = getSP(ParamUtil.getContext()).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, null included, are stored as their String.valueOf text, so put(k, null)
            // stores "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void setDeviceId(Context context, String deviceId) {
        getSP(context).edit().putString("xp_device_id", deviceId).apply();
    }

    public static boolean isActivate(Context context) {
        return getSP(context).getBoolean("xp_activate", false);
    }

    public static void setActivate(Context context) {
        getSP(context).edit().putBoolean("xp_activate", true).apply();
    }

    /**
     * 同一角色事件是否已上报
     */
    public static boolean isRoleExist(Context context, String role) {
        // The role is hashed with SOStringUtil.Md5 into the key, so setRoleExist with the same
        // role sets the flag this reads.
        return getSP(context).getBoolean("xp_role_" + SOStringUtil.Md5(role), false);
    }

    public static void setRoleExist(Context context, String role) {
        getSP(context).edit().putBoolean("xp_role_" + SOStringUtil.Md5(role), true).apply();
    }

    /**
     * 是否首次启动
     */
    public static boolean getIsFirst(Context context) {
        // Defaults to true, so a start reads as the first until setIsFirst stores false.
        return getSP(context).getBoolean("xp_is_first", true);
    }

    public static void setIsFirst(Context context) {
        getSP(context).edit().putBoolean("xp_is_first", false).apply();
    }

    public static String getTuiaID(Context context) {
        return getSP(context).getString("xp_tuia_id", "");
    }

    public static void setTuiaID(Context context, String tuiaId) {
        getSP(context).edit().putString("xp_tuia_id", tuiaId).apply();
    }

    /**
     * 绑定手机“下次不再提醒”
     */
    public static boolean isNotRemindBindPhone(Context context, String username) {
        // There is one flag per username, by key suffix; removeNotRemindBindPhone deletes it, so
        // the default false returns.
        return getSP(context).getBoolean("xp_not_remind_bind_phone_" + username, false);
    }

    public static void setNotRemindBindPhone(Context context, String username) {
        getSP(context).edit().putBoolean("xp_not_remind_bind_phone_" + username, true).apply();
    }

    public static void removeNotRemindBindPhone(Context context, String username) {
        getSP(context).edit().remove("xp_not_remind_bind_phone_" + username).apply();
    }
}
