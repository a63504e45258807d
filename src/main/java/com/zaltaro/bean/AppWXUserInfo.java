/*
 * Public-field holder for the user info reply; each field stays null, and isSuccess false, unless
 * filled in, the privilege list included.
 */
package com.zaltaro.bean;

import java.util.ArrayList;

/**
 * 微信用户个人信息
 */
public class AppWXUserInfo {
    public boolean isSuccess;
    public String errcode;
    public String errmsg;
    public String openid;
    public String nickname;
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public ArrayList<String> privilege;
    public String unionid;
}
