package com.zaltaro.bean;

/**
 * 支付会话秘钥返回信息
 */
public class SJMsg extends AppMessage {
}
