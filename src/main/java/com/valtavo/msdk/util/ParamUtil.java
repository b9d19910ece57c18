/*
 * Central static store for the SDK. init reads settings from the app's manifest meta-data once. It
 * also keeps runtime state such as the current user, the server config and several flags. The
 * saved account list, last user name, channel and a fallback device id are kept in
 * SharedPreferences through SPUtil. getCommonParams builds the device parameter map that requests
 * start from, and obtainConfig fills the config, menu, marquee and quit models from the server.
 * init must run first, since the meta-data getters read mMetaData and getChannel uses mContext;
 * before that the getters see an empty Bundle and return empty values or false.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixtano.util.http.SOCallBack;
import com.ixtano.util.http.SOHttpConnection;
import com.ixtano.util.http.SOJsonMapper;
import com.ixtano.util.http.SORequestParams;
import com.ixtano.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.AuthenticationModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * SDK参数与运行状态：设置来自游戏清单中 xp_ 开头的 meta-data
 */
public class ParamUtil {

    /**
     * SharedPreferences keys for the saved accounts as a JSON array string, the last chosen user
     * name, and a channel override.
     */
    private static final String SP_USERS = "xp_user_list";
    private static final String SP_LAST_USER = "xp_last_user";
    private static final String SP_CHANNEL = "xp_channel";

    /**
     * Mirrors xp_debug after init, and is copied into SOLogUtil.mDebug there.
     */
    public static boolean isDebug = false;

    private static Context mContext;
    /**
     * Starts as an empty Bundle so lookups before init, or in apps with no meta-data, find nothing
     * instead of failing.
     */
    private static Bundle mMetaData = new Bundle();

    private static int mScreenType;
    private static boolean isUserSplashDestroy;
    private static UserModel mUserModel;
    private static List<UserModel> mUserModelList = new ArrayList<>();
    private static ConfigModel mConfigModel;
    private static List<BallMenuModel> mMenuModelList = new ArrayList<>();
    private static MarqueeModel mMarqueeModel;
    private static QuitModel mQuitModel;
    private static AntiAddictionModel mAntiAddictionModel;
    private static AuthenticationModel mAuthenticationModel;
    private static RoleModel mLoginRoleEntity;
    private static String mIdentityStatus;
    private static boolean isStart;
    private static boolean isActivate;
    private static boolean isRunIdentityJob;

