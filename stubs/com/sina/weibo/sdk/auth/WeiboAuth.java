// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuth): the app's key, redirect URL
// and scope for a sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
