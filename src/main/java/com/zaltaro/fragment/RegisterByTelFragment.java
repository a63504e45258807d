/*
 * Handles both buttons in one onClick, which checks the fields and starts a request with the app
 * key. The answer arrives in onSuccess or onError, which show a toast. After a successful
 * registration, they instead store the access token and pass the account to the hosting
 * RegisterActivity.
 */
package com.zaltaro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaltaro.activity.RegisterActivity;
import com.zaltaro.bean.BaseResp;
import com.zaltaro.bean.RegOrLoginResp;
import com.zaltaro.common.AppConfig;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.WebApi;

import java.util.HashMap;

/**
 * 手机号注册: 获取短信验证码, 用手机号和验证码注册(或登录)
 */
public class RegisterByTelFragment extends BaseFragment implements View.OnClickListener,
        ApiRequestListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    private Button btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getResId("layout", "app_register_tel"), container, false);
        etPhone = (EditText) findViewByName(view, "et_phone");
        etCode = (EditText) findViewByName(view, "et_code");
        btnGetCode = (Button) findViewByName(view, "btn_get_code");
        btnRegister = (Button) findViewByName(view, "btn_register");
        // One listener serves both buttons; onClick tells them apart by comparing the view with
        // each button.
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed before the tapped button is known, so a phone made only of spaces
        // counts as empty for both actions.
        String phone = etPhone.getText().toString().trim();
        // 获取验证码和注册都需要手机号
        if (TextUtils.isEmpty(phone)) {
            showMsg("phone_empty");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The server field is named Mobile; for registration Code is added to the same map, so
        // both requests carry the phone.
        params.put("Mobile", phone);
        if (v == btnGetCode) {
            WebApi.startThreadRequest(WebApi.ACTION_SMSCODE, this, params,
                    AppConfig.getInstance().getAppKey());
        } else if (v == btnRegister) {
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showMsg("code_empty");
                return;
            }
            params.put("Code", code);
            WebApi.startThreadRequest(WebApi.ACTION_LOGIN_REGISTER, this, params,
                    AppConfig.getInstance().getAppKey());
        }
    }

    @Override
    public void onSuccess(int action, Object result) {
        if (action == WebApi.ACTION_SMSCODE) {
            AppConfig.showToast(getActivity(), ((BaseResp) result).getMsg());
        } else if (action == WebApi.ACTION_LOGIN_REGISTER) {
            // The cast relies on this action's request yielding a RegOrLoginResp, and the callBack
            // cast below needs the fragment to sit inside a RegisterActivity.
            RegOrLoginResp resp = (RegOrLoginResp) result;
            if (resp.isResult()) {
                // 注册成功: 保存token, 把账号返回给调用者
                AppConfig.getInstance().setAccess_token(resp.getAccess_token());
                ((RegisterActivity) getActivity()).callBack(resp.getUsername(),
                        resp.getPassword(), resp.getMsg(), resp.getUid(), resp.getUserType());
            } else {
                AppConfig.showToast(getActivity(), resp.getMsg());
            }
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        // Every failure, whether an HTTP status or a negative error code, shows the same net_error
        // string.
        showMsg("net_error");
    }

    private void showMsg(String name) {
        // name is a string resource name such as phone_empty; getString throws if the fragment is
        // not attached.
        AppConfig.showToast(getActivity(), getString(getResId("string", name)));
    }
}
