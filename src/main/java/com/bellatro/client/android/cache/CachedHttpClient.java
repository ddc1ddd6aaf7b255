/*
 * Builds HTTP requests and runs them under four load policies that combine an on-disk cache with
 * the network. loadWithPolicy, or loadJson after wrapping the callback in JsonCallbackAdapter,
 * either schedules a plain request or runs one of three task classes. Each task reads the cache
 * file under an MD5 key built from url, method and params, reports any cached bytes, and if needed
 * schedules an HttpThread whose listener holds a reference back to the task. Those listeners read
 * the task's fields, write results through saveCache and record refreshed keys in updatedKeys.
 * Tasks call callbacks directly on the thread running them.
 */
package com.bellatro.client.android.cache;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bellatro.http.DefaultHttpListener;
import com.bellatro.http.FormPart;
import com.bellatro.http.HttpMethod;
import com.bellatro.http.HttpThread;
import com.bellatro.http.NameValuePair;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.Md5Utils;
import com.bellatro.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 每个请求都具备单独配置缓存能力的HTTP客户端
 */
public abstract class CachedHttpClient extends DiskCacheStore implements Dispatcher {
    protected Context appContext;
    public static final String TAG = "9tong_extra_service";

    /**
     * new Handler() binds to the Looper of the thread that runs the constructor, so runOnUiThread
     * reaches the UI thread only when the client is built there.
     */
    protected final Handler mainHandler = new Handler();
    /**
     * getThreadPoolSize is called during field initialization, before any subclass constructor
     * body runs, so an override must return its size without reading subclass fields.
     */
    protected final Executor networkExecutor = Executors.newFixedThreadPool(getThreadPoolSize());
    /**
     * A separate pool of three threads used only for CacheThenNetworkTask's background refreshes,
     * so those refreshes never occupy networkExecutor threads.
     */
    private final Executor cacheExecutor = Executors.newFixedThreadPool(3);

    /**
     * 指定缓存键是否已经更新, key为缓存键
     */
    public final Map<String, Boolean> updatedKeys = new ConcurrentHashMap<String, Boolean>();

    /**
     * This plain value stays in place when the static block below throws before assigning.
     */
    private static String userAgent = "android";

    static {
        // Catching Error as well as Exception lets the class load even where Build fields are
        // unavailable. The result has the shape
        // android;;[brand=...][device=...][display=...][model=...][release=...][sdk=...].
        try {
            final StringBuilder ua = new StringBuilder();
            ua.append("android").append(";;");
            ua.append("[brand=").append(Build.BRAND).append("]");
            ua.append("[device=").append(Build.DEVICE).append("]");
            ua.append("[display=").append(Build.DISPLAY).append("]");
            ua.append("[model=").append(Build.MODEL).append("]");
            ua.append("[release=").append(Build.VERSION.RELEASE).append("]");
            ua.append("[sdk=").append(Build.VERSION.SDK).append("]");
            userAgent = ua.toString();
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    protected CachedHttpClient(Context c) {
        appContext = c;
        configureKeepAlive();
    }

    @Override
    public void runOnUiThread(Runnable task) {
        // Posts to the queue of mainHandler's Looper and returns before the task runs.
        mainHandler.post(task);
    }

    @Override
    public void runInBackground(Runnable task) {
        networkExecutor.execute(task);
    }

    /**
     * 获取线程池的大小
     */
    protected int getThreadPoolSize() {
        // Called once, while fields initialize, to size networkExecutor.
        return 20;
    }

    /**
     * 获取主线程池
     */
    public Executor getExecutor() {
        return networkExecutor;
    }

    protected String getUserAgent() {
        return userAgent;
    }

    /**
     * A new list is built on every call, and createRequest sets each entry as a request header; an
     * override that returns null or an empty list sends none of these.
     */
    protected List<NameValuePair> getDefaultHeaders() {
        final List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new NameValuePair("Accept", "*/*"));
        headers.add(new NameValuePair("Accept-Charset", "utf-8"));
        headers.add(new NameValuePair("Cache-Control", "no-cache"));
        headers.add(new NameValuePair("Accept-Encoding", "gzip"));
        return headers;
    }

    public int getConnectTimeout() {
        // The value is in milliseconds, so this is a 10 s connect timeout, set on every request by
        // createRequest.
        return 10 * 1000;
    }

    protected int getReadTimeout() {
        // A 30 s read timeout, in milliseconds.
        return 30 * 1000;
    }

    /**
     * 创建网络请求对象
     */
    public final HttpThread createRequest(URL url, HttpMethod method,
                                          Map<String, String> params, FormPart[] files,
                                          DataCallback<byte[]> callback) {
        // parameters stays null when params is null or empty, and HttpThread then receives no
        // parameters.
        NameValuePair[] parameters = null;
        if (params != null && params.size() > 0) {
            parameters = new NameValuePair[params.size()];
            int i = 0;
            for (Map.Entry<String, String> e : params.entrySet()) {
                parameters[i] = new NameValuePair();
                parameters[i].setName(e.getKey());
                try {
                    // Values are URL-encoded as UTF-8, so a b becomes a+b. A null value makes
                    // encode throw, and the fallback then stores an empty string; isBlank also
                    // maps blank values and the text null to an empty string.
                    parameters[i].setValue(URLEncoder.encode(e.getValue(), "utf-8"));
                } catch (Exception ex) {
                    parameters[i].setValue(StringUtils.isBlank(e.getValue()) ? "" : e.getValue());
                }
                i++;
            }
        }
        // The listener argument is null here; CacheWritingListener attaches itself afterwards.
        HttpThread request = new HttpThread(url, method, parameters, files, null);
        request.setConnectTimeout(getConnectTimeout());
        request.setReadTimeout(getReadTimeout());
        request.setUserAgent(getUserAgent());
        List<NameValuePair> headers = getDefaultHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (NameValuePair header : headers) {
                request.setRequestHeader(header);
            }
        }
        // The constructor registers the new object through request.setListener, so no reference is
        // kept here; it forwards request events to callback and fills a LoadResult.
        new CacheWritingListener(request, callback);
        return request;
    }

