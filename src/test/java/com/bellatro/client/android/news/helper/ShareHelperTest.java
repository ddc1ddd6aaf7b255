/*
 * Drives an opened news detail screen through its share and collect controls and checks what
 * reaches the share libraries, the toast and the local news server. Before each test the server is
 * started, the recorded analytics calls are cleared and article 1001 is opened; the server is
 * stopped afterwards. Umeng shares are read back from ShareAction.shared and Weibo shares from
 * Platform.shared. Each test clears the list it indexes before clicking.
 */
package com.bellatro.client.android.news.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellatro.client.android.news.NewsDetailActivity;
import com.bellatro.client.android.news.NewsDetailActivityTest;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapter.ShareSDKAuthPageAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    /**
     * Expected values for article 1001. LINK and IMAGE are compared verbatim with what the share
     * calls receive.
     */
    private static final String TITLE = "科技资讯1：新品发布";
    private static final String LINK = "http://news.example/sqt/industry/showNews.do?inid=11&newsid=1001";
    private static final String IMAGE = "http://images.example/pic/content/1001.png";

    private NewsServer server;
    private NewsDetailActivity detail;

    @Before
    public void openNews() throws Exception {
        server = NewsServer.start();
        MobclickAgent.calls.clear();
        detail = NewsDetailActivityTest.open(1001, "101", 11).get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls done up to 100 times, running pending main-looper work and sleeping 50 ms between
     * checks, so it gives up after about 5 seconds. The final assertion fails the test if the
     * condition never became true.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theFourUmengButtonsShareTitleSummaryLinkAndFirstImage() {
        // The two arrays are parallel: button i must produce a share on platforms[i]. The list is
        // cleared before the loop, so each click must add exactly one entry for index i to line
        // up.
        int[] buttons = { R.id.image_share_weixin_friend, R.id.image_share_weixin_moments, R.id.image_share_qq_friend,
                R.id.image_share_qzone };
        SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
        ShareAction.shared.clear();
        for (int i = 0; i < buttons.length; i++) {
            // Resetting the toasts on each click makes the check below read this click's toast
            // rather than an earlier one.
            ShadowToast.reset();
            detail.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShareAction sent = ShareAction.shared.get(i);
            assertEquals(platforms[i], sent.platform);
            assertEquals(TITLE, sent.title);
            // The expected text starts with TITLE and goes on with the article body, so the share
            // text carries both the title and the summary.
            assertEquals("科技资讯1：新品发布。这是科技的正文第一段。正文第二段，来源：科技日报。", sent.text);
            assertEquals(LINK, sent.targetUrl);
            assertEquals(IMAGE, sent.media.url);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void weiboSharesTheTitleLinkAndThePrefetchedImageFile() throws Exception {
        // The image is prefetched in the background after the screen opens, under the path the API
        // client derives from the image URL, so the test waits for that file before sharing.
        File cached = new File(detail.getApiClient().getCacheDirectory(), detail.getApiClient().getCacheKey(IMAGE));
        waitUntil(cached::exists);
        Platform.shared.clear();
        detail.findViewById(R.id.image_share_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Platform.ShareParams sent = Platform.shared.get(0);
        // Weibo gets a single text that wraps the title in fixed prefix and suffix text and
        // appends the link, rather than separate title and link fields.
        assertEquals("商业头条【" + TITLE + "】" + LINK + "（分享自商业头条）", sent.text);
        assertEquals(cached.getAbsolutePath(), sent.imagePath);
        // The cached bytes must match the image file the local server serves, which shows the
        // prefetch stored the whole download.
        assertArrayEquals(Files.readAllBytes(new File("stubs/stubserver/images/news.png").toPath()), Files.readAllBytes(cached.toPath()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The authorization page got the manifest's adapter, which hides the ShareSDK logo.
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Platform.share creates this adapter from the manifest meta-data only on a platform's
        // first share, so it exists only because of the click above.
        assertTrue(weibo.authorizePage instanceof ShareSDKAuthPageAdapter);
        assertFalse(weibo.authorizePage.logoShown);
    }

    @Test
    public void weiboError20019HasItsOwnMessage() {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Action 9 is the share action code Platform uses. The error code is read from the
        // throwable's message: 20019 gets its own toast, and the call with 21332 shows that
        // another code falls back to the plain failure text.
        detail.getShareHelper().shareSdkListener.onError(weibo, 9, new Throwable("error_code:20019"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不要太贪心哦，发一次就够啦", ShadowToast.getTextOfLatestToast());
        detail.getShareHelper().shareSdkListener.onError(weibo, 9, new Throwable("error_code:21332"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectingSendsClickLikeToTheServerAndThePageIsCounted() throws Exception {
        // These entries come from opening the screen in setup, because the call list was cleared
        // just before it.
        assertTrue(MobclickAgent.calls.contains("onPageStart " + NewsDetailActivity.class.getName()));
        assertTrue(MobclickAgent.calls.contains("onResume " + NewsDetailActivity.class.getName()));
        detail.getTitleBar().navRightButton.performClick();
        // The track event reaches the server on another thread, so the test polls until it arrives
        // and then expects exactly one click_like event.
        waitUntil(() -> !server.getTrackEvents().isEmpty());
        assertEquals(Collections.singletonList(Collections.singletonMap("type", "click_like")), server.getTrackEvents());
    }
}
