// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): how a sign-in reports its outcome.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** values holds "access_token" and "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
