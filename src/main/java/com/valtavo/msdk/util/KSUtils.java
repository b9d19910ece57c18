/*
 * Wraps the TurboAgent monitoring library. It reads an app id, app name and channel from the
 * manifest meta-data keys xp_ks_appid, xp_ks_appname and xp_ks_channel, initializes TurboAgent
 * once, and forwards registration, payment, role, retention and page pause/resume events. Every
 * event method goes through canReport, which re-reads all three values through the context saved
 * by initKSConfig. Until initKSConfig runs that context is null, so the reads fail into empty
 * strings and every event is dropped.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

public class KSUtils {
    private static KSUtils instance;
    /**
     * Set only after TurboAgent.init returns, so later initKSConfig calls skip re-initializing; a
     * failed init leaves it false and the next call tries again.
     */
    private boolean isInit;
    /**
     * Written only by initKSConfig; canReport reads it on every event.
     */
    private Context context;

    public static KSUtils getInstance() {
        if (instance == null) {
            synchronized (KSUtils.class) {
                if (instance == null) {
                    instance = new KSUtils();
                }
            }
        }
        return instance;
    }

    public String getKSAppid(Context context) {
        String appID = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key makes this line throw, which the catch turns into
            // the empty default; a value stored as a number in the manifest comes back through
            // toString.
            appID = appInfo.metaData.get("xp_ks_appid").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appID)) {
            Log.d("XiPuSDK_TAG", "--------KS id NULL---------");
        }
        return appID;
    }

    public String getKSAppName(Context context) {
        String appName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            appName = appInfo.metaData.get("xp_ks_appname").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appName)) {
            Log.d("XiPuSDK_TAG", "--------KS name NULL---------");
        }
        return appName;
    }

    public String getKSChannel(Context context) {
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.get("xp_ks_channel").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(channel)) {
            Log.d("XiPuSDK_TAG", "--------KS channel NULL---------");
        }
        return channel;
    }

    public void initKSConfig(Context context) {
        // The context is stored before the canReport check because canReport reads it; each call
        // replaces it, even after init has already happened.
        this.context = context;
        if (canReport()) {
            try {
                if (!isInit) {
                    TurboConfig config = TurboConfig.TurboConfigBuilder.create(context)
                            .setAppId(getKSAppid(context))
                            .setAppName(getKSAppName(context))
                            .setAppChannel(getKSChannel(context))
                            .setEnableDebug(true)
                            .setOAIDProxy(new OAIDProxy() {
                                @Override
                                public String getOAID() {
                                    // ParamUtil.getOaid() runs each time TurboAgent calls getOAID,
                                    // so the value is not fixed at init.
                                    return ParamUtil.getOaid();
                                }
                            })
                            .build();
                    TurboAgent.init(config);
                    isInit = true;
                    Log.d("XiPuSDK_TAG", "KS initKSConfig: success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("XiPuSDK_TAG", "canReport: KS参数有空，默认不上报");
        }
    }

    public void onRegister() {
        if (canReport()) {
            // Registration also signals app activation, with onAppActive sent before onRegister.
            TurboAgent.onAppActive();
            TurboAgent.onRegister();
            Log.d("XiPuSDK_TAG", "KS onRegister && onAppActive");
        }
    }

    public void onPay(boolean order, double payMoney) {
        if (canReport()) {
            // The order flag gates the payment, and false sends nothing; payMoney is passed
            // unchanged, in whatever unit the caller uses.
            if (order) {
                TurboAgent.onPay(payMoney);
                Log.d("XiPuSDK_TAG", "KS onPay: ");
            }
        }
    }

    public void onGameCreateRole(String roleName) {
        if (canReport()) {
            if (TextUtils.isEmpty(roleName)) {
                Log.d("XiPuSDK_TAG", "KS onGameCreateRole:role_name为默认值 ");
                // An empty or null name is replaced by the literal "role_name", so TurboAgent
                // never receives an empty name.
                roleName = "role_name";
            }
            TurboAgent.onGameCreateRole(roleName);
            Log.d("XiPuSDK_TAG", "KS onGameCreateRole:role_name " + roleName);
        }
    }

    public void onGameUpgradeRole(int level) {
        if (canReport()) {
            TurboAgent.onGameUpgradeRole(level);
            Log.d("XiPuSDK_TAG", "KS onGameUpgradeRole:升级 " + level);
        }
    }

    public void onNextDayStay() {
        if (canReport()) {
            TurboAgent.onNextDayStay();
            Log.d("XiPuSDK_TAG", "KS onNextDayStay:次日留存 ");
        }
    }

    private boolean canReport() {
        // Reporting needs all three manifest values to be non-empty; nothing is cached, so each
        // call reads the package meta-data three times.
        return !(TextUtils.isEmpty(getKSAppid(context)) || TextUtils.isEmpty(getKSAppName(context)) || TextUtils.isEmpty(getKSChannel(context)));
    }

    public void onPause(Activity activity) {
        if (canReport()) {
            TurboAgent.onPagePause(activity);
            Log.d("XiPuSDK_TAG", "KS onPagePause ");
        }
    }

    public void onResume(Activity activity) {
        if (canReport()) {
            TurboAgent.onPageResume(activity);
            Log.d("XiPuSDK_TAG", "KS onPageResume ");
        }
    }
}
