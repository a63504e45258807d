/*
 * Robolectric tests of SDKHost against a StandInServer. They cover plug-in download and the update
 * check, the pay intent sent to the plug-in, and results read back through PayCallbackActivity.
 * They also cover a closed pay switch and a missing plug-in. The listener writes each outcome into
 * result as a short string for the assertions.
 */
package com.seltedor.sdkpayhost;

import static com.zaltaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaltaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SDKHostTest {
    private static final String ZIP = "/apksdk/CommonPayPlugin1.zip";
    private final StandInServer server = StandInServer.start();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the listener; pay() clears it, so waiting for a non-null value waits for this
     * payment's answer.
     */
    private String result;

    private final SDKHost.SDKPayListener listener = new SDKHost.SDKPayListener() {
        public void onSuccess(String cookie) {
            result = "success";
        }

        public void onFail(String cookie) {
            // The cookie is appended, so a failure with an empty cookie reads "fail:" and one with
            // a message reads "fail:" followed by that message.
            result = "fail:" + cookie;
        }

        public void onCancel() {
            result = "cancel";
        }
    };

    private void pay() {
        result = null;
        SDKHost.init(game, 5, "key5", "sp1", "https://pay.example");
        SDKHost.pay(game, 600, "order1", "60 gems", "tok", "sdkpay", SDKHost.PayMethod.ALIPAY, listener);
    }

    private void callback(String code) {
        // The sdkpay scheme is the one passed to pay(), and the last path segment carries the
        // result code.
        Robolectric.buildActivity(PayCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sdkpay://pay/" + code))).create();
    }

    @Test
    public void pluginIsDownloadedThenPayStartsItAndTheResultComesBack() {
        SDKHost.init(game, 5, "key5", "sp1", "https://pay.example");
        String plugin = FileUtils.getWritableFolder(game, 0) + "/lkgames/sdk_plugins/CommonPayPlugin.apk";
        // Deleting the plug-in forces checkUpdate to download the zip, which the hit counter taken
        // next must show exactly once.
        new File(plugin).delete();
        int downloads = server.hits(ZIP);
        SDKHost.checkUpdate();
        waitFor(() -> plugin.equals(SDKHost.getPluginPathPay()));
        assertEquals(plugin, SDKHost.getPluginPathPay());
        assertEquals(downloads + 1, server.hits(ZIP));
        // The zip comes from the download host, not from the pay host given to init.
        assertTrue(server.requests().contains("https://apkdownload.example" + ZIP));

        pay();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.seltedor.pandapay.activity.PayActivity", intent.getComponent().getClassName());
        assertEquals(600, intent.getIntExtra("amount", 0));
        assertEquals("order1", intent.getStringExtra("orderid"));
        assertEquals("https://pay.example", intent.getStringExtra("host"));
        assertEquals(SDKHost.PayMethod.ALIPAY, intent.getIntExtra("pay_method", 0));

        // Codes map as follows: 0 to success, 1 to cancel, and -1 to a failure with an empty
        // cookie.
        callback("0");
        assertEquals("success", result);
        callback("1");
        assertEquals("cancel", result);
        callback("-1");
        assertEquals("fail:", result);

        // The plug-in on the device matches now: a second check downloads only the list.
        SDKHost.checkUpdate();
        waitFor(() -> ShadowLog.getLogsForTag("PluginDownManager").stream().anyMatch(log -> log.msg.contains("无需更新")));
        assertEquals(downloads + 1, server.hits(ZIP));
    }

    @Test
    public void closedSwitchFailsWithToast() {
        server.setPayOpen(false);
        try {
            pay();
            waitFor(() -> result != null);
            assertEquals("fail:暂未开放！", result);
            assertEquals("暂未开放！", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reopened in finally, so a failed assertion cannot leave the switch closed for later
            // requests.
            server.setPayOpen(true);
        }
    }

    @Test
    public void missingPluginFailsToStart() {
        SDKHost.init(game, 5, "key5", "sp1", "https://pay.example");
        // Points the pay plug-in at a path that does not exist, so starting it fails and the
        // listener gets that failure text as its cookie.
        SDKHost.setPluginPathPay(game.getFilesDir() + "/none/CommonPayPlugin.apk");
        SDKHost.pay(game, 600, "order1", "60 gems", "tok", "sdkpay", SDKHost.PayMethod.ALIPAY, listener);
        waitFor(() -> result != null);
        assertEquals("fail:启动插件失败", result);
    }
}
