/*
 * Reports whether the device looks like an emulator; it returns true as soon as any one of six
 * case-sensitive substring tests on the Build fingerprint, model, manufacturer or product matches.
 */
package com.ixtano.util.check;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测
 */
public class SOEmulatorUtil {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk");
    }
}
