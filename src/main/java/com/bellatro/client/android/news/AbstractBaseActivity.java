/*
 * Base for the app's screens. onCreate builds the title bar and a main-thread Handler and copies
 * both into the older m-prefixed fields. It then injects annotated views, registers with EventBus
 * when the subclass declares an onEvent method, and calls the initViews, initData and
 * initListeners hooks in that order. Helpers for sharing, loading dialogs, images and local data
 * are created on first use. Activities started through startActivity or startActivityForResult are
 * tagged with the starting class, page statistics are sent on pause and resume, and finish plays
 * the exit animation picked by getFinishMode.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.greendaogenerator.dao.DaoMaster;
import com.greendaogenerator.dao.DaoSession;
import com.bellatro.client.android.news.application.BaseApplication;
import com.bellatro.client.android.news.helper.ShareHelper;
import com.bellatro.client.android.news.helper.StatisticsHelper;
import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.image.ImageLoader;
import com.bellatro.client.android.news.network.NewsApiClient;
import com.bellatro.client.android.news.ui.LoadingHelper;
import com.bellatro.client.android.news.ui.LocalDataStore;
import com.bellatro.client.android.news.ui.NavBar;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * 基础Activity，提供标题栏、事件注册、页面统计及关闭动画等功能
 *
 */
public abstract class AbstractBaseActivity extends FragmentActivity {

    /**
     * Exit animation codes returned by getFinishMode and matched in finish; FINISH_NONE, or any
     * unknown value, keeps the system default.
     */
    public static final int FINISH_NONE = 0;
    public static final int FINISH_FADE = 1;
    public static final int FINISH_SLIDE_LEFT = 2;
    public static final int FINISH_SLIDE_DOWN = 3;
    /**
     * Intent extra holding the Class of the screen that started this one; the two start overrides
     * write the same key as a literal string.
     */
    private static final String ACTIVE_START_ACTIVITY_KEY = "ACTIVE_START_ACTIVITY";

    private NavBar titleBar;
    private ShareHelper shareHelper;
    private ImageLoader imageLoader;
    private LoadingHelper loadingHelper;
    private LocalDataStore localDataStore;
    /**
     * Set only when this screen registered with EventBus, so onDestroy unregisters exactly the
     * screens it registered.
     */
    private boolean eventRegistered = false;
    private Class activeStartClass;

    protected Handler handler;

    /**
     * The older screens' names for the title bar, the loading dialog and the services; each is
     * set from (or hands on to) its twin above. A screen that shows a site logo in the bar creates
     * mWebSiteNavLogoImageLoader itself.
     */
    public static boolean AD_IS_SHOW = false;
    protected View mNavLeftGroup, mNavRightGroup;
    protected ImageView mNavLeftControl, mNavRightControl, mLabelImage, mNavProgress;
    protected TextView mNavRightTextControl, mLabelTitle;
    protected View.OnClickListener BACK_CLICK_LISTENER;
    protected final android.content.DialogInterface.OnClickListener ALERT_DIALOG_CANCEL_CLICK = LoadingHelper.dismissListener;
    protected Handler mHandler;
    protected WebSiteNavLogoImageLoader mWebSiteNavLogoImageLoader;

    /** The LinkedIn sign-in that ShareWithCommentActivity starts and LinkedInLoginActivity completes. */
    protected static final LinkedIn mLinkedIn = new LinkedIn();

    protected static final class LinkedIn {
        public final com.google.code.linkedinapi.client.oauth.LinkedInOAuthService oAuthService = com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory
                .getInstance().createLinkedInOAuthService("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_SECRET_KEY");
        public final com.google.code.linkedinapi.client.LinkedInApiClientFactory factory = com.google.code.linkedinapi.client.LinkedInApiClientFactory
                .newInstance("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_SECRET_KEY");
        public com.google.code.linkedinapi.client.oauth.LinkedInRequestToken liToken;
        public com.google.code.linkedinapi.client.oauth.LinkedInAccessToken accessToken;
        public com.google.code.linkedinapi.client.LinkedInApiClient client;
    }

    public ShareHelper getShareHelper() {
        // Created on the first call and reused afterwards; the other helper getters below follow
        // the same pattern.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        return shareHelper;
    }

    public Handler getHandler() {
        return handler;
    }

