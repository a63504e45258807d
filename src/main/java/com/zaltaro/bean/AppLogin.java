/*
 * Serializable map of named string parameters; setParam replaces an existing value, and getParam
 * returns null for a name never set.
 */
package com.zaltaro.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 游戏传给登录界面的参数, 如 openVoucherashx
 */
public class AppLogin implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> params = new HashMap<String, String>();

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public String getParam(String name) {
        return params.get(name);
    }
}
