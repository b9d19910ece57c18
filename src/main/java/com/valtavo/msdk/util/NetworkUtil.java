/*
 * Sends the SDK's HTTP GET requests through SOHttpConnection: the upgrade check, pay order
 * creation and two report calls. Requests start from ParamUtil's common device parameters or from
 * parameters the caller passes in. Each callback is a LogCallBack, which logs every outcome;
 * subclasses add the effects that matter, such as Handler messages for the upgrade check, or
 * toasts and the pay page for orders. Response data is taken as element 1 of SOJsonMapper.fromJson
 * and parsed as a JSON object.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixtano.util.http.SOCallBack;
import com.ixtano.util.http.SOHttpConnection;
import com.ixtano.util.http.SOJsonMapper;
import com.ixtano.util.http.SORequestParams;
import com.ixtano.util.http.SOServertReturnErrorException;
import com.ixtano.util.toast.SOToastUtil;
import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.UpgradeModel;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * SDK网络请求：更新检测、下单、上报
 */
public class NetworkUtil {

    private static NetworkUtil mInstance;

    public static synchronized NetworkUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkUtil();
        }
        return mInstance;
    }

    /**
     * 检测更新：4001 有新版本（obj 为 UpgradeModel），4003 继续初始化（无新版本或非强制），4002 检测失败
     */
    public void upgrade(Activity activity, final Handler handler) {
        // getCommonParams returns a fresh map, so adding app_id here does not leak into other
        // requests.
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.UPGRADE_URL, params),
                new LogCallBack("upgrade()") {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // A malformed response or missing field lands in the catch below and
                            // is reported as 4002.
                            JSONObject data = new JSONObject(SOJsonMapper.fromJson(result)[1]);
                            if (data.optInt("has_new") == 1) {
                                UpgradeModel upgradeModel = new UpgradeModel(data);
                                // 4001 carries the UpgradeModel as Message.obj for the handler to
                                // use.
                                handler.obtainMessage(4001, upgradeModel).sendToTarget();
                                // A forced update stops here without 4003, so initialization waits
                                // on the upgrade. Example: has_new 1 with is_force 0 sends 4001
                                // then 4003; has_new 0 sends only 4003.
                                if (upgradeModel.getIs_force() == 1) {
                                    return;
                                }
                            }
                            handler.sendEmptyMessage(4003);
                        } catch (Exception e) {
                            Log.e(XiPuUtil.TAG, "upgrade() " + e.getMessage());
                            handler.sendEmptyMessage(4002);
                        }
                    }

                    @Override
                    public void onHttpError(Throwable e, boolean isOnCallback) {
                        // super still logs the error before the failure is reported as 4002.
                        super.onHttpError(e, isOnCallback);
                        handler.sendEmptyMessage(4002);
                    }

                    @Override
                    public void onCodeError(SOCallBack.CodeErrorException codeException) {
                        super.onCodeError(codeException);
                        handler.sendEmptyMessage(4002);
                    }
                });
    }

    /**
     * 下单：成功后上报并打开支付页面
     */
    public void makePayOrder(final Activity activity, HashMap<String, String> params) {
        // Shows the progress indicator that onFinished below cancels.
        XiPuUtil.showProgress(activity, false, 0);
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.PAY_ORDER_URL, params),
                new LogCallBack("makePayOrder()") {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject data = new JSONObject(SOJsonMapper.fromJson(result)[1]);
                            String orderId = data.getString("order_id");
                            // amount is an integer and is divided by 100.0 only for KSUtils, e.g.
                            // 600 becomes 6.0; the other reporters get the raw integer.
                            int amount = data.getInt("amount");
                            // is_report 1 sets the report flag passed to the JRTT, UC and KS
                            // helpers; a missing key counts as 0 and gives false.
                            boolean isReport = data.optInt("is_report") == 1;
                            HIOUtils.getInstance().hioPay(orderId, amount);
                            JRTTUtils.getInstance().jrttPayInfo(activity, orderId, isReport, amount);
                            UCUtils.getInstance().ucPayInfo(orderId, isReport, amount);
                            KSUtils.getInstance().onPay(isReport, amount / 100.0);
                            // The pay page opens only after all reports have run, so an exception
                            // from any of them skips it and shows a toast instead.
                            XiPuUtil.openUrl(activity, data.getString("pay_url"), true);
                        } catch (SOServertReturnErrorException e) {
                            // An error the server returned is shown with its own message; any
                            // other failure below gets the generic server-error text with the
                            // message in parentheses.
                            SOToastUtil.showShort(e.getMessage());
                        } catch (Exception e) {
                            SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                        }
                    }

                    @Override
                    public void onHttpError(Throwable e, boolean isOnCallback) {
                        super.onHttpError(e, isOnCallback);
                        SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_network"));
                    }

                    @Override
                    public void onFinished() {
                        XiPuUtil.cancelProgress();
                    }
                });
    }

    /**
     * 今日头条上报日志
     */
    public void reportJrtt(Context context, HashMap<String, String> params, String url) {
        // The result is only logged; nothing is reported back to the caller.
        SOHttpConnection.get(context, new SORequestParams(url, params), new LogCallBack("reportJrtt()"));
    }

    /**
     * 推啊上报
     */
    public void tuiaApi(Activity activity, String type) {
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        params.put("type", type);
        // tuia_id is read from SPUtil and sent with the common parameters, app_id and type.
        params.put("tuia_id", SPUtil.getTuiaID(activity));
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.TUIA_URL, params), new LogCallBack("tuiaApi()"));
    }

    /**
     * 只记录日志的回调
     */
    private static class LogCallBack implements SOCallBack.SOCommonCallBack<String> {
        private final String name;

        LogCallBack(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(String result) {
            Log.d(XiPuUtil.TAG, name + " onSuccess " + result);
        }

        @Override
        public void onHttpError(Throwable e, boolean isOnCallback) {
            Log.e(XiPuUtil.TAG, name + " onHttpError() " + e.getMessage());
        }

        @Override
        public void onCodeError(SOCallBack.CodeErrorException codeException) {
            Log.e(XiPuUtil.TAG, name + " onCodeError() " + codeException.getMessage());
        }

        @Override
        public void onFinished() {
        }
    }
}
