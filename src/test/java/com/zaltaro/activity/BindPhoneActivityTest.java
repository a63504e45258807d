/*
 * Robolectric tests of BindPhoneActivity, opened through AppSdk's bind-phone and bind-account
 * calls. Each test logs in a new guest on the StandInServer, opens the screen the SDK starts and
 * requests an SMS code. It then reads the code the server issued for that phone and binds with it
 * or with a wrong one. Finally it checks the tips view, the result code and the message.
 */
package com.zaltaro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.zaltaro.TestSupport;
import com.zaltaro.appsdk.R;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.common.AppConfig;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;
import com.zaltaro.standin.StandInServer;
import java.util.HashMap;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    // logs in a new stand-in guest, returns its OpenID
    static String login() {
        StandInServer.start();
        AppTestPlay[] p = new AppTestPlay[1];
        WebApi.startThreadRequest(WebApi.ACTION_TESTPLAY, new ApiRequestListener() {
            public void onSuccess(int action, Object r) { p[0] = (AppTestPlay) r; }
            public void onError(int action, int status) {}
        }, new HashMap<>(), null);
        TestSupport.waitFor(() -> p[0] != null);
        // Saved as the current account so that the bind calls that follow act for this guest.
        AppConfig.getInstance().saveMap(p[0].getUserName(), p[0].getPassWord(), "1", p[0].getOpenId());
        return p[0].getOpenId();
    }

    // a game calls AppSdk; builds the screen it started
    static <T extends Activity> T open(Class<T> c, Consumer<Activity> sdk) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.accept(game);
        // Takes the intent the SDK call started for result, so each AppSdk call passed here must
        // start an activity that way.
        Intent i = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private BindPhoneActivity bind(boolean account, boolean rightCode) {
        // Appending the new guest's OpenID gives each test a phone number of its own.
        String phone = "13800" + login();
        BindPhoneActivity a = open(BindPhoneActivity.class,
                account ? AppSdk::AppBindAccountInterface : AppSdk::AppBindPhoneInterface);
        a.<EditText>findViewById(R.id.et_phone).setText(phone);
        a.findViewById(R.id.btn_get_code).performClick();
        // The first toast marks the answer to the code request, after which the server holds a
        // code for this phone.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        String code = StandInServer.start().codeFor(phone);
        // Prefixing 1 makes the code longer, so it always differs from the issued one.
        a.<EditText>findViewById(R.id.et_code).setText(rightCode ? code : "1" + code);
        a.findViewById(R.id.btn_bind).performClick();
        // Waits for either outcome: success finishes the screen, and failure shows a second toast.
        TestSupport.waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() == 2);
        return a;
    }

    @Test
    public void bindPhoneFinishesWithBindPhoneCode() {
        BindPhoneActivity a = bind(false, true);
        // The tips view is hidden for phone binding and shown for account binding.
        assertEquals(View.GONE, a.findViewById(R.id.tv_tips).getVisibility());
        assertEquals(AppSdk.BIND_PHONE_CODE, shadowOf(a).getResultCode());
        assertEquals("绑定成功", shadowOf(a).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void bindAccountShowsTipsAndUsesBindResultCode() {
        BindPhoneActivity a = bind(true, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tips).getVisibility());
        assertEquals(AppSdk.BIND_RESULT_CODE, shadowOf(a).getResultCode());
    }

    @Test
    public void wrongCodeKeepsScreenWithMessage() {
        BindPhoneActivity a = bind(false, false);
        assertFalse(a.isFinishing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
