// Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent): no QQ app is opened; shareToQQ keeps
// the share's Bundle in shared and answers the listener with onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** Every share made, oldest first. */
    public static final List<Bundle> shared = Collections.synchronizedList(new ArrayList<Bundle>());

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared.add(params);
        listener.onComplete(new JSONObject());
    }
}
