/*
 * Shows one industry's news as a pull-to-refresh list, either a mixed daily feed or one site's
 * news, depending on the news type extra. onCreate reads the industry, site and type from the
 * intent, records the type in preferences, sets the title from the industry record and builds the
 * list. The mixed feed also gets a header gallery of top articles, which a background thread
 * advances every three seconds. launchData shows cached JSON for the target page at once and then
 * asks the news service. Its NewsListDataCallback saves the response, advances page and swaps the
 * cached rows for fresh ones on the UI thread, while mDataIsLoading blocks new requests until
 * onComplete clears it.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.http.HTTPException;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.client.android.news.helper.StatisticsHelper;
import com.bellatro.client.android.config.BuildConfig;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.bellatro.client.android.news.service.NewsFiveDaysNumberService;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.news.widget.NewsAdapter;
import com.bellatro.client.android.news.widget.PullToRefreshListView;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业(子行业)每日资讯列表
 */
public class NewsActivity extends AbstractBaseActivity {
    /**
     * Points at the most recently created activity. onDestroy clears it only while it still points
     * at this instance, so destroying an older instance never wipes a newer one.
     */
    public static NewsActivity instance;
    // ------------------------
    public static final String EXTRA_INT_NEWS_TYPE = "extr_news_type";
    /**
     * Type 0 requests doGetCommonAticles and adds the top article gallery as a list header.
     */
    public static final int EXTRA_INT_NEWS_RANDOM = 0; // 每日随机新闻
    /**
     * Type 1 requests doGetSiteNews, shows the site logo in the title bar and hides the site
     * button.
     */
    public static final int EXTRA_INT_NEWS_SITE = 1; // 网站新闻

    // ------------------
    public static final String EXTRA_PARENT_ACTIVITY_CLASS_NAME = "Base_Extra_ParentActivityClassName";
    /**
     * onCreate finishes the activity when this extra is missing or below 1.
     */
    public static final String EXTRA_INT_INDUSTRYID = "extra_industryId";
    /**
     * Defaults to 1 when the intent does not carry it.
     */
    public static final String EXTRA_INT_SITE_ID = "extra_siteId";// 网站Id
    // 商业资讯选择行业请求码
    public static final int REQUEST_CODE_FILTER_INDUSTRY = 801;
    /**
     * Same key as EXTRA_INT_INDUSTRYID, so the industry picker's result and the site list both
     * read the same extra.
     */
    public static final String EXTRA_INT_INDUSTRY_ID = EXTRA_INT_INDUSTRYID;
    // ------------
    private int industryId;
    private int siteId;
    public int mNewsType;
    /**
     * Next page to request. launchData(true) resets it to 1 and onFinish adds one after each
     * response, so after page 1 loads it holds 2.
     */
    private int page;
    /**
     * Set by launchData and cleared only in NewsListDataCallback.onComplete; while true, new load
     * requests are dropped.
     */
    private boolean mDataIsLoading;
    private JSONObject industryJson;

    // listview
    private NewsAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * No shown code assigns it, so it stays 0. It is still part of each cache file name and of the
     * mixed feed request.
     */
    private int plateId;
    private View mFootView;


    private GuideGallery gallery;
    /**
     * Number of top articles before a single article is doubled. The gallery click handler uses it
     * to size the id array.
     */
    private int newsArrSize;
    private TopAticleGalleryAdapter aticleAdapter;
    private String mRrefreshUpdatedText;

    /**
     * Set while a finger is on the gallery; the scroll thread restarts its wait while this is
     * true.
     */
    private boolean mTopAticleGalleryOnTouch = false;
    /**
     * Loop condition of the scroll thread. onDestroy clears it so the thread ends.
     */
    private boolean mTopAticleGalleryAutoScroll = true;
    
    /**
     * Created while the activity is constructed, so work posted here runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Cached rows already shown for a load-more page, keyed by page number. onFinish removes them
     * when that page's network copy arrives.
     */
    protected final SparseArray<Collection<? extends NewsAdapter.NewsAdapterBean>> mSpareCacheAdapterDatas = new SparseArray<>(); // 自备缓存数据列表，key为页码

    /**
     * Parsed from JSON: id falls back to -1 and name to an empty string, which is then trimmed.
     */
    public static final class WebSitePlate {
        public int id;
        public String name;

