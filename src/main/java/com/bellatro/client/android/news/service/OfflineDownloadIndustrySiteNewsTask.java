/*
 * Downloads news for offline reading across the sites of one industry, on its own thread. run
 * fetches the industry's site list from the news service. For each site with a positive id it
 * caches the navigation icon and, through getSitePlates and readSitePlates, five pages of article
 * lists per plate plus each listed article not yet cached. Start is posted first and complete
 * last, even after an error.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.util.FileUtils;
import com.bellatro.util.JsonUtils;
import com.bellatro.android.util.NewsStatisticsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineDownloadIndustrySiteNewsTask extends OfflineDownloadTask {
    /**
     * Hides the base class field of the same name, which stays 0 for this task.
     */
    public int mIndustryId;

    public OfflineDownloadIndustrySiteNewsTask(Context context, int industryId) {
        super(context);
        mIndustryId = industryId;
    }

    @Override
    public void run() {
        try {
            callbackStart();

            JSONObject industryJson = getNewsAppService().getIndustryJsonObject(mIndustryId);
            JSONArray websits = JsonUtils.optJSONArray(industryJson, "websits", JsonUtils.emptyArray);
            int siteCount = websits.length();
            // Each site gets an equal share of 100, e.g. 4 sites give 25 each; with no sites the
            // double division yields infinity, but the loop does not run and progress is set to
            // 100 below.
            double progress_var = 100.0 / siteCount;
            for (int i = 0; i < siteCount; i++) {
                int siteId = JsonUtils.optInt(websits.getJSONObject(i), "id", -1);
                if (siteId > 0) {
                    readNavIconPng(siteId);

                    readSitePlates(siteId, progress_var);
                }
                // Snaps progress to the end of this site's share, e.g. 50 after the second of 4
                // sites, replacing whatever the per-link steps in readSitePlates added.
                mProgress = (i + 1) * progress_var;
            }
            mProgress = 100.0;
            callbackProgress();
        } catch (Exception e) {
            // Any failure ends the whole download, so sites after the failing one are not fetched.
            callbackError(e);
        }
        callbackComplete();
    }

    /**
     * 读取版块文章资讯
     */
    void readSitePlates(int siteId, double item_site_progress_var) throws Exception {
        JSONObject mPlates = getSitePlates(siteId);
        JSONObject result = JsonUtils.optJSONObject(mPlates, "Result", JsonUtils.emptyObject);
        JSONArray websitPlates = JsonUtils.optJSONArray(result, "websitPlates", JsonUtils.emptyArray);
        int plateCount = websitPlates.length();
        // Five pages of 20 give up to 100 links per plate, so the site's share is split per plate
        // and then per link: a 25 share over 5 plates gives 0.05 per link.
        double progress_plate_var = item_site_progress_var / plateCount / 100;
        for (int i = 0; i < plateCount; i++) {
            JSONObject json = websitPlates.getJSONObject(i);
            int plateId = JsonUtils.optInt(json, "id", 0);
            for (int page = 1; page <= 5; page++) {
                String url = "http://news.example/sqt/industry/loadCommonAticles.do?inid=" +
                        mIndustryId + "&wpid=" + plateId + "&pn=" + page + "&ps=20&" + NewsStatisticsUtils.getStatisticsParam();
                String cacheFileName = "content/" + mIndustryId + "-" + siteId + "-" + plateId + "-" + page;
                // Article lists are fetched every time and overwrite their cache entry, unlike the
                // icon and article content, which are skipped when already cached.
                byte[] mData = FileUtils.readStream(new java.net.URL(url).openStream());
                getNewsAppService().putCache(cacheFileName, mData);
                JSONObject _json = new JSONObject(new String(mData, "utf-8"));
                JSONObject _result = JsonUtils.optJSONObject(_json, "Result", JsonUtils.emptyObject);
                int _rc = JsonUtils.optInt(_result, "rc", 0);
                if (_rc > 0 && _rc < 100) {
                    // A count below 100 replaces the per-link step, e.g. 25 / 5 / 40 = 0.125, and
                    // the new step carries over to later pages and plates.
                    progress_plate_var = item_site_progress_var / plateCount / _rc;
                }
                JSONArray _links = JsonUtils.optJSONArray(_result, "links", JsonUtils.emptyArray);
                for (int k = 0; k < _links.length(); k++) {
                    int _newsId = JsonUtils.optInt(_links.getJSONObject(k), "id", -1);
                    if (_newsId > 0) {
                        String _newsCacheFileName = getNewsAppService().getNewsContentCacheFileName(mIndustryId,
                                siteId, plateId, _newsId);
                        if (!getNewsAppService().getCacheFile(_newsCacheFileName).exists()) {
                            String _news_content_data_url = "http://news.example/sqt/industry/loadNewsContent.do?inid=" +
                                    mIndustryId + "&newsid=" + _newsId + "&" + NewsStatisticsUtils.getStatisticsParam();
                            getNewsAppService().putCache(_newsCacheFileName, FileUtils.readStream(
                                    new java.net.URL(_news_content_data_url).openStream()));
                        }
                    }

                    // Links without a positive id still advance progress, so the step counts list
                    // entries rather than downloads.
                    mProgress += progress_plate_var;

                    callbackProgress();
                }
            }
        }
    }

    /**
     * 读取导航图片
     */
    void readNavIconPng(int siteId) throws Exception {
        // The cache key is the hash of this address, so the icon is downloaded only while no
        // cached file exists.
        String mNavIconUrl = "http://news.example/pic/websit/" + (siteId * 1000) + ".pngnav.png";
        String cacheFileName = getNewsAppService().getHash(mNavIconUrl);
        File cacheFile = getNewsAppService().getCacheFile(cacheFileName);
        if (!cacheFile.exists()) {
            byte[] mImageData = FileUtils.readStream(new java.net.URL(mNavIconUrl).openStream());
            getNewsAppService().putCache(cacheFileName, mImageData);
        }
    }

    /**
     * 获得站点下面的版块
     */
    JSONObject getSitePlates(int siteId) throws Exception {
        JSONObject mJSONObject = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("websitId", String.valueOf(siteId));
        NewsStatisticsUtils.addStatisticsParam(params);
        // The cache key is hashed from the endpoint, the POST method and the parameter map, while
        // the download below uses a GET query string.
        String cacheFileName = getNewsAppService().getHash(
                "http://news.example/sqt/industry/loadWebsitPlates.do", HttpMethod.POST, params);
        File cacheFile = getNewsAppService().getCacheFile(cacheFileName);
        byte[] mData;
        if (!cacheFile.exists()) {
            mData = FileUtils.readStream(new java.net.URL("http://news.example/sqt/industry/loadWebsitPlates.do?websitId=" +
                    siteId + "&" + NewsStatisticsUtils.getStatisticsParam()).openStream());
            getNewsAppService().putCache(cacheFileName, mData);
        } else {
            mData = getNewsAppService().getCache(cacheFileName);
        }
        if (mData != null) {
            mJSONObject = new JSONObject(new String(mData, "utf-8"));
        }
        // Null only when the cached bytes come back null; a parse error throws instead and ends
        // run through its catch.
        return mJSONObject;
    }
}
