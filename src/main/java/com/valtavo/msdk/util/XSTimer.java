/*
 * Turns a TextView into a resend countdown. start disables the view and shows the remaining
 * seconds once per second. When the time runs out, or stop is called, the view is re-enabled and
 * shows its original text again, which was captured at construction.
 */
package com.valtavo.msdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时器
 */
public class XSTimer {
    private String defStr;
    private CountDownTimer timer;
    private TextView mTv;
    /**
     * Remaining time in milliseconds, updated on each tick and reset to 60 seconds after every
     * run.
     */
    private long millis = 60000;

    public XSTimer(TextView mTv) {
        this.mTv = mTv;
        defStr = this.mTv.getText().toString();
    }

    // 开始倒计时
    public void start() {
        // Calling start again while a countdown is running does nothing.
        if (timer == null) {
            timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    millis = millisUntilFinished;
                    // Integer division drops the fraction: 42500 ms left shows "42秒后重发".
                    String str = millis / 1000 + "秒后重发";
                    mTv.setText(str);
                }

                @Override
                public void onFinish() {
                    timeClear();
                }
            };
            timer.start();
            mTv.setEnabled(false);
        }
    }

    // 停止倒计时
    public void stop() {
        if (timer == null) return;
        timer.cancel();
        timeClear();
    }

    private void timeClear() {
        if (mTv != null) {
            mTv.setEnabled(true);
            mTv.setText(defStr);
        }
        millis = 60000;
        // Clearing the timer lets the next start build a fresh countdown.
        timer = null;
    }
}
