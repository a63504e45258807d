/*
 * Static helpers for reflective resource lookup by name and for reading device identity strings.
 */
package com.zaltaro.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * 按名称查找资源ID, 如 getResourceIdByName(pkg, "layout", "app_register")
     */
    public static int getResourceIdByName(String packageName, String type, String name) {
        try {
            // Reads a static field of the nested R class: package com.pkg, type layout, name
            // app_login reads com.pkg.R$layout.app_login; a missing class or field is logged and
            // returns 0.
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "resource not found: " + type + "/" + name);
            return 0;
        }
    }

    /**
     * 设备原始ID
     */
    public static String getDeviceID(Context context) {
        // Reads ANDROID_ID from the secure settings through the context's ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备硬件属性
     */
    public static String getDeviceAttributes(Context context) {
        // Comma-joined key=value pairs from Build, ending with sdk as the integer API level and
        // release as the version string.
        return "brand=" + Build.BRAND + ",manufacturer=" + Build.MANUFACTURER + ",model="
                + Build.MODEL + ",device=" + Build.DEVICE + ",hardware=" + Build.HARDWARE
                + ",sdk=" + Build.VERSION.SDK_INT + ",release=" + Build.VERSION.RELEASE;
    }
}
