/*
 * Entry point for the web payment redirect: hands the result code from the intent data to
 * SDKHost.payCallback and closes at once.
 */
package com.seltedor.sdkpayhost;

import android.app.Activity;
import android.os.Bundle;

public class PayCallbackActivity extends Activity {

    //表明支付结果  webView支付回调后跳转
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scheme = this.getIntent().getScheme();
        String dataString = this.getIntent().getDataString();
        System.out.println("scheme=" + scheme);
        System.out.println("dataString=" + dataString);
        // Data ending in /1 yields 1; null data or a non-numeric tail throws.
        String result = dataString.substring(dataString.lastIndexOf("/") + 1);
        SDKHost.payCallback(Integer.parseInt(result));
        finish();
    }
}