    public final HttpThread createRequest(String url, HttpMethod method,
                                          Map<String, String> params, FormPart[] files,
                                          DataCallback<byte[]> callback) {
        HttpThread request = null;
        try {
            // A malformed URL is reported through onError on the calling thread, before any
            // request exists, and the method then returns HttpThread.NO_OP rather than null.
            request = createRequest(new URL(url), method, params, files, callback);
        } catch (MalformedURLException e) {
            Logger.logVerbose(TAG, "invalidate url: (" + url + ")");
            if (callback != null) {
                callback.onError(e);
            }
        }
        if (request == null) {
            request = HttpThread.NO_OP;
        }
        return request;
    }

    /**
     * 创建网络请求
     */
    public final HttpThread createRequestWithoutFiles(String url, HttpMethod method,
                                                      Map<String, String> request, DataCallback<byte[]> callback) {
        return createRequest(url, method, request, null, callback);
    }

    /**
     * 由url、请求方法和参数构建缓存键
     */
    public final String buildCacheKey(String url, HttpMethod method, Map<String, String> request) {
        // The key is the MD5 hex of url, then method.toString(), then each key and value in map
        // iteration order, with no separators. For url u, a method whose toString is GET and
        // params {p=1}, the text hashed is uGETp1. getBytes uses the platform default charset.
        StringBuffer b = new StringBuffer(url);
        if (method != null) {
            b.append(method.toString());
        }
        if (request != null && request.size() > 0) {
            for (Map.Entry<String, String> e : request.entrySet()) {
                b.append(e.getKey()).append(e.getValue());
            }
        }
        return Md5Utils.md5Hex(b.toString().getBytes());
    }

    /**
     * LAUNCH_NEW_DATA is tested on its own, and the chain after it matches none of its values. So
     * exactly one loader runs for each of the four policies, and a null or other policy runs
     * nothing.
     */
    public final void loadWithPolicy(Executor executor, String url, LaunchMode policy,
                                     HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
        //直接从网络请求
        if (policy == LaunchMode.LAUNCH_NEW_DATA) {
            loadFromNetwork(executor, url, method, params, callback);
        }
        //优先从缓存加载，没有缓存时从网络加载
        if (policy == LaunchMode.LAUNCH_DATA_IN_ONLY_CACHE) {
            loadFromCacheOnly(executor, url, method, params, callback);
        }
        //从缓存加载并在后台更新缓存，没有缓存时从网络加载
        else if (policy == LaunchMode.LAUNCH_DATA_IN_LAST_CACHE) {
            loadWithLastCache(executor, url, method, params, callback);
        }
        //未修改就从缓存加载
        else if (policy == LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED) {
            loadWithLastModified(executor, url, method, params, callback);
        }
    }

