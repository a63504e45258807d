/*
 * Bind or real-name reply extending BaseResp; userName and password have setters only, so nothing
 * reads them through this type.
 */
package com.zaltaro.bean;

/**
 * 绑定手机/实名认证返回信息
 */
public class BindMsg extends BaseResp {
    private String userName;
    private String password;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
