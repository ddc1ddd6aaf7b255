/*
 * Loads HTTP data on fixed thread pools and keeps responses in the inherited file cache. Each
 * response is filed under an MD5 key built from the URL, method and parameters. processHttpData
 * picks a loading mode and queues a task; each task reads the cache through getCacheFile and
 * getCache. When a task needs the network, it builds an HttpThread with createHttpThread, whose
 * CallbackHttpListener turns listener events into DataCallback calls carrying a DataFlag.
 * processHttpJson uses the same path and parses the bytes as UTF-8 JSON. The tasks share the
 * dataLaunched map and the GMT date format, and every use of that format locks it first.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bellatro.android.http.FormFile;
import com.bellatro.http.NameValuePair;
import com.bellatro.android.http.HTTPException;
import com.bellatro.android.http.HttpListener;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.android.http.SimpleHttpListener;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.Md5Utils;
import com.bellatro.util.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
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
 * <p/>
 * 应用抽象服务实现
 */
public abstract class AbstractExtraAppServiceImpl extends AppFileCacheImpl implements AbstractExtraAppService {

    /**
     * Log tag passed to Logger for malformed URLs and for 304 responses.
     */
    public static final String TAG = "9tong_extra_service";

    /**
     * 应用默认的网络代理字符串
     */
    private static String APP_DEFAULT_HTTP_USER_AGENT;

