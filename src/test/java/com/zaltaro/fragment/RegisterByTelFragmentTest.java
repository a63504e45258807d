/*
 * Tests phone registration in RegisterActivity, whose frame first shows RegisterByTelFragment. The
 * fields are created per test, so each test gets a fresh activity, and views are found by resource
 * name in the com.zaltaro.appsdk package. The full path requests a code, reads the issued code
 * back from StandInServer and registers. It then logs in with the returned username and password
 * through WebApi to prove the account exists. The other tests cover a wrong code, an empty phone
 * and closing the screen.
 */
package com.zaltaro.fragment;

import static com.zaltaro.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaltaro.activity.RegisterActivity;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;
import com.zaltaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RegisterByTelFragmentTest {
    /**
     * Started before the activity is built, so the server is ready for anything the activity sends
     * while it is being created.
     */
    StandInServer server = StandInServer.start();
    RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

    static int id(String type, String name) {
        return Utils.getResourceIdByName("com.zaltaro.appsdk", type, name);
    }

    TextView view(String name) {
        return (TextView) activity.findViewById(id("id", name));
    }

    /**
     * A shared check for tests that end the screen: the activity must be finishing with RESULT_OK
     * before the result intent is read.
     */
    Intent result() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void registersWithTheIssuedCode() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(id("id", "frame"))
                instanceof RegisterByTelFragment);
        // Clears any token left by earlier tests, so the non-null check at the end proves this
        // registration stored a new one.
        AppConfig.getInstance().setAccess_token(null);
        view("et_phone").setText("13800000001");
        view("btn_get_code").performClick();
        // The code is issued after the click. Waiting until the server has one for this number
        // keeps a null code from being typed.
        waitFor(() -> server.codeFor("13800000001") != null);
        view("et_code").setText(server.codeFor("13800000001"));
        view("btn_register").performClick();
        waitFor(activity::isFinishing);

        Intent data = result();
        assertEquals("0", data.getStringExtra("userType"));
        assertNotNull(AppConfig.getInstance().getAccess_token());
        // the server logs the returned account in, with the returned uid
        final LoginMsg[] login = new LoginMsg[1];
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", data.getStringExtra("username"));
        params.put("Password", data.getStringExtra("password"));
        WebApi.startThreadRequest(WebApi.ACTION_LOGON, new ApiRequestListener() {
            public void onSuccess(int action, Object r) {
                login[0] = (LoginMsg) r;
            }

            public void onError(int action, int status) {
            }
        }, params, "key");
        // The login answer arrives through the listener after this call returns, so the test polls
        // until it is stored.
        waitFor(() -> login[0] != null);
        assertTrue(login[0].isResult());
        // The uid from the login matches the registered uid, which ties the result intent to a
        // real server account.
        assertEquals(data.getStringExtra("uid"), login[0].getUid());
    }

    @Test
    public void wrongCodeStaysWithTheServersMessage() {
        // No code was requested for this number, so 000000 is not an issued code and the server
        // must reject it.
        view("et_phone").setText("13800000002");
        view("et_code").setText("000000");
        view("btn_register").performClick();
        // The server's refusal arrives after the click, so the test waits for a toast before
        // comparing it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPhoneSendsNothing() throws Exception {
        int sent = server.requests().size();
        view("et_code").setText("123456");
        view("btn_get_code").performClick();
        view("btn_register").performClick();
        // There is no event to wait for when nothing should be sent. This pause gives any stray
        // request time to reach the server before the count is compared.
        Thread.sleep(300);
        assertEquals(sent, server.requests().size());
        // After both clicks with an empty phone, the latest toast must be phone_empty.
        assertEquals(activity.getString(id("string", "phone_empty")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeReturnsNoAccount() {
        activity.findViewById(id("id", "iv_close")).performClick();
        // Closing still finishes with RESULT_OK, but the username extra is empty instead of naming
        // an account.
        assertEquals("", result().getStringExtra("username"));
    }
}
