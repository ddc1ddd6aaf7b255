// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner): nothing is sent; each
// request is kept in requests and answered at once, on the caller's thread, as a created post:
// {"id":n}, n counting from 1, or with failure while that is set.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class AsyncWeiboRunner {

    /** Every request, oldest first, as "METHOD url {key=value, ...}". */
    public static final List<String> requests = new ArrayList<String>();

    /** While set, each request is answered with this error. */
    public static WeiboException failure;

    public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        int id;
        synchronized (requests) {
            requests.add(httpMethod + " " + url + " " + params);
            id = requests.size();
        }
        if (failure != null) {
            listener.onWeiboException(failure);
            return;
        }
        listener.onComplete("{\"id\":" + id + "}");
    }
}
