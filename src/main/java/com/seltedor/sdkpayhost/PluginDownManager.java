/*
 * Keeps downloaded plugin APKs in line with a remote JSON list. checkUpdate fetches the list
 * through getConfig and fills pluginConfigs by plugin name. checkPluginsUpdate then compares each
 * <name>.apk in the lkgames/sdk_plugins folder of the writable storage by size and MD5, and
 * downloads a replacement when either differs. It checks the new file again, then passes a
 * verified path to SDKHost.setPluginPathPay or deletes a bad one. All downloads go through one
 * NoHttp queue and report back through the private callback interfaces, so each step starts when
 * the previous download completes.
 */
package com.seltedor.sdkpayhost;

import android.text.TextUtils;
import android.util.Log;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理
 */
public class PluginDownManager {

    private static final String TAG = PluginDownManager.class.getSimpleName() ;
    private static final String PLUGINS_ROOT_URL = "https://apkdownload.example/apksdk/";
    private static final String PLUGINS_CONFIG_URL = "https://apkdownload.example/apksdk/commonplugins.txt";
    private static final String FILENAME_PLUGINS_CONFIG = "commonplugins.txt";
    /**
     * 5120 * 1024 = 5,242,880 bytes, i.e. 5 MiB.
     */
    static final long MIN_REQUIRE_SIZE = 5120 * 1024;//最小存储空间要求

    /**
     * Keyed by plugin name; a later checkUpdate replaces entries with the same name but never
     * removes others.
     */
    private Map<String, PluginConfig> pluginConfigs = new HashMap<String, PluginConfig>();
    /**
     * Created lazily by getInstance, so all callers share one queue and one map.
     */
    private static PluginDownManager instance;
    private DownloadQueue mDownloadQueue;

    private PluginDownManager() {
        // One queue serves both the config file and the plugin downloads.
        mDownloadQueue = NoHttp.newDownloadQueue();
    }

    public static PluginDownManager getInstance() {
        if (instance == null) {
            instance = new PluginDownManager();
        }
        return instance;
    }

