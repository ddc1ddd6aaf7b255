// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): share() sends nothing; it keeps the params
// in shared and answers the listener with onComplete. The first share of a platform stands for its
// authorization page, which the app's AuthorizeAdapter (see ShareSDK) gets to set up.
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Platform {

    private static final int ACTION_SHARE = 9;

    /** Every share made on any platform, oldest first. */
    public static final List<ShareParams> shared = Collections.synchronizedList(new ArrayList<ShareParams>());

    private final String name;
    private PlatformActionListener listener;
    /** The adapter of this platform's authorization page, once it has been shown; null before. */
    public AuthorizeAdapter authorizePage;
    private boolean authorized;

    protected Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (!authorized) {
            authorizePage = ShareSDK.newAuthorizeAdapter();
            if (authorizePage != null) {
                authorizePage.onCreate();
            }
            authorized = true;
        }
        shared.add(params);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShareParams {
        public String text;
        public String imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
