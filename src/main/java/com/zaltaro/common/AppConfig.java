/*
 * Process-wide singleton holding the app settings and the signed-in user in memory. init must
 * supply a Context before anything uses getContext, such as LocationUtil.startLocation or the
 * preference wipe in clearCache. Login screens fill the user fields through saveMap, setUserType
 * and setAccess_token, other screens read them back, and clearCache resets them. Two static
 * helpers deliver a string to a Handler and show a short toast.
 */
package com.zaltaro.common;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * SDK的配置和当前登录用户
 */
public class AppConfig {
    private static AppConfig instance;

    private Context context;
    private int appId;
    private String appKey;
    private String source;
    private String openVoucherashx;
    private boolean test;

    private String userName;
    private String password;
    private String userType;
    private String uid;
    private String access_token;

    /**
     * synchronized, so two threads calling it for the first time at once still share one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOpenVoucherashx() {
        return openVoucherashx;
    }

    public void setOpenVoucherashx(String openVoucherashx) {
        this.openVoucherashx = openVoucherashx;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    /**
     * 保存当前登录用户
     */
    public void saveMap(String userName, String password, String userType, String uid) {
        this.userName = userName;
        this.password = password;
        this.userType = userType;
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * 登出: 清除当前用户和保存的账号
     */
    public void clearCache() {
        // Reuses saveMap to null the four user fields; the token is cleared separately because
        // saveMap does not touch it.
        saveMap(null, null, null, null);
        access_token = null;
        // Without init, only the in-memory state is cleared and the saved accounts remain.
        if (context != null) {
            new AccountPreferences(context).clear();
        }
    }

    public static void requestSuccess(String msg, Handler handler, int what) {
        // msg becomes Message.obj and what identifies the message; the Handler receives it on its
        // own thread.
        handler.sendMessage(handler.obtainMessage(what, msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
