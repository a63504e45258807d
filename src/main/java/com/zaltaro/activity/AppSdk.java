/*
 * Static entry points for an SDK that a host app calls in order. AppInitInterface stores the app
 * id, key and source in the AppConfig singleton and keeps the application context.
 * AppLoginInterface and the other Interface methods then start SDK activities with
 * startActivityForResult, using the request codes declared here so the host's onActivityResult can
 * tell results apart. Sharing checks the image file first, then either runs a WeChatShare in place
 * or starts the QQ or Qzone share activity. The rest covers push registration, location, a
 * status-bar notification and saving a WeChat login, all in static fields shared by every caller
 * in the process.
 */
package com.zaltaro.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zaltaro.bean.AppLogin;
import com.zaltaro.bean.AppShare;
import com.zaltaro.common.AccountPreferences;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.AppInitListener;
import com.zaltaro.common.LocationUtil;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;
import com.zaltaro.common.WeChatShare;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

/**
 * <p>
 * AppSdk开放接口类
 * </p>
 * <p>
 * 使用AppSdk开发包需要依次调用如下方法:
 * </p>
 * <p>
 * 1.{@link #AppInitInterface(Context, int, String, String, AppInitListener)}
 * 初始化接口,接口调用必须最先调用该方法
 * </p>
 * <p>
 * 2.{@link #AppLoginInterface(Activity, AppLogin)} 登录接口接口调用
 * </p>
 * <p>
 * 3.完成上述步骤后，其它服务器交互接口可以通过此类相关方法调用
 * </p>
 */
public class AppSdk {

    /**
     * Log tag for this class; init and login append "-init" and "-login" so their caught
     * exceptions can be filtered apart.
     */
    public static final String TAG = "AppSdk";
    /*登录请求*/
    public static final int LOGIN_RESULT_CODE = 100;
    /*支付请求*/
    public static final int PAY_RESULT_CODE = 101;
    /*初始化*/
    public static final int INIT_CODE = 102;
    /*注册请求*/
    public static final int REGISTER_CODE = 103;
    /*账号绑定请求*/
    public static final int BIND_RESULT_CODE = 104;
    /*绑定手机号码*/
    public static final int BIND_PHONE_CODE = 105;
    /*QQ绑定*/
    public static final int QQ_BIND_CODE = 106;
    /*修改昵称*/
    public static final int CHANGE_NICKNAME = 107;
    /*找回密码*/
    public static final int FIND_PASSWORD_CODE = 108;
    /*分享请求*/
    public static final int SHARE_REQUEST_CODE = 109;

    public static boolean isShow = true;

    /**
     * Window manager from the application context, filled by AppInitInterface and filled again by
     * AppExitInterface if still null.
     */
    public static WindowManager wm;

    // 登录按钮类型
    public interface LoginButton {
        int WECHAT = 0;
        int PHONE = 1;
        int TRY_PLAY = 2;
        int AUTO_LOGIN = 3;
    }

