// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the platforms by name. As in
// ShareSDK, the app names its AuthorizeAdapter in its manifest, here as a meta-data "AuthorizeAdapter"
// of the <application>; initSDK(Context) gives the stand-in the context to read it from.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context context;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /** The platform of that name, the same one on every call; null for a platform not known here. */
    public static synchronized Platform getPlatform(String name) {
        if (!platforms.containsKey(name) && SinaWeibo.NAME.equals(name)) {
            platforms.put(name, new SinaWeibo());
        }
        return platforms.get(name);
    }

    /** A new instance of the adapter the manifest names, or null without initSDK or without one named. */
    static AuthorizeAdapter newAuthorizeAdapter() {
        if (context == null) {
            return null;
        }
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String adapter = meta == null ? null : meta.getString("AuthorizeAdapter");
            return adapter == null ? null : (AuthorizeAdapter) Class.forName(adapter).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
