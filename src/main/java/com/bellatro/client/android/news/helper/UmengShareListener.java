/*
 * Default Umeng share callback for ShareHelper, turning each result, error or cancel into a toast
 * through the owning activity's loading helper.
 */
package com.bellatro.client.android.news.helper;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

class UmengShareListener implements UMShareListener {
    final ShareHelper shareHelper;

    UmengShareListener(ShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        shareHelper.activity.getLoadingHelper().showToast("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // The throwable is neither shown nor logged, so every failure gets the same toast.
        shareHelper.activity.getLoadingHelper().showToast("分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        shareHelper.activity.getLoadingHelper().showToast("取消分享");
    }
}
