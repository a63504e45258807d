/*
 * Reg or RegOrLogin reply: LoginMsg's uid, token and user type plus username and password, so a
 * caller can save an account without having sent those credentials.
 */
package com.zaltaro.bean;

/**
 * 注册或登录(Reg/RegOrLogin)返回信息
 */
public class RegOrLoginResp extends LoginMsg {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
