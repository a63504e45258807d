/*
 * Sends a bind request for the entered QQ number under the user name held in AppConfig. The server
 * message is always shown; on success it is also returned in the msg extra with RESULT_OK and the
 * screen closes, otherwise the user can edit the number and send again.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltaro.bean.BaseResp;
import com.zaltaro.common.AppConfig;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;

import java.util.HashMap;

/**
 * QQ绑定界面, 由AppSdk.AppQQBindInterface启动: 向QQ邮箱发送绑定邮件.
 * 成功返回RESULT_OK, 服务器消息放在"msg"中.
 */
public class QQBindActivity extends BaseActivity implements View.OnClickListener,
        ApiRequestListener {

    private EditText etQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("layout", "app_qq_bind"));
        etQQ = (EditText) findViewByName("et_qq");
        findViewByName("btn_send").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String qq = etQQ.getText().toString().trim();
        if (TextUtils.isEmpty(qq)) {
            showMsg("qq_bind_empty");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", AppConfig.getInstance().getUserName());
        params.put("QQ", qq);
        WebApi.startThreadRequest(WebApi.ACTION_SENDFORBINDQQ, this, params,
                AppConfig.getInstance().getAppKey());
    }

    @Override
    public void onSuccess(int action, Object result) {
        // Read as BaseResp, so retCode is available, but only result and msg are used.
        BaseResp resp = (BaseResp) result;
        AppConfig.showToast(this, resp.getMsg());
        if (resp.isResult()) {
            Intent data = new Intent();
            data.putExtra("msg", resp.getMsg());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        // A network failure keeps the screen open for a retry.
        showMsg("net_error");
    }
}