    public void loadJson(String url, LaunchMode policy, HttpMethod method,
                         Map<String, String> params, DataCallback<JSONObject> callback) {
        // The byte callback is wrapped in JsonCallbackAdapter, and the work runs on
        // networkExecutor.
        loadWithPolicy(getExecutor(), url, policy, method, params, new JsonCallbackAdapter(callback));
    }

    /**
     * 未修改就从缓存加载
     */
    private final void loadWithLastModified(Executor executor, String url, HttpMethod method,
                                            Map<String, String> params, DataCallback<byte[]> callback) {
        // Only task construction, including the cache key hash, happens on the caller's thread;
        // the cache read and all callbacks run later on executor.
        executor.execute(new ConditionalRequestTask(executor, url, method, params, callback));
    }

    /**
     * 从网络加载
     */
    private final void loadFromNetwork(Executor executor, String url, HttpMethod method,
                                       Map<String, String> params, DataCallback<byte[]> callback) {
        HttpThread request = createRequestWithoutFiles(url, method, params, callback);
        // NO_OP comes back for a malformed URL after onError has already been sent, so it is not
        // scheduled.
        if (request != null && request != HttpThread.NO_OP) {
            executor.execute(request);
        }
    }

    /**
     * 从缓存加载并在后台更新缓存，没有缓存时从网络加载
     */
    private final void loadWithLastCache(Executor executor, String url, HttpMethod method,
                                         Map<String, String> params, DataCallback<byte[]> callback) {
        // The task's constructor reads updatedKeys now, on the caller's thread, so a key marked
        // between this call and run() does not stop this task's refresh.
        executor.execute(new CacheThenNetworkTask(executor, url, method, params, callback));
    }

    /**
     * 优先从缓存加载，没有缓存时从网络加载
     */
    private final void loadFromCacheOnly(Executor executor, String url, HttpMethod method,
                                         Map<String, String> params, DataCallback<byte[]> callback) {
        executor.execute(new CacheFirstTask(executor, url, method, params, callback));
    }