    public LoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(this);
        }
        return loadingHelper;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this, 2, R.drawable.transparent);
        }
        return imageLoader;
    }

    public LocalDataStore getLocalDataStore() {
        if (localDataStore == null) {
            localDataStore = new LocalDataStore(this);
        }
        return localDataStore;
    }

    public NavBar getTitleBar() {
        return titleBar;
    }

    public NewsApiClient getApiClient() {
        // Passing the application context keeps the shared client from holding on to this
        // activity.
        return NewsApiClient.getInstance(getApplicationContext());
    }

    public DaoMaster getDaoMaster() {
        return BaseApplication.getDaoMaster();
    }

    public DaoSession getDaoSession() {
        return BaseApplication.getDaoSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the intent carries no such extra, for example when the screen is opened from
        // outside these activities.
        activeStartClass = (Class) this.getIntent().getSerializableExtra(ACTIVE_START_ACTIVITY_KEY);
        titleBar = new NavBar(this);
        // onCreate runs on the main thread, so this Handler posts to the main looper; mHandler is
        // the same object.
        handler = new Handler();
        mHandler = handler;
        mNavLeftGroup = titleBar.navLeftLayout;
        mNavLeftControl = titleBar.navLeftButton;
        mNavRightGroup = titleBar.navRightLayout;
        mNavRightControl = titleBar.navRightButton;
        mNavRightTextControl = titleBar.navRightText;
        mLabelTitle = titleBar.titleLabel;
        // These lookups find views only if the subclass set its content view before calling
        // super.onCreate; otherwise they return null.
        mLabelImage = findViewById(R.id.label_image);
        mNavProgress = findViewById(R.id.nav_progress);
        BACK_CLICK_LISTENER = titleBar.clickListener;

        // Injection runs before the init hooks so that annotated view fields are already filled
        // when initViews uses them.
        com.lidroid.xutils.ViewUtils.inject(this);
        // 检测子类是否有onEvent方法，如果有则自动注册
        final Method[] methods = this.getClass().getDeclaredMethods();
        // getDeclaredMethods sees only the methods of the runtime class itself, so an onEvent
        // method declared in an intermediate parent class does not trigger registration.
        for (final Method method : methods) {
            if (method.getName().startsWith("onEvent")) {
                eventRegistered = true;
                break;
            }
        }
        if (eventRegistered) {
            // Registration happens before the init hooks, so events posted while they run are
            // delivered.
            EventBus.getDefault().register(this);
        }

        // 初始化UI, DATA, LISTENER
        initViews();
        // initViews, then initData, then initListeners: data setup can rely on the views, and
        // listeners are attached last.
        initData();
        initListeners();
    }

    public AbstractBaseActivity getMainActivity() {
        return this;
    }

    public NewsAppServiceImpl getNewsAppService() {
        return NewsAppServiceImpl.getServiceInstance(this);
    }

    public CollectionService getNewsCollectionService() {
        return CollectionService.getServiceInstance(this);
    }

    public IndustryClickService getNewsIndustryClickCountService() {
        return IndustryClickService.getServiceInstance(this);
    }

    public void showSimpleLoadDialog() {
        getLoadingHelper().showLoading();
    }

    public void showSimpleLoadDialog(int resid) {
        getLoadingHelper().showLoading(resid);
    }

    public void showSimpleLoadDialog(String title) {
        getLoadingHelper().showLoading(title);
    }

    public void dismissSimpleLoadDialog() {
        getLoadingHelper().dismissDialog();
    }

    public void showServiceError(Exception e) {
        getLoadingHelper().handleError(e);
    }

    public void startSlideActivity(Intent intent) {
        startActivity(intent);
        // The slide transition applies only when called right after startActivity.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public Class getActiveStartClass() {
        return activeStartClass;
    }

    @Override
    public void startActivity(Intent i) {
        // The starting class is stored as a Serializable extra and read back by
        // getSerializableExtra in the new screen's onCreate. startSlideActivity and
        // startActivityWithFade also pass through here.
        i.putExtra("ACTIVE_START_ACTIVITY", this.getClass());

        super.startActivity(i);
    }

    @Override
    protected void onPause() {
        // Page statistics close before super.onPause and open before super.onResume, so each
        // visible span of the screen is timed as one page.
        StatisticsHelper.onPageEnd(this.getClass().getName());//统计单个页面
        StatisticsHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.onPageStart(this.getClass().getName()); //统计单个页面
        StatisticsHelper.onResume(this);
        super.onResume();
    }

    @Override
    public void startActivityForResult(Intent i, int requestCode) {
        i.putExtra("ACTIVE_START_ACTIVITY", this.getClass());
        super.startActivityForResult(i, requestCode);
    }

    protected int getFinishMode() {
        return FINISH_NONE;
    }

    @Override
    public void finish() {
        super.finish();

        // Calling overridePendingTransition after super.finish sets the exit animation for this
        // close.
        switch (getFinishMode()) {
            case FINISH_FADE:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case FINISH_SLIDE_LEFT:
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case FINISH_SLIDE_DOWN:
                overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
                break;

            default:
                break;
        }
    }

    public void startActivityWithFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public Message getHandlerMessage() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also handed to UMShareAPI so that share flows it started receive their
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // 在onDestroy()中取消事件注册。
        if (eventRegistered) {
            // Unregistering only the registered screens mirrors the check in onCreate.
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 初始化UI界面
     */
    public void initViews() {
    }

    /**
     * 初始化数据缓存等
     */
    public void initData() {
    }

    /**
     * 初始化事件监听
     */
    public void initListeners() {
    }
}
