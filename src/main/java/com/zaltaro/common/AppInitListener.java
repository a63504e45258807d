/*
 * Callback with a single Success method that receives a message string; no failure callback is
 * declared.
 */
package com.zaltaro.common;

/**
 * 初始化结果回调
 */
public interface AppInitListener {
    void Success(String msg);
}
