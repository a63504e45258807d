// Stand-in for NoHttp's com.yolanda.nohttp.rest.Response (a parsed response); not the real library.
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