    /**
     * Set only by AppInitInterface. getDeviceID and getDeviceAttributes read it, so init must run
     * first. It keeps the application context of the Context passed in.
     */
    public static Context context;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads AppSdk, so
     * handleMessage runs there.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 3 is acted on, and msg.obj must then be a String shown as a toast with
            // the saved application context; any other code is ignored.
            switch (msg.what) {
                case 3:
                    AppConfig.showToast(context, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 返回结果接口
     *
     */
    public interface AppInterfaceListener {
        public void onInterfaceSuccess(Object result);

        public void onInterfaceFailed(String result);
    }

    /**
     * 初始化接口
     *
     * @param context  - 主activity的实例
     * @param appId    游戏ID
     * @param appKey   应用密钥
     * @param source   渠道ID
     * @param listener 接口返回接口
     */

    public static void AppInitInterface(Context context, int appId, String appKey, String source, AppInitListener listener) {
        // The steps run in order inside one try, so an exception at any step skips every later
        // one, including the listener call and location start.
        try {
            wm = reInitWm(context);

            // The application context is used rather than the passed one, so the static references
            // do not hold an Activity alive.
            AppConfig.getInstance().init(context.getApplicationContext());
            AppConfig.getInstance().setAppId(appId);
            AppConfig.getInstance().setAppKey(appKey);
            AppConfig.getInstance().setSource(source);
            AppSdk.context = context.getApplicationContext();

            AppConfig.requestSuccess("初始化成功!", handler, 2);
            // The listener only hears success; on any exception, such as a null context or
            // listener, the failure is logged and the listener gets no call.
            listener.Success("初始化成功!");

            // Location starts only after the config and context are set, so getLongitudeLatitude
            // is meaningful only after a successful init.
            LocationUtil.startLocation();
        } catch (Exception e) {
            Log.d(TAG + "-init", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     *
     * <ul>
     * <p>
     * 功能描述:启动界面登录界面
     * </p>
     * <p>
     * 调用说明:通过调用此方法启动登录页面
     * </p>
     * <p>
     * 返回结果:无返回值
     * </p>
     * </ul>
     *
     * @param activity - 调用登录activity实例
     */
    public static void AppLoginInterface(Activity activity, AppLogin appLogin) {
        // A null appLogin throws at getParam below; the catch logs it and the login screen is
        // never started.
        try {
            Intent login = new Intent(activity, LoginActivity.class);
            login.putExtra("appLogin", appLogin);

            /**
             * 从openVoucherashx参数获取渠道号
             */
            AppConfig.getInstance().setOpenVoucherashx(appLogin.getParam("openVoucherashx"));
            System.out.println("openVoucherashx = " + AppConfig.getInstance().getOpenVoucherashx());
            if (!TextUtils.isEmpty(AppConfig.getInstance().getOpenVoucherashx())) {

                // The value is split on the literal text "%2C", the URL-encoded comma. For "a%2Cb"
                // the parts are ["a","b"] and the source becomes "b"; for plain "a" there is one
                // part and the source set at init stays.
                String[] temData = AppConfig.getInstance().getOpenVoucherashx().split("%2C");
                if (temData.length > 1) {
                    // The source is replaced before the login activity starts, overwriting the
                    // value given to AppInitInterface.
                    AppConfig.getInstance().setSource(temData[1]);
                }
            }

            activity.startActivityForResult(login, LOGIN_RESULT_CODE);
            // The transition override must follow startActivityForResult so it applies to that
            // transition; the animation ids are looked up by name in the host package.
            activity.overridePendingTransition(Utils.getResourceIdByName(activity.getPackageName(), "anim", "slide_in_right"),
                    Utils.getResourceIdByName(activity.getPackageName(), "anim", "slide_out_left"));
        } catch (Exception e) {
            Log.d(TAG + "-login", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * QQ绑定
     *
     * @param activity 调用登录activity实例
     */
    public static void AppQQBindInterface(Activity activity) {
        Intent qqbind = new Intent(activity, QQBindActivity.class);
        activity.startActivityForResult(qqbind, QQ_BIND_CODE);
    }

    /**
     * 绑定账号接口
     *
     * <ul>
     * <p>
     * 功能描述:绑定账号
     * </p>
     * <p>
     * 调用说明:通过调用此方法启动绑定账号界面
     * </p>
     * <p>
     * 返回结果:绑定结果需要在启动的activity中使用onActivityResult中获取
     * resultCode ,如果为BIND_RESULT_CODE,那么标识绑定结果.
     * </p>
     * </ul>
     *
     * @param activity - 调用登录activity实例
     */
    public static void AppBindAccountInterface(Activity activity) {
        // Same screen as AppBindPhoneInterface, but with showTips set and reported under
        // BIND_RESULT_CODE instead of BIND_PHONE_CODE.
        Intent bindAccount = new Intent(activity, BindPhoneActivity.class);
        bindAccount.putExtra("showTips", true);

        activity.startActivityForResult(bindAccount, BIND_RESULT_CODE);
    }


    /**
     * 登出接口
     *
     * <ul>
     * <p>
     * 功能描述:登出账户
     * </p>
     * <p>
     * 调用说明:通过调用此方法将清除之前登录的用户信息
     * </p>
     * <p>
     * 返回结果:无返回值
     * </p>
     * </ul>
     *
     * @param context - 调用登录context实例
     */
    public static void AppExitInterface(Context context) {
        // The window manager is refilled only when it is null, so an existing one is kept; the
        // cache clear always runs.
        if (wm == null) {
            wm = reInitWm(context);
        }

        AppConfig.getInstance().clearCache();
    }

    /**
     * 绑定手机接口
     *
     * <ul>
     * <p>
     * 功能描述:绑定手机号码
     * </p>
     * <p>
     * 调用说明:通过调用此方法将启动绑定界面
     * </p>
     * <p>
     * 返回结果:绑定结果需要在启动的activity中使用onActivityResult中获取
     * resultCode ,如果为BIND_PHONE_CODE,那么标识绑定结果.
     * </p>
     * </ul>
     *
     * @param activity - 调用登录activity实例
     */
    public static void AppBindPhoneInterface(Activity activity) {
        Intent bindPhone = new Intent(activity, BindPhoneActivity.class);
        activity.startActivityForResult(bindPhone, BIND_PHONE_CODE);
    }

    /**
     * 设置测试网址
     *
     * @param istest 是否是测试网址
     */
    public static void AppSetTestInterface(boolean istest) {
        AppConfig.getInstance().setTest(istest);
    }

    /**
     * 在activity 销毁或者其他时候使用
     *
     * @param context activity 上下文
     * @return wm 返回浮窗管理器
     */
    public static WindowManager reInitWm(Context context) {
        // Going through the application context means the returned manager is not tied to the
        // calling activity.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 分享接口
     *
     * <ul>
     * <p>
     * 功能描述:微信和qq分享
     * </p>
     * <p>
     * 调用说明:调用此方法可以实现分享功能,传递参数到此接口
     * </p>
     * <p>
     * 返回结果:封装类{@link AppShare#getPlatform()} 标识分享平台
     * {@link AppShare#getShareType()} 标识分享类型
     * </p>
     * </ul>
     *
     * @param activity - 调用登录activity实例
     * @param mAppShare - 分享集合类
     */
    public static void AppShareInterface(Activity activity, AppShare mAppShare) {
        // Any failed check below only writes a log line; the caller gets no result or callback.
        Log.d(TAG, mAppShare.toString());
        String imagePath = mAppShare.getImagePath();
        if (TextUtils.isEmpty(imagePath)) {
            Log.d(TAG, "图片路径错误");
        } else {
            // A non-empty path must also name an existing file, or nothing is shared.
            File file = new File(imagePath);
            if (!file.exists()) {
                Log.d(TAG, "图片路径错误");
            } else {
                String platform = mAppShare.getPlatform();

                // Both WeChat targets take the same path; the session or timeline choice travels
                // inside mAppShare itself.
                if ("platform_wechat_session".equals(platform)) {
                    WeChatShare mWeChatShare = new WeChatShare(activity, null, mAppShare);
                    mWeChatShare.setListener(null);
                    mWeChatShare.share();
                } else if ("platform_wechat_timeline".equals(platform)) {
                    WeChatShare mWeChatShare = new WeChatShare(activity, null, mAppShare);
                    mWeChatShare.setListener(null);
                    mWeChatShare.share();

                } else if ("platform_qq".equals(platform)) {
                    // QQ and Qzone both report under SHARE_REQUEST_CODE with "code" and "msg"
                    // extras, so the caller tells them apart by its own request, not the code. A
                    // platform matching none of the four strings does nothing.
                    Intent qqshare = new Intent(activity, QQShareActivity.class);
                    qqshare.putExtra("appshare", mAppShare);
                    activity.startActivityForResult(qqshare, SHARE_REQUEST_CODE);
                } else if ("platform_qzone".equals(platform)) {
                    Intent qqshare = new Intent(activity, QzoneShareActivity.class);
                    qqshare.putExtra("appshare", mAppShare);
                    activity.startActivityForResult(qqshare, SHARE_REQUEST_CODE);
                }

            }
        }
    }

    /**
     * 获取当前设备的ID
     */
    public static String getDeviceID() {
        // The raw device id from Utils is hashed with getMD5Str and upper-cased, so the returned
        // id does not depend on the case the hash helper produces.
        return SecurityUtils.getMD5Str(Utils.getDeviceID(context)).toUpperCase();
    }
    /**
     * 获取当前设备的硬件属性值
     */
    public static String getDeviceAttributes(){
        return Utils.getDeviceAttributes(context);
    }
    /**
     * 调用修改昵称接口
     */
    public static void AppChangeNicknameInterface(Activity activity) {
        Intent changeNickname = new Intent(activity, NicknameActivity.class);
        activity.startActivityForResult(changeNickname, CHANGE_NICKNAME);
    }

    /**
     * 注册信鸽推送
     */
    public static void RegXGPush(Activity mActivity,String account){
        // A non-empty account registers the device bound to that account and logs the outcome; a
        // null or empty one registers the device alone with no callback.
        if(!TextUtils.isEmpty(account)){
            XGPushManager.registerPush(mActivity.getApplicationContext(), account, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.d("TPush", "注册成功，设备token为：" + data);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });

        }else{
            XGPushManager.registerPush(mActivity.getApplicationContext());
        }
    }
    /**
     * 取消信鸽推送
     */
    public static void unRegXGPush(Activity mActivity){
        XGPushManager.unregisterPush(mActivity.getApplicationContext());
    }

    /**
     * 显示系统消息栏
     */
    public static void AppShowNotification(Activity mActivity,String title,String msgInfo){
        // The id is fixed at 1, so each call replaces the notification from the previous call
        // instead of adding another.
        int NOTIFICATION_ID =1;
        NotificationManager manager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap target is the host app's own task found by getIntent, or an empty Intent when
        // none is found.
        PendingIntent contextIntent = PendingIntent.getActivity(mActivity, 0,
                getIntent(mActivity,mActivity.getPackageName()), 0);

        @SuppressWarnings("deprecation")
        Notification mNotification = new Notification.Builder(mActivity)
                // 设置打开该通知，该通知自动消失
                .setAutoCancel(true)
                // 设置显示在手机最上边的状态栏的图标
                .setSmallIcon(Utils.getResourceIdByName(mActivity.getPackageName(),
                        "drawable", "icon"))
                        // 设置显示在手机最上边的状态栏的标题
                .setTicker(title)
                        // 时间
                .setWhen(System.currentTimeMillis())
                        // 标题
                .setContentTitle(title)
                        // 内容
                .setContentText(msgInfo)
                        // 设置该通知的意图
                .setContentIntent(contextIntent)
                .build();
        // 发出该通知
        manager.notify(NOTIFICATION_ID, mNotification);
    }
    /**
     * Caps how many recent tasks getIntent scans; it asks for one more than it will examine.
     */
    private static final int MAX_RECENT_TASKS = 100;
    @SuppressWarnings("deprecation")
    private static Intent getIntent(Activity mActivity,String pkg) {
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(MAX_RECENT_TASKS + 1,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        // add the first application in the same package
        for (int i = 0; i < recentTasks.size() && i < MAX_RECENT_TASKS; ++i) {
            ActivityManager.RecentTaskInfo task = recentTasks.get(i);
            Intent intent = new Intent(task.baseIntent);
            if (task.origActivity != null) {
                // origActivity, when present, names the activity the task was started with, so it
                // replaces the base intent's component.
                intent.setComponent(task.origActivity);
            }
            // The reset-if-needed flag is cleared and NEW_TASK added, so tapping brings back the
            // existing task as it is; NEW_TASK is also needed to start an activity from a
            // PendingIntent outside an activity.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (pkg.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        // With no match the caller gets an empty Intent, which has no component to open.
        return new Intent();
    }

    /**
     * 获取定位信息
     *
     * @return LongitudeLatitude ..
     */
    public static String getLongitudeLatitude() {

        // Delegates to LocationUtil, which init started.
        return LocationUtil.getLongitudeLatitude();

    }

    /**
     * 停止定位
     */
    public static void stopLocation() {
        LocationUtil.stopLocation();
    }

    /**
     * 获取UNIONID，用于微信登录获取
     */
    private static String wxUnionId;

    /**
     * Holds whatever setLoginData last stored; it is null until a "weixin" login is saved.
     */
    public static String getWXUnionId() {
        return wxUnionId;
    }

    public static void setWXUnionId(String unionid) {
        wxUnionId = unionid;
    }

    /**
     * Only partner "weixin" changes any state; any other partner value, including null, just logs.
     * The userName is saved as the WeChat union id, the account is stored with user type "3", and
     * the last login is marked "WX".
     */
    public static void setLoginData(Context mContext,String token, String uid, String userName,
                                    String pwd, String userType, String partner) {

        Log.d(TAG, "setLoginData(),context="+ mContext+",uid="+uid+","
                +"userName="+userName+",userType="+userType+",partner="+partner);
        if ("weixin".equals(partner)) {
            AccountPreferences mAccountPreferences = new AccountPreferences(mContext);
            mAccountPreferences.saveAccountWX(userName, pwd, "3", "");
            mAccountPreferences.saveLastLogin("WX");
            // The same account is also cached in AppConfig so code reading the config in this
            // session sees it without reading preferences.
            AppConfig.getInstance().saveMap(userName, pwd, "3", "");
            AppConfig.getInstance().setUserType("3");
            setWXUnionId(userName);
            AppConfig.getInstance().setAccess_token(token);
        }

    }
}