    /**
     * HTTP Last-Modified 时间格式. HTTP dates are in GMT. Shared by the request threads, and
     * SimpleDateFormat is not thread-safe, so each use holds its lock.
     */
    static final SimpleDateFormat LAST_MODIFIED_FORAMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
            Locale.US);
    static {
        // HTTP dates are written and read in GMT, so the If-Modified-Since value sent and the
        // Last-Modified value parsed line up with cache file times, which are epoch milliseconds.
        LAST_MODIFIED_FORAMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    static {
        // Builds the User-Agent once per class load from device build fields, appended as
        // bracketed name=value pairs after the "android;;" prefix. If reading a build field
        // throws, the catches let class loading go on, and the agent keeps the plain "android"
        // value assigned first.
        try {
            APP_DEFAULT_HTTP_USER_AGENT = "android";
            // 包含机型相关信息
            APP_DEFAULT_HTTP_USER_AGENT = APP_DEFAULT_HTTP_USER_AGENT + ";;[brand=" + Build.BRAND + "]"
                    + "[device=" + Build.DEVICE + "]" + "[display=" + Build.DISPLAY + "]" + "[model=" + Build.MODEL
                    + "]" + "[release=" + Build.VERSION.RELEASE + "]" + "[sdk=" + Build.VERSION.SDK + "]";
        } catch (Error e) {
            // 忽略版本不支持之类的异常
        } catch (Exception e) {
            // 忽略非法参数之类的异常
        }
    }


    /**
     * UI线程Handler
     */
    protected final Handler mHandler = new Handler();

    /**
     * 后台线程池
     */
    protected final Executor backstageThreadExecutor = Executors.newFixedThreadPool(getBackstageThreadPoolCount());

    /**
     * 后台图片加载线程池
     */
    protected final Executor backstageImageLoadThreadExecutor = Executors
            .newFixedThreadPool(getBackstageImageLoadThreadPoolCount());
    /**
     * 后台数据重新加载的线程池
     */
    private final Executor backstageReLoadThreadExecutor = Executors.newFixedThreadPool(3);

    protected Context context;

    /**
     * Field initializers, including the three pools, run before this body, so the pool-count
     * getters are called before a subclass's own fields are assigned; overrides must not read
     * subclass fields. The Handler binds to the looper of the thread running this constructor, and
     * building it on a thread without a looper throws.
     */
    protected AbstractExtraAppServiceImpl(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void runOnUiThread(Runnable action) {
        // Runs the action on the thread whose looper mHandler was created on; that is the UI
        // thread only when the service was constructed there.
        this.mHandler.post(action);
    }

    @Override
    public void runOnBackstageThread(Runnable action) {
        // Queued on the shared pool; when every thread is busy, the action waits in the pool's
        // unbounded queue.
        this.backstageThreadExecutor.execute(action);
    }

    /**
     * 设置后台线程池数量<br>
     * 该方法只会执行一次
     *
     * @return 线程池数量
     */
    protected int getBackstageThreadPoolCount() {
        // Must be at least 1: newFixedThreadPool rejects zero or negative counts with
        // IllegalArgumentException, and construction then fails.
        return 8;
    }

    /**
     * 获取后台线程池.
     *
     * @return 后台线程池
     */
    public Executor getBackstageThreadPool() {
        // processHttpJson runs its tasks on this pool, and those tasks start their HTTP requests
        // on the same executor they were given.
        return this.backstageThreadExecutor;
    }

    /**
     * 获取后台图片加载线程池数量<br>
     * 该方法只会执行一次
     *
     * @return 线程池数量
     */
    protected int getBackstageImageLoadThreadPoolCount() {
        // Same rule as the backstage count: the value must be positive. The loading tasks in this
        // class never use this pool; it is only returned by getBackstageImageLoadThreadPool.
        return 8;
    }

    /**
     * 获取后台图片加载线程池.
     *
     * @return 后台图片加载线程池
     */
    public Executor getBackstageImageLoadThreadPool() {
        return this.backstageImageLoadThreadExecutor;
    }

    /**
     * 返回应用默认的网络代理字符串
     */
    protected String getAppDefaultHttpUserAgent() {
        // Applied by createHttpThread to every request; a subclass can override it to send a
        // different agent.
        return APP_DEFAULT_HTTP_USER_AGENT;
    }

    /**
     * 返回默认的应用HTTP请求头信息。
     */
    protected List<NameValuePair> getAppHttpRequestHeadProperties() {
        // A fresh list on each call, so a caller's changes do not carry into later requests.
        // createHttpThread sets each pair as a request header, and an override returning null or
        // an empty list sends none of them.
        List<NameValuePair> defaultRequestPropertys = new ArrayList<NameValuePair>();
        defaultRequestPropertys.add(new NameValuePair("Accept", "*/*"));
        defaultRequestPropertys.add(new NameValuePair("Connection", "Close"));
        defaultRequestPropertys.add(new NameValuePair("Accept-Charset", "utf-8"));
        defaultRequestPropertys.add(new NameValuePair("Cache-Control", "no-cache"));
        return defaultRequestPropertys;
    }

    /**
     * 返回应用的HTTP连接超时时间
     * <p/>
     * 默认60s
     *
     * @see HttpThread#setConnectTimeOut(int)
     */
    protected int getHttpThreadConnectTimeOut() {
        // 默认60s
        return 1000 * 60;
    }

    /**
     * 返回输入流读取超时时间
     * <p/>
     * 默认60s
     *
     * @see HttpThread#setReadTimeOut(int)
     */
    protected int getHttpThreadReadTimeOut() {
        // Milliseconds: 1000 * 60 is 60000 ms. Both timeouts are read on each createHttpThread
        // call, so an override affects only threads created afterwards.
        return 1000 * 60;
    }

    /**
     * Builds but does not start a request thread; the caller must hand the result to an executor.
     * Parameters become an array of name/value pairs with encoded values, or stay null when the
     * map is null or empty. Timeouts, the agent and the default headers come from the overridable
     * getters, and a CallbackHttpListener is attached to route results to callback.
     */
    public final HttpThread createHttpThread(URL url, HttpMethod method, Map<String, String> params, FormFile[] files,
                                             DataCallback<byte[]> callback) {
        NameValuePair formParam[] = null;
        if (null != params && params.size() > 0) {
            formParam = new NameValuePair[params.size()];
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formParam[index] = new NameValuePair();
                formParam[index].setName(entry.getKey());
                try {
                    // Values are percent-encoded as UTF-8, so "a b&c" becomes "a+b%26c". A value
                    // that fails to encode is stored unencoded, or as an empty string when blank.
                    formParam[index].setValue(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (Exception e) {
                    formParam[index].setValue((StringUtils.isBlank(entry.getValue())) ? ("") : (entry.getValue()));
                }
                index++;
            }
        }

        // 创建Http代理
        HttpThread httpThread = new HttpThread(url, method, formParam, files, null);
        // 连接超时时间
        httpThread.setConnectTimeOut(getHttpThreadConnectTimeOut());
        // 读取超时时间
        httpThread.setReadTimeOut(getHttpThreadReadTimeOut());
        // 设置Http UA
        httpThread.setHttpAgent(getAppDefaultHttpUserAgent());
        // 获取HTTP请求头
        List<NameValuePair> defaultPropertyList = getAppHttpRequestHeadProperties();
        if (null != defaultPropertyList && !defaultPropertyList.isEmpty()) {
            for (NameValuePair pr : defaultPropertyList) {
                httpThread.setRequestProperty(pr);
            }
        }
        // The listener's constructor registers itself on httpThread through setHttpListener, so
        // the thread keeps it although no reference is stored here. Code that needs other
        // behaviour calls setHttpListener again, as the Last-Modified task does.
        new CallbackHttpListener(httpThread, callback);

        return httpThread;
    }

    public final HttpThread createHttpThread(String urlHref, HttpMethod method, Map<String, String> params,
                                             FormFile[] files, DataCallback<byte[]> callback) {
        HttpThread thread = null;
        try {
            thread = createHttpThread(new URL(urlHref), method, params, files, callback);
        } catch (MalformedURLException e) {
            Logger.logError(TAG, "invalidate url: (" + urlHref + ")");
            if (null != callback) {
                callback.onError(e);
            }
            // A malformed URL is reported to callback at once and replaced by HttpThread.EMPTY, so
            // this overload returns a non-null thread that can go to an executor without a check.
            thread = HttpThread.EMPTY;
        }
        return thread;
    }

    public final HttpThread createHttpThread(String urlHref, HttpMethod method, Map<String, String> params,
                                             DataCallback<byte[]> callback) {
        // Convenience form with no uploaded files; files are passed as null.
        return createHttpThread(urlHref, method, params, null, callback);
    }

    /**
     * Builds the cache and dedupe key. The URL, the method's text and then each key and value are
     * concatenated with no separator and hashed with Md5Utils.md5Hex. For url "u" and params
     * {id=7}, the hashed text is "u", then the method text, then "id7". Entries are read in the
     * map's iteration order, so the same pairs in a different order give a different key; a null
     * method or an empty map adds nothing.
     */
    public final String getHash(String url, HttpMethod method, Map<String, String> params) {
        StringBuffer original = new StringBuffer(url);
        if (method != null) {
            original.append(method.toString());
        }
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                original.append(entry.getKey());
                original.append(entry.getValue());
            }
        }
        return Md5Utils.md5Hex(original.toString().getBytes());
    }

    /**
     * 后台数据加载集合<br>
     * 防止后台重复大量加载相同资源
     */
    public final Map<String, Boolean> dataLaunched = new ConcurrentHashMap<String, Boolean>();

    /**
     * Dispatches on mode. LAUNCH_NEW_DATA skips the cache entirely and queues a fresh request; it
     * matches none of the later branches, so one launch happens. The other three modes queue a
     * task that reads the cache first. A null mode, or one not matched here, queues nothing, and
     * callback is never called. Nothing here blocks, because all the work goes to executor.
     */
    public final void processHttpData(Executor executor, String url, DataLaunchMode mode, HttpMethod method,
                                      Map<String, String> params, DataCallback<byte[]> callback) {
        if (mode == DataLaunchMode.LAUNCH_NEW_DATA) {
            launchNewData(executor, url, method, params, callback);
        }
        if (mode == DataLaunchMode.LAUNCH_DATA_IN_ONLY_CACHE) {
            launchDataInOnlyCache(executor, url, method, params, callback);
        } else if (mode == DataLaunchMode.LAUNCH_DATA_IN_LAST_CACHE) {
            launchDataInLastCache(executor, url, method, params, callback);
        } else if (mode == DataLaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED) {
            launchDataWithLastModified(executor, url, method, params, callback);
        }
    }

    /**
     * Runs on the backstage pool. The wrapper parses each byte result as UTF-8 JSON before handing
     * it to callback; when callback is null, nothing is parsed.
     */
    public void processHttpJson(String url, DataLaunchMode mode, HttpMethod method, Map<String, String> params,
                                DataCallback<JSONObject> callback) {
        // 后台线程池处理网络请求
        processHttpData(getBackstageThreadPool(), url, mode, method, params, new ProcessHttpJsonSimpleCallback(
                callback));
    }

    /**
     * Adapts a byte-array callback to a JSONObject one. With a null target every event is dropped,
     * which hasCallback records once in the constructor.
     */
    public class ProcessHttpJsonSimpleCallback extends SimpleDataCallback<byte[]> {
        private DataCallback<JSONObject> mCallback;
        private boolean hasCallback;

        public ProcessHttpJsonSimpleCallback(DataCallback<JSONObject> callback) {
            mCallback = callback;
            hasCallback = mCallback != null;
        }

        @Override
        public void onStart() {
            if (hasCallback) {
                mCallback.onStart();
            }
        }

        @Override
        public void onCache(byte[] data, DataCallback.DataFlag flag) throws Exception {
            // A malformed cached body throws JSONException out of onCache; the cache tasks catch
            // it and call the target's onError instead of onFinish.
            if (hasCallback) {
                // 构建JSONObject
                JSONObject json = new JSONObject(new String(data, "utf-8"));
                mCallback.onCache(json, flag);
            }
        }

        @Override
        public void onFinish(byte[] data, DataCallback.DataFlag flag) throws Exception {
            // Only OutOfMemoryError is caught here, and the result is then JsonUtils.emptyObject.
            // A JSONException from bad content escapes; under CallbackHttpListener.onFinish it
            // becomes an onError call.
            if (hasCallback) {
                // 构建JSONObject
                JSONObject json = JsonUtils.emptyObject;
                try {
                    json = new JSONObject(new String(data, "utf-8"));
                } catch (OutOfMemoryError e) {
                    Logger.logError(e);
                }
                mCallback.onFinish(json, flag);
            }
        }

        @Override
        public void onProgress(int total, int count) {
            if (hasCallback) {
                mCallback.onProgress(total, count);
            }
        }

        @Override
        public void onError(Exception e) {
            if (hasCallback) {
                mCallback.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (hasCallback) {
                mCallback.onComplete();
            }
        }

    }

    /**
     * 定义Http请求回调
     */
    private class CallbackHttpListener extends SimpleHttpListener {

        /**
         * HTTP响应数据的最后修改时间
         */
        static final String HTTP_HEAD_LAST_MODIFIED = "last-modified";

        /**
         * Protected so subclasses, such as the anonymous listener in the Last-Modified task, can
         * read the response headers; it is cleared in onComplete.
         */
        protected HttpThread mHttpThread;
        /**
         * One flag per listener, filled only in onFinish. Headers are added with putAll, so
         * reusing a listener would carry an earlier response's headers over.
         */
        private DataCallback.DataFlag dataFlag = new DataCallback.DataFlag();
        private DataCallback<byte[]> mCallback;
        private boolean hasCallback;
        /**
         * Set by injectCancel. Once it is set, each later event is dropped before it reaches
         * mCallback, but onComplete still clears mHttpThread.
         */
        private boolean mCancelFlag;

        /**
         * Registers itself on the thread, so constructing the listener wires it in; a later
         * setHttpListener call replaces it.
         */
        public CallbackHttpListener(HttpThread httpThread, DataCallback<byte[]> callback) {
            mHttpThread = httpThread;
            mCallback = callback;
            hasCallback = mCallback != null;
            mHttpThread.setHttpListener(this);
            mCancelFlag = false;
        }

        @Override
        public void onStart() {
            if (hasCallback && !mCancelFlag) {
                mCallback.onStart();
            }
        }

        @Override
        public void onError(Exception e) {
            if (hasCallback && !mCancelFlag) {
                mCallback.onError(e);
            }
        }

        /**
         * Fills the flag with the body, its size, the response headers and the parsed
         * Last-Modified time in epoch milliseconds. It marks success only for a non-empty body.
         * Any exception is reported through this listener's onError instead of onFinish: a null
         * body, a header the GMT pattern cannot parse, or one thrown by mCallback.onFinish itself.
         */
        @Override
        public void onFinish(byte[] data) {
            try {
                if (hasCallback && !mCancelFlag) {
                    dataFlag.data = data;
                    dataFlag.dataSize = data.length;
                    dataFlag.isNewData = true;

                    dataFlag.dataHeads.putAll(mHttpThread.getHttpResponseHeaders());
                    // The header is looked up under the lowercase name; when it is absent or
                    // blank, lastModified keeps its earlier value.
                    String value = dataFlag.dataHeads.get(HTTP_HEAD_LAST_MODIFIED);
                    if (StringUtils.isNotBlank(value)) {
                        synchronized (LAST_MODIFIED_FORAMT) {
                            dataFlag.lastModified = LAST_MODIFIED_FORAMT.parse(value).getTime();
                        }
                    }

                    // A zero-length body gives success false but still reaches onFinish.
                    dataFlag.success = dataFlag.dataSize > 0;
                    dataFlag.newDataHash = Md5Utils.md5Hex(data);

                    mCallback.onFinish(data, dataFlag);
                }
            } catch (Exception e) {
                onError(e);
            }
        }

        @Override
        public void onProgress(int total, int count) {
            if (hasCallback && !mCancelFlag) {
                mCallback.onProgress(total, count);
            }
        }

        @Override
        public void onComplete() {
            if (hasCallback && !mCancelFlag) {
                mCallback.onComplete();
            }

            // 清除引用
            mHttpThread = null;
        }

        @Override
        public void injectCancel() {
            // Only sets the flag. Events already delivered stand, and nothing here stops the
            // request itself.
            mCancelFlag = true;
        }

    }

    private void launchDataInLastCache(Executor executor, String url, HttpMethod method,
                                              Map<String, String> params, DataCallback<byte[]> callback) {
        executor.execute(new LaunchDataInLastCacheTask(executor, url, method, params, callback));
    }

    private void launchNewData(Executor executor, String url, HttpMethod method, Map<String, String> params,
                               DataCallback<byte[]> callback) {
        // Queued directly, so events flow straight from CallbackHttpListener to callback, with no
        // cache read or write.
        executor.execute(createHttpThread(url, method, params, callback));
    }

    /**
     * 先返回缓存数据，再带 If-Modified-Since 请求头加载最新数据
     */
    private void launchDataWithLastModified(Executor executor, String url, HttpMethod method,
                                            Map<String, String> params, DataCallback<byte[]> callback) {
        executor.execute(new LaunchDataInLastModifiedTask(executor, url, method, params, callback));
    }

    private void launchDataInOnlyCache(Executor executor, String url, HttpMethod method, Map<String, String> params,
                                       DataCallback<byte[]> callback) {
        executor.execute(new LaunchDataInOnlyCacheTask(executor, url, method, params, callback));
    }

    /**
     * 在缓存中取值并下载最新值
     */
    private class LaunchDataInLastCacheTask implements Runnable {

        private Executor executor;

        private String url;
        private HttpMethod method;
        private Map<String, String> params;

        private String hash;
        private DataCallback.DataFlag mDataFlag;

        private DataCallback<byte[]> mCallback;
        private boolean hasCallback;

        /**
         * Snapshot of dataLaunched taken when the task is built, not when it runs. True means an
         * earlier request for this key already delivered new data, so the background refresh is
         * skipped.
         */
        private boolean isLaunched;

        public LaunchDataInLastCacheTask(Executor executor, String url, HttpMethod method, Map<String, String> params,
                                         DataCallback<byte[]> callback) {
            mDataFlag = new DataCallback.DataFlag();
            this.executor = executor;
            this.url = url;
            this.method = method;
            this.params = params;
            mCallback = callback;
            hasCallback = mCallback != null;
            hash = getHash(url, method, params);
            isLaunched = false;
            if (dataLaunched.containsKey(hash)) {
                isLaunched = dataLaunched.get(hash);
            }
        }

        /**
         * With a readable, non-empty cache file, the caller gets onCache and onFinish with the
         * cached bytes, then onComplete, without waiting for the network; onStart is not called on
         * this path. If no earlier request for this key delivered data, a refresh is queued that
         * only updates the cache, so the caller sees the new data on a later call. Without usable
         * cache, the request runs on executor, and its result is forwarded and cached.
         */
        @Override
        public void run() {
            File cacheFile = getCacheFile(hash);
            // The file checks come first, so getCache is not called for a missing or empty file. A
            // null or empty getCache result still leaves isCacheData false and falls through to
            // the network path.
            if (null != cacheFile && cacheFile.canRead() && cacheFile.length() > 0) {
                byte[] data = getCache(hash);
                if (null != data && data.length > 0) {
                    mDataFlag.data = data;
                    mDataFlag.dataSize = data.length;
                    mDataFlag.cacheDataHash = Md5Utils.md5Hex(data);
                    mDataFlag.hasCache = true;
                    mDataFlag.cacheFile = cacheFile;
                    mDataFlag.isCacheData = true;
                    // lastModified is taken from the cache file's modification time.
                    mDataFlag.lastModified = cacheFile.lastModified();
                    mDataFlag.success = true;
                }
            }

            if (mDataFlag.isCacheData) {
                if (hasCallback) {
                    try {
                        mCallback.onCache(mDataFlag.data, mDataFlag);
                        mCallback.onFinish(mDataFlag.data, mDataFlag);
                    } catch (Exception e) {
                        // If onCache throws, onFinish is skipped for the cached data and onError
                        // is called instead; onComplete still follows below.
                        mCallback.onError(e);
                    }
                }

                // 更新数据
                if (!isLaunched) {
                    // Runs on backstageReLoadThreadExecutor, not on executor, so refreshes do not
                    // occupy the caller's pool. Up to three refreshes run at once, and the rest
                    // queue.
                    backstageReLoadThreadExecutor.execute(createHttpThread(url, method, params,
                            new SimpleDataCallback<byte[]>() {
                                @Override
                                public void onFinish(byte[] data, DataCallback.DataFlag flag) throws Exception {
                                    // The cache fields are copied into the network flag before
                                    // isIdentical is asked, so the check sees both the cached and
                                    // the new data's details; content judged identical leaves the
                                    // cache file untouched.
                                    flag.hasCache = mDataFlag.hasCache;
                                    flag.cacheDataHash = mDataFlag.cacheDataHash;
                                    flag.cacheFile = mDataFlag.cacheFile;
                                    flag.isCacheData = false;
                                    if (flag.isNewData) {
                                        if (!flag.isIdentical()) {
                                            putCache(hash, data);
                                        }
                                        // The key is marked only when new data arrives, so after a
                                        // failed refresh the next task for this key tries again.
                                        dataLaunched.put(hash, true);
                                    }
                                }
                            }));
                }
                if (hasCallback) {
                    mCallback.onComplete();
                }
            } else {
                // No usable cache, so the request goes on the caller's executor with every event
                // forwarded. The body is then written to the cache and the key marked as loaded,
                // and later cache-first tasks skip their refresh.
                executor.execute(createHttpThread(url, method, params, new SimpleDataCallback<byte[]>() {

                    @Override
                    public void onStart() {
                        if (LaunchDataInLastCacheTask.this.hasCallback) {
                            LaunchDataInLastCacheTask.this.mCallback.onStart();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (LaunchDataInLastCacheTask.this.hasCallback) {
                            LaunchDataInLastCacheTask.this.mCallback.onError(e);
                        }
                    }

                    @Override
                    public void onProgress(int total, int count) {
                        if (LaunchDataInLastCacheTask.this.hasCallback) {
                            LaunchDataInLastCacheTask.this.mCallback.onProgress(total, count);
                        }
                    }

                    @Override
                    public void onFinish(byte[] data, DataCallback.DataFlag flag) throws Exception {
                        // If the caller's onFinish throws, putCache and the dataLaunched update
                        // are skipped, and CallbackHttpListener reports the exception through
                        // onError.
                        if (LaunchDataInLastCacheTask.this.hasCallback) {
                            LaunchDataInLastCacheTask.this.mCallback.onFinish(data, flag);
                        }
                        // 缓存数据
                        putCache(hash, data);
                        dataLaunched.put(hash, true);
                    }

                    @Override
                    public void onComplete() {
                        if (LaunchDataInLastCacheTask.this.hasCallback) {
                            LaunchDataInLastCacheTask.this.mCallback.onComplete();
                        }
                    }

                }));
            }
        }

    }

    /**
     * 在缓存中取值并缓存最新值,支持Last-Modified标志位(最后更新时间戳(64位整型，int64，UNIX时间戳,毫秒))
     */
    private class LaunchDataInLastModifiedTask implements Runnable {
        private Executor executor;

        private String url;
        private HttpMethod method;
        private Map<String, String> params;

        private String hash;
        /**
         * Holds the cached copy's details; the listener below writes the network result into this
         * same flag.
         */
        private DataCallback.DataFlag dataFlag;

        private DataCallback<byte[]> mCallback;
        private boolean hasCallback;

        public LaunchDataInLastModifiedTask(Executor executor, String url, HttpMethod method,
                                            Map<String, String> params, DataCallback<byte[]> callback) {
            dataFlag = new DataCallback.DataFlag();
            this.executor = executor;
            this.url = url;
            this.method = method;
            this.params = params;
            mCallback = callback;
            hasCallback = mCallback != null;
            hash = getHash(url, method, params);
        }

        /**
         * With cache, the caller gets onCache at once, and the request carries If-Modified-Since
         * set to the cache file's time in GMT. A 304 reply, seen as an HTTPException, becomes
         * onFinish with the cached flag. A 200 reply becomes onFinish with the new bytes; the
         * cache is rewritten when the content differs, and the file is stamped with the reply's
         * Last-Modified time, which the next request sends. Without cache, this is a plain request
         * whose body is cached.
         */
        @Override
        public void run() {
            File cacheFile = getCacheFile(hash);
            if (null != cacheFile && cacheFile.canRead() && cacheFile.length() > 0) {
                byte[] data = getCache(hash);
                if (null != data && data.length > 0) {
                    dataFlag.data = data;
                    dataFlag.dataSize = data.length;
                    dataFlag.hasCache = true;
                    dataFlag.cacheDataHash = Md5Utils.md5Hex(data);
                    dataFlag.cacheFile = cacheFile;
                    dataFlag.isCacheData = true;
                    dataFlag.lastModified = cacheFile.lastModified();
                    dataFlag.success = true;
                }
            }

            if (dataFlag.isCacheData) {
                // 返回cache数据
                if (hasCallback) {
                    try {
                        mCallback.onCache(dataFlag.data, dataFlag);
                    } catch (Exception e) {
                        mCallback.onError(e);
                    }
                }

                // createHttpThread already attaches a CallbackHttpListener for mCallback. The
                // anonymous listener below registers itself in its constructor and again through
                // setHttpListener, replacing that default listener.
                HttpThread httpThread = createHttpThread(url, method, params, mCallback);
                // Inside this listener, dataFlag, mCallback and hasCallback resolve to the task's
                // fields, because the listener class declares its own as private and subclasses do
                // not inherit private fields. mHttpThread is protected and is the listener's own.
                // So dataFlag still holds the cache details when isIdentical is checked.
                HttpListener listener = new CallbackHttpListener(httpThread, mCallback) {

                    @Override
                    public void onStart() {
                        if (hasCallback) {
                            mCallback.onStart();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A 304 is detected only from an HTTPException code. Any other error,
                        // timeouts included, reaches the caller as onError, and the cached data is
                        // not sent again through onFinish.
                        boolean isNotModified = false;
                        if (e instanceof HTTPException) {
                            HTTPException httpException = (HTTPException) e;
                            if (httpException.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                isNotModified = true;
                                Logger.logInfo(TAG, url + " server response content is empty, the response code is 304.");
                            }
                        }
                        if (hasCallback) {
                            if (isNotModified) {
                                // 服务器未返回新数据，使用缓存进行回调.
                                try {
                                    // dataFlag still has isCacheData true and the cached bytes
                                    // here, so the caller can tell this finish came from the
                                    // cache.
                                    mCallback.onFinish(dataFlag.data, dataFlag);
                                } catch (Exception ie) {
                                    mCallback.onError(ie);
                                }
                            } else {
                                // 未知服务器异常
                                mCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int total, int count) {
                        if (hasCallback) {
                            mCallback.onProgress(total, count);
                        }
                    }

                    @Override
                    public void onFinish(byte[] data) {
                        try {
                            if (hasCallback) {
                                dataFlag.data = data;
                                dataFlag.dataSize = data.length;
                                dataFlag.isNewData = true;

                                dataFlag.dataHeads.putAll(mHttpThread.getHttpResponseHeaders());
                                String value = dataFlag.dataHeads.get(HTTP_HEAD_LAST_MODIFIED);
                                // Defaults to now, so a response without Last-Modified stamps the
                                // cache file with the download time; a header value replaces it.
                                dataFlag.lastModified = System.currentTimeMillis();
                                if (StringUtils.isNotBlank(value)) {
                                    synchronized (LAST_MODIFIED_FORAMT) {
                                        dataFlag.lastModified = LAST_MODIFIED_FORAMT.parse(value).getTime();
                                    }
                                }

                                dataFlag.success = dataFlag.dataSize > 0;
                                dataFlag.newDataHash = Md5Utils.md5Hex(data);

                                // Cleared because this flag was set to true when the cache was
                                // read.
                                dataFlag.isCacheData = false;
                                mCallback.onFinish(data, dataFlag);
                            }
                        } catch (Exception e) {
                            // This calls the overridden onError above, which forwards a non-HTTP
                            // exception to the caller.
                            onError(e);
                        }

                        // This write and the timestamp update run outside the try, so they happen
                        // even when the caller's onFinish threw.
                        if (!dataFlag.isIdentical()) {
                            putCache(hash, data);
                        }
                        if (dataFlag.lastModified > 0) {
                            // Setting the file time makes the next If-Modified-Since value equal
                            // this response's Last-Modified, or the download time when there was
                            // none.
                            getCacheFile(hash).setLastModified(dataFlag.lastModified);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (hasCallback) {
                            mCallback.onComplete();
                        }
                    }

                };

                // 设定请求头最后修改时间
                synchronized (LAST_MODIFIED_FORAMT) {
                    // The value is the cache file's modification time read above, formatted under
                    // the lock in the pattern of LAST_MODIFIED_FORAMT.
                    httpThread.setRequestProperty("If-Modified-Since",
                            LAST_MODIFIED_FORAMT.format(new Date(dataFlag.lastModified)));
                }
                httpThread.setHttpListener(listener);
                executor.execute(httpThread);
            } else {
                // No cache, so no If-Modified-Since is sent. Events other than onFinish are left
                // to SimpleDataCallback, set up with mCallback through setCallback; super.onFinish
                // runs before the cache write.
                executor.execute(createHttpThread(url, method, params, new SimpleDataCallback<byte[]>() {

                    @Override
                    public void onFinish(byte[] data, DataCallback.DataFlag flag) throws Exception {
                        super.onFinish(data, flag);
                        // 缓存数据
                        if (putCache(hash, data)) {
                            // 缓存对应的本地文件最后更新时间
                            if (flag.lastModified > 0) {
                                // Reached only when putCache reports the write succeeded, so the
                                // timestamp is set only on a file that was written.
                                getCacheFile(hash).setLastModified(flag.lastModified);
                            }
                        }
                    }

                }.setCallback(mCallback)));
            }
        }
    }

    /**
     * Cache-first like the other tasks, but with no background refresh: a cache hit ends the
     * request, and only a miss goes to the network, whose body then fills the cache for later
     * calls.
     */
    private class LaunchDataInOnlyCacheTask implements Runnable {
        private Executor executor;

        private String url;
        private HttpMethod method;
        private Map<String, String> params;

        private String hash;
        private DataCallback.DataFlag dataFlag;

        private DataCallback<byte[]> mCallback;
        private boolean hasCallback;

        public LaunchDataInOnlyCacheTask(Executor executor, String url, HttpMethod method, Map<String, String> params,
                                         DataCallback<byte[]> callback) {
            dataFlag = new DataCallback.DataFlag();
            this.executor = executor;
            this.url = url;
            this.method = method;
            this.params = params;
            mCallback = callback;
            hasCallback = mCallback != null;
            hash = getHash(url, method, params);
        }

        @Override
        public void run() {
            // onStart is sent here for both paths, which is why the network callback below does
            // not forward onStart.
            if (hasCallback) {
                mCallback.onStart();
            }
            File cacheFile = getCacheFile(hash);
            if (null != cacheFile && cacheFile.canRead() && cacheFile.length() > 0) {
                byte[] data = getCache(hash);
                if (null != data && data.length > 0) {
                    dataFlag.data = data;
                    dataFlag.dataSize = data.length;
                    dataFlag.hasCache = true;
                    dataFlag.cacheDataHash = Md5Utils.md5Hex(data);
                    dataFlag.cacheFile = cacheFile;
                    dataFlag.isCacheData = true;
                    dataFlag.lastModified = cacheFile.lastModified();
                    dataFlag.success = true;
                }
            }
            if (dataFlag.isCacheData) {
                // 返回cache数据
                if (hasCallback) {
                    try {
                        mCallback.onCache(dataFlag.data, dataFlag);
                        mCallback.onFinish(dataFlag.data, dataFlag);
                    } catch (Exception e) {
                        mCallback.onError(e);
                    }
                    // Called after onError as well, so with a callback a cache hit always ends
                    // with onComplete.
                    mCallback.onComplete();
                }
            } else {
                try {
                    executor.execute(createHttpThread(url, method, params, new SimpleDataCallback<byte[]>() {

                        @Override
                        public void onError(Exception e) {
                            if (LaunchDataInOnlyCacheTask.this.hasCallback) {
                                LaunchDataInOnlyCacheTask.this.mCallback.onError(e);
                            }
                        }

                        @Override
                        public void onProgress(int total, int count) {
                            if (LaunchDataInOnlyCacheTask.this.hasCallback) {
                                LaunchDataInOnlyCacheTask.this.mCallback.onProgress(total, count);
                            }
                        }

                        @Override
                        public void onFinish(byte[] data, DataCallback.DataFlag flag) {
                            try {
                                if (LaunchDataInOnlyCacheTask.this.hasCallback) {
                                    LaunchDataInOnlyCacheTask.this.mCallback.onFinish(data, flag);
                                }
                            } catch (Exception e) {
                                // Calls this anonymous callback's onError, which forwards to the
                                // caller; putCache below still runs.
                                onError(e);
                            }
                            // 缓存数据
                            putCache(hash, data);
                        }

                        @Override
                        public void onComplete() {
                            if (LaunchDataInOnlyCacheTask.this.hasCallback) {
                                LaunchDataInOnlyCacheTask.this.mCallback.onComplete();
                            }
                        }

                    }));
                } catch (Exception e1) {
                    // Catches failures from queuing the request, such as a
                    // RejectedExecutionException from a shut-down executor; the callback then gets
                    // no events after onStart.
                    e1.printStackTrace();
                }
            }
        }

    }
}
