/*
 * Shares an article to WeChat, WeChat Moments, QQ and Qzone through one reused Umeng ShareAction,
 * and to Sina Weibo through ShareSDK. The four Umeng methods fill in blanks the same way: a blank
 * title becomes the default title string, a blank thumbnail URL becomes the default icon image,
 * and a null listener becomes this helper's own UmengShareListener. The Weibo path attaches an
 * image path only when the activity's API client has cached bytes for the thumbnail. Both listener
 * fields point back to this helper so their toasts reach the activity's loading helper.
 */
package com.bellatro.client.android.news.helper;

import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bellatro.util.Logger;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareHelper {
    public final PlatformActionListener shareSdkListener = new ShareSdkListener(this);
    /**
     * This is the default callback for the Umeng methods whenever the caller passes null.
     */
    public final UMShareListener umShareListener = new UmengShareListener(this);
    /**
     * Package-private so that ShareSdkListener and UmengShareListener can reach the activity's
     * loading helper.
     */
    AbstractBaseActivity activity;
    /**
     * A single builder is shared by all four Umeng methods; each call sets platform, callback,
     * title, text, target URL and media again before calling share.
     */
    private ShareAction shareAction;
    private UMImage shareImage;
    private String defaultTitle;

    public ShareHelper(AbstractBaseActivity activity) {
        this.activity = activity;
        shareAction = new ShareAction(activity);
        // Decoded once from the bus_icon drawable and reused whenever no thumbnail URL is given.
        shareImage = new UMImage(this.activity, BitmapFactory.decodeResource(this.activity.getResources(),
                R.drawable.bus_icon));
        defaultTitle = activity.getString(R.string.business_head_line);
    }

    /**
     * Umeng 分享至微信
     *
     * @param title       分享标题
     * @param detail      分享描述内容
     * @param thumbUrl    分享封面图片
     */
    public void shareToWeixin(String title, String detail, String url, String thumbUrl, UMShareListener
            umShareListener) {
        title = StringUtils.isBlank(title) ? defaultTitle : title;
        UMImage image = StringUtils.isBlank(thumbUrl) ? shareImage : new UMImage(activity, thumbUrl);
        // The parameter shadows the field of the same name, so this.umShareListener is needed to
        // reach the default.
        UMShareListener listener = umShareListener == null ? this.umShareListener : umShareListener;
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
                   .setCallback(listener)
                   .withTitle(title)
                   .withText(detail)
                   .withTargetUrl(url)
                   .withMedia(image)
                   .share();
    }

    /**
     * Umeng 分享对象到朋友圈
     *
     * @param title       分享的标题
     */
    public void shareToWeixinCircle(String title, String detail, String shareUrl, String thumbUrl, UMShareListener
            umShareListener) {
        title = StringUtils.isBlank(title) ? defaultTitle : title;
        UMImage image = StringUtils.isBlank(thumbUrl) ? shareImage : new UMImage(activity, thumbUrl);
        UMShareListener listener = umShareListener == null ? this.umShareListener : umShareListener;
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                   .setCallback(listener)
                   .withTitle(title)
                   .withText(detail)
                   .withTargetUrl(shareUrl)
                   .withMedia(image)
                   .share();
    }

    /**
     * Umeng 分享对象至QQ
     *
     * @param title       标题
     * @param detail      描述内容
     * @param thumbUrl    封面图片
     */
    public void shareToQQ(String title, String detail, String url, String thumbUrl,
                          UMShareListener shareListener) {
        title = StringUtils.isBlank(title) ? defaultTitle : title;
        UMImage image = StringUtils.isBlank(thumbUrl) ? shareImage : new UMImage(activity, thumbUrl);
        UMShareListener listener = shareListener == null ? this.umShareListener : shareListener;
        shareAction.setPlatform(SHARE_MEDIA.QQ)
                   .setCallback(listener)
                   .withTitle(title)
                   .withText(detail)
                   .withTargetUrl(url)
                   .withMedia(image)
                   .share();
    }

    /**
     * Umeng 分享对象到QQ空间
     *
     * @param title       标题
     * @param detail      描述内容
     * @param thumbUrl    封面图片
     */
    public void shareToQzone(String title, String detail, String url, String thumbUrl,
                             UMShareListener shareListener) {
        title = StringUtils.isBlank(title) ? defaultTitle : title;
        UMImage image = StringUtils.isBlank(thumbUrl) ? shareImage : new UMImage(activity, thumbUrl);
        UMShareListener listener = shareListener == null ? this.umShareListener : shareListener;
        shareAction.setPlatform(SHARE_MEDIA.QZONE)
                   .setCallback(listener)
                   .withTitle(title)
                   .withText(detail)
                   .withTargetUrl(url)
                   .withMedia(image)
                   .share();
    }

    /**
     * 分享到微博
     *
     * @param title    标题
     * @param detail   描述内容
     * @param thumbUrl 封面图片
     */
    public void shareToSinaWeibo(String title, String detail, String thumbUrl) {
        // Unlike in the Umeng methods, the title is not replaced by the default title here.
        String shareText = "商业头条【" + title + "】" + activity.getString(R.string.text_share_to_linkedin_qq_weibo,
                detail);

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareText);
        if (StringUtils.isNotBlank(thumbUrl)) {
            // The cache key names both the cached entry to read and the file name appended to the
            // cache directory below.
            String picName = activity.getApiClient().getCacheKey(thumbUrl);

            byte[] imageData = activity.getApiClient().readCache(picName);
            if (imageData != null && imageData.length > 0) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(imageData.length);
                try {
                    buffer.write(imageData);
                    // Copying into the buffer only confirms that the bytes are non-empty; the path
                    // given to ShareSDK is the cache directory joined with the key, not this
                    // buffer.
                    if (buffer != null && buffer.size() > 0) {
                        String path = activity.getApiClient().getCacheDirectory().getAbsolutePath() + "/" + picName;
                        sp.setImagePath(path);
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                } finally {
                    try {
                        buffer.close();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        }

        // Runs even when no image path was set, in which case only the text is shared.
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(shareSdkListener);
        weibo.share(sp);
    }
}
