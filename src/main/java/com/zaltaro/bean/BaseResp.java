/*
 * Adds an integer retCode to AppMessage; it stays 0 if the reply never sets it.
 */
package com.zaltaro.bean;

/**
 * 通用简单返回信息
 */
public class BaseResp extends AppMessage {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
