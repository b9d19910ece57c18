package com.valtavo.msdk.callback;

/**
 * 游戏实现的SDK回调
 */
public interface XiPuSDKCallback {

    /**
     * 登录成功
     *
     * @param openId      用户唯一标识
     * @param accessToken 登录凭证
     */
    void loginSuccess(String openId, String accessToken);

    /**
     * 切换账号（注销、修改密码后）
     */
    void changeAccount();

    /**
     * 退出游戏
     */
    void exit();
}
