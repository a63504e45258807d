/*
 * Drives NicknameActivity under Robolectric against StandInServer. Each test logs in through
 * BindPhoneActivityTest.login, then opens the screen through BindPhoneActivityTest.open with the
 * AppSdk nickname entry point. Before acting, it waits for the current nickname to load into the
 * text field. One test saves a new name, then checks the result intent and that a reopened screen
 * shows the new name. The other checks that an empty name only toasts and sends no
 * /User/UpdateNickName request.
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
public class NicknameActivityTest {

    /**
     * Each openScreen call reassigns this, so it always refers to the nickname field of the most
     * recently opened screen.
     */
    private EditText name;

    private NicknameActivity openScreen() {
        NicknameActivity a = open(NicknameActivity.class, AppSdk::AppChangeNicknameInterface);
        name = a.findViewById(R.id.et_nickname);
        // The name loads after the screen opens. A non-empty field is the sign that loading has
        // finished, and the assertions read the field only after that.
        TestSupport.waitFor(() -> name.length() > 0);
        return a;
    }

    @Test
    public void showsNicknameAndSavesNewOne() {
        String openId = login();
        NicknameActivity a = openScreen();
        // A newly logged-in account shows 玩家 followed by its openId; for example, openId 42 gives
        // 玩家42.
        assertEquals("玩家" + openId, name.getText().toString());
        name.setText("Neo");
        a.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Neo", shadowOf(a).getResultIntent().getStringExtra("nickname"));
        // Reopening loads the name again, so seeing Neo shows that the save took effect beyond the
        // result intent.
        openScreen();
        assertEquals("Neo", name.getText().toString());
    }

    @Test
    public void emptyNameSendsNothing() {
        login();
        NicknameActivity a = openScreen();
        // The same server keeps counting across calls, so the hit count is read before the click
        // and compared after it, to isolate this click.
        int sent = StandInServer.start().hits("/User/UpdateNickName");
        name.setText("");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(a.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StandInServer.start().hits("/User/UpdateNickName"));
    }
}