    /**
     * SDK 8以下关闭默认的keepAlive
     */
    private void configureKeepAlive() {
        // The property is process-wide, so it turns off keep-alive for every java.net HTTP
        // connection in the app, not only this client's.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * 先返回缓存数据，并在后台更新一次缓存；没有缓存时从网络加载
     */
    class CacheThenNetworkTask implements Runnable {
        /**
         * Holds what run() reads from disk; CacheRefreshListener copies its cache fields onto the
         * refreshed result.
         */
        DataCallback.LoadResult response = new DataCallback.LoadResult();

        // 所属的客户端实例
        final CachedHttpClient client = CachedHttpClient.this;

        private Executor executor;
        private String url;
        private HttpMethod method;
        private Map<String, String> params;
        DataCallback<byte[]> callback;
        boolean hasCallback;
        /**
         * Computed once in the constructor from url, method and params; the listeners use it to
         * write the cache and mark updatedKeys.
         */
        String cacheKey;
        /**
         * True when an earlier CacheRefreshListener or ForwardingListener has marked this key,
         * which suppresses another background refresh.
         */
        private boolean alreadyUpdated;

        public CacheThenNetworkTask(Executor executor, String url, HttpMethod method,
                                    Map<String, String> params, DataCallback<byte[]> callback) {
            this.executor = executor;
            this.url = url;
            this.method = method;
            this.params = params;
            this.callback = callback;
            this.hasCallback = callback != null;
            this.cacheKey = buildCacheKey(url, method, params);

            //checks if the specified url/key is already updated
            alreadyUpdated = false;
            if (updatedKeys.containsKey(cacheKey)) {
                alreadyUpdated = updatedKeys.get(cacheKey).booleanValue();
            }
        }

        @Override
        public void run() {
            // start by retriving the cache file and its data hash
            File cache = getCacheFile(cacheKey);
            // Cached bytes count only if the file is readable and non-empty and readCache returns
            // a non-empty array; otherwise response keeps its defaults and isCacheData stays
            // false.
            if (cache != null && cache.canRead() && cache.length() > 0) {
                byte[] cacheData = readCache(cacheKey);
                if (cacheData != null && cacheData.length > 0) {
                    response.data = cacheData;
                    response.dataSize = cacheData.length;
                    response.hasCache = true;
                    response.cacheDataHash = Md5Utils.md5Hex(cacheData);
                    response.cacheFile = cache;
                    response.isCacheData = true;
                    response.lastModified = cache.lastModified();
                    response.success = true;
                }
            }

            // resp with cache data if available
            if (response.isCacheData) {
                // On a hit no onStart is sent. The caller sees onCacheHit, onSuccess and onFinish
                // in that order on this thread, and an exception from either of the first two
                // becomes onError.
                if (hasCallback) {
                    try {
                        callback.onCacheHit(response.data, response);
                        callback.onSuccess(response.data, response);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
                // run a background task to refresh cache
                if (!alreadyUpdated) {
                    // The refresh request carries CacheRefreshListener instead of the caller's
                    // callback and runs on cacheExecutor, so the caller's onFinish below can come
                    // before the refresh completes.
                    cacheExecutor.execute(createRequestWithoutFiles(url, method, params,
                            new CacheRefreshListener(this)));
                }
                if (hasCallback) {
                    callback.onFinish();
                }
            }
            // Cache not available, forward to network otherwise
            else {
                // A miss goes to the network on the task's executor; ForwardingListener relays the
                // events, writes the cache and marks the key.
                executor.execute(createRequestWithoutFiles(url, method, params,
                        new ForwardingListener(this)));
            }
        }
    }

    /**
     * Inner class for cache loading Task with update-when-changed
     */
    class ConditionalRequestTask implements Runnable {
        /**
         * Filled from disk in run(). ConditionalResponseListener later fills its network fields,
         * or on a 304 hands back its cached data.
         */
        DataCallback.LoadResult response = new DataCallback.LoadResult();

        // 所属的客户端实例
        final CachedHttpClient client = CachedHttpClient.this;

        private Executor executor;
        /**
         * Package-visible because ConditionalResponseListener logs it.
         */
        String url;
        private HttpMethod method;
        private Map<String, String> params;
        DataCallback<byte[]> callback;
        boolean hasCallback;
        String cacheKey;

        public ConditionalRequestTask(Executor executor, String url, HttpMethod method,
                                      Map<String, String> params, DataCallback<byte[]> callback) {
            this.executor = executor;
            this.url = url;
            this.method = method;
            this.params = params;
            this.callback = callback;
            this.hasCallback = callback != null;
            this.cacheKey = buildCacheKey(url, method, params);
        }

        @Override
        public void run() {
            // start by retriving the cache file and its data hash
            File cache = getCacheFile(cacheKey);
            // The cache file's modification time becomes response.lastModified and drives
            // If-Modified-Since below. The listeners in this flow set that time from the
            // Last-Modified header.
            if (cache != null && cache.canRead() && cache.length() > 0) {
                byte[] cacheData = readCache(cacheKey);
                if (cacheData != null && cacheData.length > 0) {
                    response.data = cacheData;
                    response.dataSize = cacheData.length;
                    response.hasCache = true;
                    response.cacheDataHash = Md5Utils.md5Hex(cacheData);
                    response.cacheFile = cache;
                    response.isCacheData = true;
                    response.lastModified = cache.lastModified();
                    response.success = true;
                }
            }

            // build modified-since condition if there has a cached file
            if (response.isCacheData) {
                // Only onCacheHit is sent here. onSuccess and onFinish come later from
                // ConditionalResponseListener, with cached data on a 304 or new data on a 200.
                if (hasCallback) {
                    try {
                        callback.onCacheHit(response.data, response);

                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }

                //runs the conditional request
                HttpThread request = createRequestWithoutFiles(url, method, params, callback);
                ConditionalResponseListener listener = new ConditionalResponseListener(this,
                        request, callback);
                // Formats the cache file's time in GMT as an HTTP date while holding the shared
                // formatter's lock.
                synchronized (httpDateFormat) {
                    request.setRequestHeader("If-Modified-Since",
                            httpDateFormat.format(new Date(response.lastModified)));
                }
                // Repeats the registration that the listener's constructor already did.
                request.setListener(listener);
                executor.execute(request);
            }
            // Cache not available, forward to normal network otherwise
            else {
                // With no cache there is nothing to compare, so a plain request runs. setDelegate
                // receives the caller's callback, and ConditionalNetworkListener saves the body
                // and stamps the file with Last-Modified for the next conditional request.
                executor.execute(createRequestWithoutFiles(url, method, params,
                        new ConditionalNetworkListener(this).setDelegate(callback)));
            }
        }
    }

    /**
     * Locale.US keeps day and month names in English regardless of device language, and the zone
     * is GMT, as HTTP date headers use. This formatter is shared by all instances and request
     * threads, and SimpleDateFormat is not thread-safe, so each use holds its lock.
     */
    static final SimpleDateFormat httpDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    static {
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Inner class for cache loading Task with cache-first
     */
    class CacheFirstTask implements Runnable {
        private DataCallback.LoadResult response = new DataCallback.LoadResult();

        // 所属的客户端实例
        final CachedHttpClient client = CachedHttpClient.this;

        private Executor executor;
        private String url;
        private HttpMethod method;
        private Map<String, String> params;
        DataCallback<byte[]> callback;
        boolean hasCallback;
        String cacheKey;

        public CacheFirstTask(Executor executor, String url, HttpMethod method,
                              Map<String, String> params, DataCallback<byte[]> callback) {
            this.executor = executor;
            this.url = url;
            this.method = method;
            this.params = params;
            this.callback = callback;
            this.hasCallback = callback != null;
            this.cacheKey = buildCacheKey(url, method, params);
        }

        @Override
        public void run() {
            // onStart is sent before the cache check, so both the hit path and the miss path begin
            // with it.
            if (hasCallback) {
                callback.onStart();
            }
            File cache = getCacheFile(cacheKey);
            if (cache != null && cache.canRead() && cache.length() > 0) {
                byte[] cacheData = readCache(cacheKey);
                if (cacheData != null && cacheData.length > 0) {
                    response.data = cacheData;
                    response.dataSize = cacheData.length;
                    response.hasCache = true;
                    response.cacheDataHash = Md5Utils.md5Hex(cacheData);
                    response.cacheFile = cache;
                    response.isCacheData = true;
                    response.lastModified = cache.lastModified();
                    response.success = true;
                }
            }

            // resp with cache data if available
            if (response.isCacheData) {
                // On a hit the network is never contacted; onCacheHit, onSuccess and onFinish run
                // in order on this thread.
                if (hasCallback) {
                    try {
                        callback.onCacheHit(response.data, response);
                        callback.onSuccess(response.data, response);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                    callback.onFinish();
                }
            }
            // Cache not available, forward to network otherwise
            else {
                try {
                    // A miss schedules a request whose CacheFirstNetworkListener forwards the
                    // remaining events and writes the cache. The catch only prints an exception
                    // from creating or scheduling it and sends nothing to the callback.
                    executor.execute(createRequestWithoutFiles(url, method, params,
                            new CacheFirstNetworkListener(this)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 把网络请求的结果转发给回调的监听器
     */
    class CacheWritingListener extends DefaultHttpListener {
        /**
         * Response headers are looked up under this lowercase name.
         */
        static final String LAST_MODIFIED_HEADER = "last-modified";

        /**
         * One LoadResult per request, passed to callback.onSuccess.
         */
        private DataCallback.LoadResult response = new DataCallback.LoadResult();

        protected HttpThread request;
        private DataCallback<byte[]> callback;
        private boolean hasCallback;
        /**
         * Set by onRetry and never cleared; once it is true, every forwarding method in this class
         * drops its event.
         */
        private boolean finished;

        public CacheWritingListener(HttpThread request, DataCallback<byte[]> callback) {
            this.request = request;
            this.callback = callback;
            this.hasCallback = this.callback != null;
            // Registering in the constructor is what lets createRequest discard the reference.
            this.request.setListener(this);
            this.finished = false;
        }

        @Override
        public void onStart() {
            if (hasCallback && !finished) {
                callback.onStart();
            }
        }

        @Override
        public void onError(Exception e) {
            // forwarding error
            if (hasCallback && !finished) {
                callback.onError(e);
            }
        }

        @Override
        public void onSuccess(byte[] result) {
            try {
                if (hasCallback && !finished) {
                    response.data = result;
                    // A null result throws here and is reported through onError.
                    response.dataSize = result.length;
                    response.isNewData = true;
                    // Headers are copied from the request here, so onSuccess must arrive before
                    // onFinish clears request.
                    response.headers.putAll(request.getResponseHeaders());

                    String lastModifiedHeader = response.headers.get(LAST_MODIFIED_HEADER);
                    if (StringUtils.isNotBlank(lastModifiedHeader)) {
                        // A header that does not parse as an HTTP date throws ParseException,
                        // which goes to onError and skips callback.onSuccess.
                        synchronized (httpDateFormat) {
                            response.lastModified = httpDateFormat.parse(lastModifiedHeader).getTime();
                        }
                    }
                    // An empty body still reaches onSuccess, but with success set to false.
                    response.success = response.dataSize > 0;
                    response.newDataHash = Md5Utils.md5Hex(result);
                    callback.onSuccess(result, response);
                }

            } catch (Exception e) {
                onError(e);
            }
        }

        @Override
        public void onProgress(int sent, int total) {
            if (hasCallback && !finished) {
                callback.onProgress(sent, total);
            }
        }

        @Override
        public void onFinish() {
            try {
                if (hasCallback && !finished) {
                    callback.onFinish();
                }

            } catch (Exception e) {
                onError(e);
            }
            // Releases the request once it has finished; onSuccess reads request, so it would
            // throw if called after this.
            request = null;
        }

        @Override
        public void onRetry() {
            // From here on no event reaches callback, onFinish included.
            finished = true;
        }
    }

    /**
     * 把字节数据解析为JSONObject后转发给回调
     */
    public class JsonCallbackAdapter extends GuardedCallback<byte[]> {
        private DataCallback<JSONObject> jsonCallback;
        private boolean hasJsonCallback;

        @Override
        public void onSuccess(byte[] r, LoadResult response) throws Exception {
            // Success data is parsed leniently by parseJsonOrEmpty.
            parseJsonOrEmpty(r, response);
        }

        @Override
        public void onCacheHit(byte[] r, LoadResult response) throws Exception {
            // A cache hit is parsed strictly, so malformed cached JSON throws back to the task,
            // which reports it through onError.
            parseJson(r, response);
        }

        public JsonCallbackAdapter(DataCallback<JSONObject> handler) {
            jsonCallback = handler;
            hasJsonCallback = jsonCallback != null;
        }

        @Override
        public void onFinish() {
            if (hasJsonCallback) {
                jsonCallback.onFinish();
            }
        }

        public void parseJson(byte[] r, LoadResult response) throws Exception {
            if (hasJsonCallback) {
                // Decodes the bytes as UTF-8. On a cache hit both this method and parseJsonOrEmpty
                // run, so the same bytes are parsed twice.
                JSONObject json = new JSONObject(new String(r, "utf-8"));
                jsonCallback.onCacheHit(json, response);
            }
        }

        public void parseJsonOrEmpty(byte[] r, LoadResult response) throws Exception {
            if (hasJsonCallback) {
                // Only OutOfMemoryError falls back to JsonUtils.emptyObject; a JSONException from
                // malformed text still propagates to whoever called onSuccess.
                JSONObject json = JsonUtils.emptyObject;
                try {
                    json = new JSONObject(new String(r, "utf-8"));
                } catch (OutOfMemoryError e) {
                    Logger.logError(e);
                }
                jsonCallback.onSuccess(json, response);
            }
        }

        @Override
        public void onProgress(int sent, int total) {
            if (hasJsonCallback) {
                jsonCallback.onProgress(sent, total);
            }
        }

        @Override
        public void onError(Exception error) {
            if (hasJsonCallback) {
                jsonCallback.onError(error);
            }
        }

        @Override
        public void onStart() {
            if (hasJsonCallback) {
                jsonCallback.onStart();
            }
        }
    }
}
