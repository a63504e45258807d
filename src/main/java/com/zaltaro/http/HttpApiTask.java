/*
 * Each task carries one action, one listener and an ordered list of form pairs built by one of two
 * constructors. The first constructor sorts a map by key and may append a sign; the second copies
 * pairs as given, with no sign. run() does all network work on the task's own thread and then
 * posts exactly one callback, so the listener never sees an exception, only a status.
 */
package com.zaltaro.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 向账号服务器POST表单, 用action对应的JSONParse方法解析返回值, 在主线程回调listener
 */
public class HttpApiTask extends ApiAsyncTask {
    /* 请求失败 */
    public static final int ERROR_REQUEST = -1;
    /* 返回值解析失败 */
    public static final int ERROR_PARSE = -2;

    /**
     * Created once on the main looper, so callbacks from every task run on the UI thread,
     * whichever thread started the task.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int action;
    private final ApiRequestListener listener;
    /**
     * A list rather than a map keeps the field order, which for the signed constructor is the key
     * order the sign was built in.
     */
    private final ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

    public HttpApiTask(int action, ApiRequestListener listener, HashMap<String, Object> params,
                       String safeKey) {
        this.action = action;
        this.listener = listener;
        if (params != null) {
            // 按参数名排序, 签名 = MD5(各参数值 + safeKey)
            StringBuilder sign = new StringBuilder();
            // The TreeMap copy gives key order. For {Mobile=138, Code=1234} it iterates Code then
            // Mobile, so the signed text is "1234138" plus the key and the body reads
            // Code=1234&Mobile=138&sign=….
            for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
                // A null value becomes the text "null" in both the form field and the signed text.
                String value = String.valueOf(entry.getValue());
                this.params.add(new Pair<String, String>(entry.getKey(), value));
                sign.append(value);
            }
            // With an empty or null key no sign field is sent, but the values are still in key
            // order.
            if (!TextUtils.isEmpty(safeKey)) {
                this.params.add(new Pair<String, String>("sign",
                        SecurityUtils.getMD5Str(sign.append(safeKey).toString())));
            }
        }
    }

    public HttpApiTask(int action, ApiRequestListener listener,
                       ArrayList<Pair<String, String>> params, HashMap<String, String> paramObject) {
        this.action = action;
        this.listener = listener;
        if (params != null) {
            this.params.addAll(params);
        }
        if (paramObject != null) {
            // HashMap iteration order is unspecified, so these pairs follow the list pairs in no
            // fixed order.
            for (Map.Entry<String, String> entry : paramObject.entrySet()) {
                this.params.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public void run() {
        int status;
        Object result = null;
        try {
            // action indexes the URL arrays directly; an index outside them throws inside the try
            // and ends as ERROR_REQUEST.
            String url = (AppConfig.getInstance().isTest() ? WebApi.API_URLS_TEST : WebApi.API_URLS)[action];
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // A timeout on connect or read is an IOException, so it also reports ERROR_REQUEST.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(formBody().getBytes("UTF-8"));
            out.close();
            status = conn.getResponseCode();
            // Any other status goes to onError unchanged, and the body is neither read nor parsed.
            if (status == 200) {
                result = parse(action, read(conn.getInputStream()));
            }
            conn.disconnect();
        } catch (JSONException e) {
            status = ERROR_PARSE;
        } catch (Exception e) {
            status = ERROR_REQUEST;
        }
        // Copied into final locals because the anonymous Runnable can capture only effectively
        // final values.
        final int code = status;
        final Object bean = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    listener.onSuccess(action, bean);
                } else {
                    listener.onError(action, code);
                }
            }
        });
    }

    private String formBody() throws Exception {
        StringBuilder body = new StringBuilder();
        for (Pair<String, String> param : params) {
            // The separator goes only between pairs, e.g. a=1&b=2, with no leading or trailing
            // ampersand.
            if (body.length() > 0) {
                body.append('&');
            }
            // Names and values are URL-encoded, so "60 gems" is sent as 60+gems, and a null value
            // is sent as an empty field.
            body.append(URLEncoder.encode(param.first, "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.second == null ? "" : param.second, "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }
        in.close();
        // The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
        // two 1024-byte reads still decodes correctly.
        return bytes.toString("UTF-8");
    }

    /**
     * 每个action对应的JSONParse方法
     */
    static Object parse(int action, String json) throws JSONException {
        // Several actions share one parser, and any action without a case, a new one included, is
        // parsed by parseSimpleMsg.
        switch (action) {
            case WebApi.ACTION_INIT:
                return JSONParse.parseInit(json);
            case WebApi.ACTION_MOBILEREGISTER:
            case WebApi.ACTION_REGISTER:
                return JSONParse.parseRegister(json);
            case WebApi.ACTION_TESTPLAY:
                return JSONParse.parseTestPlay(json);
            case WebApi.ACTION_LOGON:
                return JSONParse.parseLogin(json);
            case WebApi.ACTION_FINDPWDINFO:
                return JSONParse.parseResult(json);
            case WebApi.ACTION_BIND:
            case WebApi.ACTION_BIND_PHONE:
                return JSONParse.parseBindMsg(json);
            case WebApi.ACTION_SJ_OPEN:
            case WebApi.ACTION_SJ_REG:
                return JSONParse.parseSJMsg(json);
            case WebApi.ACTION_GETUSERBINDINFO:
                return JSONParse.parseUserBindInfo(json);
            case WebApi.ACTION_BIND_ACCOUNT:
                return JSONParse.parseUserPositive(json);
            case WebApi.ACTION_GET_ORDERID:
                return JSONParse.parseGetOrder(json);
            case WebApi.ACTION_GET_ORDERID_WECHAT:
            case WebApi.ACTION_GET_ORDER:
                return JSONParse.parseGetOrder2(json);
            case WebApi.ACTION_LOGIN_REGISTER:
                return JSONParse.parseRegOrLogin(json);
            case WebApi.ACTION_GET_NICKNAME:
                return JSONParse.parseGetNicknameMsg(json);
            case WebApi.ACTION_CHANGENICKNAME:
                return JSONParse.parseChangeNickname(json);
            case WebApi.ACTION_WX_TOKEN_BY_CODE:
                return JSONParse.parseWXTokenByCode(json);
            case WebApi.ACTION_WX_GET_USER_INFO:
                return JSONParse.parseWXGetUserInfo(json);
            default:
                // GETREGSMSCODE, LKAUTHENBYUPMESSAGE, LKAUTHENBYCALL, SENDFORBINDQQ, SENDFORBIND,
                // SENDVERIFYCODE, SMSCODE
                return JSONParse.parseSimpleMsg(json);
        }
    }
}
