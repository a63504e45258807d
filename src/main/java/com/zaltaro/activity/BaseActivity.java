/*
 * Base for the SDK screens: it removes the title bar and resolves layouts, views and strings by
 * resource name at run time, so subclasses need no compile-time R references.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;

/**
 * SDK界面的基类: 无标题栏, 按名称查找资源
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which each subclass calls after super.onCreate;
        // requesting a window feature once content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Resolves against the host app's R class through getPackageName; an unknown name yields 0,
     * which Utils logs.
     */
    protected int getResId(String type, String name) {
        return Utils.getResourceIdByName(getPackageName(), type, name);
    }

    protected View findViewByName(String name) {
        return findViewById(getResId("id", name));
    }

    /**
     * 显示名为name的字符串资源
     */
    protected void showMsg(String name) {
        AppConfig.showToast(this, getString(getResId("string", name)));
    }
}
