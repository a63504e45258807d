package com.zaltaro.common;

public final class BuildConfig {
    public static final boolean DEBUG = true;

    /**
     * 只在DEBUG时输出的日志
     */
    public static class Log {
        public static void e(String tag, String msg) {
            if (DEBUG) {
                android.util.Log.e(tag, msg);
            }
        }
    }
}
