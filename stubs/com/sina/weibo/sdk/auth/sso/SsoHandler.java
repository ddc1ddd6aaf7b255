// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): no Weibo app or page is
// asked; authorize() keeps the request in requests and signs in at once, answering the listener with
// a new access token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SsoHandler {

    /** Every sign-in asked for, oldest first. */
    public static final List<WeiboAuth> requests = Collections.synchronizedList(new ArrayList<WeiboAuth>());

    private final WeiboAuth auth;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.auth = auth;
    }

    public void authorize(WeiboAuthListener listener) {
        requests.add(auth);
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", String.valueOf(30 * 24 * 3600));
        listener.onComplete(values);
    }
}