    public void checkUpdate() {
        getConfig(new GetConfigListener() {//获取到config文件后，解析json数据
            @Override
            public void onFinish(JSONObject config) {
                if (config == null) {
                    Log.d(TAG, "getConfig failed");
                } else {
                    try {
                        // A missing key or wrong type in any entry throws JSONException, which
                        // stops parsing and skips checkPluginsUpdate; entries already added stay
                        // in the map.
                        JSONArray plugins = config.getJSONArray("plugins");
                        for (int i = 0; i < plugins.length(); i++) {//读取plugins下的数据，将其加入到pluginConfigs中
                            JSONObject jsonObj = plugins.getJSONObject(i);
                            PluginConfig plug = new PluginConfig();
                            plug.setName(jsonObj.getString("name"));
                            plug.setVersion(jsonObj.getString("version"));
                            plug.setSize(jsonObj.getLong("size"));
                            plug.setMd5(jsonObj.getString("md5"));
                            // The server file is <name><version>.zip, e.g. name "pay" and version
                            // "2" give pay2.zip, but it is stored locally as <name>.apk.
                            plug.setFilename(plug.getName() + plug.getVersion() + ".zip");
                            pluginConfigs.put(plug.getName(), plug);
                        }
                        checkPluginsUpdate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * md5验证插件是否能用
     */
    private void checkPluginsUpdate() {
        // In the checkUpdate flow getConfig has already fixed the cached folder with a 1024-byte
        // threshold, so this call returns that folder and MIN_REQUIRE_SIZE does not change it.
        final String pluginsFolder = FileUtils.getWritableFolder(SDKHost.GameContext, MIN_REQUIRE_SIZE) + "/lkgames/sdk_plugins/";
        File folder = new File(pluginsFolder);
        if (!folder.exists()) {//如果需要路径不存在，就创建一个
            folder.mkdirs();
        }
        Log.d(TAG, "检查插件版本");
        for (Map.Entry<String, PluginConfig> entry : pluginConfigs.entrySet()) {//遍历所有插件
            final PluginConfig plugin = entry.getValue();
            // Size is checked before MD5, so a file of the wrong length is rejected without
            // hashing; a missing file has length 0 and fails the size check.
            if (!checkFileSize(pluginsFolder + plugin.getName() + ".apk", plugin.getSize())
                    || !checkMd5(pluginsFolder + plugin.getName() + ".apk", plugin.getMd5())) {//该文件不存在或不是最新
                downloadFile(PLUGINS_ROOT_URL + plugin.getFilename(), pluginsFolder, plugin.getName() + ".apk", new DownloadCallback() {
                    @Override
                    public void onFinish(String filePath) {
                        // The same checks run again on the downloaded file, since a finished
                        // download says nothing about its content.
                        if (checkFileSize(filePath, plugin.getSize())
                                && checkMd5(filePath, plugin.getMd5())) {
                            SDKHost.setPluginPathPay(filePath);//更新插件路径pluginPath
                        } else {
                            Log.e(TAG, plugin.getName() + " 下载文件校验失败：" + filePath);
                            new File(filePath).delete();
                        }
                    }

                    // Download errors and cancels are ignored here; the plugin is checked again on
                    // the next checkUpdate.
                    @Override
                    public void onError(String err) {
                    }
                });
            } else {
                Log.d(TAG, plugin.getName() + " 版本：" + plugin.getVersion() + "是最新版本，无需更新");
            }
        }
    }

    //获取json数据
    private void getConfig(final GetConfigListener listener) {
        // Only 1024 free bytes are required here; unless an earlier call already fixed it, this
        // call decides the folder that getWritableFolder caches.
        String folderRoot = FileUtils.getWritableFolder(SDKHost.GameContext, 1024);
        downloadFile(PLUGINS_CONFIG_URL, folderRoot + "/lkgames/sdk_plugins/", FILENAME_PLUGINS_CONFIG, new DownloadCallback() {
            @Override
            public void onFinish(String filePath) {
                Log.d(TAG, "download config success:" + filePath);
                File file = new File(filePath);
                Scanner scanner = null;
                try {
                    scanner = new Scanner(new FileInputStream(file));
                    StringBuilder strBuilder = new StringBuilder();
                    // Scanner.next returns whitespace-separated tokens and they are joined with
                    // nothing between them, so all whitespace is dropped, including inside JSON
                    // string values: "a b" becomes "ab".
                    while (scanner.hasNext()) {
                        strBuilder.append(scanner.next());
                    }
                    JSONObject jsonObject = new JSONObject(strBuilder.toString());
                    listener.onFinish(jsonObject);
                } catch (Exception e) {
                    // A read or parse failure reports null, which checkUpdate logs before
                    // stopping.
                    listener.onFinish(null);
                    e.printStackTrace();
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            }

            @Override
            public void onError(String err) {
                // A failed download only logs; the listener is never called, so checkUpdate ends
                // with no further step.
                Log.e("PluginDownManager", "download config error:" + err);
            }
        });
    }

    //下载文件
    private void downloadFile(String url,String fileFolder,String filename,final DownloadCallback callback) {
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, fileFolder, filename, false, true);
        // Connect timeout in milliseconds, i.e. 10 seconds.
        downloadRequest.setConnectTimeout(10000);
        // Every request uses the same what value 100; the listener ignores it and tells requests
        // apart only by the callback captured for each call.
        mDownloadQueue.add(100, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                Log.d(TAG, "download file start");
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                Log.d(TAG, "download file finished:" + filePath);
                if (callback != null) {
                    callback.onFinish(filePath);
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                Log.d(TAG, "download file error:" + exception.toString());
                if (callback != null) {
                    callback.onError(exception.toString());
                }
            }

            @Override
            public void onCancel(int what) {
                Log.d(TAG, "download file cancel");
                if (callback != null) {
                    // Cancellation is reported as an error with the text "cancel".
                    callback.onError("cancel");
                }
            }
        });
    }

    //比较md5码
    public boolean checkMd5(String filePath,String md5) {
        // Either value empty means no match.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5))
            return false;
        String fileMd5 = getMd5(filePath);
        Log.i(TAG,"文件md5:"+fileMd5);
        Log.i(TAG,"目标md5:"+md5);
        // getMd5 returns lowercase hex, or "" on failure, and equals is case-sensitive, so the
        // expected value must be lowercase and an unreadable file never matches.
        return fileMd5.equals(md5);
    }

    //获取md5码
    public String getMd5(String filePath) {
        String value = null;
        File file = new File(filePath);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            // Maps the whole file read-only and hashes it in a single update call.
            MappedByteBuffer byteBuffer = in.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Sign 1 keeps the digest positive, so a set top bit is not read as a negative number.
            BigInteger bi = new BigInteger(1, md5.digest());
            // 补齐前导零，保持32位十六进制
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any failure, including a missing file, ends up as an empty string instead of null.
        return null == value ? "" : value;
    }

    //比较文件大小
    public boolean checkFileSize(String filePath,long size) {
        // A non-positive expected size always fails, so a plugin listed with size 0 never passes
        // and is fetched on every check.
        if (size > 0) {
            Log.i(TAG,"文件路径："+filePath);
            long fileSize = getFileSize(filePath);
            Log.i(TAG,"文件大小："+fileSize);
            Log.i(TAG,"目标大小："+size);
            return fileSize == size;
        }
        return false;
    }

    //获取文件大小
    private long getFileSize(String filePath) {
        long size = 0;
        File file = new File(filePath);
        try {
            // File.length returns 0 for a path that does not exist.
            size=file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //下载文件的回调
    private interface DownloadCallback{
        /**
         * Called with the saved file's path once the download completes.
         */
        void onFinish(String filePath);
        /**
         * Receives the exception text, or "cancel" when the download was cancelled.
         */
        void onError(String err);
    }

    //获取配置文件的回调
    private interface GetConfigListener{
        /**
         * Gets the parsed config, or null when the downloaded file could not be read or parsed;
         * not called when the download itself fails.
         */
        void onFinish(JSONObject config);
    }
}
