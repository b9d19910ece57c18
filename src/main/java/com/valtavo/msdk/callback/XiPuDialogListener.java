/*
 * Declares a two-outcome callback, onConfirm or onCancel, neither of which carries data.
 */
package com.valtavo.msdk.callback;

/**
 * 弹框结果监听
 */
public interface XiPuDialogListener {
    void onConfirm();

    void onCancel();
}
