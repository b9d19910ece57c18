/*
 * Declares three no-argument notifications, showTips, hideTips and onShake, for an implementer.
 */
package com.valtavo.msdk.callback;

/**
 * 悬浮球拖动监听
 */
public interface XiPuBallMoveListener {
    void showTips();

    void hideTips();

    void onShake();
}
