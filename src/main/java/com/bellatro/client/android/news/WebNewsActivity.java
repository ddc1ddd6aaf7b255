/*
 * Shows one news article in a WebView and lets the user move between articles, mark them and share
 * them. onCreate reads the article ids from the launching intent, then asks the news service for
 * the article. NewsDataCallback parses each JSON response into the shared mCurrentNewsContent and
 * posts itself to mHandler, which renders the generated HTML and refreshes the favourite, praise
 * and report icons through checkColAndpra. The previous and next buttons, and a wide horizontal
 * fling, step mPositionAtNewsArray through mNewsIdArrays and call loadNewsContent again. A
 * background thread keeps the ad gallery moving until onDestroy clears
 * mTopAticleGalleryAutoScroll, and images in the page call back through the "sqt" JavaScript
 * interface to open a cached or freshly downloaded copy.
 */
package com.bellatro.client.android.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bellatro.android.http.HTTPException;
import com.bellatro.util.FileUtils;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.dialog.UserShareDialog;
import com.bellatro.client.android.news.entity.SqtConstant;
import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.bellatro.client.android.news.service.CollectionBean;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.service.DataCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * The navigation-bar views, getNewsAppService, getMainActivity and the load-dialog helpers are
 * used here without being declared, so they come from AbstractBaseActivity.
 */
public class WebNewsActivity extends AbstractBaseActivity {

    public static final String EXTRA_NEWS_ARRAY_IDS = "extra_newsArrayIds";// 新闻id数组，用于上下篇浏览
    /**
     * The int extras below default to -1 when absent, and onCreate closes the page if the
     * industry, site or news id is still -1 after reading them.
     */
    public static final String EXTRA_NEWS_ID = "extra_newsId";
    public static final String EXTRA_INDUSTRY_ID = "extra_industyId";
    public static final String EXTRA_SITE_ID = "extra_siteId";
    public static final String EXTRA_PLATE_ID = "extra_plateId";
    public static final String EXTRA_CONTENT_ID = "extra_contentId";
    public static final String EXTRA_POSITION_AT_NEWS_ARRAY = "extra_newsPositionAtArray";

    /**
     * These flags are the values held in mPra and mFav, where 1 means the user has already praised
     * or saved the current article.
     */
    public static final int EXTRA_NEWS_YES_PRAISE = 1;
    public static final int EXTRA_NEWS_NO_PRAISE = 0;
    public static final int EXTRA_NEWS_YES_FAVOURITE = 1;
    public static final int EXTRA_NEWS_NO_FAVOURITE = 0;

    /**
     * Both lists are static, so they are shared by every instance and last as long as the process
     * does. mReportCaches holds news ids already reported, which keeps the report icon set and
     * blocks a second report for the same id.
     */
    public static final ArrayList<Integer> mShareLikeNewsIdArray = new ArrayList<Integer>();
    public static final ArrayList<Integer> mReportCaches = new ArrayList<Integer>();

    /**
     * Shared by all instances, and the only place callbacks and worker threads post their view
     * work to.
     */
    static final Handler mHandler = new Handler();

    /**
     * The generated img onclick handlers call sqt._j_inner_viewsource, so this name and the method
     * name on NewsJavascriptEventsObject must stay in step with mixHtmlContent.
     */
    private static final String ADD_JAVASCRIPT_INTERFACE_NAME = "sqt";
    static final String ENCODING = "utf-8";
    static final String MIMETYPE = "text/html";

    /**
     * True on API 14 and above. It decides whether the render runnable is posted at once or after
     * a 125 ms delay.
     */
    private boolean M_SDK_INT_THAN_4_0 = false;

    private ViewGroup mBottomContainer;
    private WebView mWebView;
    private ScrollView mScrollView;

    /**
     * The auto-scroll thread reads the touch flag on every 100 ms tick, and it keeps looping only
     * while the auto-scroll flag is true.
     */
    private GuideGallery mGallery;
    /* 顶部广告栏是否正在被触摸 */
    private boolean mTopAticleGalleryOnTouch = false;
    /* 是否允许自动向下滚动 */
    private boolean mTopAticleGalleryAutoScroll = true;

    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private View mFavouriteView;
    private View mPraiseView;
    private View mShareView;
    private View mReportErrorView;

    /**
     * May be null when the intent carries no array. In that case prev/next browsing is disabled
     * and mPositionAtNewsArray is not used for lookups.
     */
    private int[] mNewsIdArrays;
    private int mCurrentAd;
    /**
     * Cycled endlessly by MyADSimpleAdapter. Index 0 and index 1 line up with CURRENT_AD_SOCIALNET
     * and CURRENT_AD_BNOTE, which the ad click listener compares against the item id.
     */
    private int[] mADs = { R.drawable.sqt_ad_rmt_gg_2x, R.drawable.sqt_ad_yebj_gg_2x };
    private final static int CURRENT_AD_SOCIALNET = 0;
    private final static int CURRENT_AD_BNOTE = 1;

    /**
     * Cache path of the JPEG snapshot that switchShareToWeibo writes and passes on to the share
     * screen.
     */
    private String mShareWebContentImagePath;
    private int mNewsId;
    private int mIndustryId;
    private int mSiteId;
    private int mPlateId;
    private int mContentId;
    private int mPositionAtNewsArray;
    private int mScreenWidth;
    private SharedPreferences mSharedPreferences;
    /**
     * Hold EXTRA_NEWS_YES/NO_PRAISE and EXTRA_NEWS_YES/NO_FAVOURITE. checkColAndpra sets them, and
     * the bottom-bar actions read and update them.
     */
    private int mPra, mFav;

    private Animation mWebViewAnimInFromRight;
    private Animation mWebViewAnimInFromLeft;
    /**
     * Set by a prev/next click and consumed once by NewsDataCallback.run, which then nulls it. The
     * cache result and the network result for the same request therefore animate only once.
     */
    private Animation mWebViewAnim = null;

    /**
     * Null until the first response is parsed, then the same object is overwritten for every later
     * article. Bottom-bar clicks do nothing while it is null.
     */
    private NewsContent mCurrentNewsContent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        super.setContentView(R.layout.sqt_news_detail);
        super.onCreate(savedInstanceState);

