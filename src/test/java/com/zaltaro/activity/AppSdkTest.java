/*
 * Robolectric tests of the static AppSdk calls a game makes: init and login, location, device id,
 * WeChat login data and exit, notifications and push registration. Most tests call init() first so
 * that AppConfig holds the app id, key and source. Each test reads the AppConfig singleton back to
 * check what a call stored.
 */
package com.zaltaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.zaltaro.bean.AppLogin;
import com.zaltaro.common.AccountPreferences;
import com.zaltaro.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppSdkTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    private String init() {
        // A one-element array lets the lambda write the message. It is read right after the call,
        // so this relies on the init callback running before AppInitInterface returns.
        String[] told = new String[1];
        AppSdk.AppInitInterface(game, 7, "key7", "src7", msg -> told[0] = msg);
        return told[0];
    }

    @Test
    public void initKeepsTheIdsAndTellsTheGame() {
        assertEquals("初始化成功!", init());
        AppConfig config = AppConfig.getInstance();
        assertEquals(7, config.getAppId());
        assertEquals("key7", config.getAppKey());
        assertEquals("src7", config.getSource());

        AppLogin login = new AppLogin();
        // %2C is an encoded comma, and the test expects the source to become the part after it,
        // 123.
        login.setParam("openVoucherashx", "x%2C123");
        AppSdk.AppLoginInterface(game, login);
        assertEquals("123", config.getSource());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void locationIsEmptyUntilOneCameAndStopsWithStopLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        init();
        // Before any fix arrives the value is an empty string, not null.
        assertEquals("", AppSdk.getLongitudeLatitude());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location(116.4, 39.9));
        // The location callback is delivered through the main looper, which must be idled before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("116.4,39.9", AppSdk.getLongitudeLatitude());

        AppSdk.stopLocation();
        // A fix after stopLocation must not replace the stored one, so the earlier value is still
        // expected.
        shadowOf(lm).simulateLocation(location(1.0, 2.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("116.4,39.9", AppSdk.getLongitudeLatitude());
    }

    private static Location location(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void deviceIdIsStableUpperCaseMd5() {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        init();
        String id = AppSdk.getDeviceID();
        // Checks the format, 32 upper-case hex characters, and that a second call returns the same
        // value.
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, AppSdk.getDeviceID());
        assertTrue(AppSdk.getDeviceAttributes().contains(android.os.Build.MODEL));
    }

    @Test
    public void wechatLoginDataIsKeptAndExitForgetsTheUser() {
        init();
        AppSdk.setLoginData(game, "tok", "9", "union9", "pwd", "0", "weixin");
        AppConfig config = AppConfig.getInstance();
        assertEquals("union9", AppSdk.getWXUnionId());
        // Partner weixin is stored as user type 3, and its union id is kept for getWXUnionId.
        assertEquals("3", config.getUserType());
        assertEquals("tok", config.getAccess_token());

        // An account saved just before exit must be erased from AccountPreferences as well as from
        // AppConfig.
        new AccountPreferences(game).saveAccount("u", "p", "1", "2");
        AppSdk.AppExitInterface(game);
        assertNull(config.getUserName());
        assertNull(config.getAccess_token());
        assertEquals("", new AccountPreferences(game).getUserName());
    }

    @Test
    public void otherPartnerSavesNothing() {
        init();
        // Exiting first clears any user left from earlier calls, so the nulls below show that the
        // qq login stored nothing.
        AppSdk.AppExitInterface(game);
        AppSdk.setLoginData(game, "tok", "9", "qq9", "pwd", "0", "qq");
        assertNull(AppConfig.getInstance().getAccess_token());
        assertNull(AppConfig.getInstance().getUserName());
    }

    @Test
    public void notificationIsPosted() {
        AppSdk.AppShowNotification(game, "标题", "内容");
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 1, with the title in its extras.
        assertEquals("标题", shadowOf(nm).getNotification(1).extras.getString("android.title"));
    }

    @Test
    public void pushWithAnAccountLogsTheDeviceToken() {
        AppSdk.RegXGPush(game, "player1");
        // The first TPush log line must start with the expected registration message.
        assertTrue(ShadowLog.getLogsForTag("TPush").get(0).msg.startsWith("注册成功"));
    }
}
