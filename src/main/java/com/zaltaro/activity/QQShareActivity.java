/*
 * Activity that runs one QQ share and closes. onCreate reads the QQ app id from the ShareSDK.xml
 * asset, creates the Tencent instance and takes the AppShare from the "appshare" extra, then share
 * builds the request and hands it to shareToQQ. The QQ SDK's answer comes back through
 * onActivityResult, which passes it to the stored listener, and each listener outcome ends in
 * callback. callback always sets RESULT_OK with a "code" extra of 0 for success or 1 for cancel or
 * error, plus a "msg" extra, and finishes.
 */
package com.zaltaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltaro.bean.AppShare;
import com.zaltaro.common.AppXMLParser;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.util.Map;

public class QQShareActivity extends BaseActivity {

    private static final String TAG = "QQShareActivity";


    private String qqAppId;
    private Tencent mTencent;

    // 分享的参数
    private AppShare mAppShare;

    private String shareType;
    private String platform;

    private String content;
    private String title;
    private String url;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the asset or its QQ entry is missing; createInstance then receives that null.
        qqAppId = getQQAppId(this);
        Log.d(TAG, "qqAppId="+qqAppId);
        mTencent = Tencent.createInstance(qqAppId, getApplicationContext());
        // A missing "appshare" extra throws on the next line, since the share fields are read
        // without a null check.
        mAppShare = (AppShare) getIntent().getSerializableExtra("appshare");

        shareType = mAppShare.getShareType();
        platform = mAppShare.getPlatform();
        content = mAppShare.getContent();
        title = mAppShare.getTitle();
        url = mAppShare.getUrl();

        imagePath = mAppShare.getImagePath();

        share();
    }

    public void share() {
        // Kept in a field because onActivityResult must pass the same listener to the SDK; it is
        // assigned before shareToQQ so it exists when the result arrives.
        mIUiListener = new IUiListener() {
            @Override
            public void onCancel() {
                Log.d(TAG, "qqshare onCancel");
                callback(1, "cancel");
            }

            public void onComplete(Object response) {
                Log.d(TAG, "qqshare onComplete");
                callback(0, "success");

            }

            public void onError(UiError uiError) {
                Log.d(TAG, "qqshare onError" + uiError.errorCode + "," + uiError.errorMessage + "," + uiError.errorDetail);
                callback(1, uiError.errorMessage);
            }

        };

        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("imageLocalUrl", imagePath);
        params.putString("summary", content);

        // 1为图文分享，5为纯图片分享
        if("type_website".equals(shareType)) {
            // Only the two known share types reach shareToQQ.
            params.putInt("req_type", 1);
        } else if("type_image".equals(shareType)){
            params.putInt("req_type", 5);
        } else {
            // Any other type, including null, finishes at once with code 1 and shares nothing.
            callback(1, "share params shareType error");
            return;
        }
        mTencent.shareToQQ(this, params, mIUiListener);

    }

    private IUiListener mIUiListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103为QQ分享的请求码
        if (requestCode == 10103) {
            // Other request codes are ignored, so the listener, and therefore callback and finish,
            // fire only for the QQ share result.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
    }

    /**
     * The result code is RESULT_OK even on failure, so callers must read the "code" extra to learn
     * the outcome.
     */
    private void callback(int code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        setResult(RESULT_OK, intent);
        finish();
    }


    public static String getQQAppId(Context context) {
        String appId = null;
        try {
            InputStream sdkxml = context.getAssets().open("ShareSDK.xml");
            // A missing "QQ" section makes get return null and throw; the catch leaves appId null.
            Map<String, Map<String, String>> params = AppXMLParser.getData(sdkxml);
            appId = params.get("QQ").get("AppId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }


}
