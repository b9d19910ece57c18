/*
 * Provides one lazily created MarqueeManager through getInstance; the class has no other members.
 */
package com.valtavo.msdk.util;

/**
 * 跑马灯管理类
 */

public class MarqueeManager {
    private static MarqueeManager mInstance;

    public static MarqueeManager getInstance() {
        if (mInstance == null) {
            synchronized (MarqueeManager.class) {
                if (mInstance == null)
                    mInstance = new MarqueeManager();
            }
        }
        return mInstance;
    }


}
