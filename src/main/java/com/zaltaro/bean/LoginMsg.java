/*
 * Login or registration reply that adds uid, access token and user type to AppMessage.
 * LoginActivity reads all three after checking result, then keeps the token in AppConfig.
 */
package com.zaltaro.bean;

/**
 * 登录/注册返回信息
 */
public class LoginMsg extends AppMessage {
    private String uid;
    private String access_token;
    private String userType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
