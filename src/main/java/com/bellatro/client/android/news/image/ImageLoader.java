/*
 * Shows images in ImageViews using an in-memory LruCache and a pool of three worker threads.
 * display() records the URL each view now wants in pendingUrls and shows a memory hit at once; on
 * a miss it queues a LoadTask. LoadTask loads through CachedImageRequest, which decodes the disk
 * copy kept by NewsApiClient, revalidates http URLs with the stored Last-Modified and ETag values,
 * and saves new bytes and validators. Between steps LoadTask compares the view's current URL with
 * its own, so a view reused for another URL does not get the old image. Results go to the UI
 * thread through DisplayTask, which fades them in and notifies an ImageLoadListener kept in the
 * view's tag.
 */
package com.bellatro.client.android.news.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.network.NewsApiClient;
import com.bellatro.http.HttpMethod;
import com.bellatro.http.HttpThread;
import com.bellatro.http.ResponseException;
import com.bellatro.util.FileUtils;
import com.bellatro.util.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 为图片显示提供高效的异步加载功能
 *
 */
public class ImageLoader {
    /**
     * Shared first layer of every fade that showTransition builds.
     */
    public static final ColorDrawable transparentDrawable = new ColorDrawable(android.R.color.transparent);
    protected Context context;
    /**
     * Keyed by "url|width|height". sizeOf is not overridden, so each bitmap counts as 1, and
     * cacheSize is the number of bitmaps kept.
     */
    protected LruCache<String, Bitmap> memoryCache;
    protected ExecutorService executor;
    /**
     * Holds the latest URL asked for each view. The keys are weak, so a dropped view does not stay
     * in the map. The map is synchronized because worker threads read it while the UI thread
     * writes it.
     */
    protected Map<ImageView, String> pendingUrls;
    /**
     * 默认显示的图片
     */
    protected int placeholderRes;
    private final NewsApiClient newsApi;

    /**
     * When false, a memory miss starts no load.
     */
    protected boolean loadEnabled = true;

    public interface ImageLoadListener {
        public void onLoaded(Bitmap bitmap, ImageRequest request);
    }

    /**
     * The overloads without a size pass -1 for width and height. With fade false, a disk copy is
     * used without contacting the network.
     */
    public static class ImageRequest {
        public ImageView view;
        public int placeholderRes;
        public String url;
        public int width, height;
        public boolean fade = true;
        public ImageRequest() {
        }

        public ImageRequest(ImageView view, int placeholderRes, String url, int width, int height, boolean fade) {
            this.view = view;
            this.placeholderRes = placeholderRes;
            this.url = url;
            this.width = width;
            this.height = height;
            this.fade = fade;
        }
    }

    /**
     * The fixed pool caps concurrent loads at 3. The NewsApiClient singleton supplies both the
     * HTTP client and the disk cache.
     */
    public ImageLoader(Context context, int cacheSize) {
        this.context = context;
        memoryCache = new LruCache<String, Bitmap>(cacheSize);
        executor = Executors.newFixedThreadPool(3);
        pendingUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        newsApi = NewsApiClient.getInstance(context);
    }

    public ImageLoader(Context context, int cacheSize, int placeholderRes) {
        this(context, cacheSize);
        setPlaceholder(placeholderRes);
    }

    /**
     * 设置占位图
     * @param placeholderRes
     */
    public void setPlaceholder(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    protected String cacheKey(String url, int width, int height) {
        return new StringBuilder()
                .append(url).append("|")
                .append(width).append("|")
                .append(height).toString();
    }

    protected String cacheKey(ImageRequest request) {
        return new StringBuilder()
                .append(request.url).append("|")
                .append(request.width).append("|")
                .append(request.height).toString();
    }

    /**
     * Cross-fades from transparent to the bitmap over 250 ms.
     */
    public static final void showTransition(ImageView imageView, Bitmap bitmap) {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                transparentDrawable,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transition);
        transition.startTransition(250);
    }

