/*
 * Calls WebApi directly against StandInServer. request turns name/value pairs into a params map,
 * starts a request, and waits until the Answer listener has recorded its one callback. It also
 * records whether that callback ran on the main looper. The tests create a guest account and log
 * in with it, and check that a wrong password is refused via startThreadRequest_new. They also
 * check that the test switch sends requests to the test URL table, and that a path the server does
 * not know ends in onError with 404.
 */
package com.zaltaro.http;

import static com.zaltaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Pair;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    /** Records the one callback of a request and the thread it came on. */
    static class Answer implements ApiRequestListener {
        Object result;
        int status;
        /**
         * Set last in finish, after result and status, because waitFor polls this flag and the
         * tests then read the other fields.
         */
        boolean done;
        /**
         * True when the callback ran on the main looper; tests assert this for both success and
         * error.
         */
        boolean onMain;

        public void onSuccess(int action, Object result) {
            this.result = result;
            // Success is recorded as status 200, so a test can read status whichever callback
            // fired.
            finish(200);
        }

        public void onError(int action, int statusCode) {
            finish(statusCode);
        }

        private void finish(int status) {
            this.status = status;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    static Answer request(int action, String... nameValues) {
        StandInServer.start();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The arguments are read in pairs; for example, ("UserName", "a", "Password", "b") gives
        // two map entries.
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        Answer answer = new Answer();
        WebApi.startThreadRequest(action, answer, params, "key");
        waitFor(() -> answer.done);
        return answer;
    }

    @Test
    public void guestAccountLogsIn() {
        AppTestPlay guest = (AppTestPlay) request(WebApi.ACTION_TESTPLAY).result;
        assertTrue(guest.isResult());
        assertEquals("1", guest.getUserType());

        Answer login = request(WebApi.ACTION_LOGON, "UserName", guest.getUserName(), "Password", guest.getPassWord());
        // The callback must be delivered on the main looper.
        assertTrue(login.onMain);
        LoginMsg msg = (LoginMsg) login.result;
        assertTrue(msg.isResult());
        assertEquals(guest.getOpenId(), msg.getUid());
        assertFalse(msg.getAccess_token().isEmpty());
        // With the test switch off, the login must go to the production Login/Do URL.
        assertTrue(StandInServer.start().requests().contains("https://api.example/Login/Do"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        AppTestPlay guest = (AppTestPlay) request(WebApi.ACTION_TESTPLAY).result;
        // startThreadRequest_new takes the parameters split into an ordered list of pairs and a
        // separate map. Here the user name goes in the list and the wrong password in the map.
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("UserName", guest.getUserName()));
        HashMap<String, String> paramObject = new HashMap<String, String>();
        paramObject.put("Password", "wrong");
        Answer answer = new Answer();
        WebApi.startThreadRequest_new(WebApi.ACTION_LOGON, answer, params, paramObject);
        waitFor(() -> answer.done);
        LoginMsg msg = (LoginMsg) answer.result;
        assertFalse(msg.isResult());
        // The refusal arrives through onSuccess, not onError, as a LoginMsg whose result is false
        // and whose message is non-empty.
        assertFalse(msg.getMsg().isEmpty());
    }

    @Test
    public void testSwitchSendsToTheTestHost() {
        AppSdk.AppSetTestInterface(true);
        // The finally block resets the switch even if an assertion fails, so later tests still
        // reach the normal host.
        try {
            assertEquals(200, request(WebApi.ACTION_TESTPLAY).status);
            List<String> urls = StandInServer.start().requests();
            // The last recorded URL must be the ACTION_TESTPLAY entry of API_URLS_TEST, the table
            // of test URLs indexed by action.
            assertEquals(WebApi.API_URLS_TEST[WebApi.ACTION_TESTPLAY], urls.get(urls.size() - 1));
        } finally {
            AppSdk.AppSetTestInterface(false);
        }
    }

    @Test
    public void unknownPathEndsInOnError() {
        Answer answer = request(WebApi.ACTION_FINDPWDINFO, "UserName", "nobody");
        // The server answers an unknown path with 404, and WebApi passes that status to onError on
        // the main looper.
        assertEquals(404, answer.status);
        assertTrue(answer.onMain);
    }
}
