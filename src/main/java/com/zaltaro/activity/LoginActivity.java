/*
 * Offers three ways in: a WeChat auth request, phone registration through RegisterActivity, and a
 * guest account from the server, plus automatic login with the account saved in
 * AccountPreferences. Registration results and saved accounts both go through logon, which
 * remembers the credentials because the LoginMsg reply lacks them. Each successful server reply
 * ends in loginSuccess, which stores the account in preferences and AppConfig before returning
 * RESULT_OK with the extras. The WeChat path only sends the request; its answer arrives outside
 * this activity.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.common.AccountPreferences;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.WeChatShare;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;

import java.util.HashMap;

/**
 * 类 名 称：LoginActivity 功能说明： 登录视图 (微信/手机/试玩, 有保存的账号时自动登录)
 * 结果: RESULT_OK + username, password, retMsg, uid, userType, token
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ApiRequestListener {
    private static final String TAG = "LoginActivity";

    private View btnWechat;
    private View btnPhone;
    private View btnTryPlay;
    /* 正在用Login/Do登录的账号 */
    private String userName;
    /**
     * Paired with userName and read back in onSuccess for ACTION_LOGON, since that reply carries
     * no credentials.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("layout", "app_login"));

        btnWechat = findViewByName("btn_wechat");
        btnPhone = findViewByName("btn_phone");
        btnTryPlay = findViewByName("btn_try_play");
        btnWechat.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnTryPlay.setOnClickListener(this);

        // 自动登录: 上次登录保存的账号
        AccountPreferences accountPreferences = new AccountPreferences(this);
        // getUserName defaults to an empty string, so a first launch skips this and waits for a
        // button; with a saved account the request starts before the user picks anything.
        if (!TextUtils.isEmpty(accountPreferences.getUserName())) {
            logon(accountPreferences.getUserName(), accountPreferences.getPassword());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnWechat) {
            wechatLogin();
        } else if (v == btnPhone) {
            startActivityForResult(new Intent(this, RegisterActivity.class), AppSdk.REGISTER_CODE);
        } else if (v == btnTryPlay) {
            // A guest account needs only the app id and source; its credentials come back in the
            // AppTestPlay reply.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("AppID", AppConfig.getInstance().getAppId());
            params.put("Source", AppConfig.getInstance().getSource());
            WebApi.startThreadRequest(WebApi.ACTION_TESTPLAY, this, params,
                    AppConfig.getInstance().getAppKey());
        }
    }

    // 微信授权登录, 结果由游戏的WXEntryActivity交给AppSdk.setLoginData
    private void wechatLogin() {
        String appId = WeChatShare.getWXAppId(this);
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The timestamp makes each request's state distinct: login_ followed by the current
        // milliseconds.
        req.state = "login_" + System.currentTimeMillis();
        // sendReq only reports whether the request was handed off; false is logged and nothing
        // else happens.
        boolean sent = api.sendReq(req);
        Log.d(TAG, "WeChat login sendReq sent=" + sent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册界面关闭时username为空, 停留在登录界面
        if (requestCode == AppSdk.REGISTER_CODE && data != null
                && !TextUtils.isEmpty(data.getStringExtra("username"))) {
            // Registration hands back plain credentials, which go through the same path as a saved
            // account.
            logon(data.getStringExtra("username"), data.getStringExtra("password"));
        }
    }

    // 账号密码登录
    private void logon(String user, String pwd) {
        userName = user;
        password = pwd;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", user);
        params.put("Password", pwd);
        WebApi.startThreadRequest(WebApi.ACTION_LOGON, this, params,
                AppConfig.getInstance().getAppKey());
    }

    @Override
    public void onSuccess(int action, Object result) {
        AppMessage msg = (AppMessage) result;
        // Failure is checked before the action, so any rejected reply shows the server message and
        // keeps the screen open.
        if (!msg.isResult()) {
            AppConfig.showToast(this, msg.getMsg());
        } else if (action == WebApi.ACTION_TESTPLAY) {
            // Relies on WebApi producing an AppTestPlay for this action; its open id is passed
            // where loginSuccess takes the uid.
            AppTestPlay guest = (AppTestPlay) result;
            loginSuccess(guest.getUserName(), guest.getPassWord(), guest.getUserType(),
                    guest.getOpenId(), guest.getToken(), guest.getMsg());
        } else if (action == WebApi.ACTION_LOGON) {
            LoginMsg login = (LoginMsg) result;
            // userName and password are the values set by the latest logon call.
            loginSuccess(userName, password, login.getUserType(), login.getUid(),
                    login.getAccess_token(), login.getMsg());
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        Log.d(TAG, "action=" + action + ",status=" + statusCode);
        showMsg("net_error");
    }

    // 登录成功: 保存账号, 返回结果给游戏
    private void loginSuccess(String user, String pwd, String userType, String uid,
                              String token, String retMsg) {
        // Saving to preferences first lets the next onCreate log in automatically; guest accounts
        // are saved the same way.
        new AccountPreferences(this).saveAccount(user, pwd, userType, uid);
        // AppConfig holds the in-memory user that the other screens read through getUserName.
        AppConfig.getInstance().saveMap(user, pwd, userType, uid);
        AppConfig.getInstance().setUserType(userType);
        AppConfig.getInstance().setAccess_token(token);

        Intent data = new Intent();
        data.putExtra("username", user);
        data.putExtra("password", pwd);
        data.putExtra("retMsg", retMsg);
        data.putExtra("uid", uid);
        data.putExtra("userType", userType);
        data.putExtra("token", token);
        setResult(RESULT_OK, data);
        finish();
    }
}
