/*
 * Holds one process-wide IWXAPI for the WeChat SDK, created with APP_ID on the first getInstance
 * call.
 */
package com.bellatro.client.android.entity.connect;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信连接
 */
public class WeiXin {

    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    private static WeiXin instance;

    public final IWXAPI iwxapi;

    private WeiXin(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    /**
     * Synchronized so only one instance is created; the application context is used so the static
     * field does not hold on to an Activity passed in.
     */
    public static synchronized WeiXin getInstance(Context context) {
        if (instance == null) {
            instance = new WeiXin(context.getApplicationContext());
        }
        return instance;
    }
}