    /**
     * A call with no size uses the key suffix "|-1|-1", which is the entry removeFromCache evicts.
     */
    public void display(ImageView imageView, String url) {
        display(imageView, placeholderRes, url, -1, -1);
    }

    public void display(ImageView imageView, int placeholderRes, String url) {
        display(imageView, placeholderRes, url, -1, -1);
    }

    public void display(ImageView imageView, String url, int width, int height) {
        display(imageView, placeholderRes, url, width, height, true);
    }

    public void display(ImageView imageView, int placeholderRes, String url, int width, int height) {
        display(imageView, placeholderRes, url, width, height, true);
    }

    public void display(ImageView imageView, String url, int width, int height, boolean fade) {
        display(imageView, placeholderRes, url, width, height, fade);
    }

    /**
     * 显示图片，内存缓存未命中时异步加载
     * @param imageView 图片控件
     * @param placeholderRes 占位图
     * @param url 图片Url
     * @param width 图片宽
     * @param height 图片高
     * @param fade  为true时即使已有本地缓存也会重新请求
     */
    public void display(ImageView imageView, int placeholderRes, String url, int width, int height, boolean fade) {
        if (imageView == null) {
            return;
        }
        // A placeholder of -1 leaves the view's current image in place, which a blank URL then
        // keeps.
        if (placeholderRes != -1) {
            imageView.setImageResource(placeholderRes);
        }
        if (StringUtils.isBlank(url)) {
            return;
        }
        // The URL is recorded before the lookup, so an older task still loading for this view sees
        // a different URL and drops its result.
        pendingUrls.put(imageView, url);
        // The size is part of the key, so one URL shown at two sizes takes two memory entries.
        Bitmap bitmap = memoryCache.get(cacheKey(url, width, height));
        // A recycled bitmap counts as a miss, since LoadTask recycles bitmaps it discards.
        if (bitmap == null || bitmap.isRecycled()) {
            if (placeholderRes != -1) {
                imageView.setImageResource(placeholderRes);
            }
            if (loadEnabled) {
                submitLoad(new ImageRequest(imageView, placeholderRes, url, width, height, fade));
            } else {
                // This clears the entries for every view, not only this one, so any task already
                // running treats its view as stale.
                pendingUrls.clear();
            }
        } else {
            imageView.setImageBitmap(bitmap);
            // On a hit, the listener runs synchronously on the caller's thread with a freshly
            // built request.
            Object imageLoadListener = imageView.getTag(R.id.tag_callback);
            if (imageLoadListener != null && imageLoadListener instanceof ImageLoadListener) {
                ((ImageLoadListener) imageLoadListener).onLoaded(bitmap, 
                        new ImageRequest(imageView, placeholderRes, url, width, height, fade));
            }
        }
    }

    public void removeFromCache(String url) {
        evictFromCache(url, -1, -1);
    }

    /**
     * Only the memory entry for this exact size is removed; the disk copy stays.
     */
    public void evictFromCache(String url, int width, int height) {
        String key = cacheKey(url, width, height);
        memoryCache.remove(key);
    }

    public final void submitLoad(ImageRequest request) {
        executor.submit(new LoadTask(request));
    }

    /**
     * Runs on a worker thread. createRequest has already decoded any disk copy, and fetchImage may
     * then replace it.
     */
    public Bitmap loadBitmap(ImageRequest request) {
        CachedImageRequest imageRequest = createRequest(request);
        fetchImage(request, imageRequest);
        return imageRequest.bitmap;
    }

    protected CachedImageRequest createRequest(ImageRequest request) {
        return new CachedImageRequest(getNewsApi(), request);
    }

