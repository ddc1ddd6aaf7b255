/*
 * Turns site JSON into grid items holding the id, the trimmed name and a logo URL. convert maps
 * each array element in order, the same way the article items are built.
 */
package com.bellatro.client.android.news.adapterbean;

import com.bellatro.util.JsonUtils;
import com.bellatro.client.android.news.imageloader.SiteIconImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻网站列表Model
 */
public class WebSiteGridAdapterBean {

    /** ID*/
    public int mId;

    /** 网站Logo图片URL*/
    public String mLogoImageUrl;

    /** 名字*/
    public String mName;

    public WebSiteGridAdapterBean(JSONObject object) throws JSONException {
        this.mId = JsonUtils.optInt(object, "id", -1);
        this.mName = JsonUtils.optString(object, "name", "").trim();
        // The logo URL is built from the id rather than read from the JSON. Id 5 gives a path
        // ending in 5000.pngpad.png, and a missing id (-1) gives one ending in -1000.pngpad.png.
        this.mLogoImageUrl = SiteIconImageLoader.getSiteIconLogoUrl(mId);
    }

    /**
     * 转换
     */
    public static List<WebSiteGridAdapterBean> convert(JSONArray sites) throws JSONException {
        List<WebSiteGridAdapterBean> siteDatas = new ArrayList<WebSiteGridAdapterBean>();
        if (JsonUtils.isNotEmptyArray(sites)) {
            int count = sites.length();
            for (int i = 0; i < count; i++) {
                WebSiteGridAdapterBean item = new WebSiteGridAdapterBean(sites.getJSONObject(i));
                siteDatas.add(item);
            }
        }
        return siteDatas;
    }
}
