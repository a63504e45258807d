// Stand-in for NoHttp's com.yolanda.nohttp.Headers (response headers); not the real library.
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> values;

    public Headers(Map<String, List<String>> values) {
        this.values = values;
    }
}
