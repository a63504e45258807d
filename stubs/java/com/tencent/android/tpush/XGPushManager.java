// Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushManager; not the real SDK. It only logs; the
// device token is the MD5 hex of ANDROID_ID + package name.
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class XGPushManager {

    private static final String TAG = "XGPush";

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        String token;
        try {
            token = deviceToken(context);
        } catch (Exception e) {
            Log.e(TAG, "register failed, account=" + account, e);
            if (callback != null) {
                callback.onFail(null, -1, e.toString());
            }
            return;
        }
        Log.d(TAG, "registered, account=" + account + ", token=" + token);
        if (callback != null) {
            // Here the callback runs at once on the caller's thread. The real XG SDK reports the
            // result asynchronously, after contacting its server.
            callback.onSuccess(token, 0);
        }
    }

    public static void registerPush(Context context) {
        Log.d(TAG, "registered without account, package=" + context.getPackageName());
    }

    public static void unregisterPush(Context context) {
        Log.d(TAG, "unregistered, package=" + context.getPackageName());
    }

    private static String deviceToken(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
