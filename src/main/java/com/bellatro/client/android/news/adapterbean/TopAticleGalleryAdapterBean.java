/*
 * Builds display items for articles from JSON: each constructor call reads the ids, name, publish
 * time and picture path, with -1 or an empty string given as fallbacks, then reformats the time
 * for display and turns a relative picture path into a full URL. convert walks a JSONArray in
 * order and builds one item per element. The three date formats are static, so every constructor
 * call shares the same instances.
 */
package com.bellatro.client.android.news.adapterbean;

import com.bellatro.util.JsonUtils;
import com.bellatro.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表
 */
public class TopAticleGalleryAdapterBean {

    /** id*/
    public int mId;
    /** 网站id*/
    public int mSiteId;
    /** 文章名字*/
    public String mArticleName;
    /** 文章id*/
    public int mContentId;
    /** 发表时间*/
    public String mPublishTime;
    /** 图片URL*/
    public String mPic;

    /**
     * Parses eight-digit day stamps in year, month, day order.
     */
    private static final SimpleDateFormat TIME_FORMAT_1 = new SimpleDateFormat("yyyyMMdd");

    /**
     * Fallback for six-digit stamps with a two-digit year, tried only when the eight-digit pattern
     * throws.
     */
    private static final SimpleDateFormat TIME_FORMAT_1_2 = new SimpleDateFormat("yyMMdd");

    /**
     * Output pattern: year/month/day, a space, then the short weekday name in the default locale.
     */
    private static final SimpleDateFormat TIME_FORMAT_2 = new SimpleDateFormat("yyyy/MM/dd EEE");

    public TopAticleGalleryAdapterBean(JSONObject object) throws JSONException {
        this.mId = JsonUtils.optInt(object, "id", -1);
        this.mSiteId = JsonUtils.optInt(object, "webSitId", -1);
        this.mArticleName = JsonUtils.optString(object, "articleName", "").trim();
        this.mContentId = JsonUtils.optInt(object, "contentid", -1);
        this.mPublishTime = JsonUtils.optString(object, "publishTime", "").trim();
        // If neither pattern parses, the trimmed raw string is kept as the publish time.
        if (StringUtils.isNotBlank(mPublishTime)) {
            try {
                mPublishTime = TIME_FORMAT_2.format(TIME_FORMAT_1.parse(mPublishTime));
            } catch (ParseException e) {
                try {
                    mPublishTime = TIME_FORMAT_2.format(TIME_FORMAT_1_2.parse(mPublishTime));
                } catch (ParseException e1) {
                    // ignore exception
                }
            }
        }
        this.mPic = JsonUtils.optString(object, "pic", "");
        // A path such as "/a.jpg" gets the host put in front. Blank values stay as read, and
        // unlike the other strings the value is not trimmed.
        if (StringUtils.isNotBlank(mPic) && !mPic.startsWith("http://")) {
            mPic = "http://newsapp.example" + mPic;
        }
    }

    /**
     * 转换
     */
    public static List<TopAticleGalleryAdapterBean> convert(JSONArray aticleArray) throws JSONException {
        List<TopAticleGalleryAdapterBean> pageDatas = new ArrayList<TopAticleGalleryAdapterBean>();
        if (JsonUtils.isNotEmptyArray(aticleArray)) {
            int count = aticleArray.length();
            for (int i = 0; i < count; i++) {
                // getJSONObject throws JSONException for an element that is not an object, which
                // ends the whole conversion and passes the exception to the caller.
                TopAticleGalleryAdapterBean item = new TopAticleGalleryAdapterBean(aticleArray.getJSONObject(i));
                pageDatas.add(item);
            }
        }
        return pageDatas;
    }
}
