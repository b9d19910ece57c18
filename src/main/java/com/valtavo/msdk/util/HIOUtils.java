/*
 * Sends three kinds of report (activation, login and payment) to separate report URLs, each only
 * when the loaded config model exists and its hio_report flag equals 1. Each method starts from
 * the shared common parameters built for XiPuUtil.mActivity and adds the app id, plus the access
 * token for login and payment. It then copies four existing values under alternate key names and
 * hands the map to SOHttpConnection.get. The callbacks only write log lines, so a failed report
 * changes no state and is not retried here.
 */
package com.valtavo.msdk.util;

import android.util.Log;

import com.ixtano.util.http.SOCallBack;
import com.ixtano.util.http.SOHttpConnection;
import com.ixtano.util.http.SORequestParams;
import com.valtavo.msdk.config.XiPuConfigInfo;

import java.util.HashMap;

/**
 * HIO上报工具类
 */
public class HIOUtils {
    /**
     * Lazily created shared instance; the class keeps no other state, so callers share only this
     * object.
     */
    private static HIOUtils instance;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static HIOUtils getInstance() {
        if (instance == null) {
            synchronized (HIOUtils.class) {
                if (instance == null) {
                    instance = new HIOUtils();
                }
            }
        }
        return instance;
    }

    /**
     * hio激活
     */
    public void hioActivate() {
        // Both the null check and the value 1 are required; a missing config model or any other
        // flag value makes the method return without building parameters or sending anything.
        if (ParamUtil.getConfigModel() != null && 1 == ParamUtil.getConfigModel().getHio_report()) {
            HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
            params.put("app_id", ParamUtil.getAppID());
            // Copies values already in the common map under the key names this report expects; if
            // the common map lacks a source key, the new key is stored with a null value, since
            // HashMap accepts nulls. The original keys stay in the map alongside the copies.
            params.put("brand", params.get("manufacturer"));
            params.put("client_app_version", params.get("app_version_code"));
            params.put("net", params.get("network"));
            params.put("version", params.get("os_version"));
            SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REPORT_HIO_ACTIVATE_URL,
                    params);
            SOHttpConnection.get(XiPuUtil.mActivity, requestParams,
                    new SOCallBack.SOCommonCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("XiPuSDK_TAG", "hioActivate() onSuccess");
                        }

                        @Override
                        public void onHttpError(Throwable e, boolean isOnCallback) {
                            // If e.getMessage() is null, string concatenation writes "null" at the
                            // end of the log line; nothing is rethrown.
                            Log.e("XiPuSDK_TAG", "hioActivate() onHttpError() " + e.getMessage());
                        }

                        @Override
                        public void onCodeError(SOCallBack.CodeErrorException codeException) {
                            Log.e("XiPuSDK_TAG", "hioActivate() onCodeError() " + codeException.getMessage());
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * HIO登录上报
     */
    public void hioLogin() {
        if (ParamUtil.getConfigModel() != null && 1 == ParamUtil.getConfigModel().getHio_report()) {
            HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
            params.put("app_id", ParamUtil.getAppID());
            // Unlike the activation report, login carries the current access token, read from
            // ParamUtil at call time.
            params.put("access_token", ParamUtil.getAccessToken());
            params.put("brand", params.get("manufacturer"));
            params.put("client_app_version", params.get("app_version_code"));
            params.put("net", params.get("network"));
            params.put("version", params.get("os_version"));
            SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REPORT_HIO_LOGIN_URL,
                    params);
            SOHttpConnection.get(XiPuUtil.mActivity, requestParams,
                    new SOCallBack.SOCommonCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("XiPuSDK_TAG", "hioLogin() onSuccess");
                        }

                        @Override
                        public void onHttpError(Throwable e, boolean isOnCallback) {
                            Log.e("XiPuSDK_TAG", "hioLogin() onHttpError() " + e.getMessage());
                        }

                        @Override
                        public void onCodeError(SOCallBack.CodeErrorException codeException) {
                            Log.e("XiPuSDK_TAG", "hioLogin() onCodeError() " + codeException.getMessage());
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * HIO支付上报
     *
     * @param orderID  订单号
     * @param amountFen 支付金额(单位：分)
     */
    public void hioPay(String orderID, int amountFen) {
        // Same gate as the other two reports: nothing is sent unless hio_report is 1.
        if (ParamUtil.getConfigModel() != null && 1 == ParamUtil.getConfigModel().getHio_report()) {
            HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
            params.put("app_id", ParamUtil.getAppID());
            params.put("access_token", ParamUtil.getAccessToken());
            params.put("brand", params.get("manufacturer"));
            params.put("client_app_version", params.get("app_version_code"));
            params.put("net", params.get("network"));
            params.put("version", params.get("os_version"));
            // order_no is the caller's order id exactly as passed; a null orderID is stored as a
            // null value.
            params.put("order_no", orderID);
            // 金额转换元
            double payAmount = amountFen;
            // Widening to double before dividing keeps the fraction: 1999 fen becomes 19.99 and is
            // sent as "19.99". 100 fen becomes 1.0 and is sent as "1.0", because concatenation
            // uses the default text form of a double.
            payAmount = payAmount / 100;
            params.put("pay_amount", "" + payAmount);
            SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REPORT_HIO_PAY_URL,
                    params);
            SOHttpConnection.get(XiPuUtil.mActivity, requestParams,
                    new SOCallBack.SOCommonCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("XiPuSDK_TAG", "hioPay() onSuccess");
                        }

                        @Override
                        public void onHttpError(Throwable e, boolean isOnCallback) {
                            Log.e("XiPuSDK_TAG", "hioPay() onHttpError() " + e.getMessage());
                        }

                        @Override
                        public void onCodeError(SOCallBack.CodeErrorException codeException) {
                            Log.e("XiPuSDK_TAG", "hioPay() onCodeError() " + codeException.getMessage());
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }
}
