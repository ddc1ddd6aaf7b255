/*
 * Collects a user's comment on a news article and shares it, with a link to the article, to one of
 * four services chosen by the share-type extra: LinkedIn, Sina Weibo, WeChat or QQ. onCreate reads
 * the article ids, texts, urls and image paths from the launching intent, prefills the text box
 * with the bracketed title, and shows either the WeChat session/timeline picker or the Weibo image
 * preview. When a thumbnail url is given, onCreate also starts a background download of it for
 * WeChat. The right navigation control dispatches on mShareType to one routine per service; Weibo
 * and LinkedIn may first run an authorization step that leads back into the share. On a reported
 * success each path logs analytics events and calls doSaveArticle with the industry and content
 * ids.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.schema.VisibilityType;
import com.bellatro.util.DisplayUtils;
import com.bellatro.util.FileUtils;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.client.android.news.helper.StatisticsHelper;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [分享带评论]<br/>
 */
public class ShareWithCommentActivity extends AbstractBaseActivity {

    /**
     * Intent extra for the QQ share image; read only when the share type is QQ, and it may hold
     * several paths joined by ';'.
     */
    public static final String EXTRA_NEWS_IMAGE_PATH = "extra_news_image_path";

    /**
     * Read as an int that defaults to -1 when absent; the industry id goes into every share link
     * and into doSaveArticle.
     */
    public static final String EXTRA_NEWS_INDUSTRY_ID = "extra_newsIndustryId";

    /**
     * Article id, combined with the industry id to build the QQ and WeChat links.
     */
    public static final String EXTRA_NEWS_ARTICLE_ID = "extra_newsArticleId";

    /**
     * Content id passed to doSaveArticle after a successful share; -1 when the extra is missing.
     */
    public static final String EXTRA_NEWS_CONTENT_ID = "extra_news_content_id";

    /**
     * When non-blank, the comment box starts as this title inside 【】, and QQ uses it in its share
     * title.
     */
    public static final String EXTRA_NEWS_TITLE = "extra_newsTitle";

    /**
     * Original article url; only the LinkedIn post text includes it.
     */
    public static final String EXTRA_NEWS_ORIGINAL_URL = "extra_newsOriginalUrl";

    public static final String EXTRA_NEWS_DESCRIPTION = "extra_newsDescription";

    /**
     * Url of an image that onCreate downloads and re-encodes for use as the WeChat thumbnail.
     */
    public static final String EXTRA_SHARE_TO_WEIXIN_ONE_IMAGE_URL = "extra_shareToWeixinOneImageUrl";

    /**
     * Local image path that is previewed and attached as "pic" for Weibo, but only when the file
     * exists.
     */
    public static final String EXTRA_SHARE_CONTENT_IMAGE_PATH = "extra_shareContentImage";

    /**
     * Chooses the target service by one of the SHARE_TYPE_* values; a missing extra means
     * LinkedIn.
     */
    public static final String EXTRA_SHARE_TYPE = "extra_shareType";

    /**
     * True sends to a WeChat chat session; false, the default, sends to the timeline.
     */
    public static final String EXTRA_SHARE_WECHAT_SESSION = "extra_share_wechat_session";

    public static final String EXTRA_NEWS_ID = "extra_news_id";

    /**
     * Values for mShareType matched by the send dispatcher; any other value makes the send click
     * do nothing.
     */
    public static final int SHARE_TYPE_LINKEDIN = 0;

    public static final int SHARE_TYPE_WEIBO = 1;

    public static final int SHARE_TYPE_WEIXIN = 2;

    public static final int SHARE_TYPE_QQ_SPACE = 3;

    /**
     * Request code for LinkedInLoginActivity; the LinkedIn post is made only when that activity
     * returns RESULT_OK under this code.
     */
    public static final int REQUEST_CODE_OPEN_BIND_LINKEDIN = 100;

    private String mNewsTitle;

    private String mNewsDescription;

    private int mIndustryId;

    private int mArticleId;

    private int mContentId;

    private String mNewsOriginalUrl;

    private int mShareType;

    /**
     * Holds the result of the last WeChat sendReq; onResume reads it so that returning from WeChat
     * after a successful send runs the back handler.
     */
    private boolean mWxIsSent;

    /**
     * Picks the WeChat scene. It starts from the intent extra and is then toggled by the two scene
     * icons.
     */
    private boolean mWxSentMessageToSession;

