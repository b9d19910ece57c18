/*
 * Chooses a base storage directory and builds file paths under the app's own part of it.
 */
package com.ixtano.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件路径工具类
 */
public class SOFileUtil {

    /**
     * 存储根目录：外部存储可用时取外部存储，否则取应用目录
     *
     * @param isAppDir true 取应用自己的目录
     */
    public static String getSDPath(Context context, boolean isAppDir) {
        // The external root is used only when the caller asks for it and media is mounted;
        // otherwise the app-specific external directory is used, or internal files when that is
        // null.
        if (!isAppDir && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static boolean isFolderExist(String path) {
        return new File(path).isDirectory();
    }

    /**
     * 应用目录下folder中名为name的文件路径，目录不存在时创建
     */
    public static String obtainFilePath(Context context, String folder, String name) {
        File dir = new File(getSDPath(context, true), folder);
        // mkdirs returns false both on failure and when the folder already exists, and the path is
        // returned either way.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
