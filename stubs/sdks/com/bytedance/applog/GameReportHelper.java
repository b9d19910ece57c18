/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.report("register method=" + method + " success=" + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.report("login method=" + method + " success=" + success);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.report("create_gamerole role=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.report("update_level level=" + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.report("purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel="
                + channel + " currency=" + currency + " success=" + success + " amount=" + amount);
    }
}