        M_SDK_INT_THAN_4_0 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        mScrollView = findViewById(R.id.scrollView);
        mGallery = findViewById(R.id.gallery);
        mGallery.setAdapter(new MyADSimpleAdapter());
        mGallery.setOnItemClickListener(mAdOnClickListener);
        /* gallery 是否显示的控制开关 */
        if (AbstractBaseActivity.AD_IS_SHOW) {
            mGallery.setVisibility(View.VISIBLE);
        } else {
            mGallery.setVisibility(View.GONE);
        }
        // 行业id
        mIndustryId = getIntent().getIntExtra(EXTRA_INDUSTRY_ID, -1);
        // 站点id
        mSiteId = getIntent().getIntExtra(EXTRA_SITE_ID, -1);
        // 版块id
        mPlateId = getIntent().getIntExtra(EXTRA_PLATE_ID, -1);
        // The plate id is overwritten with 0 whatever the extra held, so it is never -1 in the
        // check below.
        mPlateId = 0; // 版块id固定为0
        mNewsId = getIntent().getIntExtra(EXTRA_NEWS_ID, -1);
        mNewsIdArrays = getIntent().getIntArrayExtra(EXTRA_NEWS_ARRAY_IDS);
        mContentId = getIntent().getIntExtra(EXTRA_CONTENT_ID, -1);
        mPositionAtNewsArray = getIntent().getIntExtra(EXTRA_POSITION_AT_NEWS_ARRAY, -1);

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        mWebViewAnimInFromRight = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        mWebViewAnimInFromLeft = AnimationUtils.loadAnimation(this, R.anim.in_from_left);

        // With no explicit news id, the id is taken from the array position. For example, position
        // 2 in {11, 12, 13} gives 13.
        if (mNewsId == -1 && mNewsIdArrays != null && mPositionAtNewsArray >= 0)
            mNewsId = mNewsIdArrays[mPositionAtNewsArray];

        // 如果参数中新闻id，站点id，版块id，或是所属行业Id有其中一项为-1，那么直接关闭本页面
        if (mIndustryId == -1 || mSiteId == -1 || mPlateId == -1 || mNewsId == -1) {
            // Returning here skips all view setup, listeners and network requests for an
            // incomplete intent.
            finish();
            return;
        }

        // 加载文章内容分享的底部广告
        try {
            // Loads the ad markup that mixHtmlContent(true) appends for snapshot sharing. If the
            // asset cannot be read, the failure is only logged and the snapshot is rendered
            // without the ad.
            NewsContent.mShareAdHtml = new String(FileUtils.readStream(getAssets().open(
                    "share_weibo_bottom_ad.html")), ENCODING);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // 底部按钮容器
        mBottomContainer = findViewById(R.id.bottom_layout);

        mWebView = findViewById(R.id.web);
        mPrevButton = findViewById(R.id.prev);
        mNextButton = findViewById(R.id.next);
        mFavouriteView = findViewById(R.id.rl_favourite);
        mPraiseView = findViewById(R.id.rl_praise);
        mShareView = findViewById(R.id.rl_share);
        mReportErrorView = findViewById(R.id.rl_report);

        // 初始化事件
        mFavouriteView.setOnClickListener(mBottomItemOnClickListener);
        mPraiseView.setOnClickListener(mBottomItemOnClickListener);
        mShareView.setOnClickListener(mBottomItemOnClickListener);
        mReportErrorView.setOnClickListener(mBottomItemOnClickListener);

        // 如果没有新闻数组，那么表示当前无法构造回滚队列，那么可直接丢弃队列浏览的功能
        if (mNewsIdArrays == null || mNewsIdArrays.length == 0) {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        }
        // 设置最低透明度
        else {
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            // Both arrows start fully transparent. mNextAndPrevButtonOnTouchListener raises them
            // to opaque only while a finger is down.
            mPrevButton.setAlpha(0);
            mNextButton.setAlpha(0);
            mPrevButton.setOnTouchListener(mNextAndPrevButtonOnTouchListener);
            mNextButton.setOnTouchListener(mNextAndPrevButtonOnTouchListener);

            mNextButton.setOnClickListener(mNextNewsOnClickListener);
            mPrevButton.setOnClickListener(mPrevNewsOnClickListener);

            // At the first position the prev arrow is hidden, and at the last position the next
            // arrow is hidden.
            if (mPositionAtNewsArray != -1) {
                if (mPositionAtNewsArray == 0) {
                    mPrevButton.setVisibility(View.GONE);
                } else if (mPositionAtNewsArray == mNewsIdArrays.length - 1) {
                    mNextButton.setVisibility(View.GONE);
                }
            }
        }

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript must stay enabled, because each article image opens its source through an
        // onclick handler calling the injected interface.
        webSettings.setJavaScriptEnabled(true);
        // Cached resources are used when present, even if stale, and the network is used only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(false);

        // 加载js对象接口
        mWebView.addJavascriptInterface(NewsJavascriptEventsObject, ADD_JAVASCRIPT_INTERFACE_NAME);

        // Only a back control is shown at first. The right-hand control appears once a loaded
        // article turns out to have a source URL.
        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        mNavRightGroup.setVisibility(View.GONE);

        // 加载导航栏的站点Logo
        mWebSiteNavLogoImageLoader = new WebSiteNavLogoImageLoader(this, 2, R.drawable.transparent);
        // After the logo, the method shows the local loading page, requests the article, runs
        // checkColAndpra, starts the gallery thread and calls firstOpen. checkColAndpra must come
        // before firstOpen, because it assigns the mSharedPreferences that firstOpen reads.
        loadNavSiteLog();

        // 先加载loading页面
        mWebView.loadUrl("file:///android_asset/news_loading.html");

        // 读取新闻详细内容
        loadNewsContent(mNewsId);
        // 检查当前新闻是否已被收藏
        checkColAndpra();
        // 启动广告栏自动滚动的线程
        startAutoScroll();

        // 首次进来添加引导提示
        firstOpen();
    }