        public WebSitePlate(JSONObject json) throws JSONException {
            id = JsonUtils.optInt(json, "id", -1);
            name = JsonUtils.optString(json, "name", "").trim();
        }
    }

    /**
     * Public so other views can trigger the same refresh as a pull gesture.
     */
    public View.OnClickListener listViewRefreshOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * 刷新事件监听器
     */
    private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

        public void onRefresh() {
            refresh();
        }
    };

    /**
     * item点击事件监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's bean supplies its site and news id to the detail screen.
            NewsAdapter.NewsAdapterBean bean = (NewsAdapter.NewsAdapterBean) parent.getItemAtPosition(position);
            final Intent it = new Intent(NewsActivity.this, WebNewsActivity.class);
            it.putExtra("extra_industyId", industryId);
            it.putExtra("extra_siteId", bean.mWebSiteId);
            it.putExtra("extra_plateId", plateId);
            it.putExtra("extra_newsId", bean.mId);
            // Collects the ids of every row in adapter order, so the detail screen can page
            // through the whole current list.
            int[] newsArray;
            int size = mAdapter.getCount();
            newsArray = new int[mAdapter.getCount()];
            System.out.print("plateId:" + plateId);
            for (int i = 0; i < size; i++) {
                newsArray[i] = mAdapter.getItem(i).mId;
            }

            it.putExtra("extra_newsArrayIds", newsArray);
            // Passes the row id, cast to int, as the index into that id array.
            it.putExtra("extra_newsPositionAtArray", (int) parent.getItemIdAtPosition(position));
            // Uses request code 100; onActivityResult here acts only on
            // REQUEST_CODE_FILTER_INDUSTRY.
            startActivityForResult(it, 100);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

    };

    /**
     * 网站事件监听器
     */
    private View.OnClickListener siteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) { // 网站
            // Records the site type for this industry before opening its site list.
            setLastIndustryNewsType(EXTRA_INT_NEWS_SITE);
            Intent intent = new Intent(NewsActivity.this, IndustryWebSitesActivity.class);
            intent.putExtra(EXTRA_INT_INDUSTRY_ID, industryId);
            startActivity(intent);
        }
    };

    /**
     * 顶部标题切换行业按钮监听器
     */
    private final View.OnClickListener mLableTitleFilterIndustryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the industry picker. Its result returns to onActivityResult under
            // REQUEST_CODE_FILTER_INDUSTRY.
            Intent intent = new Intent(getMainActivity(), NewsIndustryListActivity.class);
            intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, NewsActivity.class.getName());
            startActivityForResult(intent, REQUEST_CODE_FILTER_INDUSTRY);
            StatisticsHelper.onEvent(NewsActivity.this, "NewsIndustryFliter", "商业资讯行业筛选点击数");
        }
    };

    /**
     * 滚动到底，自动分页加载数据监听器
     */
    private AbsListView.OnScrollListener scrollToBottomLoadMoreListener = new AbsListView.OnScrollListener() {
        // One past the last visible position, updated on every scroll.
        int lastItem;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page once scrolling stops within two rows of the end. Example:
            // getCount 22 with first visible 15 and 6 visible gives lastItem 21, which is at least
            // 20, so launchData(false) runs.
            if (lastItem >= view.getCount() - 2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                launchData(false);
            }
        }

    };

    /**
     * Shows offline download progress in mNavProgress as a bar that grows across the screen width.
     */
    protected final DataCallback<Object> mOfflineDownloadCallback = new SimpleDataCallback<Object>() {
        int mScreenWidth;

        @Override
        public void onStart() {
            // Screen width is captured once per download and used as the full bar length.
            mScreenWidth = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = mNavProgress.getLayoutParams();
            layoutParams.width = 0;
            mNavProgress.setLayoutParams(layoutParams);
            mNavProgress.setImageResource(R.color.lightBlue);
            mNavProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int finished, int total) {
            ViewGroup.LayoutParams layoutParams = mNavProgress.getLayoutParams();
            // Multiplies as a long before dividing, so large widths times counts cannot overflow
            // int. Example: width 1080 with 3 of 12 done gives 270 pixels. total must be above
            // zero.
            layoutParams.width = (int) ((long) mScreenWidth * finished / total);
            mNavProgress.setLayoutParams(layoutParams);
        }

        @Override
        public void onError(Exception ex) {
            // Turns the bar red and shows a toast, then fades the bar out and hides it after 1250
            // ms.
            mNavProgress.setImageResource(R.color.red);
            Toast.makeText(getApplicationContext(), R.string.error_offline_download, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNavProgress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
                    mNavProgress.setVisibility(View.GONE);
                }
            }, 1250);
        }

        @Override
        public void onComplete() {
            ViewGroup.LayoutParams layoutParams = mNavProgress.getLayoutParams();
            // Stretches the bar to full width and shows the success toast, then hides it the same
            // way as on error.
            layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            mNavProgress.setLayoutParams(layoutParams);
            Toast.makeText(getApplicationContext(), R.string.offline_download_successfully, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNavProgress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
                    mNavProgress.setVisibility(View.GONE);
                }
            }, 1250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        super.setContentView(R.layout.sqt_news);
        super.onCreate(savedInstanceState);
        mWebSiteNavLogoImageLoader = new WebSiteNavLogoImageLoader(this, 2, R.drawable.transparent);
        instance=this;
        industryId = getIntent().getIntExtra(EXTRA_INT_INDUSTRYID, -1);
        siteId = getIntent().getIntExtra(EXTRA_INT_SITE_ID, 1);
        mNewsType = getIntent().getIntExtra(EXTRA_INT_NEWS_TYPE, EXTRA_INT_NEWS_RANDOM);
        // Invalid ids end the activity; the return stops the rest of the setup from running.
        if (industryId < 1 || siteId < 1) {
            finish();
            return;
        }
        // Stores the type from the intent under this industry.
        setLastIndustryNewsType(mNewsType);

        // Starts at page 1 with nothing loading.
        page = 1;
        mDataIsLoading = false;
        // Prefix placed before the timestamp in the list's "last updated" label.
        mRrefreshUpdatedText = getString(R.string.pull_to_refresh_update);

        //初始化行业信息
        init();

        // Lets the gallery scroll by itself from the start.
        mTopAticleGalleryOnTouch = false;
        mTopAticleGalleryAutoScroll = true;
        // 左边导航按钮
        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        // 右边导航按钮
        mNavRightControl.setVisibility(View.GONE);
        mNavRightGroup.setVisibility(View.VISIBLE);
        mNavRightTextControl.setVisibility(View.VISIBLE);
        mNavRightTextControl.setText(R.string.sqt_site);
        mNavRightTextControl.setOnClickListener(siteClickListener);
        // 标题
        mLabelTitle.setOnClickListener(null);
        //初始化新闻listview
        initNewListView();
    }

    /**
     *  记录当前行业的新闻类型
     * @param newsType
     */
    public void setLastIndustryNewsType(int newsType) {
        // Writes to preference file "industryNewsType" with the industry id as the key, so
        // industry 12 stores under "12". commit writes synchronously.
        SharedPreferences sp = getSharedPreferences("industryNewsType", MODE_PRIVATE);
        sp.edit().putInt(industryId+"", newsType).commit();
    }

    /**
     * 初始化newlistview
     */
    public void initNewListView() {
        // A new adapter is empty, so the check below always starts a refresh, which first shows
        // page 1 from cache.
        mAdapter = new NewsAdapter(this);
        mListView = findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(refreshListener);
        mListView.setOnItemClickListener(itemClickListener);
        if (mAdapter.isEmpty()) {
            launchData(true);
        }

        // The footer is inflated here but added to the list only after the first successful
        // refresh in onFinish.
        mFootView = getLayoutInflater().inflate(R.layout.sqt_listview_footer, null);
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchData(false);
            }
        });
        // The mixed feed gets the gallery header. The site feed shows the site logo instead and
        // hides the site button, because that view already shows one site.
        if (mNewsType == EXTRA_INT_NEWS_RANDOM) {
            mListView.addHeaderView(getTopAticles()); // 顶部图标
        } else {
            loadNavSiteLog();
            mNavRightGroup.setVisibility(View.INVISIBLE);
            mNavRightTextControl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the gallery header. It stays hidden until launchTopAticles delivers at least one
     * article.
     */
    public View getTopAticles() {
        View view = getLayoutInflater().inflate(R.layout.sqt_industry_guidegallery, null);
        gallery = view.findViewById(R.id.gallery);
        aticleAdapter = new TopAticleGalleryAdapter(this);
        gallery.setAdapter(aticleAdapter);
        gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tracks whether a finger is down so the scroll thread pauses. Returning false
                // leaves the gesture for the gallery to handle.
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mTopAticleGalleryOnTouch = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTopAticleGalleryOnTouch = false;
                }
                return false;
            }
        });
        gallery.setOnItemClickListener(topArticlOnItemClickListener);
        gallery.setVisibility(View.GONE);
        launchTopAticles();
        return view;
    }

    protected void loadNavSiteLog() {
        // Skips logo loading for ids of zero or below.
        if (siteId > 0) {
            mLabelTitle.setVisibility(View.GONE);
            mLabelImage.setVisibility(View.VISIBLE);
            String url = WebSiteNavLogoImageLoader.getWebSiteNavLogoUrl(siteId);
            mWebSiteNavLogoImageLoader.displayImage(mLabelImage, url);
        }
    }

    @Override
    protected void onResume() {
        // Re-reads each row's read state when the user comes back, for example from the detail
        // screen, then redraws the visible rows so read marks update.
        if (mAdapter != null) {
            int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
                mAdapter.getItem(i).reReadNewsState();
                Log.i("RMT", "HasRead:" + mAdapter.getItem(i).mHasRead);
            }
            if (mListView != null) {
                mListView.invalidateViews();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread checks this between rounds, so it stops after finishing its current wait.
        mTopAticleGalleryAutoScroll = false; // ends the top gallery's scroll thread
        if (instance == this)
            instance = null;
        if (aticleAdapter != null)
            aticleAdapter.recycleResouces();
        NewsFiveDaysNumberService.removeIndustry(industryId);
    }

    protected void launchTopAticles() {
        getNewsAppService().doGetTopAticles(industryId, new SimpleDataCallback<JSONObject>() {
            // One list reused by every delivery, whether from cache or fresh data.
            final ArrayList<TopAticleGalleryAdapterBean> topAticles = new ArrayList<TopAticleGalleryAdapterBean>();

            @Override
            public void onError(Exception ex) {
                showServiceError(ex);
            }

            @Override
            public void onCache(JSONObject responseJson, DataFlag flag) throws Exception {
                // Cached top articles are shown at once; onFinish replaces them only when new data
                // differs.
                setAdapterData(responseJson);
            }

            Collection<? extends TopAticleGalleryAdapterBean> parseLinks(JSONObject responseJson) throws JSONException {
                // A missing "Result" or "links" gives an empty array, and so an empty gallery.
                JSONObject resultObj = JsonUtils.optJSONObject(responseJson, "Result", JsonUtils.emptyObject);
                final JSONArray linkJsonsArray = JsonUtils.optJSONArray(resultObj, "links", JsonUtils.emptyArray);
                return TopAticleGalleryAdapterBean.convert(linkJsonsArray);
            }

            void setAdapterData(JSONObject responseJson) throws JSONException {
                topAticles.clear();
                topAticles.addAll(parseLinks(responseJson));
                // Recorded before doubling, so the click handler counts each real article once.
                newsArrSize = topAticles.size();
                // A single article is added twice, so the gallery holds two entries. Example: one
                // link gives two items while newsArrSize is 1.
                if (topAticles.size() == 1) {
                    topAticles.add(topAticles.get(0));
                }
                // The adapter and gallery are changed only on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aticleAdapter.clear();
                        aticleAdapter.addAll(topAticles);
                        aticleAdapter.notifyDataSetChanged();
                        if (!aticleAdapter.isEmpty()) {
                            // Only the first non-empty delivery fades the gallery in and starts
                            // auto scrolling; later ones only refresh items.
                            if (gallery.getVisibility() == View.GONE) {
                                gallery.setVisibility(View.VISIBLE);
                                gallery.startAnimation(AnimationUtils.loadAnimation(NewsActivity.this, android.R.anim.fade_in));
                                startAutoScroll();
                            }
                            // Moves the selection to index Integer.MAX_VALUE / 2, which is
                            // 1073741823.
                            gallery.setSelection(Integer.MAX_VALUE / 2);
                        }
                    }
                });

            }

            @Override
            public void onFinish(JSONObject responseJson, DataFlag flag) throws Exception {
                // Refreshes the gallery only when the service marks the data as new and not
                // identical to the cached copy.
                if (flag.isNewData && !flag.isIdentical()) {
                    setAdapterData(responseJson);
                }
            }
        });
    }

    protected void init() {
        // If the service has no record for the id, the activity finishes.
        industryJson = getNewsAppService().getIndustryJsonObject(industryId);
        if (industryJson == null) {// 行业id不存在
            finish();
        } else {
            try {
                // The id is taken from the record's "id" and falls back to -1; the name becomes
                // the title. Any exception is ignored and the title is left unchanged.
                industryId = JsonUtils.optInt(industryJson, "id", -1);
                String name = JsonUtils.optString(industryJson, "name", "");
                mLabelTitle.setText(name);

            } catch (Exception ex) {
            }
            // 左边导航按钮
            mNavLeftGroup.setVisibility(View.VISIBLE);
            mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
            mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        }
    }

    /**
     * Opens the detail screen for a top article with plate 0. The ids come from the first
     * newsArrSize gallery items, so a doubled single article appears once.
     */
    final AdapterView.OnItemClickListener topArticlOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TopAticleGalleryAdapterBean bean = (TopAticleGalleryAdapterBean) parent.getItemAtPosition(position);
            final Intent it = new Intent(NewsActivity.this, WebNewsActivity.class);
            it.putExtra("extra_industyId", industryId);
            it.putExtra("extra_siteId", bean.mSiteId);
            it.putExtra("extra_plateId", 0);
            it.putExtra("extra_newsId", bean.mId);

            int[] newsArray;
            int size = newsArrSize;
            newsArray = new int[newsArrSize];
            for (int i = 0; i < size; i++) {
                newsArray[i] = aticleAdapter.getItem(i).mId;
            }

            it.putExtra("extra_newsArrayIds", newsArray);
            // The row id, cast to int, is the article's index in that id array.
            it.putExtra("extra_newsPositionAtArray", (int) parent.getItemIdAtPosition(position));
            startSlideActivity(it);
        }
    };

    /**
     * Guards against a second scroll thread; the thread clears it when its loop ends.
     */
    private boolean flagStartAutoScrollThreadIsRunning = false;

    //定时滚动顶部Gallery
    private void startAutoScroll() {
        if (!flagStartAutoScrollThreadIsRunning) {
            flagStartAutoScrollThreadIsRunning = true;
            // One synthetic ACTION_DOWN event at position 0,0 is reused for every scripted scroll.
            final MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
            new Thread() {
                @Override
                public void run() {
                    while (mTopAticleGalleryAutoScroll) {
                        // Waits 30 ticks of 100 ms, three seconds, between advances. A touch
                        // resets the count to 0, so the full wait restarts once the finger is
                        // lifted.
                        int ticks = 0;
                        while (true) {
                            if (ticks >= 30) {
                                break;
                            }
                            ticks++;
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (mTopAticleGalleryOnTouch) { // 触摸时不滚动
                                ticks = 0;
                                continue;
                            }
                        }
                        runOnUiThread(new Runnable() {//更新图片
                            @Override
                            public void run() {
                                // Feeds the gallery four scroll calls with a distance of 10 along
                                // x, then a fling with no velocity.
                                gallery.onScroll(event, event, 10f, 0f);
                                gallery.onScroll(event, event, 10f, 0f);
                                gallery.onScroll(event, event, 10f, 0f);
                                gallery.onScroll(event, event, 10f, 0f);
                                gallery.onFling(null, null, 0f, 0f);
                            }
                        });

                    }
                    // Lets a later startAutoScroll start a fresh thread.
                    flagStartAutoScrollThreadIsRunning = false;
                }
            }.start();
        }
    }

    /**
     * 加载新闻数据
     *
     * @param isrefresh true: 刷新; false:加载更多;
     */
    private void launchData(boolean isrefresh) {
        // A request is already running; this call is dropped, not queued.
        if (mDataIsLoading) {
            return;
        }
        mDataIsLoading = true;
        final NewsListDataCallback callback = new NewsListDataCallback(isrefresh);
        if (isrefresh) {
            // A refresh restarts at page 1. Cached data is shown only while the list is empty,
            // which is the case on first opening.
            page = 1;
            if (mAdapter.isEmpty()) {
                try {
                    // The page 1 cache file's modification time becomes the "last updated" label;
                    // it is skipped when no file exists, since the lookup returns -1.
                    long lastupdated = callback.getCacheFileLastModified(page);
                    if (lastupdated > 0) {
                        mListView.setLastUpdated(mRrefreshUpdatedText + currentTimestamp(lastupdated));
                    }
                    JSONObject responseJson = callback.getCache(page);
                    // getCache returns null when the file is missing, empty or not valid JSON, and
                    // then the list is left as is.
                    if (responseJson != null) {
                        mAdapter.clear();
                        mAdapter.addAll(callback.parseNewsArray(responseJson));
                        mAdapter.notifyDataSetChanged();
                        mListView.invalidateViews();
                    }
                } catch (JSONException e) {

                }
            }
        } else {
            try {
                JSONObject responseJson = callback.getCache(page);
                final Collection<? extends NewsAdapter.NewsAdapterBean> datas = callback.parseNewsArray(responseJson);
                // Cached items for a load-more page are shown at once and kept here under the page
                // number. onFinish removes exactly this set when the network copy of the same page
                // arrives. If the request fails, they stay in the list until the next try at that
                // page, which takes them out before it adds its own copy.
                mAdapter.removeAll(mSpareCacheAdapterDatas.get(page));
                // The page's cached rows are remembered so onFinish can remove them in one step.
                mSpareCacheAdapterDatas.append(page, datas); // 先放到备份中，等有新数据后一起删除。
                mAdapter.addAll(datas);
                mAdapter.notifyDataSetChanged();
                mListView.invalidateViews();
            } catch (JSONException e) {

            }
        }

        // The type chooses the service call. The site feed always asks for plate 0, while the
        // cache name still uses plateId.
        if (mNewsType == EXTRA_INT_NEWS_RANDOM) {
            getNewsAppService().doGetCommonAticles(industryId, siteId, plateId, page, callback);
        } else if (mNewsType == EXTRA_INT_NEWS_SITE) {
            getNewsAppService().doGetSiteNews(industryId, siteId, 0, page, callback);
        }
    }


    /**
     * 新闻数据回调接口
     */
    private class NewsListDataCallback implements DataCallback<JSONObject> {
        /**
         * Total item count from the response's "rc", or -1 when absent. Every parse overwrites it,
         * including cache parses in launchData.
         */
        int rc;
        private boolean isrefresh;
        /**
         * Fresh rows parsed in onFinish and handed to the runnable it posts.
         */
        private final List<NewsAdapter.NewsAdapterBean> newsCaches = new ArrayList<NewsAdapter.NewsAdapterBean>();

        public NewsListDataCallback(boolean isrefresh) {
            this.isrefresh = isrefresh;
        }

        Collection<? extends NewsAdapter.NewsAdapterBean> parseNewsArray(JSONObject responseJson) throws JSONException {
            JSONObject resultObj = JsonUtils.optJSONObject(responseJson, "Result", JsonUtils.emptyObject);
            final JSONArray linkJsonsArray = JsonUtils.optJSONArray(resultObj, "links", JsonUtils.emptyArray);
            rc = JsonUtils.optInt(resultObj, "rc", -1);
            // The converted beans carry the industry, site and plate this request used.
            return NewsAdapter.NewsAdapterBean.convert(getNewsAppService(), industryId, siteId, plateId, linkJsonsArray);
        }

        private String getCacheFileName(int page) {
            StringBuilder fileNameBuilder = new StringBuilder();
            // Builds "content/industry-site-plate-page". Example: industry 3, site 1, plate 0,
            // page 2 gives "content/3-1-0-2".
            fileNameBuilder.append("content").append("/").append(industryId).append("-").append(siteId).append("-")
                    .append(plateId).append("-").append(page);
            return fileNameBuilder.toString();
        }

        long getCacheFileLastModified(int page) {
            final String cacheFileName = getCacheFileName(page);
            File file = getNewsAppService().getCacheFile(cacheFileName);
            // -1 when the service returns no file.
            return (file != null ? file.lastModified() : -1);
        }

        JSONObject getCache(int page) {
            final String cacheFileName = getCacheFileName(page);
            byte[] data = getNewsAppService().getCache(cacheFileName);
            // Empty or missing data, and data that fails UTF-8 decoding or JSON parsing, all give
            // null.
            if (data != null && data.length > 0) {
                try {
                    return new JSONObject(new String(data, "utf-8"));
                } catch (Exception e) {

                }
            }
            return null;
        }

        void saveCacheFlag(int page, DataFlag flag) {
            // Only pages 1 to 5 with non-empty raw data are cached. Page 1's file is stamped with
            // the current time, so the next cache-first open shows when it was fetched.
            if (page <= 5 && flag.data != null && flag.dataSize > 0) {
                final String cacheFileName = getCacheFileName(page);
                getNewsAppService().putCache(cacheFileName, flag.data);
                File file = getNewsAppService().getCacheFile(cacheFileName);
                if (file != null && page == 1) {
                    file.setLastModified(System.currentTimeMillis());
                }
            }
        }

        @Override
        public void onStart() {
            // List and footer views change only through the UI handler.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (isrefresh) {
                        // A refresh shows the list's refresh state; a page load switches the
                        // footer to its loading text.
                        mListView.prepareForRefresh();
                    } else {
                        mFootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
                        ((TextView) mFootView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
                    }
                }
            });
        }

        @Override
        public void onProgress(int finished, int total) {
        }

        @Override
        public void onCache(JSONObject responseJson, DataFlag flag) throws Exception {
        }

        @Override
        public void onFinish(JSONObject responseJson, DataFlag flag) throws Exception {
            // Saves under the page just fetched, then advances. Example: page 2 saves as "...-2"
            // and page becomes 3.
            saveCacheFlag(page, flag);
            page++;
            newsCaches.clear();
            // Parsed before posting, so the runnable only touches the views and the adapter.
            newsCaches.addAll(parseNewsArray(responseJson));
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (NewsActivity.this == null) {
                        return;
                    }
                    if (isrefresh) {
                        // A refresh replaces the whole list, cached rows included.
                        mAdapter.clear();
                    }
                    // After the increment, page - 1 is the page just loaded, so the cached rows
                    // shown for it are dropped before its fresh rows are added.
                    final int key = page - 1;
                    mAdapter.removeAll(mSpareCacheAdapterDatas.get(key)); // 删除备份数据。
                    mSpareCacheAdapterDatas.remove(key);
                    mAdapter.addAll(newsCaches);
                    mAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(mRrefreshUpdatedText + currentTimestamp(System.currentTimeMillis()));

                    if (isrefresh) {
                        // The footer and auto load-more are attached once, after the first
                        // successful refresh.
                        if (mListView.getFooterViewsCount() == 0) {
                            mListView.addFooterView(mFootView, null, true);
                            mListView.setOnScrollListener(scrollToBottomLoadMoreListener);
                        }
                    } else {
                        // Resets the footer to its "load more" state after a page load.
                        mFootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                        ((TextView) mFootView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
                    }

                    // Once the list holds at least rc rows, the footer and scroll listener are
                    // removed and no more pages load. Example: rc 45 with 45 rows loaded stops
                    // paging. An rc of -1 never stops it.
                    if (rc != -1 && mAdapter.getCount() >= rc && mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(mFootView);
                        mListView.setOnScrollListener(null);
                    }
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (NewsActivity.this == null) {
                        return;
                    }
                    if (isrefresh) {
                        // Ends the refresh state.
                        mListView.onRefreshComplete();
                    }
                    // HTTP errors stay silent. Other exceptions show a toast only in debug builds;
                    // both kinds are logged below.
                    if (!(ex instanceof HTTPException)) {// 不是http错误，显示系统错误。
                        if (BuildConfig.DEBUG) {
                            Toast.makeText(NewsActivity.this, ex.getClass() + " " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            Logger.logException(ex);
        }

        @Override
        public void onComplete() {
            // Frees launchData to start the next request.
            mDataIsLoading = false;
        }

    }

    /**
     * A new formatter is made on each call, using the default locale and time zone with the
     * pattern year-month-day hour:minute:second.
     */
    static String currentTimestamp(long time) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    void refresh() {
        // Ignores refresh requests while one is already in flight.
        if (!mDataIsLoading) {
            launchData(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the industry picker's result. An id below 1 closes the screen. A different id
        // reloads the gallery, the title and page 1, while the same id changes nothing.
        if (requestCode == REQUEST_CODE_FILTER_INDUSTRY && resultCode == RESULT_OK) {
            int tryIndustryId = data.getIntExtra(EXTRA_INT_INDUSTRY_ID, -1);
            if (tryIndustryId < 1) {
                finish();
            } else if (industryId != tryIndustryId) {
                industryId = tryIndustryId;
                // Runs before init, so this request uses the picked id even if init then replaces
                // it with the record's "id".
                launchTopAticles();
                init();
                // The list is not empty here, so no cache is shown; onFinish clears the old rows
                // when the new page arrives.
                launchData(true);
            }
        }
    }


}
