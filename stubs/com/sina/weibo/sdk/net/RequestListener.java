// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net): how a Weibo API request reports its outcome.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    /** response: the API's JSON answer. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
