/*
 * Persists accounts in the private app_sdk_account preferences file. Plain and WeChat accounts
 * share one save routine with different keys: saveAccountWX prefixes each key with wx_, while the
 * getters read only the unprefixed keys.
 */
package com.zaltaro.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的登录账号
 */
public class AccountPreferences {
    private static final String NAME = "app_sdk_account";
    private static final String WX = "wx_";
    private final SharedPreferences sp;

    public AccountPreferences(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void saveAccount(String userName, String password, String userType, String uid) {
        // The empty prefix gives the keys userName, password, userType and uid, which getUserName
        // and getPassword read.
        save("", userName, password, userType, uid);
    }

    public void saveAccountWX(String unionId, String password, String userType, String uid) {
        save(WX, unionId, password, userType, uid);
    }

    private void save(String prefix, String userName, String password, String userType, String uid) {
        // commit writes synchronously, so the values are stored before the call returns; the
        // returned success flag is not checked.
        sp.edit().putString(prefix + "userName", userName).putString(prefix + "password", password)
                .putString(prefix + "userType", userType).putString(prefix + "uid", uid).commit();
    }

    /**
     * @param type 最后一次登录方式, 如 "WX"
     */
    public void saveLastLogin(String type) {
        sp.edit().putString("lastLogin", type).commit();
    }

    public String getUserName() {
        return sp.getString("userName", "");
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public void clear() {
        // Removes every key in the file, including the wx_ entries and lastLogin.
        sp.edit().clear().commit();
    }
}