    /**
     * Written by the background download in onCreate; null when there is no url or the download
     * throws. It is used as the thumbnail only when it is under 32768 bytes.
     */
    private byte[] mShareWeiXinOneImageData;

    private String mShareWeiXinOneImageUrl;

    private String mShareContentImagePath;

    /**
     * QQ image path cut at the first ';', or empty when the extra is missing.
     */
    private String mShareQQImagePath;

    private EditText mInputMessage;

    private TextView mTextOver;

    private ViewGroup mWxShareContainer;

    private ImageView mWxSessionIcon;

    private ImageView mWxTimeLineIcon;

    private ImageView mShareContentImage;

    private ImageView mShareContentAttachImage;

    /**
     * Recreated on every QQ send click.
     */
    private Tencent mTencent;

    /**
     * Kept in a field so the Weibo single sign-on handler outlives the authorize call that starts
     * it.
     */
    private SsoHandler mSsoHandler;

    /**
     * Builds a fresh WeiboAuth on each call from the app key, the redirect url and the "all"
     * scope.
     */
    private WeiboAuth getWeiboAuth() {
        return new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_REDIRECT_URL", "all");
    }

    /**
     * Send-control listener; its nested routines hold the per-service steps, and onClick picks one
     * by mShareType.
     */
    final OnClickListener mNavRightShareOnClickListener = new OnClickListener() {

        final void shareWeixin() {
            shareThisCommentToWeixin();
        }

        // Shares at once when WeiboConnect already holds a non-blank token. Otherwise it runs
        // single sign-on first and shares only after a usable token arrives; an error or a cancel
        // shows nothing and leaves the screen as it is.
        final void shareWeibo() {
            if (StringUtils.isNotBlank(WeiboConnect.mAccessToken)) {
                shareThisCommentToWeibo();
            } else {
                mSsoHandler = new SsoHandler(ShareWithCommentActivity.this, getWeiboAuth());
                mSsoHandler.authorize(new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException e) {
                    }

                    @Override
                    public void onComplete(final Bundle values) {
                        // A missing "access_token" stores null, so the next click starts
                        // authorization again.
                        WeiboConnect.mAccessToken = values
                                .containsKey("access_token") ? values
                                        .getString("access_token") : null;
                        if (StringUtils.isNotBlank(WeiboConnect.mAccessToken)) {
                            shareThisCommentToWeibo();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }

        // On the background runner, fetches an OAuth request token and opens LinkedInLoginActivity
        // with its authorization url under "extra_url"; the actual post happens later in
        // onActivityResult. Any exception shows a toast and runs the back handler.
        final void shareLinkedIn() {
            showSimpleLoadDialog(R.string.text_loading);
            getNewsAppService().runOnBackstageThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mLinkedIn.liToken = mLinkedIn.oAuthService
                                .getOAuthRequestToken("http://203.0.113.10:8080/linkedinCallback.jsp");
                        String authUrl = mLinkedIn.liToken.getAuthorizationUrl();
                        Intent it = new Intent(ShareWithCommentActivity.this,
                                LinkedInLoginActivity.class);
                        it.putExtra("extra_url", authUrl);
                        startActivityForResult(it, REQUEST_CODE_OPEN_BIND_LINKEDIN);
                    } catch (Exception e) {
                        // The toast and the back handler are posted to the UI thread because this
                        // code runs on the background runner.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(ShareWithCommentActivity.this,
                                        R.string.error_do_not_get_auth_url, Toast.LENGTH_SHORT)
                                        .show();
                                BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                            }
                        });
                        Logger.logException(e);
                    }
                    // Reached after both the try and the catch, so the loading dialog is dismissed
                    // on either outcome.
                    dismissSimpleLoadDialog();
                }
            });
        }

        // Builds the QQ share Bundle from the title, description, a link from the ids, an optional
        // image, and the app name; the numeric req_type and cflag values are passed as they stand.
        final void shareQQSpace() {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    ShareWithCommentActivity.this.getApplicationContext());
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            // The share title is the news title, a space, and the link_9tong string resource.
            params.putString("title", mNewsTitle + " " + getString(R.string.link_9tong));
            params.putString("summary", mNewsDescription);
            // With industry id 3 and article id 42, the query ends with inid=3&newsid=42.
            params.putString("targetUrl", "http://news.example/sqt/industry/showNews.do?inid=" + mIndustryId + "&newsid=" + mArticleId);
            // The image parameter is skipped for an empty path, which is what a missing image
            // extra becomes in onCreate.
            if (StringUtils.isNotBlank(mShareQQImagePath)) {
                TencentQQConnect.assemblyShareToQQZoneImageUrlParam(ShareWithCommentActivity.this, params, mShareQQImagePath);
            }
            params.putString("appName", getString(R.string.app_name));
            params.putInt("cflag", 1);
            // A cancel runs the back handler. A completion logs the events, saves the share and
            // runs the back handler. An error does nothing, so the screen stays open.
            mTencent.shareToQQ(ShareWithCommentActivity.this.getMainActivity(), params, new IUiListener() {

                @Override
                public void onCancel() {
                    BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                }

                @Override
                public void onComplete(Object response) {
                    MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaQQ");
                    StatisticsHelper.onEvent(ShareWithCommentActivity.this, "ShareNews", "分享文章到QQ");

                    // 保存 分享
                    getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);

                    BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                }

                @Override
                public void onError(UiError error) {

                }

            });
        }

        @Override
        public void onClick(View v) {
            // Unknown share types fall through to the empty default.
            switch (mShareType) {
                case SHARE_TYPE_LINKEDIN:
                    shareLinkedIn();
                    break;
                case SHARE_TYPE_WEIBO:
                    shareWeibo();
                    break;
                case SHARE_TYPE_WEIXIN:
                    shareWeixin();
                    break;
                case SHARE_TYPE_QQ_SPACE:
                    shareQQSpace();
                    break;
                default:
            }
        }
    };

    /**
     * Switches the WeChat scene. The chosen icon gets its active drawable and the other gets its
     * background variant, so exactly one looks selected.
     */
    final OnClickListener mWxIconOnClickListner = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final int v_id = v.getId();
            if (v_id == R.id.ic_wx_session) {
                mWxSentMessageToSession = true;
                mWxSessionIcon.setImageResource(R.drawable.sqt_wx_icon);
                mWxTimeLineIcon.setImageResource(R.drawable.sqt_hs_pyq_icon_background);
            } else if (v_id == R.id.ic_wx_timeline) {
                mWxSentMessageToSession = false;
                mWxSessionIcon.setImageResource(R.drawable.sqt_hs_wx_icon_background);
                mWxTimeLineIcon.setImageResource(R.drawable.sqt_pyq_icon);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so it already exists while the base
        // class initializes.
        super.setContentView(R.layout.sqt_share);

        super.onCreate(savedInstanceState);

        mInputMessage = findViewById(R.id.text);
        mTextOver = findViewById(R.id.text_tips);
        mWxShareContainer = findViewById(R.id.wx_share_layout);
        mWxSessionIcon = findViewById(R.id.ic_wx_session);
        mWxTimeLineIcon = findViewById(R.id.ic_wx_timeline);
        mShareContentImage = findViewById(R.id.share_image);
        mShareContentAttachImage = findViewById(R.id.share_attach);

        // Missing ids become -1 and are then used as -1 in links and saves.
        mIndustryId = getIntent().getIntExtra(EXTRA_NEWS_INDUSTRY_ID, -1);
        mArticleId = getIntent().getIntExtra(EXTRA_NEWS_ARTICLE_ID, -1);
        mContentId = getIntent().getIntExtra(EXTRA_NEWS_CONTENT_ID, -1);

        mNewsTitle = getIntent().getStringExtra(EXTRA_NEWS_TITLE);
        mNewsDescription = getIntent().getStringExtra(EXTRA_NEWS_DESCRIPTION);
        mNewsOriginalUrl = getIntent().getStringExtra(EXTRA_NEWS_ORIGINAL_URL);
        mShareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, SHARE_TYPE_LINKEDIN);
        mShareWeiXinOneImageUrl = getIntent().getStringExtra(EXTRA_SHARE_TO_WEIXIN_ONE_IMAGE_URL);
        mWxSentMessageToSession = getIntent()
                .getBooleanExtra(EXTRA_SHARE_WECHAT_SESSION, false);
        mShareContentImagePath = getIntent().getStringExtra(EXTRA_SHARE_CONTENT_IMAGE_PATH);
        if (mShareType == SHARE_TYPE_QQ_SPACE) {
            // This extra is read only for QQ; for other types mShareQQImagePath stays null and is
            // never read.
            mShareQQImagePath = getIntent().getStringExtra(EXTRA_NEWS_IMAGE_PATH);
            // Only the part before the first ';' is kept, so "a.jpg;b.jpg" becomes "a.jpg". A path
            // with no ';' is kept whole; a null path becomes empty, and then no image parameter is
            // added to the QQ share.
            if (mShareQQImagePath != null && mShareQQImagePath.indexOf(";") != -1) {
                mShareQQImagePath = mShareQQImagePath.substring(0, mShareQQImagePath.indexOf(";"));
            } else if (mShareQQImagePath == null) {
                mShareQQImagePath = "";
            }
        }

        // A title such as "Rates" becomes "【Rates】"; the cursor is moved to the end of it further
        // down.
        if (StringUtils.isNotBlank(mNewsTitle)) {
            mInputMessage.setText("【" + mNewsTitle + "】");
        }

        // 是否显示微信分享选择选项
        if (mShareType == SHARE_TYPE_WEIXIN) {
            mWxShareContainer.setVisibility(View.VISIBLE);
            mWxSessionIcon.setOnClickListener(mWxIconOnClickListner);
            mWxTimeLineIcon.setOnClickListener(mWxIconOnClickListner);
            // Only the preselected scene's icon is switched to its active drawable; the other
            // keeps the drawable set by the layout.
            if (mWxSentMessageToSession) {
                mWxSessionIcon.setImageResource(R.drawable.sqt_wx_icon);
            } else {
                mWxTimeLineIcon.setImageResource(R.drawable.sqt_pyq_icon);
            }
            // Cleared so onResume does not leave the screen before anything has been sent.
            mWxIsSent = false;
        } else {
            mWxShareContainer.setVisibility(View.GONE);
        }
        // Both images start hidden; only the Weibo branch, with an existing file, shows them.
        mShareContentImage.setVisibility(View.GONE);
        mShareContentAttachImage.setVisibility(View.GONE);

        // 如果是分享到微博，则显示图片，以及可修改的分享文章
        switch (mShareType) {
            case SHARE_TYPE_WEIBO:
                if (StringUtils.isNotBlank(mShareContentImagePath)
                        && new File(mShareContentImagePath).exists()) {
                    try {
                        // Uses a two-pass decode. The first pass reads only the size, then
                        // inSampleSize is width / 150. For example, 600 px wide gives 4, so the
                        // image decodes at a quarter of its size, while widths under 300 give 0 or
                        // 1, which Android treats as full size.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true; // 不进行图片抽取
                        BitmapFactory.decodeFile(mShareContentImagePath, opts);
                        opts.inJustDecodeBounds = false; // 恢复标志
                        opts.inSampleSize = opts.outWidth / 150;
                        Bitmap bmp = BitmapFactory.decodeFile(mShareContentImagePath, opts);

                        mShareContentImage.setImageBitmap(bmp);
                        mShareContentImage.setVisibility(View.VISIBLE);
                        mShareContentAttachImage.setVisibility(View.VISIBLE);

                        // The right padding comes from DisplayUtils.productRounded of 85 and the
                        // screen density, which leaves room beside the text for the preview and
                        // attachment images.
                        mInputMessage.setPadding(mInputMessage.getPaddingLeft(),
                                mInputMessage.getPaddingTop(),
                                DisplayUtils.productRounded(85.0f, getResources().getDisplayMetrics().density),
                                mInputMessage.getPaddingBottom());
                    } catch (Exception e) {

                    } catch (OutOfMemoryError _e) {

                    }
                }
                break;
        }

        // These title and navigation views belong to the base activity; the left control goes back
        // and the right control sends.
        mLabelTitle.setText(R.string.sent_your_comment);

        mNavLeftGroup.setVisibility(View.VISIBLE);
        {
            mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
            mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        }
        mNavRightGroup.setVisibility(View.VISIBLE);
        {
            mNavRightControl.setImageResource(R.drawable.sqt_nav_control_sent);
            mNavRightControl.setOnClickListener(mNavRightShareOnClickListener);
        }

        // Fills in the remaining-characters hint for the prefilled text and keeps it current.
        bindLeaveMessageInputLengthHint();

        // Places the cursor after the prefilled title so typing appends to it.
        mInputMessage.setSelection(mInputMessage.getText().length());

        // Downloads the thumbnail off the UI thread. A send made before the download finishes uses
        // whatever mShareWeiXinOneImageData holds at that moment.
        if (StringUtils.isNotBlank(mShareWeiXinOneImageUrl)) {
            getNewsAppService().runOnBackstageThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mShareWeiXinOneImageData = FileUtils
                                .downloadBytes(mShareWeiXinOneImageUrl);
                        // A null or empty download is left as it is, and the send then falls back
                        // to the app icon.
                        if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true; // 不进行图片抽取
                            BitmapFactory.decodeByteArray(mShareWeiXinOneImageData,
                                    0, mShareWeiXinOneImageData.length, opts);
                            opts.inJustDecodeBounds = false; // 恢复标志
                            // The sample size is width / 100, so an 800 px wide image decodes at
                            // one eighth; it is then re-encoded as JPEG at quality 90 to shrink
                            // the byte count under the 32768 limit.
                            opts.inSampleSize = opts.outWidth / 100;
                            Bitmap bmp = BitmapFactory.decodeByteArray(mShareWeiXinOneImageData,
                                    0, mShareWeiXinOneImageData.length, opts);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.close();
                            mShareWeiXinOneImageData = out.toByteArray();
                        }
                    } catch (Exception e) {
                        // Any failure clears the data, so WeChat uses the bundled icon instead.
                        mShareWeiXinOneImageData = null;
                    }
                }
            });
        }
    }

    /**
     * Resuming after a successful WeChat send runs the back handler 250 ms later through mHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWxIsSent) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                }
            }, 250);
        }
    }

    /**
     * Only the LinkedIn login result is handled; any other request code or a non-OK result leaves
     * the screen open without posting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_BIND_LINKEDIN: {
                if (resultCode == RESULT_OK) {
                    shareThisCommentTolinkedIn();
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Builds and sends a WeChat webpage message. Its title is the trimmed comment plus the
     * signature string, and its description is the news description; the thumbnail and link are
     * chosen below.
     */
    private final void shareThisCommentToWeixin() {
        String title = mInputMessage.getText().toString().trim()
                + " "
                + getString(R.string.share_sign_with_sqt);

        final WeiXin wx = WeiXin.getInstance(this);
        final WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = mNewsDescription;

        // 缩略图数据须小于32768字节，否则使用默认图标
        if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0
                && mShareWeiXinOneImageData.length < 32768) {
            msg.thumbData = mShareWeiXinOneImageData;
        } else {
            msg.thumbData = FileUtils.readStream(
                    getResources().openRawResource(R.drawable.sqt_icon));
        }

        final WXWebpageObject webObj = new WXWebpageObject();

        // Ids are formatted with %d and then "/1" is appended, so industry 3 and article 42 give a
        // link ending in /3/42/1.
        webObj.webpageUrl = String.format("http://news.example/sqt/wap/%d/%d", mIndustryId,
                mArticleId);

        String url = webObj.webpageUrl;
        url = url + "/" + "1";
        webObj.webpageUrl = url;
        msg.mediaObject = webObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mWxSentMessageToSession ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // Stored so onResume can leave the screen once the user returns from WeChat.
        mWxIsSent = wx.iwxapi.sendReq(req);

        // On failure the user sees a toast and stays here; on success the events and the save run
        // now, and leaving is left to onResume.
        if (!mWxIsSent) {
            Toast.makeText(this, R.string.error_do_not_open_wx, Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(this, "ShareViaWechat");
            StatisticsHelper.onEvent(this, "ShareNews", "分享文章到微信");

            // 保存 分享
            getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
        }
    }

    /**
     * Ensures a cached copy of the bundled adweibo.jpg exists, builds the status
     * "comment(signature link )", and posts it through WeiboConnect with a loading dialog. The
     * response id decides whether it counts as a success.
     */
    private final void shareThisCommentToWeibo() {
        // 判断如果没有存在广告图片，则要从客户端移出进来
        File adFile = getNewsAppService().getCacheFile("adweibo.jpg");
        if (!adFile.exists()) {
            // A failed copy is ignored; without the cached file no picture is attached to the
            // post.
            try {
                FileUtils.writeBytes(adFile, FileUtils.readStream(getAssets().open("adweibo.jpg")));
            } catch (Exception e) {
            }
        }

        final WeiboParameters params = new WeiboParameters();
        final String status = mInputMessage.getText().toString().trim() + "("
                                + getString(R.string.share_sign_with_sqt_no_brackets)
                                + getString(R.string.link_9tong)
                                + " )";
        params.put("source", "YOUR_WEIBO_APP_KEY");
        params.put("access_token", WeiboConnect.mAccessToken);

        // The "pic" value is the content image path, not the cached ad file; the ad file only has
        // to exist.
        if (adFile.exists() && StringUtils.isNotBlank(mShareContentImagePath)
                && new File(mShareContentImagePath).exists()) {
            params.put("pic", mShareContentImagePath);
        }

        params.put("status", status);


        showSimpleLoadDialog(R.string.text_shareing);
        // Both callbacks go through mHandler, so the dialog and toasts are handled on the UI
        // thread. An exception shows a failure toast and keeps the screen open.
        WeiboConnect.shareStatusesUpdate(this, params, new RequestListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                Logger.logException(e);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissSimpleLoadDialog();
                        Toast.makeText(ShareWithCommentActivity.this, R.string.text_share_failure,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onComplete(final String resp) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissSimpleLoadDialog();

                        // A response that is not valid JSON leaves id at 0, and only a positive id
                        // counts as success.
                        long id = 0;
                        try {
                            id = JsonUtils.optLong(new JSONObject(resp), "id", -1L);
                        } catch (JSONException e) {
                        }
                        String msgString;
                        if (id > 0) {
                            msgString = getString(R.string.text_share_successfully);
                            MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaWeibo");
                            StatisticsHelper.onEvent(ShareWithCommentActivity.this, "ShareNews",
                                    "分享文章到微博");

                            // 保存 分享
                            getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
                        } else {
                            msgString = getString(R.string.text_share_failure);
                        }
                        Toast.makeText(ShareWithCommentActivity.this, msgString,
                                Toast.LENGTH_SHORT).show();

                        // The back handler runs after both a success and a failure response.
                        BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                    }
                });

            }
        });
    }

    /**
     * Posts to LinkedIn on the background runner. The text is "comment originalUrl ( signature
     * link )", the title is the trimmed app name, the submitted url is the link_9tong_down
     * resource, and visibility is ANYONE.
     */
    private final void shareThisCommentTolinkedIn() {
        showSimpleLoadDialog(R.string.text_shareing);
        getNewsAppService().runOnBackstageThread(new Runnable() {

            // Posted only after run() has finished setting success, so it reads the final value.
            private Runnable mUiRunnable = new Runnable() {

                @Override
                public void run() {
                    dismissSimpleLoadDialog();
                    if (success) {
                        MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaLinkedIn");
                        StatisticsHelper.onEvent(ShareWithCommentActivity.this, "ShareNews",
                                "分享文章到LinkedIn");

                        // 保存 分享
                        getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
                    }
                    Toast.makeText(ShareWithCommentActivity.this,
                            success ? R.string.text_share_successfully
                                    : R.string.text_share_failure, Toast.LENGTH_SHORT).show();

                    BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                }
            };

            // Becomes true only when a LinkedIn client exists and postShare returns without
            // throwing.
            private boolean success = false;

            @Override
            public void run() {
                String content = mInputMessage.getText().toString().trim() + " "
                        + mNewsOriginalUrl + " (" + " "
                        + getString(R.string.share_sign_with_sqt_no_brackets) + " "
                        + getString(R.string.link_9tong)
                        + " )";
                String title = getString(R.string.app_name).trim();
                String submittedUrl = getString(R.string.link_9tong_down);
                if (mLinkedIn.client != null) {
                    try {
                        mLinkedIn.client.postShare(content, title, submittedUrl, null,
                                VisibilityType.ANYONE);
                        success = true;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // The UI runnable dismisses the dialog, shows the result and closes the screen;
                // without a LinkedIn client the share counts as failed.
                runOnUiThread(mUiRunnable);
            }
        });

    }

    /**
     * The hint is refreshed on every key event and after every text change, and once right away so
     * it matches the prefilled title.
     */
    private void bindLeaveMessageInputLengthHint() {
        mInputMessage.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                refreshLeaveMessageInputLength();
                // Returning false leaves the key event for the EditText to handle normally.
                return false;
            }
        });
        mInputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshLeaveMessageInputLength();
            }
        });
        refreshLeaveMessageInputLength();
    }

    private void refreshLeaveMessageInputLength() {
        // Remaining count is 100 minus the text length, so 12 characters shows 88; it is not
        // clamped here, so past 100 characters it goes negative.
        mTextOver.setText(getString(R.string.can_input_n_word, 100 - mInputMessage.getText().length()));
    }

}
