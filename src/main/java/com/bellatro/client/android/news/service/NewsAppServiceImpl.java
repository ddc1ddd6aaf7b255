/*
 * Client-side service for a news backend. Each request method builds a POST parameter map, appends
 * the statistics parameters, and hands it to the inherited processHttpJson or processHttpData with
 * a launch mode. Article-list replies fan out into SaveNewsContentCacheTask jobs on a two-thread
 * executor, which prefetch each article's raw body to the path built by
 * getNewsContentCacheFileName. doGetNewsContent reads that path first. An in-memory industry map
 * is filled from tree replies or from the cached tree response. A sweep started at construction
 * deletes content-tree files at least a week old, and empty "_r" files record a per-article saved
 * state.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.quadavik.db.DBUtils;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.android.util.NewsStatisticsUtils;
import com.bellatro.client.android.service.AbstractExtraAppServiceImpl;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.DataLaunchMode;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAppServiceImpl extends AbstractExtraAppServiceImpl implements NewsAppService {


    /**
     * Prefix of every request URL built here.
     */
    public static final String GLOBAL_DOMAIN = "http://news.example";
    /**
     * 新的缓存目录名称
     */
    private static final String NEW_SDCARD_CACHE_DIRECTORY_NAME = "/.9tong/news/cache";

    /**
     * Industry objects keyed by their "id" field; empty until a tree reply or the cached tree is
     * parsed, and read by getIndustryJsonObject.
     */
    private final SparseArray<JSONObject> industries = new SparseArray<JSONObject>();

    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int.
     */
    private static final int CACHE_MAX_AGE = 7 * 24 * 60 * 60 * 1000;
    /**
     * Wall-clock time captured at the start of each sweep and compared with file modification
     * times in removeExpiredFile.
     */
    private long sweepStartTime;

    /**
     * Prefetches one article body into the content cache; it is both the Runnable queued on
     * cacheNewsExecutor and the callback that receives the HTTP bytes.
     */
    final class SaveNewsContentCacheTask extends SimpleDataCallback<byte[]> implements Runnable {

        private int industryId;
        private int siteId;
        private int plateId;
        private int newsId;
        private String cacheFileName;

        public SaveNewsContentCacheTask(int industryId, int siteId, int plateId, int newsId) {
            super();
            this.industryId = industryId;
            this.siteId = siteId;
            this.plateId = plateId;
            this.newsId = newsId;

            // The path is fixed once here, so the existence check, the directory creation and the
            // write in onFinish all target the same file.
            cacheFileName = getNewsContentCacheFileName(industryId, siteId, plateId, newsId);
        }

        boolean existsNewsContent() {
            File cacheFile = getCacheFile(cacheFileName);
            // A zero-length file counts as absent, so an empty leftover file is fetched again.
            return cacheFile.exists() && cacheFile.length() > 0;
        }

        /**
         * Only the industry and news ids are sent, while the site and plate ids shape the cache
         * path alone; the request runs on cacheNewsExecutor with LAUNCH_NEW_DATA.
         */
        void doGetNewsContentData(int industryId, int siteId, int plateId, int newsId, DataCallback<byte[]> callback) {
            String url = GLOBAL_DOMAIN + "/sqt/industry/loadNewsContent.do";

            Map<String, String> params = new HashMap<String, String>();
            params.put("inid", String.valueOf(industryId));
            params.put("newsid", String.valueOf(newsId));
            NewsStatisticsUtils.addStatisticsParam(params);
            processHttpData(cacheNewsExecutor, url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, callback);
        }

        @Override
        public void run() {
            if (!existsNewsContent()) {
                File cacheFile = getCacheFile(cacheFileName);
                File p = cacheFile.getParentFile();

                // Parent directories are created before the fetch so that putCache can write into
                // the nested /content/... path.
                if (!p.exists() ) p.mkdirs();

                doGetNewsContentData(industryId, siteId, plateId, newsId, this);
            }
        }

        @Override
        public void onFinish(byte[] obj, DataFlag dataflag) throws Exception {
            // Bytes are stored only for a successful reply marked as new data; failed, non-new or
            // empty results leave the file absent, so a later task tries again.
            if (obj != null && obj.length > 0 && dataflag.success && dataflag.isNewData) {
                putCache(cacheFileName, obj);
            }
        }

    }

    /**
     * Process-wide instance, created on the first getServiceInstance call.
     */
    private static NewsAppServiceImpl instance;

    private NewsAppServiceImpl(Context context) {
        super(context);
        // The cache directory is set before the sweep below resolves the content folder through
        // getCacheFile.
        setCacheDir(context, NEW_SDCARD_CACHE_DIRECTORY_NAME);
        DBUtils.initDefaultDatabasePath(context);
        startRemoveExcessCacheFileTask();
    }

    /**
     * Returns the existing instance when there is one; the context passed on later calls is then
     * ignored.
     */
    public final static NewsAppServiceImpl getServiceInstance(Context context) {
        if (instance == null) {
            instance = new NewsAppServiceImpl(context);
        }
        return instance;
    }

    @Override
    protected int getHttpThreadConnectTimeOut() {
        // 12 * 500 = 6000, handed to the inherited HTTP code as the connect timeout.
        return 12 * 500;
    }

    /**
     * Field initializers run before the constructor body, so this executor exists before any task
     * is queued; at most two prefetches run at once and further ones wait in its queue.
     */
    private final Executor cacheNewsExecutor = Executors.newFixedThreadPool(2);


	@Override
	public void initIndustryIcons(Context context) {
	}

	@Override
	public JSONObject getIndustryJsonObject(int industryId) {
        // With an empty map it rebuilds it from disk without a network call; the key is getHash
        // over the same URL, method and parameters that doGetIndustryTree sends, so both parameter
        // maps must stay identical for the cached tree reply to be found.
        if (industries.size() == 0) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("unitType", ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
                NewsStatisticsUtils.addStatisticsParam(params);
                String url = GLOBAL_DOMAIN + "/sqt/industry/loadTree.do";
                byte[] mFileData = getCache(getHash(url, HttpMethod.POST, params));
                if (mFileData != null && mFileData.length > 0) {
                    String jsonString = new String(mFileData, "utf-8");
                    JSONObject json = new JSONObject(jsonString);
                    doMemoryIndustriesDatas(json);
                }
            } catch (Exception e) {
                // Any read or parse failure is only logged; the lookup below then returns null.
                Logger.logException(e);
            }
        }
		// Null when the id is unknown or nothing was cached.
		return industries.get(industryId);
	}
    /**
     * Replaces the map with the entries of Result.industryTree; an entry without "id" is stored
     * under -1, and a later entry with the same id overwrites an earlier one.
     */
    private final void doMemoryIndustriesDatas(JSONObject obj) throws JSONException {
        JSONObject result = JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject);
        JSONArray industryTreeArray = JsonUtils.optJSONArray(result, "industryTree", JsonUtils.emptyArray);
        // A missing or empty tree leaves the previous entries in place instead of clearing them.
        if (JsonUtils.isNotEmptyArray(industryTreeArray)) {
            industries.clear();
            int length = industryTreeArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject industry = industryTreeArray.getJSONObject(i);
                industries.put(JsonUtils.optInt(industry, "id", -1), industry);
            }
        }
    }

	@Override
	public void doGetIndustryTree(DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/loadTree.do";
		String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("unitType", deviceId);
        NewsStatisticsUtils.addStatisticsParam(params);
		// The tree uses LAUNCH_DATA_IN_LAST_CACHE; the wrapper refreshes the in-memory map after
		// super.onFinish each time a result arrives, and the caller's callback is attached through
		// setCallback.
		processHttpJson(url, DataLaunchMode.LAUNCH_DATA_IN_LAST_CACHE, HttpMethod.POST, params, new SimpleDataCallback<JSONObject>() {
		    @Override
			public void onFinish(JSONObject obj, DataFlag dataflag) throws Exception {
				super.onFinish(obj, dataflag);
				doMemoryIndustriesDatas(obj);
			}
		}.setCallback(callback));

	}

	@Override
	public void doGetTopAticles(final int industryId, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/loadTopAticles.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
        NewsStatisticsUtils.addStatisticsParam(params);

		// Top articles use LAUNCH_DATA_WITH_LAST_MODIFIED, and every link in the reply is queued
		// for prefetch.
		processHttpJson(url, DataLaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED, HttpMethod.POST, params, new SimpleDataCallback<JSONObject>() {
			@Override
			public void onFinish(JSONObject obj, DataFlag dataflag) throws Exception {
				super.onFinish(obj, dataflag);
				// 缓存文章列表中新闻内容
				JSONObject result = JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject);
				JSONArray linksArray = JsonUtils.optJSONArray(result, "links", JsonUtils.emptyArray);
				// The industry id comes from the reply rather than the argument; when it is absent
				// (-1), no prefetch is queued.
				int iid = JsonUtils.optInt(result, "industryId", -1);
				if (JsonUtils.isNotEmptyArray(linksArray) && iid != -1) {
					int length = linksArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject linkJsonObjcet = linksArray.getJSONObject(i);
						int newsId = JsonUtils.optInt(linkJsonObjcet, "id", -1);
						int siteId = JsonUtils.optInt(linkJsonObjcet, "webSitId", -1);
						// Cached with plate 0 and the site taken from "webSitId", e.g. industry 3,
						// site 12, news 4501 gives /content/3/12/0/4501; a link without "webSitId"
						// uses site -1.
						cacheNewsExecutor.execute(new SaveNewsContentCacheTask(iid, siteId, 0, newsId));
					}
				}
			}
		}.setCallback(callback));
	}

	@Override
	public void doGetWebSitePlates(int websiteId, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/loadWebsitPlates.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("websitId", String.valueOf(websiteId));
        NewsStatisticsUtils.addStatisticsParam(params);
		// Plate lists use the last-cache launch mode and queue no prefetch.
		processHttpJson(url, DataLaunchMode.LAUNCH_DATA_IN_LAST_CACHE, HttpMethod.POST, params, callback);
	}

	@Override
	public void doGetCommonAticles(final int industryId, final int siteId, final int plateId, int pageNumber, DataCallback<JSONObject> callback) {

		String url = GLOBAL_DOMAIN + "/sqt/industry/loadRandomNewsIndustry.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("pn", String.valueOf(pageNumber));
		// Page size is fixed at 20; pn selects the page.
		params.put("ps", "20");
		// Counts kept from an earlier reply for this industry, if any, are sent back as num
		// through num4.
		NewsFiveDaysNumberService.addNewsFiveDaysNumber(industryId,params);
        NewsStatisticsUtils.addStatisticsParam(params);

		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, new SimpleDataCallback<JSONObject>() {
			@Override
			public void onFinish(JSONObject obj, DataFlag dataflag) throws Exception {
				super.onFinish(obj, dataflag);
				// 缓存文章列表中新闻内容
				JSONObject result = JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject);
				// Counts are recorded only from the first reply per industry; see
				// NewsFiveDaysNumberService.
				NewsFiveDaysNumberService.putNewsFiveDaysNumber(industryId,result);
				JSONArray linksArray = JsonUtils.optJSONArray(result, "links", JsonUtils.emptyArray);

				if (JsonUtils.isNotEmptyArray(linksArray)) {
					int length = linksArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject linkJsonObjcet = linksArray.getJSONObject(i);
						int newsId = JsonUtils.optInt(linkJsonObjcet, "id", -1);
						// Links with a missing or non-positive id are not prefetched.
						if (newsId > 0) {
							cacheNewsExecutor.execute(new SaveNewsContentCacheTask(industryId, siteId, plateId, newsId));
						}
					}
				}
			}
		}.setCallback(callback));
	}



	/**
	 * Builds the path shared by prefetch, cache reads and the "_r" state marker, e.g. (3, 12, 0,
	 * 4501) gives "/content/3/12/0/4501"; every id, including -1, is written verbatim.
	 */
	String getNewsContentCacheFileName(int industryId, int siteId, int plateId, int newsId) {
		StringBuilder fileName = new StringBuilder("/content/");
		// 拼接缓存文件的名称: /content/行业/网站/版块/新闻ID
		fileName.append(industryId).append("/");
		fileName.append(siteId).append("/");
		fileName.append(plateId).append("/");
		fileName.append(newsId);
		return fileName.toString();
	}

	@Override
	public void doGetNewsContent(int industryId, int siteId, int plateId, int newsId, DataCallback<JSONObject> callback) {
		// With a null callback nothing happens, not even a cache read.
		if (callback != null) {
			callback.onStart();

			// 查找本地缓存
			final String cacheFileName = getNewsContentCacheFileName(industryId, siteId, plateId, newsId);
			byte[] data = getCache(cacheFileName);
			if (data != null && data.length > 0) {
				try {
					JSONObject obj = new JSONObject(new String(data, "utf-8"));
					// A cache hit is delivered through onCache with DataFlag.EMPTY, and no network
					// request is made.
					callback.onCache(obj, DataCallback.DataFlag.EMPTY);
				} catch (Exception e) {
					// Unparseable cached bytes are reported through onError; the file is kept and
					// read again on the next call.
					callback.onError(e);
				}
			} else {
				// 如果没有缓存，则请求服务
				String url = GLOBAL_DOMAIN + "/sqt/industry/loadNewsContent.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("inid", String.valueOf(industryId));
				params.put("newsid", String.valueOf(newsId));
				// Unlike the prefetch task, this request also sends the site id.
				params.put("websitId", String.valueOf(siteId));
                NewsStatisticsUtils.addStatisticsParam(params);
				processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, new SimpleDataCallback<JSONObject>() {
					@Override
					public void onFinish(JSONObject obj, DataFlag dataflag) throws Exception {
						super.onFinish(obj, dataflag);
						// Stores the raw response bytes under the same name, so the next call for
						// this article is a cache hit; a reply without the article is not kept.
						if (JsonUtils.isNotEmptyObject(JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject))) {
							putCache(cacheFileName, dataflag.data);
						}
					}
				}.setCallback(callback));
			}
			// onComplete is called on both paths, right after the cache read or once the request
			// has been handed to processHttpJson.
			callback.onComplete();
		}
	}

    /* 删除超出缓存时间的文件 */

	@Override
	public void startRemoveExcessCacheFileTask() {

		// The walk is handed to runOnBackstageThread rather than run inline.
		runOnBackstageThread(new Runnable() {

			@Override
			public void run() {
				// Snapshot the time before walking the tree; see removeExpiredFile.
				sweepStartTime = System.currentTimeMillis();
				// Only the content subtree is swept; prefetched bodies and "_r" markers live
				// there.
				removeExcessCacheFiles(getCacheFile("content"));
			}
		});
	}

	private void removeExcessCacheFiles(File removeDir) {
		// Recurses depth-first; directories themselves are never deleted, only the files beneath
		// them.
		if (removeDir.isDirectory()) {
			File[] files = removeDir.listFiles();
			for (File file : files) {
				removeExcessCacheFiles(file);
			}
		} else {
			removeExpiredFile(removeDir);
		}
	}

	private void removeExpiredFile(File file) {

		// A lastModified of 0 keeps the file.
		if (file != null && file.isFile()) {
			long lastModified = file.lastModified();
			if (lastModified > 0) {
				// A file is deleted once it is at least CACHE_MAX_AGE old. The "_r" state
				// markers live in the same tree, so they age out too.
				if (lastModified + CACHE_MAX_AGE <= sweepStartTime) {
					// Example: a file modified at T is deleted by a sweep starting at T +
					// 604,800,000 or later and kept by one starting a millisecond earlier; files
					// whose name contains ".nomedia" are never removed.
					if (!file.getName().contains(".nomedia")) {

						 // The delete result is only logged; a file that could not be deleted is
						 // tried again by the next sweep.
						 boolean deleteFlag = file.delete();
						 Logger.logInfo("9tong_extra_service", "remove cache file " + file.getPath() + " " + deleteFlag);
					}
				}
			}
		}
	}

	/**
	 * 标记一个新闻是否已经存储或者设置其为存储状态
	 *
	 * @param newsId
	 *            新闻ID
	 * @param state
	 *            状态, 0 - 清除本地存储状态, 1 - 设置本地存储状态
	 */
	@Override
	public void storeNewsState(int industryId, int siteId, int plateId, int newsId, int state) {
		Log.i("RMT", "save:mIndustryId:" + industryId + "--mSiteId:" + siteId + "--mNewsId:" + newsId);
		// 存储状态文件名: 在新闻内容缓存文件名后追加"_r"后缀
		File cacheFile = getCacheFile(getNewsContentCacheFileName(industryId, siteId, plateId, newsId) + "_r");
		// 0 deletes the marker and 1 creates an empty one; any other state is ignored.
		switch (state) {
		case 0:
			// 恢复未下载状态
			cacheFile.delete();

			break;

		case 1:
			// 设置保存状态,创建一个空文件标记新闻的下载状态
			try {
				// The parent folders may not exist yet if the article body was never cached.
				cacheFile.getParentFile().mkdirs();
				// An existing marker is left as is, since createNewFile does not overwrite.
				cacheFile.createNewFile();
			} catch (IOException e) {
				Logger.logException(e);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 获取一个新闻存储状态
	 *
	 * @param industryId
	 * @param siteId
	 * @param plateId
	 * @param newsId
	 * @return 是否存储了该新闻
	 */
	@Override
	public int getNewsStoreState(int industryId, int siteId, int plateId, int newsId) {
		File cacheFile = getCacheFile(getNewsContentCacheFileName(industryId, siteId, plateId, newsId) + "_r");
		// Presence alone decides the state; the file's contents are never read.
		return cacheFile.exists() ? 1 : 0;
	}
	@Override
	public void doGetCollectionContent(int industryId,int newsId, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/loadNewsContent.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("newsid", String.valueOf(newsId));
        NewsStatisticsUtils.addStatisticsParam(params);
		// Fetched with LAUNCH_NEW_DATA each time and not written to the content cache.
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, callback);
	}
	@Override
	public void doPraiseNew(int industryId, int newsId, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/praise.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("newsid", String.valueOf(newsId));
        NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, callback);

	}
	@Override
	public void doFeedback(String feedback, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/feedback.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedback", feedback);
        NewsStatisticsUtils.addStatisticsParam(params);

		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, callback);
	}
	@Override
	public void doSaveArticle(int industryId, int contentId, DataCallback<JSONObject> callback) {
		// Saving an article posts to the share endpoint with the id under "contentid".
		String url = GLOBAL_DOMAIN + "/sqt/industry/shareNews.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("contentid", String.valueOf(contentId));
        NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, callback);
	}


	@Override
	public void doReportNewsErrorInfo(int industryId,int siteId,int newsId,String newsName, DataCallback<JSONObject> callback) {
		String url = GLOBAL_DOMAIN + "/sqt/industry/reportError.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("websitid", String.valueOf(siteId));
		params.put("newsid", String.valueOf(newsId));
		params.put("articleName", newsName);
        NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, callback);
	}
	@Override
	public void doGetSiteNews(final int industryId, final int siteId, final int plateId, int pageNumber, DataCallback<JSONObject> callback) {
		// Lists one site and plate page by page, 20 per page, and prefetches each article as
		// doGetCommonAticles does.
		String url = GLOBAL_DOMAIN + "/sqt/industry/loadCommonAticles.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("webSitId", String.valueOf(siteId));
		params.put("wpid", String.valueOf(plateId));
		params.put("pn", String.valueOf(pageNumber));
		params.put("ps", "20");
        NewsStatisticsUtils.addStatisticsParam(params);

		processHttpJson(url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, new SimpleDataCallback<JSONObject>() {
			@Override
			public void onFinish(JSONObject obj, DataFlag dataflag) throws Exception {
				super.onFinish(obj, dataflag);
				// 缓存文章列表中新闻内容
				JSONObject result = JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject);
				JSONArray linksArray = JsonUtils.optJSONArray(result, "links", JsonUtils.emptyArray);

				if (JsonUtils.isNotEmptyArray(linksArray)) {
					int length = linksArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject linkJsonObjcet = linksArray.getJSONObject(i);
						int newsId = JsonUtils.optInt(linkJsonObjcet, "id", -1);
						if (newsId > 0) {
							// Cached under the argument's site and plate, so doGetNewsContent must
							// be called with the same ids to find the file.
							cacheNewsExecutor.execute(new SaveNewsContentCacheTask(industryId, siteId, plateId, newsId));
						}
					}
				}
			}
		}.setCallback(callback));
	}
}
