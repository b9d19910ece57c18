/*
 * Feeds game events to the AppLog library. initRangersAppLog sets up AppLog, and the event methods
 * forward role creation, role login, level-up, registration and purchase through GameReportHelper.
 * Every method checks the same two ParamUtil switches, isIsUseJrttReport and isUseJrtt, so with
 * either off nothing is initialized or reported. Registration and purchase also post the app id,
 * channel, user open id, imei and AppLog settings to a report URL through NetworkUtil.reportJrtt.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.valtavo.msdk.model.RequestModel;

import java.util.HashMap;

/**
 * 今日头条数据上报
 */
public class JRTTUtils {
    private static JRTTUtils instance;

    public static JRTTUtils getInstance() {
        if (instance == null) {
            synchronized (JRTTUtils.class) {
                if (instance == null) {
                    instance = new JRTTUtils();
                }
            }
        }
        return instance;
    }

    public void initRangersAppLog(Context context) {
        if (ParamUtil.isIsUseJrttReport() && ParamUtil.isUseJrtt()) {
            Log.d("XiPuSDK_TAG", "initRangersAppLog()");
            try {
                // The aid is concatenated with an empty string because InitConfig takes the id as
                // a String.
                String appId = ParamUtil.getJrttAid() + "";
                String channel = ParamUtil.getJrttChannel();
                final InitConfig config = new InitConfig(appId, channel);
                config.setUriConfig(0); // 设置URI生效环境

                // 自定义日志打印
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable e) {
                        //tag:JJTT 用以过滤日志
                        Log.d("JJTT", msg);
                    }
                });

                config.setEnablePlay(true);

                AppLog.init(context, config);
                Log.e("XiPuSDK_TAG", "jrtt init success");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("XiPuSDK_TAG", "jrtt init failed " + e.getMessage());
            }
        }
    }

    public void jrttCreateRole(RequestModel requestModel) {
        if (ParamUtil.isIsUseJrttReport() && ParamUtil.isUseJrtt()) {
            // Logs success before the event call; role_name comes from the request model's params
            // map and is null if the caller did not put it.
            Log.d("XiPuSDK_TAG", "jrtt " + requestModel.getTag() + " success");
            GameReportHelper.onEventCreateGameRole(requestModel.getParams().get("role_name"));
        }
    }

    public void jrttLoginRole(RequestModel requestModel) {
        if (ParamUtil.isIsUseJrttReport() && ParamUtil.isUseJrtt()) {
            Log.d("XiPuSDK_TAG", "jrtt " + requestModel.getTag() + " success");
            GameReportHelper.onEventLogin(requestModel.getParams().get("role_name"), true);
        }
    }

    public void jrttUpgradeRole(RequestModel requestModel) {
        if (ParamUtil.isIsUseJrttReport() && ParamUtil.isUseJrtt()) {
            Log.d("XiPuSDK_TAG", "jrtt " + requestModel.getTag() + " success");
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric
            // role_level, and nothing here catches it, so such a request makes the call throw to
            // the caller.
            GameReportHelper.onEventUpdateLevel(Integer.parseInt(requestModel.getParams().get("role_level")));
        }
    }

    public void jrttRegister(Context context) {
        // Registration is reported only when the current user model is marked both as a new user
        // and as reportable; otherwise both the AppLog event and the server record are skipped.
        if (ParamUtil.isIsUseJrttReport() && ParamUtil.isUseJrtt() && ParamUtil.getUserModel().is_newuser() && ParamUtil.getUserModel().is_report()) {
            Log.d("XiPuSDK_TAG", "jrtt register");
            GameReportHelper.onEventRegister("xipu", true);
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", ParamUtil.getAppID());
            params.put("channel", ParamUtil.getChannel());
            params.put("open_id", ParamUtil.getUserModel().getOpenid());
            params.put("imei", ParamUtil.getCommonParams(context).get("imei"));
            params.put("jrtt_appname", ParamUtil.getJrttAppName());
            params.put("jrtt_channel", ParamUtil.getJrttChannel());
            params.put("jrtt_aid", ParamUtil.getJrttAid() + "");
            NetworkUtil.getInstance().reportJrtt(XiPuUtil.mActivity, params, "http://rd.report.example/jrtt/jrtt_register_log.php");
        }

    }

    public void jrttPayInfo(Activity activity, String orderID, boolean is_report, int amountFen) {
        Log.d("XiPuSDK_TAG", "isIsUseJrttReport: " + ParamUtil.isIsUseJrttReport() + "is_report: " + is_report + " ,report_amount: " + amountFen);
        if (ParamUtil.isIsUseJrttReport() && ParamUtil.isUseJrtt() && is_report) {
            Log.d("XiPuSDK_TAG", "jrtt pay");
            // amountFen / 100 is integer division done before the value is passed, so 1999 fen is
            // reported as 19 and 50 fen as 0.
            GameReportHelper.onEventPurchase("type", "钻石", "1", 1, "xipu", "人民币", true, (amountFen / 100));
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", ParamUtil.getAppID());
            params.put("channel", ParamUtil.getChannel());
            params.put("open_id", ParamUtil.getUserModel().getOpenid());
            params.put("imei", ParamUtil.getCommonParams(activity).get("imei"));
            params.put("jrtt_appname", ParamUtil.getJrttAppName());
            params.put("jrtt_channel", ParamUtil.getJrttChannel());
            params.put("jrtt_aid", ParamUtil.getJrttAid() + "");
            params.put("out_trade_no", orderID);
            NetworkUtil.getInstance().reportJrtt(activity, params, "http://rd.report.example/jrtt/jrtt_trade_log.php");
        }
    }

}
