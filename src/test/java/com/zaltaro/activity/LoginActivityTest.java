/*
 * Robolectric tests of LoginActivity against a StandInServer. They cover guest login, automatic
 * login with the saved account, login after a register result, a refused saved account and an
 * empty register result. A finished screen with RESULT_OK and its result intent count as a
 * successful login.
 */
package com.zaltaro.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltaro.TestSupport;
import com.zaltaro.common.AccountPreferences;
import com.zaltaro.common.Utils;
import com.zaltaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final StandInServer server = StandInServer.start();

    private static LoginActivity open() {
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private static void click(Activity a, String id) {
        // Ids are resolved by name in the app package, as the SDK screens do.
        a.findViewById(Utils.getResourceIdByName(a.getPackageName(), "id", id)).performClick();
    }

    /** Logs a guest in and returns the result; the guest is then the saved account. */
    private static Intent loggedIn(LoginActivity a, String button) {
        if (button != null) click(a, button);
        // A null button means the screen should log in by itself, so only the finish is waited
        // for.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void savedAccountLogsInByItself() {
        Intent first = loggedIn(open(), "btn_try_play");
        int logins = server.hits("/Login/Do");
        Intent second = loggedIn(open(), null);
        // Exactly one more /Login/Do request and the same uid show that the saved guest account
        // was used.
        assertEquals(logins + 1, server.hits("/Login/Do"));
        assertEquals(first.getStringExtra("uid"), second.getStringExtra("uid"));
    }

    @Test
    public void registerResultLogsIn() {
        Intent guest = loggedIn(open(), "btn_try_play");
        // Clearing the saved account keeps the new screen from logging in by itself before the
        // register result arrives.
        new AccountPreferences(RuntimeEnvironment.getApplication()).clear();
        LoginActivity a = open();
        click(a, "btn_phone");
        Intent reg = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
        shadowOf(a).receiveResult(reg, Activity.RESULT_OK, guest);
        assertEquals(guest.getStringExtra("uid"), loggedIn(a, null).getStringExtra("uid"));
    }

    @Test
    public void refusedLoginStaysOpen() {
        Intent guest = loggedIn(open(), "btn_try_play");
        // Keeps the guest's name but saves a wrong password, so the automatic login is refused.
        new AccountPreferences(RuntimeEnvironment.getApplication()).saveAccount(guest.getStringExtra("username"), "changed", "1", "");
        LoginActivity a = open();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void closedRegisterLeavesScreenOpen() throws Exception {
        LoginActivity a = open();
        click(a, "btn_phone");
        int before = server.requests().size();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("username", ""));
        // Gives any background request time to reach the server, then idles the looper once, since
        // the condition is already true.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(before, server.requests().size());
        assertFalse(a.isFinishing());
    }
}
