/*
 * Nickname fetch reply with its own result flag. Unlike the other replies it does not extend
 * AppMessage and carries its message in retMsg, so callers must not cast it to AppMessage.
 */
package com.zaltaro.bean;

/**
 * 获取昵称返回信息
 */
public class NicknameMsg {
    private boolean result;
    private String retMsg;
    private String nickName;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
