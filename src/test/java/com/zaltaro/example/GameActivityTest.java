/*
 * Tests a full guest login from the example host. Clicking the host's button must start
 * LoginActivity for a result with LOGIN_RESULT_CODE. The test builds that activity from the
 * captured intent, taps the try-play button, waits for the activity to finish, and hands its
 * result back to the host. The host's stored result must then match the session AppConfig holds.
 */
package com.zaltaro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zaltaro.TestSupport;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.Utils;
import com.zaltaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void tryPlayLogsInAndGameGetsTheAccount() {
        // Started before the activity is created, so the SDK's init and login requests have a
        // server to reach.
        StandInServer.start();
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        game.login.performClick();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AppSdk.LOGIN_RESULT_CODE, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        // The button id is resolved by resource name in the activity's package rather than through
        // a generated R field.
        login.findViewById(Utils.getResourceIdByName(login.getPackageName(), "id", "btn_try_play")).performClick();
        TestSupport.waitFor(login::isFinishing);
        ShadowActivity s = shadowOf(login);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // Robolectric does not deliver the result by itself. receiveResult passes it to
        // GameActivity.onActivityResult, which fills game.result.
        shadowOf(game).receiveResult(started.intent, s.getResultCode(), s.getResultIntent());

        AppConfig c = AppConfig.getInstance();
        // A try-play account comes back with userType "1" and a username starting with guest.
        assertEquals("1", game.result.getStringExtra("userType"));
        assertEquals(c.getUid(), game.result.getStringExtra("uid"));
        assertEquals(c.getAccess_token(), game.result.getStringExtra("token"));
        assertTrue(game.result.getStringExtra("username").startsWith("guest"));
        // The token that AppConfig now holds is 32 characters long.
        assertEquals(32, c.getAccess_token().length());
    }
}
