package com.zaltaro.http;

/**
 * http请求结果回调, 在主线程调用
 */
public interface ApiRequestListener {
    void onSuccess(int action, Object result);

    /**
     * @param statusCode http状态码; 请求或解析失败时为负数
     */
    void onError(int action, int statusCode);
}
