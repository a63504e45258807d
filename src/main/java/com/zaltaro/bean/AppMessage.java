/*
 * Base reply holding a success flag and a server message; result is false until set, so a reply
 * that never sets it reads as a failure.
 */
package com.zaltaro.bean;

/**
 * 服务器返回的结果和消息
 */
public class AppMessage {
    private boolean result;
    private String msg;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
