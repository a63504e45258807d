// Stand-in for NoHttp's com.yolanda.nohttp.rest.Request (a request that parses its body to T); not the real library.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

public abstract class Request<T> {

    final String url;
    final RequestMethod method;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Turns a 200 response body into the result. */
    protected abstract T parse(byte[] body) throws Exception;
}
