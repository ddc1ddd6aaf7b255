/*
 * Puts a share image into a QQ share Bundle, choosing the key by whether the path starts with
 * "http".
 */
package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.os.Bundle;

/**
 * 腾讯QQ连接
 */
public class TencentQQConnect {

    /** 为QQ分享添加图片参数: 网络图片用imageUrl, 本地图片用imageLocalUrl */
    public static void assemblyShareToQQZoneImageUrlParam(Activity activity, Bundle params, String imagePath) {
        // Any path beginning "http", including "https", goes under imageUrl; anything else, e.g.
        // "/sdcard/a.jpg", goes under imageLocalUrl.
        params.putString(imagePath.startsWith("http") ? "imageUrl" : "imageLocalUrl", imagePath);
    }
}