    // 检测menu键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the bottom bar and is always reported as handled, while every other
        // key goes to the base class.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mBottomContainer.getVisibility() == View.VISIBLE)
                    mBottomContainer.setVisibility(View.GONE);
                else
                    mBottomContainer.setVisibility(View.VISIBLE);
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        // 停止广告栏自动滚动的线程
        mTopAticleGalleryAutoScroll = false;
        // The scroll thread notices the cleared flag only after its current wait ends, which takes
        // up to 3 s or longer while the gallery is touched, so it may post one more scroll.
        super.onDestroy();
    }

    /**
     * Records the id as current before the request, so praise, report and read-state calls use it.
     * The response comes back through the shared callback's onCache and/or onFinish, and an
     * analytics event logs the industry, site and plate ids.
     */
    void loadNewsContent(int newsId) {
        mNewsId = newsId;

        getNewsAppService().doGetNewsContent(mIndustryId, mSiteId, mPlateId, mNewsId, callback);

        HashMap<String, String> aruguments = new HashMap<String, String>();
        aruguments.put("IndustryId", String.valueOf(mIndustryId));
        aruguments.put("SiteId", String.valueOf(mSiteId));
        aruguments.put("PlateId", String.valueOf(mPlateId));
        MobclickAgent.onEvent(this, "ViewNewsContent", aruguments);
    }

    protected void loadNavSiteLog() {
        // Only a positive site id swaps the title text for the site logo image. Otherwise the
        // title label stays as it is.
        if (mSiteId > 0) {
            mLabelTitle.setVisibility(View.GONE);
            mLabelImage.setVisibility(View.VISIBLE);

            final String url = WebSiteNavLogoImageLoader.getWebSiteNavLogoUrl(mSiteId);
            mWebSiteNavLogoImageLoader.displayImage(mLabelImage, url);
        }
    }

    /**
     * 检查当前新闻的收藏、点赞和报错状态，并刷新底部按钮的图标
     * 
     * @see NewsDataCallback#run()
     */
    private void checkColAndpra() {
        // Before any article is parsed, the content id from the intent is used, and afterwards the
        // loaded article's id. Favourites are looked up in CollectionService, praise in the
        // "praise_record" preferences keyed by content id, and reports in the static mReportCaches
        // keyed by news id.
        if (CollectionService.getServiceInstance(getApplicationContext()).queryOne(
                mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId) != null) {
            ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite))
                    .setImageResource(R.drawable.sqt_contentview_bottom_yes_fav);
            mFav = EXTRA_NEWS_YES_FAVOURITE;
        } else {
            mFav = EXTRA_NEWS_NO_FAVOURITE;
            ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite))
                    .setImageResource(R.drawable.sqt_contentview_bottom_no_fav);
        }

        // This assignment also provides the preferences that praise() and firstOpen() use, so
        // neither must run before the first call here.
        mSharedPreferences = getSharedPreferences("praise_record", MODE_PRIVATE);
        if (mSharedPreferences.contains(String.valueOf(mCurrentNewsContent == null ? mContentId
                : mCurrentNewsContent.mContentId))) {
            ((ImageView) mPraiseView.findViewById(R.id.iv_praise))
                    .setImageResource(R.drawable.sqt_contentview_bottom_yes_praise);
            mPra = EXTRA_NEWS_YES_PRAISE;
        } else {
            mPra = EXTRA_NEWS_NO_PRAISE;
            ((ImageView) mPraiseView.findViewById(R.id.iv_praise))
                    .setImageResource(R.drawable.sqt_contentview_bottom_no_praise);
        }

        ((ImageView) mReportErrorView.findViewById(R.id.iv_report))
                .setImageResource(mReportCaches.contains(mNewsId) ? R.drawable.sqt_contentview_bottom_yes_warn
                        : R.drawable.sqt_contentview_bottom_warn);
    }

    /**
     * Shows the guide dialog only while "firstOpen" is 0, then stores 1 in the same
     * "praise_record" file. Praise keys are numeric content ids, so they cannot clash with this
     * key.
     */
    public void firstOpen() {
        int firstOpen = mSharedPreferences.getInt("firstOpen", 0);
        if (firstOpen == 0) {
            guideDialog();
            mSharedPreferences.edit().putInt("firstOpen", 1).commit();
        }
    }

    /**
     * The dialog closes when its layout is tapped or the back key is pressed, since it is
     * cancelable.
     */
    private void guideDialog() {
        final Dialog dialog = new Dialog(this, R.style.Transparent);
        dialog.setContentView(R.layout.sqt_guide);
        LinearLayout view = dialog.findViewById(R.id.guide_layout);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Stops a second call to startAutoScroll from starting another thread. The thread resets the
     * flag as it exits, so a later call can start a new one.
     */
    private boolean flagStartAutoScrollThreadIsRunning = false;

    /**
     * Waits in 100 ms ticks and then moves the gallery on the UI thread, repeating while
     * mTopAticleGalleryAutoScroll stays true. One synthetic MotionEvent is obtained up front and
     * reused for every scroll call.
     */
    private void startAutoScroll() {
        if (!flagStartAutoScrollThreadIsRunning) {
            flagStartAutoScrollThreadIsRunning = true;
            final MotionEvent event = MotionEvent.obtain(0, 0, 0, 0, 0, 0);
            new Thread() {

                @Override
                public void run() {
                    while (mTopAticleGalleryAutoScroll) {
                        int sleepCnt = 0;
                        // Thirty ticks of 100 ms give a 3 s pause. Any tick that sees the gallery
                        // touched resets the count, so the pause restarts from zero after the
                        // touch ends.
                        while (sleepCnt++ < 30) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (mTopAticleGalleryOnTouch) {
                                sleepCnt = 0; // 每次触摸之后重新开始休眠
                            }
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Four onScroll calls with a distance of 10 each move the gallery
                                // by 40 in total, and then onFling is called with zero velocity
                                // and null events.
                                mGallery.onScroll(event, event, 10.0f, 0.0f);
                                mGallery.onScroll(event, event, 10.0f, 0.0f);
                                mGallery.onScroll(event, event, 10.0f, 0.0f);
                                mGallery.onScroll(event, event, 10.0f, 0.0f);
                                mGallery.onFling(null, null, 0.0f, 0.0f);
                            }
                        });
                    }

                    flagStartAutoScrollThreadIsRunning = false;
                }
            }.start();
        }
    }

    /**
     * Holds one parsed article, filled field by field in NewsDataCallback.parse. It turns that
     * article into full HTML for the WebView and the snapshot, plain text, and a 100-character
     * summary for sharing.
     */
    static final class NewsContent implements Serializable {

        private static final long serialVersionUID = 573801302744071893L;

        /**
         * Publish times arrive as yyyyMMdd or yyMMdd digits, and parse tries the two formats in
         * that order before reformatting with DISPLAY_DATE_FORMAT.
         */
        private final static SimpleDateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
        private final static SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yyMMdd");
        private final static SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd EEE");
        /**
         * Static and filled once in onCreate from an asset. It may stay null if that read fails.
         */
        static String mShareAdHtml;

        public int mId;
        public int mSiteId;
        public int mContentId;
        public String mArticleName;
        public String mUrl;
        public String mPic;
        public int mIsTop;
        public String mPublishTime;
        public String mContent;
        public String mSiteName;

        /**
         * Matches the body's [img src=...] pseudo-tags lazily, so each match ends at the first
         * closing bracket after "[img src=".
         */
        static final Pattern IMG_PATTERN = Pattern.compile("\\[img src=.*?\\]");

        /**
         * Adds the style attribute to every element in the relaxed list, so the inline styles
         * added during img conversion survive the clean.
         */
        private static final Whitelist CONTENT_WHITELIST = Whitelist.relaxed().addAttributes(":all", "style");

        /**
         * Backslashes are escaped first so the backslashes added for quotes and line breaks are
         * not doubled. For example, a'b becomes a\'b, which is safe inside the single-quoted
         * onclick argument.
         */
        private static String escapeJsString(String value) {
            return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
        }

        /**
         * Builds plain text as title, time and "来源" source lines followed by the body. br variants
         * become newlines, then [img...] runs and tags made only of letters, spaces and slashes
         * are removed. Because the img pattern here is greedy, it removes everything on a line
         * from the first "[img" to the last "]", and tags with quoted attributes are left in
         * place.
         */
        String mixShareToRMTGroupText() {
            // 参数结构
            StringBuilder buffer = new StringBuilder();
            buffer.append(mArticleName).append("\n");
            buffer.append(mPublishTime).append("\n");
            buffer.append("来源: ").append(mSiteName).append("\n");

            // 替换文档当中[img要特殊处理]、换行，以及清空所有<[a-zA-Z }*>及其另外无用标签
            String content = mContent.replaceAll("<br>|<br/>|<br >|<br />", "\n");// 处理换行
            content = content.replaceAll("\\[img.*\\]|<[a-zA-Z /]*>", "");// 然后替换所有img标签以及其他无用标签
            buffer.append(content);

            return buffer.toString();
        }

        /**
         * Builds a complete HTML page from escaped title, time and source lines, then the cleaned
         * body. English sites, those listed in SqtConstant.mEnglishSiteIds, get left alignment,
         * and all others get justified text. With appendEndAd, the shared ad markup goes inside
         * the body div.
         */
        String mixHtmlContent(boolean appendEndAd) {
            StringBuilder buffer = new StringBuilder();

            buffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
            buffer.append("<html>");
            buffer.append("<head>");
            buffer.append("<title>").append(TextUtils.htmlEncode(mArticleName)).append("</title>");
            buffer.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\"/>");
            buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
            buffer.append("</head>");
            buffer.append("<body>");
            buffer.append("<div style=\"font-family: '微软雅黑', Arial, 'Courier New';\">");
            buffer.append("<div>").append("<p style=\"font-size: 18px; text-align: left;\">")
                    .append(TextUtils.htmlEncode(mArticleName)).append("</p>").append("</div>");
            buffer.append("<div>").append("<p style=\"font-size: 14px; color: #666; text-align: left;\">")
                    .append(TextUtils.htmlEncode(mPublishTime)).append("&nbsp;&nbsp;&nbsp;来源:&nbsp;")
                    .append(TextUtils.htmlEncode(mSiteName)).append("</p>").append("</div>");

            // 根据网站是否为英文设置正文的对齐方式
            if (SqtConstant.mEnglishSiteIds.contains(mSiteId))
                buffer.append("<div style=\"text-align: left; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");
            else
                buffer.append("<div style=\"text-align: justify; text-justify: Distribute-all-lines; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");

            // 替换文档当中[img要特殊处理]
            String content = mContent.replaceAll("<br>", "<br/>");
            // Each match is rewritten in place. For example, [img src=a.jpg] becomes a centered p
            // holding <img style="max-width: 100%;"  src=a.jpg/>. Later duplicate matches find
            // nothing left to replace, because String.replace already changed every copy.
            Matcher m = IMG_PATTERN.matcher(content);
            while (m.find()) {
                String imgtag = m.group();
                String tmp = imgtag.trim().replace("[img", "<img style=\"max-width: 100%;\" ").replace("]", "/>");
                content = content.replace(imgtag, "<p style=\"text-align: center;\">" + tmp + "</p>");
            }

            // Pretty printing is off so the cleaner keeps the text's own line breaks, which the
            // body div shows through white-space: pre-line.
            Document.OutputSettings outputSettings = new Document.OutputSettings().prettyPrint(false);
            Document doc = Jsoup.parseBodyFragment(Jsoup.clean(content, "", CONTENT_WHITELIST, outputSettings));
            doc.outputSettings(outputSettings);
            // The onclick is added after cleaning because the whitelist has no event attributes,
            // and Jsoup.clean would drop them.
            for (org.jsoup.nodes.Element el : doc.select("img")) {
                el.attr("onclick", "sqt._j_inner_viewsource('" + escapeJsString(el.attr("src")) + "');");
            }

            // parseBodyFragment wraps the fragment in html and body, so only the body's inner HTML
            // goes into the page.
            buffer.append(doc.body().html());

            // The ad is added only when asked for and when its markup is non-blank, so a failed
            // asset read just leaves it out.
            if (appendEndAd && StringUtils.isNotBlank(mShareAdHtml))
                buffer.append(mShareAdHtml);

            buffer.append("</div>");
            buffer.append("</div>");
            buffer.append("</body></html>");

            return buffer.toString();
        }

        /**
         * Strips all markup with Jsoup and keeps at most the first 100 characters. A 250-character
         * text gives 100 characters, a 40-character text is kept whole, and an empty body gives
         * "". The converted img elements carry no text, so images add nothing here.
         */
        String simpleContent() {
            // 解析新闻内容的图片
            String content = mContent;
            Matcher m = IMG_PATTERN.matcher(content);
            while (m.find()) {
                String imgtag = m.group();
                String tmp = imgtag.trim().replace("[img", "<img style='max-width: 100%;' ").replace("]", "/>");
                content = content.replace(imgtag, "<p style='text-align: center;'>" + tmp + "</p>");
            }
            content = Jsoup.parse(content).text().trim();

            return content.substring(0, Math.min(100, content.length()));
        }
    }

    /**
     * 下一篇
     */
    View.OnClickListener mNextNewsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // At the last position nothing loads. Otherwise the position advances, the prev arrow
            // is shown, the next arrow hides on reaching the end, and the page slides in from the
            // right.
            if (mPositionAtNewsArray >= mNewsIdArrays.length - 1)
                Toast.makeText(WebNewsActivity.this, R.string.no_prev_news, Toast.LENGTH_SHORT).show();
            else {
                mPositionAtNewsArray++;

                if (mPositionAtNewsArray > mNewsIdArrays.length - 1)
                    mPositionAtNewsArray = mNewsIdArrays.length - 1;

                mPrevButton.setVisibility(View.VISIBLE);
                if (mPositionAtNewsArray == mNewsIdArrays.length - 1)
                    mNextButton.setVisibility(View.GONE);

                int newsId = mNewsIdArrays[mPositionAtNewsArray];
                mWebViewAnim = mWebViewAnimInFromRight;

                loadNewsContent(newsId);
            }
        }
    };

    /**
     * 上一篇
     */
    View.OnClickListener mPrevNewsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // At position 0 nothing loads. Otherwise the position moves back, the next arrow is
            // shown, the prev arrow hides on reaching the start, and the page slides in from the
            // left.
            if (mPositionAtNewsArray <= 0)
                Toast.makeText(WebNewsActivity.this, R.string.no_prev_news, Toast.LENGTH_SHORT).show();
            else {
                mPositionAtNewsArray -= 1;

                if (mPositionAtNewsArray < 0)
                    mPositionAtNewsArray = 0;

                mNextButton.setVisibility(View.VISIBLE);
                if (mPositionAtNewsArray == 0)
                    mPrevButton.setVisibility(View.GONE);

                int newsId = mNewsIdArrays[mPositionAtNewsArray];
                mWebViewAnim = mWebViewAnimInFromLeft;

                loadNewsContent(newsId);
            }
        }
    };

    /**
     * One callback instance serves every request made by loadNewsContent, so all results write
     * into the same mCurrentNewsContent.
     */
    private final NewsDataCallback callback = new NewsDataCallback();

    /**
     * Runs in two roles. As the data callback it parses the response, and as a Runnable posted to
     * mHandler it does the view work: rendering, animation, scroll reset and icon refresh.
     */
    final class NewsDataCallback implements DataCallback<JSONObject>, Runnable {

        @Override
        public void run() {
            String htmlContent = mCurrentNewsContent.mixHtmlContent(false);
            // A null base URL is used here, while the snapshot render in switchShareToWeibo passes
            // an empty one.
            mWebView.loadDataWithBaseURL(null, htmlContent, MIMETYPE, ENCODING, "");
            // 当加载过程中有动画效果，那么就执行动画
            if (mWebViewAnim != null) {
                mWebView.startAnimation(mWebViewAnim);
                mWebViewAnim = null;
            }
            // Each new article starts at the top of the scroll view, including after prev/next
            // navigation.
            mScrollView.scrollTo(0, 0);

            // The open-original control is offered only when the article has a non-blank source
            // URL, and it is hidden again for articles without one.
            if (StringUtils.isNotBlank(mCurrentNewsContent.mUrl)) {
                mNavRightGroup.setVisibility(View.VISIBLE);
                mNavRightControl.setImageResource(R.drawable.sqt_nav_control_window);
                mNavRightControl.setOnClickListener(mOpenViewSourceOnClickListener);
            } else
                mNavRightGroup.setVisibility(View.GONE);

            // Icons are refreshed after every render, because the content id that checkColAndpra
            // looks up changes with each article.
            checkColAndpra();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCache(JSONObject respJSON, DataCallback.DataFlag flag) throws Exception {
            // A cached response is rendered at once. onFinish then parses and renders again with
            // the network result, so one request can render twice.
            parse(respJSON);

            // Below API 14 the render is delayed by 125 ms instead of posted directly.
            if (M_SDK_INT_THAN_4_0)
                mHandler.post(this);
            else
                mHandler.postDelayed(this, 125L);
        }

        @Override
        public void onProgress(int completedSize, int totalSize) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFinish(JSONObject respJSON, DataCallback.DataFlag flag) throws Exception {
            parse(respJSON);

            if (M_SDK_INT_THAN_4_0)
                mHandler.post(this);
            else
                mHandler.postDelayed(this, 125L);
        }

        /**
         * Reuses the single NewsContent and fills it from the "Result" object. A missing Result
         * gives an empty object, so every field takes its default: -1 for the ints and "" for the
         * strings. It also updates mSiteId, posts a logo reload and records the article as read
         * through storeNewsState.
         */
        NewsContent parse(JSONObject respJSON) throws JSONException {
            if (mCurrentNewsContent == null)
                mCurrentNewsContent = new NewsContent();

            JSONObject result = JsonUtils.optJSONObject(respJSON, "Result", JsonUtils.emptyObject);

            mCurrentNewsContent.mId = JsonUtils.optInt(result, "id", -1);
            mCurrentNewsContent.mSiteId = JsonUtils.optInt(result, "websitId", -1);
            // A missing or non-positive site id from the server falls back to the site id from the
            // intent.
            if (mCurrentNewsContent.mSiteId <= 0)
                mCurrentNewsContent.mSiteId = mSiteId;

            mCurrentNewsContent.mContentId = JsonUtils.optInt(result, "contentId", -1);
            mCurrentNewsContent.mArticleName = JsonUtils.optString(result, "articleName", "").trim();
            /*
             * 转HTML的文章标题字符编码，然后再进行过滤
             */
            mCurrentNewsContent.mArticleName = Html.fromHtml(mCurrentNewsContent.mArticleName).toString()
                    .replaceAll("^(\\s)*|(\\s)*$", "");
            mCurrentNewsContent.mUrl = JsonUtils.optString(result, "url", "").trim();
            mCurrentNewsContent.mPic = JsonUtils.optString(result, "pic", "").trim();
            mCurrentNewsContent.mIsTop = JsonUtils.optInt(result, "isTop", -1);
            mCurrentNewsContent.mPublishTime = JsonUtils.optString(result, "publishTime", "").trim();
            // If neither format parses, the raw string from the server is kept as the display
            // time.
            if (StringUtils.isNotBlank(mCurrentNewsContent.mPublishTime)) {
                try {
                    mCurrentNewsContent.mPublishTime = NewsContent.DISPLAY_DATE_FORMAT.format(NewsContent.COMPACT_DATE_FORMAT
                            .parse(mCurrentNewsContent.mPublishTime));
                } catch (ParseException e1) {
                    try {
                        mCurrentNewsContent.mPublishTime = NewsContent.DISPLAY_DATE_FORMAT.format(NewsContent.SHORT_DATE_FORMAT
                                .parse(mCurrentNewsContent.mPublishTime));
                    } catch (ParseException e) {
                    }
                }
            }
            mCurrentNewsContent.mContent = JsonUtils.optString(result, "content", "");// 这一步不做trim，保持原始内容
            mCurrentNewsContent.mSiteName = JsonUtils.optString(result, "websitName", "").trim();

            // Later logo, favourite and report calls use the server's site id rather than the one
            // from the intent.
            mSiteId = mCurrentNewsContent.mSiteId;

            // 加载导航栏的站点Logo
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    loadNavSiteLog();
                }
            });

            // 本地记录该篇文章的已阅状态，以便于下次绘制UI样式
            getNewsAppService().storeNewsState(mIndustryId, mCurrentNewsContent.mSiteId, mPlateId, mNewsId, 1);

            return mCurrentNewsContent;
        }

        /**
         * HTTP failures show a toast and close the page 250 ms later. Other exceptions are only
         * logged, and the page keeps whatever it last showed.
         */
        @Override
        public void onError(Exception e) {
            if (e instanceof HTTPException) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(WebNewsActivity.this, R.string.error_can_not_read_news_detail, Toast.LENGTH_SHORT)
                                .show();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 250L);
                    }
                });
            } else
                Logger.logException(e);
        }

        /* 设置打开网页原文事件的监听器 */
        final View.OnClickListener mOpenViewSourceOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens WebContentActivity with the article's source URL and zoom enabled. Any
                // failure to start it is only printed.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("extra_url", mCurrentNewsContent.mUrl);
                    intent.putExtra("extra_support_zoom", true);
                    intent.setClass(WebNewsActivity.this, WebContentActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reports Integer.MAX_VALUE items so the gallery seems endless, and maps each position onto
     * mADs by modulo. For example, position 5 gives 5 % 2 = 1, the second ad, whose item id is
     * also 1.
     */
    private class MyADSimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return mADs[position % mADs.length];
        }

        @Override
        public long getItemId(int position) {
            return position % mADs.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sqt_ad, null);
                holder = new ViewHolder();
                holder.iv_ad = convertView.findViewById(R.id.iv_ad);
                ViewGroup.LayoutParams params = holder.iv_ad.getLayoutParams();
                // The ad height is 100/640 of the screen width. On a 1080-pixel screen, 1080 / 640
                // * 100 = 168.75, which becomes 168 pixels.
                params.height = (int) (getResources().getDisplayMetrics().widthPixels * 1.0 / 640.0 * 100);
                holder.iv_ad.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Records the last position bound. The click listener does not read it and uses the
            // adapter's item id instead.
            mCurrentAd = position % mADs.length;
            holder.iv_ad.setImageResource(mADs[mCurrentAd]);

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView iv_ad;
    }

    private final AdapterView.OnItemClickListener mAdOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item id (position modulo 2) picks one of the two market links. Any failure to
            // start the market intent is swallowed, and then the analytics event is not sent
            // either.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (id == CURRENT_AD_SOCIALNET) {
                    intent.setData(Uri.parse("market://details?id=com.quadavik"));
                } else if (id == CURRENT_AD_BNOTE) {
                    intent.setData(Uri.parse("market://details?id=com.bellatro.bnote"));
                }
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "AdRMTClick");
            } catch (Exception e) {
            }
        }
    };

    final Object NewsJavascriptEventsObject = new Object() {

        String getWebViewImageCacheFileName(String src) {
            // Images are cached under a name built from the service's hash of the source URL, so
            // the same URL always maps to the same file.
            return "/content/views/images/" + getNewsAppService().getHash(src) + ".jpg";
        }

        @JavascriptInterface
        public void _j_inner_viewsource(final String src) {
            try {
                if (StringUtils.isNotBlank(src)) {
                    File mLocalFile = getNewsAppService().getCacheFile(getWebViewImageCacheFileName(src));

                    if (mLocalFile.exists() && mLocalFile.length() != 0) {
                        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mLocalFile),
                                "image/jpeg"));
                    } else {
                        showSimpleLoadDialog();
                        getNewsAppService().runOnBackstageThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    byte[] mImageData = FileUtils.readStream(new URL(src).openStream());
                                    getNewsAppService().putCache(getWebViewImageCacheFileName(src), mImageData);
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            File mLocalFile = getNewsAppService().getCacheFile(
                                                    getWebViewImageCacheFileName(src));
                                            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
                                                    Uri.fromFile(mLocalFile), "image/jpeg"));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    dismissSimpleLoadDialog();
                                }
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns false so the touch is not consumed and the button's click listener still fires after
     * the alpha change.
     */
    private final View.OnTouchListener mNextAndPrevButtonOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) (v)).setAlpha(255);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) (v)).setAlpha(0);
            }

            return false;
        }
    };

    /**
     * A fling counts only when the horizontal distance is at least a third of the screen width,
     * 360 pixels on a 1080-pixel screen. Negative x velocity (swiping left) loads the next
     * article, and positive x velocity loads the previous one.
     */
    @SuppressWarnings("deprecation")
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;

            int off = (int) Math.abs((e2.getX() - e1.getX()));

            if (off >= (mScreenWidth / 3)) {
                if (velocityX < 0) {
                    mNextNewsOnClickListener.onClick(mNextButton);
                } else if (velocityX > 0) {
                    mPrevNewsOnClickListener.onClick(mPrevButton);
                }

                handled = true;
            }

            return handled;
        }

    });

    private final View.OnClickListener mBottomItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All four actions are ignored until the first article has been parsed, since each one
            // reads mCurrentNewsContent.
            if (mCurrentNewsContent != null) {
                final int id = v.getId();

                if (id == R.id.rl_favourite) {
                    if (mFav == EXTRA_NEWS_NO_FAVOURITE)
                        collection();
                    else if (EXTRA_NEWS_YES_FAVOURITE == mFav)
                        unCollection();
                }

                else if (id == R.id.rl_praise) {
                    praise();
                }

                else if (id == R.id.rl_share) {
                    share();
                }

                else if (id == R.id.rl_report) {
                    reportError();
                }
            }
        }

        final Runnable mShareLikeRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };

        void switchShareLike() {
            if (mShareLikeNewsIdArray.contains(mCurrentNewsContent.mId))
                mShareLikeRunnable.run();
        }

        // Updates the icon first, then stores a CollectionBean built from the current article's
        // fields and ids through CollectionService, and marks it as a favourite.
        void collection() {
            ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite))
                    .setImageResource(R.drawable.sqt_contentview_bottom_yes_fav);
            if (mCurrentNewsContent != null) {
                CollectionBean bean = new CollectionBean(mIndustryId, mSiteId, mCurrentNewsContent.mContentId,
                        mCurrentNewsContent.mArticleName, mCurrentNewsContent.mUrl, mCurrentNewsContent.mPic,
                        mCurrentNewsContent.mIsTop, mCurrentNewsContent.mPublishTime, mCurrentNewsContent.mContent,
                        mCurrentNewsContent.mSiteName, mNewsId);
                CollectionService.getServiceInstance(getApplicationContext()).addFav(bean);
            }
            mFav = EXTRA_NEWS_YES_FAVOURITE;
        }

        // Removes the favourite by the article's content id, the same key checkColAndpra looks it
        // up by.
        void unCollection() {
            ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite))
                    .setImageResource(R.drawable.sqt_contentview_bottom_no_fav);
            if (mCurrentNewsContent != null) {
                CollectionService.getServiceInstance(getApplicationContext()).delFav(mCurrentNewsContent.mContentId);
            }
            mFav = EXTRA_NEWS_NO_FAVOURITE;
        }

        // Praise works only once per content id. The server call is sent and the content id is
        // written to "praise_record", so checkColAndpra shows the praised icon next time, and
        // there is no way to undo it.
        void praise() {
            if (mPra == EXTRA_NEWS_NO_PRAISE) {
                ((ImageView) mPraiseView.findViewById(R.id.iv_praise))
                        .setImageResource(R.drawable.sqt_contentview_bottom_yes_praise);
                getNewsAppService().doPraiseNew(mIndustryId, mNewsId, null);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(String.valueOf(mCurrentNewsContent.mContentId), EXTRA_NEWS_YES_PRAISE);
                editor.commit();
                mPra = EXTRA_NEWS_YES_PRAISE;
            }
        }

        UserShareDialog mShareDialog;

        // The first tap builds the dialog through createDiglog with the six icons and labels, and
        // later taps show the same instance again.
        void share() {
            if (mShareDialog == null) {
                int[] DIALOG_ICONS = { R.drawable.sqt_snspanelweibo, R.drawable.sqt_snspanelqq,
                        R.drawable.sqt_snspanelwechatsession, R.drawable.sqt_snspanelwechattimeline,
                        R.drawable.sqt_snspanelemail, R.drawable.sqt_snspanellinkedin, };
                int[] DIALOG_LABLES = { R.string.text_sinaweibo, R.string.text_tencent_qq, R.string.text_wechat_friend,
                        R.string.text_wechat_ground, R.string.text_email, R.string.text_linkedin, };
                mShareDialog = new UserShareDialog(getMainActivity(), mShareDialogHandler, DIALOG_ICONS, DIALOG_LABLES,
                        "sqtWebNews").createDiglog();
            } else {
                mShareDialog.show();
            }
        }

        void reportError() {
            // A news id is reported at most once per process, because mReportCaches is static and
            // kept only in memory.
            if (!mReportCaches.contains(mNewsId)) {
                ((ImageView) mReportErrorView.findViewById(R.id.iv_report))
                        .setImageResource(R.drawable.sqt_contentview_bottom_yes_warn);
                Toast.makeText(getMainActivity(), R.string.sqt_tips_report_error_ok, Toast.LENGTH_SHORT).show();
                getNewsAppService().doReportNewsErrorInfo(mIndustryId, mSiteId, mNewsId,
                        mCurrentNewsContent.mArticleName, null);
                mReportCaches.add(mNewsId);
            }
        }

        Handler mShareDialogHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the drawable id of the chosen icon, taken from the same
                // DIALOG_ICONS array given to the dialog, and it selects the share target.
                switch (msg.what) {
                    case R.drawable.sqt_snspanelweibo:
                        switchShareToWeibo();
                        break;
                    case R.drawable.sqt_snspanelqq:
                        switchShareToQQ();
                        break;
                    case R.drawable.sqt_snspanelwechatsession:
                        switchShareToWx(true);
                        break;
                    case R.drawable.sqt_snspanelwechattimeline:
                        switchShareToWx(false);
                        break;
                    case R.drawable.sqt_snspanelemail:
                        switchShareToEmail();
                        break;
                    case R.drawable.sqt_snspanellinkedin:
                        switchShareToLinkedIn();
                        break;
                }
            }
        };

        // Sends an HTML-typed share with empty recipient lists. The subject holds the title, and
        // the body holds the title, the source URL and a closing line with a link. doSaveArticle
        // runs only after the chooser starts, and a missing mail handler shows a toast instead.
        void switchShareToEmail() {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // Emails are sent as HTML content
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[0]);

            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.share_email_title, mCurrentNewsContent.mArticleName));
            emailIntent.putExtra(Intent.EXTRA_TEXT, mCurrentNewsContent.mArticleName + "\n"
                    + mCurrentNewsContent.mUrl + "\n\n\n" + getString(R.string.share_email_end_last_text) + " "
                    + getString(R.string.link_9tong_down));

            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.share_to_email)));
                MobclickAgent.onEvent(WebNewsActivity.this, "ShareEmail");

                getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent.mContentId, null);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(WebNewsActivity.this, getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
            }
        }

        // Passes the article ids, title, 100-character summary and source URL to
        // ShareWithCommentActivity. isWxSession chooses between the session target and the
        // timeline target.
        void switchShareToWx(boolean isWxSession) {
            Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
            intent.putExtra("extra_newsIndustryId", mIndustryId);
            intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
            intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
            intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
            intent.putExtra("extra_newsDescription", mCurrentNewsContent.simpleContent());
            intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
            intent.putExtra("extra_shareType", ShareWithCommentActivity.SHARE_TYPE_WEIXIN);
            intent.putExtra("extra_share_wechat_session", isWxSession);
            String imageURL = null;
            try {
                // Takes the first image src of the generated page. With no image, first() returns
                // null, the exception is swallowed, and the extra is sent as null.
                imageURL = Jsoup.parse(mCurrentNewsContent.mixHtmlContent(false)).select("img").first().attr("src")
                        .trim();
            } catch (Exception e) {
            }

            intent.putExtra("extra_shareToWeixinOneImageUrl", imageURL);
            startSlideActivity(intent);
        }

        void switchShareToWeibo() {
            // Renders the page with the ad appended and without the scrollbar. After 250 ms, it
            // draws the whole WebView content into a bitmap, saves it as a JPEG, opens the share
            // screen with that path and renders the plain page again.
            mShareWebContentImagePath = getNewsAppService().getCacheFile("/share/" + mCurrentNewsContent.mId + ".jpg")
                    .getPath();
            mWebView.loadDataWithBaseURL("", mCurrentNewsContent.mixHtmlContent(true), MIMETYPE, ENCODING, "");
            mWebView.setVerticalScrollBarEnabled(false);
            showSimpleLoadDialog(R.string.text_loading);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Bitmap mSaveContentImage = null;
                    try {
                        File shareFile = new File(mShareWebContentImagePath);
                        shareFile.getParentFile().mkdirs();

                        int width = mWebView.getMeasuredWidth();
                        // Content height is in CSS pixels, so it is multiplied by the scale. For
                        // example, 2000 × 1.5 gives a 3000-pixel-high bitmap.
                        int height = (int) (mWebView.getContentHeight() * mWebView.getScale());
                        Logger.logMessage(" Create Canvas to Save Current News Content: width=" + width + ", height="
                                + height);
                        mSaveContentImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                        Canvas mCanvas = new Canvas(mSaveContentImage);
                        mWebView.draw(mCanvas);
                        mCanvas.save();
                        mCanvas.restore();

                        FileOutputStream fos = new FileOutputStream(shareFile);
                        mSaveContentImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                    } catch (Exception e) {
                        // Errors, including running out of memory for a tall bitmap, are only
                        // logged. The bitmap is recycled in finally, and the share screen still
                        // opens with the path.
                        Logger.logException(e);
                    } catch (OutOfMemoryError e) {
                        Logger.logError(e);
                    } finally {
                        if (mSaveContentImage != null && !mSaveContentImage.isRecycled()) {
                            mSaveContentImage.recycle();
                        }
                    }

                    dismissSimpleLoadDialog();

                    Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
                    intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
                    intent.putExtra("extra_newsIndustryId", mIndustryId);
                    intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
                    intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
                    intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
                    intent.putExtra("extra_shareType", ShareWithCommentActivity.SHARE_TYPE_WEIBO);
                    intent.putExtra("extra_shareContentImage", mShareWebContentImagePath);
                    startSlideActivity(intent);
                    mWebView.loadDataWithBaseURL(null, mCurrentNewsContent.mixHtmlContent(false), MIMETYPE, ENCODING,
                            "");
                    mWebView.setVerticalScrollBarEnabled(true);
                }
            }, 250L);
        }

        // The LinkedIn share passes only the ids, title and source URL, with no summary or image.
        void switchShareToLinkedIn() {
            Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
            intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
            intent.putExtra("extra_newsIndustryId", mIndustryId);
            intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
            intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
            intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
            intent.putExtra("extra_shareType", ShareWithCommentActivity.SHARE_TYPE_LINKEDIN);
            startSlideActivity(intent);
        }

        // The QQ share also passes the 100-character summary and the article's pic field as its
        // image path.
        void switchShareToQQ() {
            Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
            intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
            intent.putExtra("extra_newsDescription", mCurrentNewsContent.simpleContent());
            intent.putExtra("extra_newsIndustryId", mIndustryId);
            intent.putExtra("extra_news_image_path", mCurrentNewsContent.mPic);
            intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
            intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
            intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
            intent.putExtra("extra_shareType", ShareWithCommentActivity.SHARE_TYPE_QQ_SPACE);
            startSlideActivity(intent);
        }
    };
}
