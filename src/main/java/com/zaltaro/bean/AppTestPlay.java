/*
 * Guest account reply. It extends AppMessage so result and msg can be checked before the
 * credentials are used; LoginActivity passes openId where it otherwise passes a uid and saves
 * userName and passWord like a normal account.
 */
package com.zaltaro.bean;

/**
 * 试玩账号信息
 */
public class AppTestPlay extends AppMessage {
    private String openId;
    private String userName;
    private String passWord;
    private String token;
    private String userType;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
