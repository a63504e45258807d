/*
 * Immutable share request: the constructor fixes all six values and they are only read afterwards.
 * Because it is Serializable, it can travel in an Intent extra or a Bundle, and toString lists
 * every field for logging.
 */
package com.zaltaro.bean;

import java.io.Serializable;

/**
 * 分享参数
 * platform: platform_wechat_session, platform_wechat_timeline, platform_qq, platform_qzone
 * shareType: type_image, type_website
 */
public class AppShare implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Expected to be one of the platform_ values named in the class comment; the constructor does
     * not check it.
     */
    private final String platform;
    private final String shareType;
    private final String title;
    private final String content;
    private final String url;
    private final String imagePath;

    public AppShare(String platform, String shareType, String title, String content, String url,
                    String imagePath) {
        this.platform = platform;
        this.shareType = shareType;
        this.title = title;
        this.content = content;
        this.url = url;
        this.imagePath = imagePath;
    }

    public String getPlatform() {
        return platform;
    }

    public String getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public String toString() {
        // Null fields print as null, e.g. AppShare{platform=platform_qq, shareType=type_image,
        // title=null, ...}.
        return "AppShare{platform=" + platform + ", shareType=" + shareType + ", title=" + title
                + ", content=" + content + ", url=" + url + ", imagePath=" + imagePath + "}";
    }
}
