/*
 * Order fields filled from a server reply: id, pay method, amount and unionTn, all with setters
 * only. payMethod and amount are ints that stay 0 when never set.
 */
package com.zaltaro.bean;

/**
 * 订单信息
 */
public class OrderInfo {
    private String orderId;
    private int payMethod;
    private int amount;
    private String unionTn;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setUnionTn(String unionTn) {
        this.unionTn = unionTn;
    }
}
