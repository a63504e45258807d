// Stand-in for NoHttp's com.yolanda.nohttp.RequestMethod (HTTP client library); not the real library.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET,
    POST
}
