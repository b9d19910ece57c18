/*
 * Forwards game lifecycle and business events to the Gism analytics SDK. init must run first with
 * the Application, so that the SDK is configured from the app ID, name and channel held by
 * ParamUtil. Each of the other methods then builds one event from the request parameters or the
 * current user model, or calls the launch or exit hook. Every method except the pay logging does
 * nothing unless ParamUtil reports the feature as enabled. One lazily created instance is shared.
 */
package com.valtavo.msdk.util;

import android.app.Application;
import android.util.Log;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.CustomGismEvent;
import com.gism.sdk.event.PayGismEvent;
import com.gism.sdk.event.RegisterGismEvent;
import com.gism.sdk.event.RoleGismEvent;
import com.gism.sdk.event.UpgradeGismEvent;
import com.valtavo.msdk.model.RequestModel;

/**
 * @description: uc工具类
 **/
public class UCUtils {
    private static UCUtils instance;

    public static UCUtils getInstance(){
        // Double-checked lazy creation: the lock is taken only while the instance is still null.
        if(instance==null){
            synchronized (UCUtils.class){
                if(instance==null){
                    instance=new UCUtils();
                }
            }
        }
        return instance;
    }

    public void init(Application mApplication){
        if(ParamUtil.isUseUC()) {
            // Prefixing the app ID with "" turns whatever type getUCAppId returns into a String.
            GismConfig gismConfig = GismConfig.newBuilder(mApplication)
                    .appID("" + ParamUtil.getUCAppId())
                    .appName(ParamUtil.getUCAppName())
                    .appChannel(ParamUtil.getUCAppChannel())
                    .build();
            GismSDK.init(gismConfig);
            // Debug mode is switched on by every init call that passes the feature check.
            GismSDK.debug();
        }
    }

    public void ucActivate(){
        if(ParamUtil.isUseUC()) {
            GismSDK.onLaunchApp();
        }
    }

    public void ucExitApp(){
        if(ParamUtil.isUseUC()) {
            GismSDK.onExitApp();
        }
    }

    public void ucCreateRole(RequestModel requestModel){
        if(ParamUtil.isUseUC()) {
            RoleGismEvent roleGismEvent = GismEventBuilder
                    .onRoleEVent()
                    .putKeyValue("role_id",requestModel.getParams().get("role_id"))
                    .putKeyValue("role_name", requestModel.getParams().get("role_name"))
                    .build();
            GismSDK.onEvent(roleGismEvent);
        }
    }

    public void ucUpgradeRole(RequestModel requestModel){
        if(ParamUtil.isUseUC()) {
            UpgradeGismEvent upgradeGismEvent = GismEventBuilder
                    .onUpgradeEvent()
                    .putKeyValue("role_id", requestModel.getParams().get("role_id"))
                    .putKeyValue("role_name", requestModel.getParams().get("role_name"))
                    .level(Integer.parseInt(requestModel.getParams().get("role_level")))
                    .build();
            GismSDK.onEvent(upgradeGismEvent);
        }
    }

    public void ucLoginRole(RequestModel requestModel){
        if(ParamUtil.isUseUC()) {
            // Login has no dedicated builder, so it is sent as a custom event with the action
            // "loginRole".
            CustomGismEvent customGismEvent = GismEventBuilder.onCustomEvent()
                    .action("loginRole")
                    .putKeyValue("role_id",requestModel.getParams().get("role_id"))
                    .putKeyValue("role_name",requestModel.getParams().get("role_name"))
                    .build();
            GismSDK.onEvent(customGismEvent);
        }
    }

    public void ucRegister(){
        // The event is reported only for a user whom the user model marks as both new and
        // reportable. getUserModel is called three times here and must return a non-null model.
        if(ParamUtil.isUseUC()&&ParamUtil.getUserModel().is_newuser()&&ParamUtil.getUserModel().is_report()) {
            RegisterGismEvent registerGismEvent = GismEventBuilder
                    .onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType("xipu")
                    .putKeyValue("open_id",ParamUtil.getUserModel().getOpenid())
                    .build();
            GismSDK.onEvent(registerGismEvent);
        }
    }

    public void ucPayInfo(String order,boolean isReport,int amount){
        // This line is logged before the feature check, so it appears even when reporting is off.
        Log.d("XiPuSDK_TAG","is_report: "+isReport+" ,report_amount: "+amount);
        if(ParamUtil.isUseUC()) {
            if(isReport) {
                Log.d("XiPuSDK_TAG", "uc pay");
                PayGismEvent payGismEvent = GismEventBuilder
                        .onPayEvent()
                        .isPaySuccess(true)
                        .payAmount(amount/100)
                        .contentType("type")
                        .contentName("钻石")
                        .contentID(Long.valueOf(order))
                        .contentNum(1)
                        .payChannelName("xipu")
                        .moneyType("人民币")
                        .build();
                GismSDK.onEvent(payGismEvent);
            }
        }
    }
}
