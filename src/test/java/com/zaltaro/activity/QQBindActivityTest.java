/*
 * Checks QQBindActivity. send logs in, opens the screen via AppSdk.AppQQBindInterface, types a QQ
 * number and taps send. With a number, the screen finishes with RESULT_OK, puts the server's
 * message in the "msg" extra and shows the same text as a toast. An empty number shows the
 * qq_bind_empty toast and leaves the /Email/SendForBindQQ hit count unchanged.
 */
package com.zaltaro.activity;

import static com.zaltaro.activity.BindPhoneActivityTest.login;
import static com.zaltaro.activity.BindPhoneActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import com.zaltaro.TestSupport;
import com.zaltaro.appsdk.R;
import com.zaltaro.standin.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QQBindActivityTest {

    private QQBindActivity send(String qq) {
        login();
        QQBindActivity a = open(QQBindActivity.class, AppSdk::AppQQBindInterface);
        a.<EditText>findViewById(R.id.et_qq).setText(qq);
        a.findViewById(R.id.btn_send).performClick();
        return a;
    }

    @Test
    public void sendFinishesWithServerMessage() {
        QQBindActivity a = send("10001");
        TestSupport.waitFor(a::isFinishing);
        String msg = "绑定邮件已发送至 10001@qq.com";
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(msg, shadowOf(a).getResultIntent().getStringExtra("msg"));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNumberSendsNothing() {
        // This is read before send, because send's login also talks to the server. Only the bind
        // path's count is compared.
        int sent = StandInServer.start().hits("/Email/SendForBindQQ");
        QQBindActivity a = send("");
        assertEquals(a.getString(R.string.qq_bind_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StandInServer.start().hits("/Email/SendForBindQQ"));
    }
}
