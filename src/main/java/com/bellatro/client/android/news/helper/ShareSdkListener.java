/*
 * Reports the ShareSDK results of ShareHelper's Weibo path as toasts through the owning activity's
 * loading helper, and writes them to the log.
 */
package com.bellatro.client.android.news.helper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bellatro.util.Logger;

import java.util.HashMap;

class ShareSdkListener implements PlatformActionListener {

    final ShareHelper shareHelper;

    ShareSdkListener(ShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        shareHelper.activity.getLoadingHelper().showToast("分享成功");

        Logger.logMessage("分享成功,platform :" + platform.toString() + ", " + i + "  ," + hashMap.toString());
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Logger.logMessage(throwable.getMessage());
        String errorMessage = "分享失败";
        // An error message containing 20019 gets its own toast text instead of the generic failure
        // text; a null message falls back to the generic text.
        if (throwable.getMessage() != null && throwable.getMessage().contains("20019")) {
            errorMessage = "不要太贪心哦，发一次就够啦";
        }

        shareHelper.activity.getLoadingHelper().showToast(errorMessage);

        Logger.logMessage("分享失败,platform :" + platform.toString() + "," + i + "  ,");
        throwable.printStackTrace();

    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancellation only shows a toast; nothing is logged.
        shareHelper.activity.getLoadingHelper().showToast("取消分享");
    }
}
