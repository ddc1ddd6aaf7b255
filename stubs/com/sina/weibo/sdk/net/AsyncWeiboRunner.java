// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner): nothing is sent; each
// request is kept in requests and answered at once, on the caller's thread, as a created post:
// {"id":n}, n counting from 1.
package com.sina.weibo.sdk.net;

import java.util.ArrayList;
import java.util.List;

public class AsyncWeiboRunner {

    /** Every request, oldest first, as "METHOD url {key=value, ...}". */
    public static final List<String> requests = new ArrayList<String>();

    public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        int id;
        synchronized (requests) {
            requests.add(httpMethod + " " + url + " " + params);
            id = requests.size();
        }
        listener.onComplete("{\"id\":" + id + "}");
    }
}
