/*
 * Loads the user's current nickname when opened and saves a new one from the single button. Both
 * requests send the user name held in AppConfig and return through onSuccess, which tells them
 * apart by action. The typed name is kept in newName so it can be returned in the nickname extra
 * once the server accepts it.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;

import java.util.HashMap;

/**
 * 修改昵称界面, 由AppSdk.AppChangeNicknameInterface启动: 打开时获取当前昵称.
 * 成功返回RESULT_OK, 新昵称放在"nickname"中.
 */
public class NicknameActivity extends BaseActivity implements View.OnClickListener,
        ApiRequestListener {

    private EditText etNickname;
    // 正在保存的新昵称
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("layout", "app_nickname"));
        etNickname = (EditText) findViewByName("et_nickname");
        findViewByName("btn_save").setOnClickListener(this);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", AppConfig.getInstance().getUserName());
        // The fetched name fills the field when the reply arrives, so text typed before then can
        // be replaced.
        WebApi.startThreadRequest(WebApi.ACTION_GET_NICKNAME, this, params,
                AppConfig.getInstance().getAppKey());
    }

    @Override
    public void onClick(View v) {
        // Only btn_save has this listener, so the clicked view is not checked.
        String name = etNickname.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMsg("nickname_empty");
            return;
        }
        newName = name;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", AppConfig.getInstance().getUserName());
        params.put("NickName", name);
        WebApi.startThreadRequest(WebApi.ACTION_CHANGENICKNAME, this, params,
                AppConfig.getInstance().getAppKey());
    }

    @Override
    public void onSuccess(int action, Object result) {
        // Must come before the AppMessage cast, since NicknameMsg does not extend AppMessage and
        // that cast would fail.
        if (action == WebApi.ACTION_GET_NICKNAME) {
            NicknameMsg msg = (NicknameMsg) result;
            if (msg.isResult()) {
                etNickname.setText(msg.getNickName());
            } else {
                AppConfig.showToast(this, msg.getRetMsg());
            }
            return;
        }
        AppMessage msg = (AppMessage) result;
        // Any reply other than GET_NICKNAME is treated as the answer to the change request.
        if (msg.isResult()) {
            Intent data = new Intent();
            data.putExtra("nickname", newName);
            setResult(RESULT_OK, data);
            finish();
        } else {
            AppConfig.showToast(this, msg.getMsg());
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        showMsg("net_error");
    }
}
