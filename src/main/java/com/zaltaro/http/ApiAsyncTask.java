package com.zaltaro.http;

/**
 * 异步http请求, start()后在后台线程执行
 */
public abstract class ApiAsyncTask extends Thread {
}
