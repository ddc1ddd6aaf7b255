/*
 * Talks to the news API through CachedHttpClient, using one instance per process that is created
 * on first use. The constructor reads channel and version strings from resources and the phone's
 * device id, then sets up the cache under CACHE_DIR. Each service method builds an endpoint on
 * BASE_URL and a parameter map and hands them to requestNews. requestNews wraps the caller's
 * callback in a NewsResponseCallback and loads with LAUNCH_NEW_DATA. The loadJson override adds
 * app version and device fields to every non-null parameter map before the superclass sends it.
 */
package com.bellatro.client.android.news.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.CachedHttpClient;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.LaunchMode;
import com.bellatro.client.android.news.R;
import com.bellatro.http.HttpMethod;
import com.bellatro.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资讯异步接口请求类<br>  
 */
public class NewsApiClient extends CachedHttpClient implements NewsService {

    private static NewsApiClient instance;

    public static final String CACHE_DIR = "/appdata/news/cache";
    public static final String BASE_URL = "http://head.news.example";

    private String channel;
    private int channelId;
    private String appVersion;
    private String deviceId;

    /**
     * The first call creates the client with its context. Later calls return that client and
     * ignore their argument.
     */
    public static final NewsApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsApiClient.class) {
                if (instance == null) {
                    instance = new NewsApiClient(context);
                }
            }
        }
        return instance;
    }

    private NewsApiClient(Context context) {
        super(context);
        channel = appContext.getString(R.string.umeng_channel);
        // Integer.parseInt throws NumberFormatException from the constructor if the channel id
        // resource is not numeric.
        channelId = Integer.parseInt(appContext.getString(R.string.umeng_channel_id));
        appVersion = appContext.getString(R.string.app_version);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is sent later as the "imei" parameter of every request.
        deviceId = telephonyManager.getDeviceId();
        // init runs after the fields are set, with the inherited application context and the fixed
        // cache directory.
        init(appContext, CACHE_DIR);
    }

    public void requestNews(String url, HttpMethod httpMethod, Map<String, String> params, DataCallback<ApiResponse> dataCallback) {
        // The caller's ApiResponse callback is adapted to the JSONObject callback that loadJson
        // expects.
        loadJson(url, LaunchMode.LAUNCH_NEW_DATA, httpMethod, params, new NewsResponseCallback(this, dataCallback));
    }

    @Override
    public void loadJson(String url, LaunchMode launchMode, final HttpMethod httpMethod, final Map<String, String> params,
            DataCallback<JSONObject> dataCallback) {
        // The caller's map is changed in place. A null map is passed on unchanged and gets none of
        // these fields.
        if (params != null) {
            params.put("vflag", appVersion);
            params.put("vMobileFlag", "android");
            params.put("vMobileDevice", Build.DEVICE);
            params.put("vMobileModel", Build.MODEL);
            params.put("imei", deviceId);
        }
        super.loadJson(url, launchMode, httpMethod, params, dataCallback);
    }

    @Override
    public void loadRmtIndustryList(DataCallback<ApiResponse> dataCallback) {
        // An empty map rather than null, so the common app and device fields are still added.
        Map<String, String> params = new HashMap<String, String>();
        String endpoint = BASE_URL + "/news/rmtInidList";
        requestNews(endpoint, HttpMethod.POST, params, dataCallback);
    }

    @Override
    public void loadNewsByRmtIndustry(int pn, int ps, String rmtInId, DataCallback<ApiResponse> dataCallback) {
        // Paging travels in the query string and the rest in the POST body. For example, pn 1 and
        // ps 20 give ".../news/loadNewsByRmtIndustry?pn=1&ps=20".
        String endpoint = BASE_URL + "/news/loadNewsByRmtIndustry?pn=" + pn + "&ps=" + ps;
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null id into the text "null" rather than leaving it out.
        params.put("rmtInId", String.valueOf(rmtInId));
        requestNews(endpoint, HttpMethod.POST, params, dataCallback);
    }

    @Override
    public void loadNewsBySqtIndustry(int pn, int ps, String inid, String webSitId, DataCallback<ApiResponse> dataCallback) {
        String endpoint = BASE_URL + "/news/loadNewsBySqtIndustry?pn=" + pn + "&ps=" + ps;
        Map<String, String> params = new HashMap<String, String>();
        params.put("inid", String.valueOf(inid));
        params.put("webSitId", String.valueOf(webSitId));
        requestNews(endpoint, HttpMethod.POST, params, dataCallback);
    }

    /**
     * 资讯服务-资讯详情
     * @param newsid
     * @param inid
     * @param websitId
     */
    @Override
    public void loadNewsContent(int newsid, int inid, String websitId, DataCallback<ApiResponse> dataCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("newsid", String.valueOf(newsid));
        params.put("inid", String.valueOf(inid));
        params.put("websitId", String.valueOf(websitId));
        String endpoint = BASE_URL + "/news/loadNewsContent";
        requestNews(endpoint, HttpMethod.POST, params, dataCallback);
    }

    @Override
    public void loadTopNews(String rmtInId, DataCallback<ApiResponse> dataCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("rmtInId", String.valueOf(rmtInId));
        String endpoint = BASE_URL + "/news/loadTopNewsAticles";
        requestNews(endpoint, HttpMethod.POST, params, dataCallback);
    }

    @Override
    public void pushTrackEvent(String type, String name, String value, String rmtInId, String websiteId, String bannerId) {
        // "type" is always put, even when null. Each other field is added only when not blank.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        if (StringUtils.isNotBlank(name)) {
            params.put("name", name);
        }
        if (StringUtils.isNotBlank(value)) {
            params.put("value", value);
        }
        if (StringUtils.isNotBlank(rmtInId)) {
            params.put("rmtInId", rmtInId);
        }
        if (StringUtils.isNotBlank(websiteId)) {
            params.put("websitid", websiteId);
        }
        if (StringUtils.isNotBlank(bannerId)) {
            params.put("bannerId", bannerId);
        }
        String endpoint = BASE_URL + "/sys/pushTrackEvent";
        // With a null callback, NewsResponseCallback has no listener, so the outcome reaches only
        // its superclass.
        requestNews(endpoint, HttpMethod.POST, params, null);
    }

}
