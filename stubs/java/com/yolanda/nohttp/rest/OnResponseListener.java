// Stand-in for NoHttp's com.yolanda.nohttp.rest.OnResponseListener (request callbacks, on the main thread); not the real library.
package com.yolanda.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
