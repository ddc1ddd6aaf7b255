/*
 * Downloads one site's news for offline reading on its own thread. run caches the site's
 * navigation icon, loads its plates through readSitePlates, then for each plate fetches five pages
 * of article lists and each listed article not yet cached. Fixed marks of 1, 5 and 10 bracket the
 * setup steps and the remaining 90 is spread over the links. On error, no further progress is
 * posted, but complete is posted in every case.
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

/**
 * 离线下载
 */
public class OfflineDownloadSiteNewsTask extends OfflineDownloadTask {

    /**
     * Hides the base class field of the same name, which stays 0 for this task.
     */
    public int mIndustryId;
    /**
     * Used in the icon address, the plates request and every cache name this task writes.
     */
    public int mSiteId;

    public OfflineDownloadSiteNewsTask(Context context, int industryId, int siteId) {
        super(context);
        mIndustryId = industryId;
        mSiteId = siteId;
    }

    @Override
    public void run() {
        try {
            callbackStart();

            // The setup steps report 1, 5 and 10; because posted callbacks read mProgress when
            // they run, a listener may see a later value than the one set here.
            mProgress = 1.0;
            callbackProgress();
            readNavIconPng();
            mProgress = 5.0;
            callbackProgress();
            JSONObject mPlates = readSitePlates();
            mProgress = 10.0;
            callbackProgress();

            JSONObject result = JsonUtils.optJSONObject(mPlates, "Result", JsonUtils.emptyObject);
            JSONArray websitPlates = JsonUtils.optJSONArray(result, "websitPlates", JsonUtils.emptyArray);
            int plateCount = websitPlates.length();
            // 4 plates give 22.5 each, so each link adds 0.225. With no plates the loop below does
            // not run.
            double progress_var = 90.0 / plateCount / 100;
            for (int i = 0; i < plateCount; i++) {
                JSONObject json = websitPlates.getJSONObject(i);
                int plateId = JsonUtils.optInt(json, "id", 0);
                // Five pages of 20 give up to 100 links per plate, which is why the default step
                // divides each plate's share by 100.
                for (int page = 1; page <= 5; page++) {
                    String url = "http://news.example/sqt/industry/loadCommonAticles.do?inid=" +
                            mIndustryId + "&wpid=" + plateId + "&pn=" + page + "&ps=20&" + NewsStatisticsUtils.getStatisticsParam();
                    String cacheFileName = "content/" + mIndustryId + "-" + mSiteId + "-" + plateId + "-" + page;
                    // Article lists are downloaded on every run and overwrite their cache entries;
                    // only article content is skipped when its cache file exists.
                    byte[] mData = FileUtils.readStream(new java.net.URL(url).openStream());
                    getNewsAppService().putCache(cacheFileName, mData);
                    JSONObject _json = new JSONObject(new String(mData, "utf-8"));
                    JSONObject _result = JsonUtils.optJSONObject(_json, "Result", JsonUtils.emptyObject);
                    int _rc = JsonUtils.optInt(_result, "rc", 0);
                    if (_rc > 0 && _rc < 100) {
                        // With rc under 100 the step becomes 22.5 / rc for 4 plates, so rc 40 gives
                        // 0.5625 per link. It stays changed for later pages and plates.
                        progress_var = 90.0 / plateCount / _rc;
                    }
                    JSONArray _links = JsonUtils.optJSONArray(_result, "links", JsonUtils.emptyArray);
                    for (int k = 0; k < _links.length(); k++) {
                        int _newsId = JsonUtils.optInt(_links.getJSONObject(k), "id", -1);
                        // Entries without a positive id are not downloaded but still advance
                        // progress below.
                        if (_newsId > 0) {
                            String _newsCacheFileName = getNewsAppService().getNewsContentCacheFileName(mIndustryId,
                                    mSiteId, plateId, _newsId);
                            if (!getNewsAppService().getCacheFile(_newsCacheFileName).exists()) {
                                String _news_content_data_url = "http://news.example/sqt/industry/loadNewsContent.do?inid=" +
                                        mIndustryId + "&newsid=" + _newsId + "&" + NewsStatisticsUtils.getStatisticsParam();
                                getNewsAppService().putCache(_newsCacheFileName, FileUtils.readStream(
                                        new java.net.URL(_news_content_data_url).openStream()));
                            }
                        }

                        mProgress += progress_var;

                        callbackProgress();
                    }
                }
            }
            // Sets 100 whatever the per-link steps reached, since they only sum to 90 when the
            // link counts match the step's assumption.
            mProgress = 100.0;
            callbackProgress();
        } catch (Exception e) {
            // Any exception, from the network or JSON parsing, skips the remaining plates and
            // pages, and the final 100 is not reported.
            callbackError(e);
        }
        callbackComplete();
    }

    /**
     * 读取导航图片
     */
    void readNavIconPng() throws Exception {
        // The cache key is the hash of the icon address, so the icon is downloaded only while no
        // cached file exists for it.
        String mNavIconUrl = "http://news.example/pic/websit/" + (mSiteId * 1000) + ".pngnav.png";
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
    JSONObject readSitePlates() throws Exception {
        JSONObject mJSONObject = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("websitId", String.valueOf(mSiteId));
        NewsStatisticsUtils.addStatisticsParam(params);
        // The cache key is hashed from the endpoint, the POST method and the parameter map, while
        // the download below uses a GET query string; an existing cached copy is read back instead
        // of fetched.
        String cacheFileName = getNewsAppService().getHash(
                "http://news.example/sqt/industry/loadWebsitPlates.do", HttpMethod.POST, params);
        File cacheFile = getNewsAppService().getCacheFile(cacheFileName);
        byte[] mData;
        if (!cacheFile.exists()) {
            mData = FileUtils.readStream(new java.net.URL("http://news.example/sqt/industry/loadWebsitPlates.do?websitId=" +
                    mSiteId + "&" + NewsStatisticsUtils.getStatisticsParam()).openStream());
            getNewsAppService().putCache(cacheFileName, mData);
        } else {
            mData = getNewsAppService().getCache(cacheFileName);
        }
        if (mData != null) {
            mJSONObject = new JSONObject(new String(mData, "utf-8"));
        }
        // Null only when the cached bytes come back null; a parse error throws to run's catch.
        return mJSONObject;
    }
}
