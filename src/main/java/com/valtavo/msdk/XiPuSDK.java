/*
 * Keeps one process-wide instance: the private constructor leaves getInstance as the only creator,
 * and synchronized stops two threads from each making one.
 */
package com.valtavo.msdk;

/**
 * SDK入口：游戏通过 XiPuSDK.getInstance() 调用
 */
public class XiPuSDK extends BXiPuSDK {

    private static XiPuSDK mInstance;

    private XiPuSDK() {
    }

    /**
     * 须在主线程首次调用（内部创建Handler）
     */
    public static synchronized XiPuSDK getInstance() {
        if (mInstance == null) {
            mInstance = new XiPuSDK();
        }
        return mInstance;
    }
}
