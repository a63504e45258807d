/*
 * A minimal host game for the tests. onCreate calls AppSdk.AppInitInterface with fixed demo values
 * before anything else, and a single button starts the SDK login. onActivityResult keeps the
 * returned intent in result and prints its extras.
 */
package com.zaltaro.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.bean.AppLogin;

/** The host game's part: init in onCreate, login from a button, read the result. */
public class GameActivity extends Activity {
    /**
     * Package-private, so GameActivityTest can click it directly.
     */
    Button login;
    Intent result;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        AppSdk.AppInitInterface(this, 1001, "demo-key", "demo", msg -> System.out.println("init: " + msg));
        login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(v -> AppSdk.AppLoginInterface(this, new AppLogin()));
        setContentView(login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No filtering by request code, so any result replaces the stored intent, not only the
        // login result.
        result = data;
        System.out.println("requestCode=" + requestCode + " resultCode=" + resultCode);
        for (String key : data.getExtras().keySet()) {
            System.out.println("  " + key + "=" + data.getStringExtra(key));
        }
    }
}
