/*
 * Public-field holder for the code-to-token reply; isSuccess defaults to false, and expires_in is
 * kept as a string.
 */
package com.zaltaro.bean;

/**
 * 微信通过code获取token的返回值
 */
public class AppWXTokenByCode {
    public boolean isSuccess;
    public String errcode;
    public String errmsg;
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
