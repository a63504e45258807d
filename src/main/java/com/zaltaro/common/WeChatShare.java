/*
 * Shares an AppShare to WeChat, either as an image or as a web page with title, description and
 * thumbnail, into a chat or onto the timeline. share() reads the app id from assets/ShareSDK.xml
 * on each call and registers it with a new IWXAPI. It then builds and sends the request and tells
 * the optional listener whether sendReq accepted it.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaltaro.bean.AppShare;

import java.util.Map;

/**
 * 微信分享(会话/朋友圈). 微信的分享结果回到游戏的WXEntryActivity.
 */
public class WeChatShare {
    private static final String TAG = "WeChatShare";
    private static final int THUMB_SIZE = 100;

    /**
     * 请求是否已发给微信
     */
    public interface ShareListener {
        void onResult(boolean sent);
    }

    private final Activity activity;
    /**
     * Not final, so setListener can replace it; null means share() reports nothing.
     */
    private ShareListener listener;
    private final AppShare appShare;

    public WeChatShare(Activity activity, ShareListener listener, AppShare appShare) {
        this.activity = activity;
        this.listener = listener;
        this.appShare = appShare;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void share() {
        String appId = getWXAppId(activity);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);

        WXMediaMessage msg = new WXMediaMessage();
        // Only the exact type "type_image" sends an image; every other value, null included, takes
        // the web page branch.
        if ("type_image".equals(appShare.getShareType())) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(appShare.getImagePath());
            msg.mediaObject = image;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = appShare.getUrl();
            msg.mediaObject = webpage;
            msg.title = appShare.getTitle();
            msg.description = appShare.getContent();
            // decodeFile returns null when the path is missing or is not an image, and the page is
            // then sent without a thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(appShare.getImagePath());
            if (bmp != null) {
                msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only "platform_wechat_timeline" posts to the timeline; any other platform, null
        // included, sends to a chat.
        req.scene = "platform_wechat_timeline".equals(appShare.getPlatform())
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Log.d(TAG, "sendReq type=" + msg.getType() + ",scene=" + req.scene + ",sent=" + sent);
        if (listener != null) {
            listener.onResult(sent);
        }
    }

    /**
     * assets/ShareSDK.xml 中 Wechat 的 AppId, 读取失败时为 null
     */
    public static String getWXAppId(Context context) {
        try {
            Map<String, Map<String, String>> params = AppXMLParser.getData(context.getAssets().open("ShareSDK.xml"));
            // A missing Wechat section throws a NullPointerException, which the catch turns into
            // null; a missing AppId key returns null directly.
            return params.get("Wechat").get("AppId");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
