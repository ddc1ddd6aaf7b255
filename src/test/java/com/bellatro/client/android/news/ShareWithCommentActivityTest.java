/*
 * Tests ShareWithCommentActivity, which sends a comment and the article link to a chosen target,
 * against a NewsServer started and stopped around each test. open builds the screen for article
 * 1001 of industry 11 with a share type and an optional image path, and tapping mNavRightControl
 * sends. Results are read from the static lists on LinkedInApiClient and Tencent, from the
 * shadow's started intents and toasts, and from the server's recorded actions through
 * WebNewsActivityTest.action.
 */
package com.bellatro.client.android.news;

import static com.bellatro.client.android.news.WebNewsActivityTest.action;
import static com.bellatro.client.android.news.WebNewsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ShareWithCommentActivityTest {
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The share types used here are 0 (LinkedIn sign-in first), 1 (goes through AsyncWeiboRunner)
     * and 3 (Tencent). imagePath may be null.
     */
    private static ShareWithCommentActivity open(int shareType, String imagePath) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShareWithCommentActivity.class)
                .putExtra("extra_newsIndustryId", 11).putExtra("extra_newsArticleId", 1001)
                .putExtra("extra_news_content_id", 1001).putExtra("extra_newsTitle", WebNewsActivityTest.TITLE_1001)
                .putExtra("extra_newsOriginalUrl", "http://news.example/article/1001.html")
                .putExtra("extra_shareType", shareType).putExtra("extra_news_image_path", imagePath);
        return Robolectric.buildActivity(ShareWithCommentActivity.class, it).setup().get();
    }

    @Test
    public void linkedInShareSignsInThenPostsTheComment() throws Exception {
        ShareWithCommentActivity share = open(0, null);
        // With no signed-in client, sending starts the sign-in screen for a result.
        share.mNavRightControl.performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(share).getNextStartedActivityForResult().intent;

        // the sign-in page sends the browser on to the app's callback
        LinkedInLoginActivity page = Robolectric.buildActivity(LinkedInLoginActivity.class, login).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // Handing the start URL to shouldOverrideUrlLoading plays the redirect that the sign-in
        // page sends the browser on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login.getStringExtra("extra_url"));
        // The token exchange (network) is not done inside the web view's callback on the UI thread.
        assertFalse(page.isFinishing());
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The size before sending marks the index at which the new post will appear.
        int posted = LinkedInApiClient.shared.size();
        // Returning RESULT_OK to the share screen resumes the send it began before sign-in.
        shadowOf(share).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> LinkedInApiClient.shared.size() > posted);
        // Element 1 of the posted entry must start with the title in 【】 followed by the article
        // URL.
        assertTrue(LinkedInApiClient.shared.get(posted)[1].startsWith(
                "【" + WebNewsActivityTest.TITLE_1001 + "】 http://news.example/article/1001.html"));
        assertEquals("1001", action(server, "shareNews").get("contentid"));
    }

    @Test
    public void aFailedWeiboShareOrALinkedInShareWithoutClientEndsTheLoadingWithTheFailure() throws Exception {
        String failure = RuntimeEnvironment.getApplication().getString(R.string.text_share_failure);
        // A set failure makes the Weibo call fail. The finally clears the static so later sends
        // work.
        AsyncWeiboRunner.failure = new WeiboException();
        try {
            open(1, null).mNavRightControl.performClick();
        } finally {
            AsyncWeiboRunner.failure = null;
        }
        ShadowLooper.idleMainLooper();
        // The loading dialog must be dismissed and the failure toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(failure, ShadowToast.getTextOfLatestToast());

        ShareWithCommentActivity share = open(0, null);
        share.mNavRightControl.performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        // Clearing the static client after sign-in has started leaves the send that follows the
        // result with no client.
        ShareWithCommentActivity.mLinkedIn.client = null;
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> share.isFinishing());
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqShareCarriesTheArticlesOneImage() throws Exception {
        // The last bundle handed to Tencent must carry the given image path as imageUrl.
        open(3, "http://images.example/pic/news/1001.png").mNavRightControl.performClick();
        Bundle params = Tencent.shared.get(Tencent.shared.size() - 1);
        assertEquals("http://images.example/pic/news/1001.png", params.getString("imageUrl"));
    }
}
