/*
 * Hosts a payment plugin APK through DroidPlugin's PluginManager and launches its payment activity
 * for a game. init stores the app credentials and the calling activity in static fields, copies
 * the bundled plugin out of the assets on first run, and restores the plugin path from
 * SharedPreferences. pay first asks the server through NoHttp whether payment is open, then
 * installs the plugin on a worker thread and starts its activity with the order details as intent
 * extras. The plugin reports back through payCallback, which forwards the outcome to the listener
 * saved by the latest startPay. init must run before any other call, since every path reads
 * GameContext.
 */
package com.seltedor.sdkpayhost;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.morgoo.droidplugin.pm.PluginManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class SDKHost {

    /**
     * 插件文件夹路径
     */
    final static String FILE_FOLDER_PLUGINS = "/lkgames/sdk_plugins/";

    /**
     * Also used as the SharedPreferences file name that holds the first-run flag and the plugins
     * folder.
     */
    private static final String TAG = SDKHost.class.getName();
    private static int APP_ID ;
    /**
     * Default only; init rebuilds it from the host it is given.
     */
    private static String PAY_SWITCH_URL="https://api2.paysdk.example/Panda/PayConfig";


    /**
     * 注册获取App的Key
     */
    private static String APP_KEY = "";
    private static String SPREADER="";
    private static String HOST = "";

    /**
     * Set by init and read by the toasts, the SharedPreferences lookups and the version query, so
     * every other entry point needs init to have run first.
     */
    public static Activity GameContext = null;
    /**
     * Full path of the plugin APK that loadPlugin installs; readPluginPathPay fills it, and
     * setPluginPathPay replaces it once an asset copy succeeds.
     */
    private static String pluginPathPay;

    /**
     * Holds the listener from the latest startPay call, so a newer payment replaces the target of
     * payCallback and earlier ones stop receiving results.
     */
    private static SDKPayListener sPayCallback;

    /**
     * 插件名字的枚举类
     * PLUGIN_NAME
     */
    public enum PLUGIN_NAME{
        LOGIN,
        PAY;
    }
    /**
     * Codes passed unchanged to the plugin as the pay_method extra.
     */
    public static class PayMethod{
        public static final int LETU=1;
        public static final int SIKAI=2;
        public static final int ALIPAY=3;
        public static final int UNIONPAY=4;
        public static final int WECHATPAY_QR=6;
        public static final int ALIPAY_QR=7;
        public static final int UNIONPAY_SFT=8;
        public static final int WXPAY=9;
    }
    /**
     * 初始化，启动Host框架
     *
     * @param activity
     */
    public static void init(Activity activity,int appId,String appKey,String spreader, String host) {

        APP_ID=appId;
        APP_KEY=appKey;
        SPREADER=spreader;

        HOST = host;

        PAY_SWITCH_URL=HOST+ "/Panda/PayConfig";
        GameContext = activity;

        // The plugin manager is bound to the application context rather than to the activity.
        PluginManager.getInstance().init(activity.getApplicationContext());

        // isFirstRun clears its flag as it reads it, so the asset copy is tried once unless
        // copyFile fails and restores the flag.
        if (isFirstRun()){
            loadPayPluginFromAssets();
        }

        // The copy thread may still be running here; when it succeeds, setPluginPathPay overwrites
        // the path read now.
        readPluginPathPay();

    }

    public static void checkUpdate(){
        PluginDownManager.getInstance().checkUpdate();
    }



    /**
     * 加载相应插件
     *
     * @param pln
     *            - 插件枚举
     * @param listener
     *            - 加载完毕监听
     */
    private static void loadPlugin(PLUGIN_NAME pln, final LoadPluginListener listener) {
        // Only PAY does anything; LOGIN falls to the default and no listener method is called.
        switch (pln) {
            case PAY:
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Blocks this worker thread until the plugin service is bound, since
                            // installPackage needs the connection.
                            if (!PluginManager.getInstance().isConnected()) {
                                PluginManager.getInstance().waitForConnected();
                            }
                            System.out.println("plugin path = "+pluginPathPay);
                            int ret = PluginManager.getInstance().installPackage(pluginPathPay, 2);
                            // A result of 1 counts as success; any other value goes unchanged to
                            // onError.
                            if (ret == 1){
                                listener.onSuccess();
                            }else {
                                listener.onError(ret);
                            }
                            System.out.println("load plugin ret=" + ret);
                        } catch (RemoteException e) {
                            System.out.println("load plugin error:" + e.toString());
                            e.printStackTrace();
                            // A remote failure is reported with its own fixed code, so callers see
                            // it as an error like any failed install.
                            listener.onError(-111);
                        }
                    }

                }).start();
                break;
            default:
                break;
        }
    }

    /**
     *  支付接口
     */
    public static void pay(Activity activity, int amount, String orderid, String desc, String token, String scheme,int payMethod,SDKPayListener payCallback) {

        // The server check comes first; with showTips true, a toast shows while the request runs.
        checkIfPayOpen(true, new OnCheckPayListener() {
            @Override
            public void onResult(boolean payOpen) {
                if (payOpen){
                    startPay(activity, amount, orderid, desc, token,scheme, payMethod, payCallback);
                }else {
                    GameContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GameContext,"暂未开放！",Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The caller hears of the refusal through onFail, with the same message as the
                    // toast.
                    payCallback.onFail("暂未开放！");

                }
            }
        });

    }

    private static void startPay(Activity activity, int amount, String orderid, String desc, String token, String scheme, int payMethod, SDKPayListener payCallback) {
        // setClassName fixes the target, so the action only fills the required field; the plugin
        // reads everything else from these extras.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("appid", APP_ID);
        intent.putExtra("appkey", APP_KEY);
        intent.putExtra("host", HOST);
        intent.putExtra("token", token);
        intent.putExtra("amount", amount);
        intent.putExtra("orderid", orderid);
        intent.putExtra("desc", desc);
        intent.putExtra("scheme", scheme);
        intent.putExtra("pay_method", payMethod);
        // 跳转到支付插件的支付界面
        intent.setClassName("com.seltedor.pandapay", "com.seltedor.pandapay.activity.PayActivity");
        sPayCallback = payCallback;
        // Not cancelable, so the user cannot leave it while the plugin installs; both listener
        // outcomes dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("支付插件启动中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        loadPlugin(PLUGIN_NAME.PAY, new LoadPluginListener() {
            // Both callbacks run on the worker thread from loadPlugin, which is why the error
            // toast is posted through runOnUiThread.
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                // If the connection dropped after the install, the dialog closes without starting
                // the activity or calling the pay listener.
                if (PluginManager.getInstance().isConnected()) {
                    System.out.println("start pay activity...");
                    activity.startActivity(intent);
                }
            }
            @Override
            public void onError(int errCode) {
                progressDialog.dismiss();
                SDKHost.GameContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SDKHost.GameContext,"启动插件失败，请检查网络，稍后重试！",Toast.LENGTH_SHORT).show();
                    }
                });
                sPayCallback.onFail("启动插件失败");
            }
        });
    }

    /**
     * 支付回调结果
     */
    public static void payCallback(int resultCode) {
        // -1 fails, 0 succeeds and 1 cancels, each passing an empty string where the listener
        // takes one; any other code is dropped with no callback.
        switch (resultCode) {
            case -1:
                sPayCallback.onFail("");
                break;
            case 0:
                sPayCallback.onSuccess("");
                break;
            case 1:
                sPayCallback.onCancel();
                break;
        }
    }



    public static String getPluginPathPay() {
        return pluginPathPay;
    }

    public static void setPluginPathPay(String pluginPathPay) {
        SDKHost.pluginPathPay = pluginPathPay;

        // Only the folder is stored, not the file name; readPluginPathPay appends the file name
        // again when it rebuilds the path.
        SharedPreferences.Editor editor = GameContext.getSharedPreferences(TAG,Context.MODE_PRIVATE).edit();

        // Example: for X/lkgames/sdk_plugins//CommonPayPlugin.apk the last slash is the one before
        // the file name, so X/lkgames/sdk_plugins/ is stored, and readPluginPathPay turns that
        // back into the same full path.
        String pluginsFolder = pluginPathPay.substring(0,pluginPathPay.lastIndexOf("/"));
        editor.putString("pluginsFolder",pluginsFolder);

        editor.commit();
    }

    private static void readPluginPathPay(){
        SharedPreferences spf = GameContext.getSharedPreferences(TAG,Context.MODE_PRIVATE);

        // With no stored folder, the default is the writable folder plus the plugins subfolder,
        // which has the same shape as the path the asset copy writes.
        pluginPathPay = spf.getString("pluginsFolder", FileUtils.getWritableFolder(GameContext,PluginDownManager.MIN_REQUIRE_SIZE)+FILE_FOLDER_PLUGINS);
        pluginPathPay+="/CommonPayPlugin.apk";
    }

    /**
     * 从apk包内拷贝支付插件
     */
    public static void loadPayPluginFromAssets(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager assets = SDKHost.GameContext.getAssets();
                try {
                    InputStream ins = assets.open("CommonPayPlugin.zip");
                    if( ins != null){
                        String pluginPath = FileUtils.getWritableFolder(SDKHost.GameContext, PluginDownManager.MIN_REQUIRE_SIZE);
                        // The destination matches the default from readPluginPathPay, so the path
                        // is the same whether or not it was saved.
                        if (FileUtils.copyFile(ins, pluginPath+FILE_FOLDER_PLUGINS+"/CommonPayPlugin.apk")) {
                            SDKHost.setPluginPathPay(pluginPath+FILE_FOLDER_PLUGINS+"/CommonPayPlugin.apk");
                        } else {//拷贝失败，恢复首次启动标记，下次启动时重新拷贝
                            // Setting firstRun back to true makes the next init retry the copy.
                            GameContext.getSharedPreferences(TAG,Context.MODE_PRIVATE).edit().putBoolean("firstRun", true).commit();
                        }
                        System.out.println("plugin path ="+SDKHost.pluginPathPay);
                    }
                } catch (IOException e) {
                    // An IOException, for example from a missing asset, is only logged; the
                    // first-run flag stays false, so later launches do not retry.
                    Log.d("SDKHost","apk包内没有支付插件");
                    e.printStackTrace();
                }
            }
        }).start();

    }



    /**插件加载监听接口
     * LoadPluginListener
     */
    private interface LoadPluginListener {
        void onSuccess();
        void onError(int errCode);
    }

    /**
     *  支付接口回调
     */
    public interface SDKPayListener{
        /**
         * 支付完毕
         */
        void onSuccess(String cookie);
        /**
         * 支付失败
         */
        void onFail(String cookie);
        /**
         * 支付取消
         */
        void onCancel();
    }

    /**
     * SharedPreferences记录是否为第一次启动游戏
     */
    private static boolean isFirstRun(){
        // A missing key reads as true, so a fresh install counts as the first run.
        boolean isFirst = true;
        SharedPreferences spf = GameContext.getSharedPreferences(TAG,Context.MODE_PRIVATE);
        isFirst = spf.getBoolean("firstRun", isFirst);
        // The flag is written false at once, before the copy runs; the copy thread sets it back
        // only when copyFile fails.
        if(isFirst){
            SharedPreferences.Editor editor = GameContext.getSharedPreferences(TAG,Context.MODE_PRIVATE).edit();
            editor.putBoolean("firstRun", false);
            editor.commit();
        }
        return isFirst;
    }

    public interface OnCheckPayListener{
        void onResult(boolean payOpen);
    }

    /**
     * 检测支付是否需要打开
     */
    public static void checkIfPayOpen(final boolean showTips, final OnCheckPayListener listener){

        // The query carries the spreader and the app's version name, e.g. spreader abc and version
        // 1.2 give ?spreader=abc&version=1.2; each call makes a new request queue.
        final Request<JSONObject> stringReq = NoHttp.createJsonObjectRequest(PAY_SWITCH_URL+"?spreader="+SPREADER+"&version="+getVersion(GameContext), RequestMethod.GET);

        final RequestQueue requestQue = NoHttp.newRequestQueue();

        requestQue.add(1, stringReq, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {
                if (showTips)
                    Toast.makeText(GameContext,"网络通信中...",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(int what, Response<JSONObject> resp) {

                try {
                    System.out.println("checkIfPayOpen success:" + resp.get().toString());
                    JSONObject json = resp.get();
                    // State 0 means open and any other number means closed, while a reply without
                    // State counts as open: {"State":1} gives false and {} gives true.
                    if (json.has("State")) {
                        int isOpen = json.getInt("State");
                        listener.onResult(isOpen == 0);
                    } else {
                        listener.onResult(true);
                    }

                }catch (Exception e){
                    // Any parse error, including a null body, reports closed.
                    listener.onResult(false);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // A network failure counts as closed, so pay shows the not-open toast and calls
                // onFail.
                listener.onResult(false);
                System.out.println("checkIfPayOpen error:"+exception.toString());
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    private static String getVersion(Activity act) {
        // Stays empty when the package lookup throws; a null versionName becomes the text null
        // through the string concatenation.
        String currentVersionNumber = "";
        try {
            PackageManager pm = act.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
            currentVersionNumber = pi.versionName + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersionNumber;
    }


}
