/*
 * Order reply wrapping an OrderInfo, which has a setter but no getter.
 */
package com.zaltaro.bean;

/**
 * 获取订单返回信息
 */
public class GetOrderResp extends AppMessage {
    private OrderInfo orderInfo;

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
