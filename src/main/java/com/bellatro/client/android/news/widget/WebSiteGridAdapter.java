/*
 * Feeds a grid of web sites where each cell shows its site's logo, built from JSON site records
 * through WebSiteGridAdapterBean.convert and loaded with clear and addAll. getView binds each
 * reused cell's RemoteSiteIconPictureImageParcel to a site id. The parcel shows the logo from the
 * adapter-wide in-memory LRU cache, or else shows a default image and starts a DownloadTask while
 * the list is idle. The task first decodes the file cache, then sends a GET with the saved
 * Last-Modified value, stores the reply in both caches and redraws the cell. Scrolling defers
 * downloads, and a later idle state restarts them through the Timer and Handler.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatro.android.http.HTTPException;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import android.support.v4.util.LruCache;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.DataCallback;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteGridAdapter extends BaseAdapter {
    /**
     * One shared timer for every cell; recycleResouces cancels it, after which Timer.schedule
     * throws IllegalStateException, so that must be the last call on the adapter.
     */
    protected final Timer mTimer = new Timer();
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the adapter;
     * scheduleTask uses it to move executeTask off the timer thread.
     */
    protected final Handler mHander = new Handler();
    private final List<WebSiteGridAdapterBean> mSiteDatas = new ArrayList<WebSiteGridAdapterBean>();
    /**
     * Decoded logos keyed by site id, shared by all cells so a recycled view can show a known logo
     * at once. The default LruCache sizing counts each entry as 1, so it holds at most 100 logos.
     */
    private LruCache<Integer, BitmapDrawable> mSiteLogoDrawableCaches =
        new LruCache<Integer, BitmapDrawable>(100);
    private LayoutInflater mInflater;
    private Context mContext;

    public WebSiteGridAdapter(Context ctx) {
        super();
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void clear(){
        mSiteDatas.clear();
    }

    /**
     * Appends without notifying the grid; the caller decides when the view refreshes.
     */
    public boolean addAll(Collection<? extends WebSiteGridAdapterBean> c){
        return mSiteDatas.addAll(c);
    }

    public NewsAppServiceImpl getAppService(){
        return NewsAppServiceImpl.getServiceInstance(mContext);
    }

    @Override
    public int getCount() {
        return mSiteDatas.size();
    }

    @Override
    public WebSiteGridAdapterBean getItem(int position) {
        return mSiteDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell gets its own holder and logo parcel, kept in the view's tag so recycled views
        // reuse the same parcel and any task it is running.
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters from the grid are not applied to
            // the root.
            convertView = mInflater.inflate(R.layout.sqt_item_grid_website, null);
            holder.mSiteIcon = new RemoteSiteIconPictureImageParcel((ImageView) convertView.findViewById(R.id.image));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Every call rebinds, even for a recycled view, because the view may now stand for a
        // different position and site.
        holder.bindData(position);
        return convertView;
    }

    private class ViewHolder{
        /** 行业站点图标 */
        RemoteSiteIconPictureImageParcel mSiteIcon;
        synchronized void bindData(int position){
            // setSiteId decides whether to show a cached logo, keep the current download or start
            // a new one.
            mSiteIcon.setSiteId(getItem(position).mId);
        }
    }
    public static class WebSiteGridAdapterBean {
        public String mName;
        public String mLogoImageUrl;
        public int mId;
        public WebSiteGridAdapterBean(JSONObject json) throws JSONException{
            // A missing id gives -1, and doInBackground then skips the network for that site.
            mId = JsonUtils.optInt(json, "id", -1);
            mName = JsonUtils.optString(json,"name", "").trim();
            // The logo address is derived from the id, for example id 7 gives
            // "...websit/7000.png"; the same formula is repeated in setSiteId.
            mLogoImageUrl = "http://logo-host.example/pic/websit/" + mId * 1000 + ".png";
        }

        public static List<WebSiteGridAdapterBean> convert(JSONArray sites) throws JSONException {
            List<WebSiteGridAdapterBean> siteDatas = new ArrayList<WebSiteGridAdapterBean>();
            // When JsonUtils.isNotEmptyArray rejects the array, an empty list is returned instead
            // of null.
            if(JsonUtils.isNotEmptyArray(sites)){
                for(int i = 0, count = sites.length(); i < count; i++){
                    // getJSONObject throws JSONException when an element is not an object, and
                    // that aborts the whole conversion.
                    siteDatas.add(new WebSiteGridAdapterBean(sites.getJSONObject(i)));
                }
            }
            return siteDatas;
        }
    }
    /**
     * 行业站点图标图片处理类
     *
     */
    class RemoteSiteIconPictureImageParcel implements OnScrollListener {
        /** 行业站点ID */
        int mSiteId;
        /** 行业站点Logo图片地址 */
        String mImageUrl;
        /** 当前下载任务 */
        DownloadTask mCurrentTask;
        /** 图片ImageView */
        ImageView mImageView;
        /** 列表滚动状态 */
        int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
        /** 是否是已经执行了 */
        boolean mExecuted;

        public RemoteSiteIconPictureImageParcel(ImageView iv) {
            this.mImageView = iv;
        }

        public String getCacheFileName(int siteId){
            // The on-disk cache key for the logo bytes, for example site 12 maps to
            // "industry/site/12.png".
            return "industry/site/" + siteId + ".png";
        }

        public String getCacheFileLastModifiedName(int siteId){
            // A companion file holding the server's Last-Modified text, later sent back as
            // If-Modified-Since.
            return "industry/site/" + siteId + "-last-modified";
        }

        void deleteCurrentCache(int siteId){
            // Both files are removed together so a stale date is never kept for a logo that is
            // gone.
            getAppService().getCacheFile(getCacheFileName(siteId)).delete();
            getAppService().getCacheFile(getCacheFileLastModifiedName(siteId)).delete();
        }
        /**
         * 注：UI线程
         */
        private void setCacheImage() {
            BitmapDrawable mDrawable = mSiteLogoDrawableCaches.get(this.mSiteId);
            // A recycled bitmap cannot be drawn, so such an entry counts as a miss and the current
            // image is left unchanged.
            if(mDrawable != null && mDrawable.getBitmap() != null &&
                    !mDrawable.getBitmap().isRecycled()){
                this.mImageView.setBackgroundDrawable(mDrawable);
                // The logo is drawn as the background and a transparent overlay as the image,
                // matching the layering in loadDefaultImage.
                this.mImageView.setImageResource(R.drawable.sqt_no_fill_transparent_founderlogo);
                // The tag makes the fade-in play once per logo shown; loadDefaultImage clears it
                // so the next logo fades in again.
                if(this.mImageView.getTag(R.id.tag_image_set) == null){
                    this.mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                    this.mImageView.setTag(R.id.tag_image_set, Boolean.TRUE);
                }
            }
        }
        private void loadDefaultImage(){
            this.mImageView.setBackgroundResource(R.drawable.sqt_founderlogo);
            this.mImageView.setImageResource(R.drawable.sqt_no_fill_transparent_founderlogo);
            this.mImageView.setTag(R.id.tag_image_set, null);
        }
        public void setSiteId(int siteId) {
            // A new parcel starts at site 0, so its first bind with any other id takes this
            // branch; an id of 0 falls to the else branch.
            if(this.mSiteId != siteId){
                this.mSiteId = siteId;
                this.mImageUrl = "http://logo-host.example/pic/websit/" + mSiteId * 1000 + ".png";
                if(mCurrentTask != null){
                    // The old download belongs to the previous site. Its cancel flag keeps it from
                    // writing that site's logo into this view.
                    mCurrentTask.cancel();
                }
                executeTask();
            }else{
                // For the same site, a download is started again only when the memory cache lost
                // the logo and no task is running.
                if(!isCached() && mCurrentTask == null){
                    executeTask();
                }
            }
        }
        protected void scheduleTask(){
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // mExecuted is false only when executeTask found the list scrolling, so an
                    // idle event starts at most one pending load per parcel.
                    if (!mExecuted){
                        mHander.post(new Runnable() {
                            public void run() {
                                executeTask();
                            }
                        });
                        mExecuted=true;
                    }
                }
            },10);
        }
        final boolean isCached(){
            boolean mIsCached = false;
            BitmapDrawable mDrawable = mSiteLogoDrawableCaches.get(this.mSiteId);
            if(mDrawable == null ||
                    mDrawable.getBitmap() == null || mDrawable.getBitmap().isRecycled()){
                mIsCached = false;
            }else{
                mIsCached = true;
            }
            return mIsCached;
        }
        protected void executeTask() {
            if(isCached()){
                setCacheImage();
            }else{
                loadDefaultImage();
                try{
                    // Downloads start only while the list is idle; otherwise mExecuted stays false
                    // so the next idle event runs this method again.
                    if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        this.mCurrentTask = new DownloadTask();
                        this.mCurrentTask.execute();
                        mExecuted = true;
                    } else {
                        mExecuted=false;
                    }
                }catch(RejectedExecutionException e){
                    // The task never runs, so a later bind of the same site may start another.
                    this.mCurrentTask = null;
                }
            }
        }
        @Override // 注：UI线程
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.mScrollState = scrollState;
            // Only a return to idle does anything here; other states just block new downloads in
            // executeTask.
            if (mScrollState == SCROLL_STATE_IDLE){
                scheduleTask();
            }
            return;
        }

        @Override // 注：UI线程
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
        /**
         * 站点logo图标下载任务
         * @see android.os.AsyncTask
         */
        class DownloadTask extends AsyncTask<String, Void, String> {
            private volatile boolean mCancelTask = false;
            /** The site this task loads: setSiteId may bind the row to another site meanwhile. */
            private final int mSiteId = RemoteSiteIconPictureImageParcel.this.mSiteId;
            private final String mImageUrl = RemoteSiteIconPictureImageParcel.this.mImageUrl;
            public DownloadTask() {
            }
            /**
             * 加载缓存
             */
            private boolean loadCache(){
                // Runs from onPreExecute on the thread that called execute, so the file read and
                // decode happen before the network request starts.
                byte[] imageCacheData = getAppService().getCache(getCacheFileName(mSiteId));
                processData(imageCacheData);
                // Success means bytes were found, even if they failed to decode.
                return imageCacheData != null && imageCacheData.length > 0;
            }
            /**
             * 处理数据
             * @param cacheDataOrResponseNewData
             */
            private void processData(byte[] cacheDataOrResponseNewData) {
                if(cacheDataOrResponseNewData != null &&
                        cacheDataOrResponseNewData.length > 0 && !mCancelTask){
                    try {
                        Bitmap src = BitmapFactory.decodeByteArray(cacheDataOrResponseNewData, 0, cacheDataOrResponseNewData.length);
                        if(src != null){
                            if(!mCancelTask){
                                // Both the cache read and the download go through this method and
                                // fill the shared LRU cache here; nothing is drawn from it.
                                mSiteLogoDrawableCaches.put(mSiteId, new BitmapDrawable(src));
                            }else{
                                // A cancelled task frees its bitmap instead of caching it, because
                                // no view is waiting for it.
                                src.recycle();
                            }
                        }else{
                            // Bytes that do not decode to a bitmap are treated as a corrupt entry,
                            // and both cache files are dropped so the next load fetches again.
                            deleteCurrentCache(mSiteId);
                        }
                    } catch (Exception e) {
                        // 忽略解码异常
                    }
                }
            }
            /**
             * 加载新图片
             * 注：后台线程
             */
            private void loadNew() {
                HttpThread httpThread = getAppService().createHttpThread(mImageUrl, HttpMethod.GET,
                        null, new DataCallback<byte[]>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onCache(byte[] obj, DataFlag flag) throws Exception {
                    }
                    @Override
                    public void onFinish(byte[] responseData, DataFlag flag) throws Exception {
                        // Empty replies change nothing, so existing cached bytes and their date
                        // stay in place.
                        if(responseData != null && responseData.length > 0 && !mCancelTask){
                            processData(responseData);
                            // 缓存图片
                            getAppService().putCache(getCacheFileName(mSiteId), responseData);
                            if(flag != null && flag.dataHeads != null && !mCancelTask){
                                // The saved date is only updated when the reply carries the
                                // header, which keeps conditional requests possible.
                                String last_modified = flag.dataHeads.get("last-modified");
                                if (StringUtils.isNotBlank(last_modified)) {
                                    getAppService().putCache(getCacheFileLastModifiedName(mSiteId), last_modified.getBytes("utf-8"));
                                }
                            }
                        }
                    }
                    @Override
                    public void onProgress(int offset, int length) {
                    }
                    @Override
                    public void onError(Exception e) {
                        if (e instanceof HTTPException) {
                            int code = ((HTTPException) e).getCode();
                            // A 404 means the site has no logo, so the cached copy and its date
                            // are removed; other errors keep them.
                            if (!mCancelTask && code == HttpURLConnection.HTTP_NOT_FOUND) {
                                deleteCurrentCache(mSiteId);
                            }
                        }
                    }
                    @Override
                    public void onComplete() {
                    }
                });
                String last_modified = null;
                byte[] data = getAppService().getCache(getCacheFileLastModifiedName(mSiteId));
                if (data != null && data.length > 0) {
                    try {
                        last_modified = new String(data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException(e);
                    }
                }
                if (StringUtils.isNotBlank(last_modified)) {
                    // With the date from the last reply, the server may skip sending the same
                    // image again.
                    httpThread.setRequestProperty("If-Modified-Since", last_modified);
                }
                // The request runs on the calling background thread, so doInBackground returns
                // only after the callbacks finish.
                httpThread.run();
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // 先加载缓存
                if(loadCache()){
                    // A cached logo is shown right away and then refreshed from the network if the
                    // server sends a new one.
                    setCacheImage();
                }
            }
            @Override
            protected String doInBackground(String... params) {
                // 检测图片是否新下载，还是使用本地缓存就可以了
                if(mSiteId > 0 && StringUtils.isNotBlank(mImageUrl) && !mCancelTask){
                    loadNew();
                }
                return null;
            }
            @Override
            public void onPostExecute(final String url) {
                super.onPostExecute(url);
                if(!mCancelTask){
                    // Redraws from the memory cache that processData filled; a failed download
                    // leaves whatever was shown before.
                    setCacheImage();
                }
                // Clearing this lets setSiteId start a fresh download for the same site if the
                // memory cache later drops the logo.
                mCurrentTask = null;
            }
            public void cancel(){
                try{
                    // The flag is set before the AsyncTask cancel so the callbacks already running
                    // in the background see it and skip their cache writes.
                    this.mCancelTask = true;
                    // The value true interrupts the worker thread if the task is running.
                    super.cancel(true);
                }catch(Exception e){
                    // Just do nothing
                }
            }
        }
    }
    public void recycleResouces() {
        if(mSiteLogoDrawableCaches!=null){
            // Evicting only empties the memory cache; the logo files on disk stay for the next
            // load.
            mSiteLogoDrawableCaches.evictAll();
        }
        mTimer.cancel();
    }
}