    void fetchImage(ImageRequest request, CachedImageRequest imageRequest) {
        byte[] data = null;
        // A disk hit with fade false is returned as is. With fade true it is revalidated or
        // reread.
        if (imageRequest.bitmap != null && !request.fade) {
            return;
        }
        if(StringUtils.isBlank(request.url)) {
            return;
        }
        // The URL goes through the API client with the stored validators as conditional headers,
        // and the response arrives at imageRequest's onSuccess or onError.
        if(request.url.startsWith("http")) {
            HttpThread httpThread = getNewsApi().createRequestWithoutFiles(request.url, HttpMethod.GET, null, imageRequest);
            String lastModified = imageRequest.readLastModified();
            if (StringUtils.isNotBlank(lastModified)) {
                httpThread.setRequestHeader("If-Modified-Since", lastModified);
            }
            String etag = imageRequest.readEtag();
            if (StringUtils.isNotBlank(etag)) {
                httpThread.setRequestHeader("If-None-Match", etag);
            }
            httpThread.setConnectTimeout(8000);
            httpThread.setReadTimeout(20000);
            // run() is called directly on this thread. loadBitmap then reads imageRequest.bitmap,
            // which still holds the disk copy unless onSuccess received non-empty bytes.
            httpThread.run();
            return;
        }
        try {
            data = FileUtils.downloadBytes(request.url);
            if(data == null || data.length == 0) {
                data = FileUtils.readBytes(new File(request.url));
            }
            if(data == null || data.length == 0) {
                data = FileUtils.readBytes(new File("/" + request.url.replaceAll("file:/+", "").trim()));
            }
        } catch (Exception e) {
        }
        if (data != null && data.length > 0) {
            imageRequest.setBitmap(data);
        }
    }

    public final NewsApiClient getNewsApi() {
        return newsApi;
    }

    /**
     * A view is stale when its entry was removed (by cancelDisplay, clearCache or a disabled load)
     * or now holds a different URL.
     */
    boolean isViewStale(ImageRequest request) {
        String currentUrl = pendingUrls.get(request.view);
        return (currentUrl == null || !currentUrl.equals(request.url));
    }

    /**
     * An in-flight task for this view drops its result, and the view keeps what it shows.
     */
    public final void cancelDisplay(ImageView imageView) {
        pendingUrls.remove(imageView);
    }

