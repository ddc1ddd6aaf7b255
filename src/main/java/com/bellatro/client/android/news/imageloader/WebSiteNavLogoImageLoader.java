/*
 * Adds to ImageLoader only a URL builder for a site's navigation logo and a constructor that
 * passes its arguments to the base, which does all the loading.
 */
package com.bellatro.client.android.news.imageloader;

import android.content.Context;

import com.bellatro.client.android.imageloader.ImageLoader;

/**
 * 网站中英文版按钮Logo图片加载者
 */
public class WebSiteNavLogoImageLoader extends ImageLoader {

    /**
     * Site id 7 gives the segment 7000.pngnav.png. It differs from the site icon URL only in the
     * suffix.
     */
    public static final String getWebSiteNavLogoUrl(int siteId) {
        return "http://newsapp.example/pic/websit/" + siteId * 1000 + ".pngnav.png";
    }

    public WebSiteNavLogoImageLoader(Context c, int cacheMaxSize, int defaultResouceId) {
        super(c, cacheMaxSize, defaultResouceId);

    }

}
