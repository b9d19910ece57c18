/*
 * Keeps a single accelerometer watcher that fires one shake callback and then unregisters itself.
 * setOnShakeListener both stores the callback and registers for sensor events, so calling it again
 * re-arms detection. stop unregisters but keeps the stored callback.
 */
package com.valtavo.msdk.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：检测到摇动时回调一次并停止监听
 */
public class XPSensorEventListener implements SensorEventListener {

    /**
     * 去掉重力后的加速度阈值
     */
    private static final float SHAKE_THRESHOLD = 12f;
    private static XPSensorEventListener mInstance;
    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;

    public interface OnShakeListener {
        void onShake();
    }

    private XPSensorEventListener(Context context) {
        // Uses the application context so the singleton holds no activity.
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The context from the first call is the one kept, and contexts passed on later calls are
     * ignored.
     */
    public static synchronized XPSensorEventListener getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XPSensorEventListener(context);
        }
        return mInstance;
    }

    /**
     * 开始监听加速度传感器
     */
    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
        // When there is no sensor service or no accelerometer, nothing registers and the callback
        // never fires.
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude of the acceleration minus standard gravity, near 0 at rest. Example: (0, 9.8,
        // 22) gives about 24.08 - 9.81 = 14.27, which is above 12, so it counts as a shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration > SHAKE_THRESHOLD && mOnShakeListener != null) {
            // The listener is captured and the sensor unregistered before the callback runs, so
            // each registration fires at most once.
            OnShakeListener listener = mOnShakeListener;
            stop();
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