    /**
     * Clears memory only; disk files stay. In-flight results are then discarded as stale.
     */
    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        if (pendingUrls != null) {
            pendingUrls.clear();
        }
    }

    /**
     * Callback that receives raw image bytes and holds one decoded bitmap. Its disk keys come from
     * the URL alone, so every display size shares one disk copy.
     */
    public static class CachedImageRequest extends GuardedCallback<byte[]> {

        protected Bitmap bitmap;
        protected NewsApiClient newsApi;

        public CachedImageRequest() {
        }

        public CachedImageRequest(NewsApiClient newsApi, ImageRequest request) {
            bind(newsApi, request);
        }

        private ImageRequest request;

        /**
         * If disk bytes exist but decode to null, the data and both validators are deleted. The
         * next fetch then downloads in full instead of sending conditional headers for a file it
         * cannot use.
         */
        public final void bind(NewsApiClient newsApi, ImageRequest request) {
            this.newsApi = newsApi;
            this.request = request;
            if (loadFromDisk() && bitmap == null) {
                deleteCache();
            }
        }

        private boolean loadFromDisk() {
            boolean loaded = false;
            String dataKey = dataKey();
            byte[] imageData = newsApi.readCacheRaw(dataKey);
            if (imageData != null && imageData.length > 0) {
                loaded = true;
            }
            if (loaded) {
                setBitmap(imageData);
                return true;
            }
            return false;
        }

        private void deleteCache() {
            File file = newsApi.createCacheFile(dataKey());
            file.delete();
            file = newsApi.createCacheFile(lastModifiedKey());
            file.delete();
            file = newsApi.createCacheFile(etagKey());
            file.delete();
        }

        private String readLastModified() {
            String lastModified = null;
            byte[] data = newsApi.readCacheRaw(lastModifiedKey());
            if (data != null && data.length > 0) {
                lastModified = new String(data);
            }
            return lastModified;
        }

        private String readEtag() {
            String eTag = null;
            byte[] data = newsApi.readCacheRaw(etagKey());
            if (data != null && data.length > 0) {
                eTag = new String(data);
            }
            return eTag;
        }

        /**
         * The previous bitmap is recycled first, so the disk copy decoded in bind is released when
         * new bytes arrive. Empty data leaves the bitmap null.
         */
        private void setBitmap(byte[] data) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (data == null || data.length <= 0) {
                return;
            }
            bitmap = FileUtils.decodeSampledBytes(data, request.width, request.height);
        }

        public String dataKey() {
            return DefaultCacheKeys.keyFor(request.url);
        }

        public String lastModifiedKey() {
            return DefaultCacheKeys.lastModifiedKey(dataKey());
        }

        public String etagKey() {
            return DefaultCacheKeys.etagKey(dataKey());
        }

        /**
         * Validators are stored only when writing the data returned true and response headers
         * exist. Header names are looked up in lower case.
         */
        @Override
        public void onSuccess(byte[] data, DataCallback.LoadResult ctx) throws Exception {
            if (data != null && data.length > 0) {
                setBitmap(data);
                String key = dataKey();
                boolean useCache = newsApi.writeCache(key, data);
                if (useCache && ctx != null && ctx.headers != null) {
                    String lastModified = ctx.headers.get("last-modified");
                    if (StringUtils.isNotBlank(lastModified)) {
                        newsApi.writeCache(lastModifiedKey(), lastModified.getBytes());
                    }
                    String eTag = ctx.headers.get("etag");
                    if (StringUtils.isNotBlank(eTag)) {
                        newsApi.writeCache(etagKey(), eTag.getBytes());
                    }

                }
            }
        }

        @Override
        public void onError(Exception e) {
            // A 404 deletes the disk copy, but a bitmap already decoded from it in bind stays and
            // is still returned by loadBitmap.
            if (e instanceof ResponseException) {
                if (((ResponseException) e).getResponseCode() == 404) {
                    //如果文件已经不存在，则需要把本地缓存也删除
                    deleteCache();
                }
            }
        }
    }

    class LoadTask implements Runnable {
        ImageRequest request;
        LoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Checking before loading skips work for a view that was reused while this task waited
            // in the queue.
            if (isViewStale(request)) {
                return;
            }
            Bitmap bmp = loadBitmap(request);
            if (bmp == null) {
                return;
            }
            // A result that became stale during loading is recycled instead of cached.
            if (isViewStale(request)) {
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                return;
            }
            if (bmp != null) {
                // The bitmap is stored under the same key display() looks up, so the next display
                // of this URL and size is a hit.
                memoryCache.put(cacheKey(request), bmp);
            }
            if (isViewStale(request)) {
                return;
            }
            DisplayTask task = new DisplayTask(bmp, request);
            // The view's context is cast to Activity, and the display is posted only while that
            // activity is not finishing.
            Activity activity = (Activity) request.view.getContext();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(task);
            }
        }
    }

    class DisplayTask implements Runnable {
        Bitmap bitmap;
        ImageRequest request;
        public DisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // display() may have run on the UI thread since LoadTask checked, so the check is
            // repeated here.
            if(isViewStale(request)) {
                return;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                showTransition(request.view, bitmap);
            } else {
                // A bitmap recycled in the meantime falls back to the request's placeholder. The
                // listener below is still called with it.
                request.view.setImageResource(request.placeholderRes);
            }

            //加载完成之后的回调
            Object imageLoadListener = request.view.getTag(R.id.tag_callback);
            if (imageLoadListener != null && imageLoadListener instanceof ImageLoadListener) {
                ((ImageLoadListener) imageLoadListener).onLoaded(bitmap, request);
            }
        }
    }

    /**
     * Bypasses this loader entirely; fetching and caching are left to the SimpleDraweeView.
     */
    public static final void loadFresco(SimpleDraweeView imageView, String url) {
        if (imageView != null && url != null) {
            imageView.setImageURI(Uri.parse(url));
        }
    }

}
