// Stand-in for Umeng share (com.umeng.socialize.ShareAction): share() sends nothing; it keeps a copy
// of the request in shared and answers the callback given with onResult for the platform.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** Every share made, oldest first. */
    public static final List<ShareAction> shared = Collections.synchronizedList(new ArrayList<ShareAction>());

    public final Activity activity;
    public SHARE_MEDIA platform;
    public String title;
    public String text;
    public String targetUrl;
    public UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        // A copy, since the caller may reuse this action for its next share.
        ShareAction sent = new ShareAction(activity).setPlatform(platform).withTitle(title).withText(text)
                .withTargetUrl(targetUrl).withMedia(media);
        shared.add(sent);
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
