/*
 * Keeps the Weibo access token in a static field and posts a status through the Weibo SDK's
 * asynchronous runner.
 */
package com.bellatro.client.android.entity.connect;

import android.app.Activity;

import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 新浪微博连接: 授权后的access_token及发布微博
 */
public class WeiboConnect {

    public static String mAccessToken;

    /** 发布一条微博; 带图片(pic)时走上传接口 */
    public static void shareStatusesUpdate(Activity activity, WeiboParameters params, RequestListener listener) {
        // A "pic" parameter selects the upload endpoint, otherwise the text-only update endpoint
        // is used; the result reaches listener asynchronously.
        String url = params.get("pic") == null ? "https://api.weibo.com/2/statuses/update.json"
                : "https://api.weibo.com/2/statuses/upload.json";
        AsyncWeiboRunner.requestAsync(url, params, "POST", listener);
    }
}