    /**
     * 由 XiPuApplication 在启动时调用
     */
    public static void init(Context context) {
        // The application context is kept so the static field never holds an Activity.
        mContext = context.getApplicationContext();
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and in that case the empty Bundle
            // is kept.
            if (appInfo.metaData != null) {
                mMetaData = appInfo.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the text true, in any case, turns debug on; Boolean.parseBoolean gives false for
        // anything else, including a missing key.
        isDebug = getBoolean("xp_debug");
        SOLogUtil.mDebug = isDebug;
        // The server URL is replaced only when the meta-data supplies one; otherwise
        // XiPuConfigInfo keeps its own.
        if (!TextUtils.isEmpty(getMeta("xp_server_url"))) {
            XiPuConfigInfo.setServerUrl(getMeta("xp_server_url"));
        }
    }

    public static Context getContext() {
        return mContext;
    }

    private static String getMeta(String key) {
        // Converted with toString because the manifest can store numbers or booleans as non-String
        // values; e.g. an integer app id comes back as its digits.
        Object value = mMetaData.get(key);
        return value == null ? "" : value.toString();
    }

    private static boolean getBoolean(String key) {
        return Boolean.parseBoolean(getMeta(key));
    }

    public static String getServerUrlSetting() {
        return getMeta("xp_server_url");
    }

    public static String getAppID() {
        return getMeta("xp_app_id");
    }

    public static String getAppsecret() {
        return getMeta("xp_app_secret");
    }

    public static String getSdkType() {
        return getMeta("xp_sdk_type");
    }

    public static String getWxAppID() {
        return getMeta("xp_wx_appid");
    }

    public static boolean isUseSplash() {
        return getBoolean("xp_use_splash");
    }

    public static boolean isUseRedBagVersion() {
        return getBoolean("xp_use_red_bag");
    }

    public static boolean isUseTuia() {
        return getBoolean("xp_use_tuia");
    }

    public static boolean isUseJrtt() {
        return getBoolean("xp_use_jrtt");
    }

    public static boolean isIsUseJrttReport() {
        return getBoolean("xp_jrtt_report");
    }

    public static String getJrttAid() {
        return getMeta("xp_jrtt_aid");
    }

    public static String getJrttAppName() {
        return getMeta("xp_jrtt_appname");
    }

    public static String getJrttChannel() {
        return getMeta("xp_jrtt_channel");
    }

    public static boolean isUseUC() {
        return getBoolean("xp_use_uc");
    }

    public static String getUCAppId() {
        return getMeta("xp_uc_appid");
    }

    public static String getUCAppName() {
        return getMeta("xp_uc_appname");
    }

    public static String getUCAppChannel() {
        return getMeta("xp_uc_channel");
    }

    /**
     * 没有接入OAID的设备标识服务
     */
    public static String getOaid() {
        return "";
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getChannel() {
        // A channel saved by setChannel wins over the manifest xp_channel, which only serves as
        // the default.
        return getSP(mContext).getString(SP_CHANNEL, getMeta("xp_channel"));
    }

    public static void setChannel(Context context, String channel) {
        getSP(context).edit().putString(SP_CHANNEL, channel).apply();
    }

    public static int getScreenType() {
        return mScreenType;
    }

    public static void setScreenType(int screenType) {
        mScreenType = screenType;
    }

    public static boolean isUserSplashDestroy() {
        return isUserSplashDestroy;
    }

    public static void setUserSplashDestroy(boolean destroy) {
        isUserSplashDestroy = destroy;
    }

    public static UserModel getUserModel() {
        return mUserModel;
    }

    public static void setUserModel(UserModel userModel) {
        mUserModel = userModel;
        // The identity status is copied from the user, so a null user also clears it;
        // setIdentityStatus can later change it without touching the model.
        mIdentityStatus = userModel == null ? null : userModel.getIdentity_status();
    }

    public static String getAccessToken() {
        return mUserModel == null ? "" : mUserModel.getAccesstoken();
    }

    public static String getIdentityStatus() {
        return mIdentityStatus;
    }

    /**
     * 实名认证后不再需要实名提醒任务
     */
    public static void setIdentityStatus(String identityStatus) {
        mIdentityStatus = identityStatus;
        // Any status other than "0", including null, turns the reminder job flag off; "0" leaves
        // the flag as it was.
        if (!"0".equals(identityStatus)) {
            isRunIdentityJob = false;
        }
    }

    /**
     * 实名是否强制，"0"时可跳过
     */
    public static String getForceIdentity() {
        // Null until obtainConfig has stored a ConfigModel.
        return mConfigModel == null ? null : mConfigModel.getForce_identity();
    }

    public static ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public static List<BallMenuModel> getMenuModelList() {
        return mMenuModelList;
    }

    public static MarqueeModel getMarqueeModel() {
        return mMarqueeModel;
    }

    public static QuitModel getQuitModel() {
        return mQuitModel;
    }

    public static AntiAddictionModel getAntiAddictionModel() {
        return mAntiAddictionModel;
    }

    public static void setAntiAddictionModel(AntiAddictionModel antiAddictionModel) {
        mAntiAddictionModel = antiAddictionModel;
    }

    public static void setAuthenticationModel(AuthenticationModel authenticationModel) {
        mAuthenticationModel = authenticationModel;
    }

    public static RoleModel getLoginRoleEntity() {
        return mLoginRoleEntity;
    }

    public static void setLoginRoleEntity(RoleModel loginRoleEntity) {
        mLoginRoleEntity = loginRoleEntity;
    }

    public static boolean isIsStart() {
        return isStart;
    }

    public static void setIsStart(boolean start) {
        isStart = start;
    }

    public static boolean isActivate() {
        return isActivate;
    }

    public static void setIsActivate(boolean activate) {
        isActivate = activate;
    }

    public static boolean isIsRunIdentityJob() {
        return isRunIdentityJob;
    }

    public static void setIsRunIdentityJob(boolean runIdentityJob) {
        isRunIdentityJob = runIdentityJob;
    }

    /**
     * 设备与应用的公共参数，每次返回新的集合
     */
    public static HashMap<String, String> getCommonParams(Context context) {
        // A new map per call lets callers add request fields without affecting other requests.
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", getKid(context));
        params.put("imei", getImei(context));
        // device_id comes from SPUtil's store and falls back to an empty value when nothing has
        // been saved there.
        params.put("device_id", (String) SPUtil.getInstance().get("xp_device_id", ""));
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_version_code", String.valueOf(getVersionCode(context)));
        params.put("network", getNetwork(context));
        params.put("channel", getChannel());
        params.put("platform", getPlatform());
        // Sent as 1 or 0 from XiPuUtil.isVirtualMachine.
        params.put("is_simulator", XiPuUtil.isVirtualMachine(context) ? "1" : "0");
        return params;
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用首次生成并保存的标识
     */
    private static String getKid(Context context) {
        // ANDROID_ID comes first; the stored or generated id is used only when it is empty.
        String kid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(kid)) {
            kid = getSP(context).getString("xp_kid", "");
            if (kid.isEmpty()) {
                // A random UUID with its dashes removed, 32 hex characters, saved so later calls
                // return the same value.
                kid = UUID.randomUUID().toString().replace("-", "");
                getSP(context).edit().putString("xp_kid", kid).apply();
            }
        }
        return kid;
    }

    @SuppressWarnings("deprecation")
    private static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without phone-state permission or return null; both cases give
            // an empty string.
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is a deprecated int field, hence the suppression; any failure gives 0.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one not connected, reports none; any connected type other than
        // Wi-Fi, such as Ethernet, counts as mobile.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * 获取配置：配置、悬浮球菜单、跑马灯、退出图片，之后做HIO激活上报
     *
     * @param listener 可为null；获取成功 onConfirm，失败 onCancel
     */
    public static void obtainConfig(Activity activity, final XiPuDialogListener listener) {
        HashMap<String, String> params = getCommonParams(activity);
        params.put("app_id", getAppID());
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.CONFIG_URL, params),
                new SOCallBack.SOCommonCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Fields are assigned in order, so an exception partway, e.g. a bad
                            // menu entry, leaves mConfigModel updated but the older menu list,
                            // marquee and quit models in place, and the listener gets onCancel.
                            JSONObject data = new JSONObject(SOJsonMapper.fromJson(result)[1]);
                            mConfigModel = new ConfigModel(data);
                            // The menu list is built locally and swapped in whole, so
                            // getMenuModelList does not return a half-filled list from this path.
                            List<BallMenuModel> menuList = new ArrayList<>();
                            JSONArray menus = data.optJSONArray("menu_list");
                            for (int i = 0; menus != null && i < menus.length(); i++) {
                                menuList.add(new BallMenuModel(menus.getJSONObject(i)));
                            }
                            mMenuModelList = menuList;
                            JSONObject marquee = data.optJSONObject("marquee");
                            // A missing marquee or quit object clears the previous model rather
                            // than keeping it; a null quit model makes DialogUtil use the text
                            // exit dialog.
                            mMarqueeModel = marquee == null ? null : new MarqueeModel(marquee);
                            JSONObject quit = data.optJSONObject("quit");
                            mQuitModel = quit == null ? null : new QuitModel(quit);
                            // HIO activation is reported only after every field above parsed.
                            HIOUtils.getInstance().hioActivate();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        } catch (Exception e) {
                            Log.e(XiPuUtil.TAG, "obtainConfig() " + e.getMessage());
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onHttpError(Throwable e, boolean isOnCallback) {
                        Log.e(XiPuUtil.TAG, "obtainConfig() onHttpError() " + e.getMessage());
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onCodeError(SOCallBack.CodeErrorException codeException) {
                        Log.e(XiPuUtil.TAG, "obtainConfig() onCodeError() " + codeException.getMessage());
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    private static SharedPreferences getSP(Context context) {
        return SPUtil.getSP(context);
    }

    /**
     * 读取保存的账号
     */
    public static void loadUserList(Context context) {
        List<UserModel> users = new ArrayList<>();
        try {
            // A missing key parses as an empty array; a corrupt entry stops the loop, and the
            // accounts read before it are kept.
            JSONArray array = new JSONArray(getSP(context).getString(SP_USERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(new UserModel(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUserModelList = users;
    }

    public static List<UserModel> getUserModelList() {
        return mUserModelList;
    }

    public static void setUserModelList(Context context, List<UserModel> users) {
        // The caller's list is copied, so its later edits are not reflected here; the copy is what
        // gets written out as JSON.
        mUserModelList = new ArrayList<>(users);
        JSONArray array = new JSONArray();
        try {
            for (UserModel user : mUserModelList) {
                array.put(user.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Written even if serializing failed midway, in which case the stored array holds only the
        // users converted before the error.
        getSP(context).edit().putString(SP_USERS, array.toString()).apply();
    }

    /**
     * 将当前用户存为最近使用的账号
     */
    public static void saveUserEntityList(Context context) {
        if (mUserModel == null) {
            return;
        }
        List<UserModel> users = new ArrayList<>();
        // The current user goes first and any saved entry with the same username is dropped, so
        // that name appears once, at the front. Example: saved [b, a, c] with current a becomes
        // [a, b, c].
        users.add(mUserModel);
        for (UserModel user : mUserModelList) {
            if (!user.getUsername().equals(mUserModel.getUsername())) {
                users.add(user);
            }
        }
        setUserModelList(context, users);
        setLastUserName(context, mUserModel.getUsername());
    }

    public static String getLastUserName(Context context) {
        return getSP(context).getString(SP_LAST_USER, "");
    }

    public static void setLastUserName(Context context, String username) {
        getSP(context).edit().putString(SP_LAST_USER, username).apply();
    }

    /**
     * 最近使用的账号，没有时为null
     */
    public static UserModel getLastUserModel(Context context) {
        // Matched by username against the in-memory list, so saved accounts are found only after
        // loadUserList or setUserModelList has filled it.
        String last = getLastUserName(context);
        for (UserModel user : mUserModelList) {
            if (user.getUsername().equals(last)) {
                return user;
            }
        }
        return null;
    }
}
