/*
 * Exercises AppSdk.AppShareInterface from a plain host Activity. QQ and Qzone shares start
 * QQShareActivity or QzoneShareActivity for a result with SHARE_REQUEST_CODE. shareToQQ builds
 * that screen from the captured intent, and the screen in turn starts the QQ app with request code
 * 10103 or 10104. The test then feeds back a result and reads the "code" extra the screen finishes
 * with: 0 on success, 1 on cancel or an unknown share type. WeChat shares are checked only through
 * their WeChatShare log lines, and a missing image file starts nothing.
 */
package com.zaltaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltaro.bean.AppShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own host activity and
     * files directory.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Creates or truncates an empty share.png and returns its path, so repeated calls give the
     * same path. qqImageShareReturnsCodeZero relies on this to compare imageLocalUrl with a second
     * image() call.
     */
    private String image() throws Exception {
        File file = new File(game.getFilesDir(), "share.png");
        new FileOutputStream(file).close();
        return file.getPath();
    }

    /** Shares through AppSdk and runs the QQ / Qzone screen it starts; returns that screen. */
    private <T extends Activity> T shareToQQ(Class<T> screen, String platform, String shareType) throws Exception {
        AppSdk.AppShareInterface(game, new AppShare(platform, shareType, "t", "c", "http://u.example/", image()));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AppSdk.SHARE_REQUEST_CODE, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The screen is created from the exact intent AppSdk started, so the share data reaches it
        // as it would in a real launch.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    @Test
    public void qqImageShareReturnsCodeZero() throws Exception {
        Activity qq = shareToQQ(QQShareActivity.class, "platform_qq", "type_image");
        ShadowActivity.IntentForResult request = shadowOf(qq).getNextStartedActivityForResult();
        Bundle extras = request.intent.getExtras();
        // 10103 is the Tencent class's QQ share request code and 10104 its Qzone code. The test
        // expects type_image to be sent as req_type 5, and the Qzone type_website share as
        // req_type 1.
        assertEquals(10103, request.requestCode);
        assertEquals(5, extras.getInt("req_type"));
        assertEquals(image(), extras.getString("imageLocalUrl"));
        assertEquals(QQShareActivity.getQQAppId(game), extras.getString("appid"));

        // Delivering RESULT_OK for that request must make the screen finish with code 0.
        shadowOf(qq).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(qq.isFinishing());
        assertEquals(0, shadowOf(qq).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void qzoneWebsiteCancelReturnsCodeOne() throws Exception {
        Activity qzone = shareToQQ(QzoneShareActivity.class, "platform_qzone", "type_website");
        ShadowActivity.IntentForResult request = shadowOf(qzone).getNextStartedActivityForResult();
        assertEquals(10104, request.requestCode);
        assertEquals(1, request.intent.getIntExtra("req_type", 0));

        // Even with a null data intent, RESULT_CANCELED must still produce a result intent
        // carrying code 1.
        shadowOf(qzone).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(qzone).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void unknownShareTypeReturnsCodeOneWithoutRequest() throws Exception {
        Activity qq = shareToQQ(QQShareActivity.class, "platform_qq", "type_music");
        // type_music starts no QQ request, yet the screen still returns code 1 to the game.
        assertNull(shadowOf(qq).getNextStartedActivityForResult());
        assertEquals(1, shadowOf(qq).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void wechatSessionAndTimelineBuildTheirRequests() throws Exception {
        AppSdk.AppShareInterface(game, new AppShare("platform_wechat_session", "type_image", "t", "c", null, image()));
        AppSdk.AppShareInterface(game, new AppShare("platform_wechat_timeline", "type_website", "t", "c", "http://u.example/", image()));
        // WeChat is not installed on the test device, so sendReq answers false.
        assertEquals("sendReq type=2,scene=0,sent=false", ShadowLog.getLogsForTag("WeChatShare").get(0).msg);
        // Log entries are kept in call order, so index 1 belongs to the second call, the timeline
        // website share.
        assertEquals("sendReq type=5,scene=1,sent=false", ShadowLog.getLogsForTag("WeChatShare").get(1).msg);
    }

    @Test
    public void missingImageSharesNothing() {
        AppSdk.AppShareInterface(game, new AppShare("platform_qq", "type_image", "t", "c", null, "/no/such.png"));
        // With no file at the given path, AppShareInterface starts no share screen.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
