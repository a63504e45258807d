/*
 * Collects a phone number and SMS code, first asking the server to send a code and then binding
 * the phone to the user held in AppConfig. Both requests run through WebApi.startThreadRequest
 * with this activity as listener, and onSuccess tells them apart by action. Only a successful bind
 * closes the screen; the showTips extra, read once in onCreate, chooses both the tip visibility
 * and the result code.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltaro.bean.AppMessage;
import com.zaltaro.common.AppConfig;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;

import java.util.HashMap;

/**
 * 绑定手机界面, 由AppSdk.AppBindPhoneInterface和AppBindAccountInterface启动.
 * 带showTips=true(账号绑定)时显示绑定提示, 绑定成功的resultCode为BIND_RESULT_CODE,
 * 否则为BIND_PHONE_CODE; 服务器消息放在"msg"中. 关闭返回RESULT_CANCELED.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,
        ApiRequestListener {

    private EditText etPhone;
    private EditText etCode;
    private View btnGetCode;
    private View btnBind;
    private View ivClose;
    /**
     * Kept from the intent because onSuccess needs it again to choose between the two result
     * codes.
     */
    private boolean showTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("layout", "app_bind_phone"));
        showTips = getIntent().getBooleanExtra("showTips", false);
        // 只有账号绑定时显示提示
        findViewByName("tv_tips").setVisibility(showTips ? View.VISIBLE : View.GONE);
        etPhone = (EditText) findViewByName("et_phone");
        etCode = (EditText) findViewByName("et_code");
        btnGetCode = findViewByName("btn_get_code");
        btnBind = findViewByName("btn_bind");
        ivClose = findViewByName("iv_close");
        btnGetCode.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checked before the phone field is read, so the close button works even when the field is
        // empty.
        if (v == ivClose) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Both requests need the phone, so it is validated once here for either button.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMsg("phone_empty");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", phone);
        if (v == btnGetCode) {
            WebApi.startThreadRequest(WebApi.ACTION_GETREGSMSCODE, this, params,
                    AppConfig.getInstance().getAppKey());
        } else if (v == btnBind) {
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showMsg("code_empty");
                return;
            }
            // The user name comes from AppConfig.saveMap, so binding relies on a login having
            // stored it; before that the value is null.
            params.put("UserName", AppConfig.getInstance().getUserName());
            params.put("Code", code);
            WebApi.startThreadRequest(WebApi.ACTION_BIND_PHONE, this, params,
                    AppConfig.getInstance().getAppKey());
        }
    }

    @Override
    public void onSuccess(int action, Object result) {
        // Both actions' replies are read as AppMessage; a sent code and a rejected bind both fall
        // to the toast branch and leave the screen open.
        AppMessage msg = (AppMessage) result;
        if (action == WebApi.ACTION_BIND_PHONE && msg.isResult()) {
            // 游戏按resultCode区分绑定结果
            Intent data = new Intent();
            data.putExtra("msg", msg.getMsg());
            setResult(showTips ? AppSdk.BIND_RESULT_CODE : AppSdk.BIND_PHONE_CODE, data);
            finish();
        } else {
            // 验证码已发送或服务器拒绝
            AppConfig.showToast(this, msg.getMsg());
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        // Shown for either action; the screen stays open so the user can try again.
        showMsg("net_error");
    }
}
