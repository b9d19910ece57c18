/*
 * Shows toasts styled with the xp_toast_show background through an application context stored once
 * by init; until init runs, every show call does nothing.
 */
package com.ixtano.util.toast;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.util.R;

/**
 * 全局Toast：启动时交给它应用上下文
 */
public class SOToastUtil {

    private static Context mContext;

    public static void init(Context context) {
        // The application context outlives any single activity, so holding it statically keeps no
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (mContext == null) {
            return;
        }
        // Calls from other threads are reposted to the main looper and run again there, so the
        // toast is always built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg, duration);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(mContext, msg, duration);
        TextView view = new TextView(mContext);
        view.setText(msg);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.xp_toast_show);
        toast.setView(view);
        toast.show();
    }
}
