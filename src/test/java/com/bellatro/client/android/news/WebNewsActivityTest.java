/*
 * Tests WebNewsActivity, the article reader, against a NewsServer started and stopped around each
 * test. open builds the reader for the id list {1001, 1002} and waits until the HTML handed to
 * loadDataWithBaseURL contains TITLE_1001. Tests then act on the buttons, the share dialog, the ad
 * gallery and the page's sqt JavaScript interface, and check intents, stored data and the server's
 * actions. waitFor, html, action and TITLE_1001 are shared with the other test classes in this
 * package.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.bellatro.client.android.news.service.CollectionService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WebNewsActivityTest {
    /**
     * ShareWithCommentActivityTest also checks its shared text against this title.
     */
    static final String TITLE_1001 = "科技资讯1：新品发布";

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
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round. Unlike
     * NewsScreensTest.waitUntil, it fails the test if the condition is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String html(WebView web) {
        // Yields an empty string before any loadDataWithBaseURL call, so contains checks inside
        // waitFor can run from the start.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The last action of that name the server received, once it arrives. */
    static Map<String, String> action(NewsServer server, String name) throws InterruptedException {
        // First waits for any action with this name, then reduce((a, b) -> b) keeps the last one
        // in list order.
        waitFor(() -> server.getActions().stream().anyMatch(a -> name.equals(a.get("action"))));
        return server.getActions().stream().filter(a -> name.equals(a.get("action"))).reduce((a, b) -> b).get();
    }

    /** Article 1001 of industry 11, site 101, the first of {1001, 1002}, once its content is shown. */
    private WebNewsActivity open() throws InterruptedException {
        return open(reader().putExtra("extra_newsId", 1001));
    }

    private static Intent reader() {
        // No extra_newsId is set here. open(reader()) checks that the reader then starts from the
        // entry at extra_newsPositionAtArray.
        return new Intent(RuntimeEnvironment.getApplication(), WebNewsActivity.class).putExtra("extra_industyId", 11)
                .putExtra("extra_siteId", 101).putExtra("extra_newsArrayIds", new int[] { 1001, 1002 })
                .putExtra("extra_newsPositionAtArray", 0);
    }

    private static WebNewsActivity open(Intent it) throws InterruptedException {
        WebNewsActivity activity = Robolectric.buildActivity(WebNewsActivity.class, it).setup().get();
        // The first article's title appearing in the loaded HTML shows that its content has
        // arrived.
        waitFor(() -> html(activity.findViewById(R.id.web)).contains(TITLE_1001));
        return activity;
    }

    private static void tapShareItem(WebNewsActivity activity, int label) {
        // Opens the share dialog, finds the item whose text matches the label in the dialog's view
        // tree, and taps it.
        activity.findViewById(R.id.rl_share).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(label)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text equals the label, or
        // null. A miss makes the caller's performClick throw a NullPointerException.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheArticleFromTheServerAndNextShowsTheFollowingOne() throws Exception {
        WebNewsActivity activity = open();
        WebView web = activity.findViewById(R.id.web);
        // Each content image is wrapped with an onclick that passes the picture's URL to the sqt
        // bridge.
        assertTrue(html(web).contains("onclick=\"sqt._j_inner_viewsource('http://images.example/pic/content/1001.png');\""));

        // Next loads article 1002. As the last of the two ids, it hides the next button.
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> html(web).contains("财经资讯1：行业观察"));
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void theFirstOfTheListOpensWithoutItsOwnId() throws Exception {
        // Passes if open's wait for the first article's title succeeds.
        open(reader());
    }

    @Test
    public void aTapOnAnAdOpensThatAdAndLeavingEndsTheAdScroll() throws Exception {
        Set<Thread> before = NewsScreensTest.scrollThreads(WebNewsActivity.class);
        ActivityController<WebNewsActivity> controller = Robolectric.buildActivity(WebNewsActivity.class,
                reader().putExtra("extra_newsId", 1001)).setup();
        Gallery gallery = controller.get().findViewById(R.id.gallery);
        gallery.getAdapter().getView(1, null, gallery); // the next ad, made beside the one shown
        gallery.performItemClick(null, 0, gallery.getItemIdAtPosition(0));
        assertEquals("market://details?id=com.quadavik", shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // Exactly one new auto-scroll thread must belong to this reader. Destroying the reader
        // must let it end within 5 s.
        Set<Thread> started = NewsScreensTest.scrollThreads(WebNewsActivity.class);
        started.removeAll(before);
        assertEquals(1, started.size());
        controller.pause().stop().destroy();
        Thread scroll = started.iterator().next();
        scroll.join(5000);
        assertFalse(scroll.isAlive());
    }

    @Test
    public void collectSavesTheArticleAndPraiseReachesTheServer() throws Exception {
        WebNewsActivity activity = open();
        // Collecting stores the article, so CollectionService can read its title back by id 1001.
        activity.findViewById(R.id.rl_favourite).performClick();
        assertEquals(TITLE_1001, CollectionService.getServiceInstance(activity).queryOne(1001).mArticleName);

        activity.findViewById(R.id.rl_praise).performClick();
        // Praise reaches the server as an action carrying the industry id as inid and the article
        // id as newsid.
        Map<String, String> praise = action(server, "praise");
        assertEquals("11", praise.get("inid"));
        assertEquals("1001", praise.get("newsid"));
    }

    @Test
    public void tappingAnImageOfThePageOpensIt() throws Exception {
        WebNewsActivity activity = open();
        Object js = shadowOf((WebView) activity.findViewById(R.id.web)).getJavascriptInterface("sqt");
        // This is the method the HTML's onclick calls. It needs @JavascriptInterface to be
        // callable from the page.
        Method viewSource = js.getClass().getMethod("_j_inner_viewsource", String.class);
        assertNotNull(viewSource.getAnnotation(JavascriptInterface.class));

        // The image is saved to a file and handed out as ACTION_VIEW with type image/jpeg. The
        // file must not be empty.
        viewSource.invoke(js, "http://images.example/pic/content/1001.png");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertTrue(new java.io.File(view.getData().getPath()).length() > 0);
    }

    @Test
    public void weChatShareOpensTheCommentScreenWhichSendsTheCommentAndLinkAndReportsTheShare() throws Exception {
        WebNewsActivity activity = open();
        // The text_wechat_friend item opens the comment screen with the article's title and
        // content id as extras.
        tapShareItem(activity, R.string.text_wechat_friend);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareWithCommentActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(TITLE_1001, share.getStringExtra("extra_newsTitle"));
        assertEquals(1001, share.getIntExtra("extra_news_content_id", -1));

        ShareWithCommentActivity comment = Robolectric.buildActivity(ShareWithCommentActivity.class, share).setup().get();
        // The size before sending marks the index of the new request in WXAPIFactory.sent.
        int sent = WXAPIFactory.sent.size();
        comment.mNavRightControl.performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(sent);
        // The request targets WXSceneSession, its title starts with the bracketed article title,
        // and its page URL is built from industry 11 and article 1001.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.title.startsWith("【" + TITLE_1001 + "】"));
        assertEquals("http://news.example/sqt/wap/11/1001/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Sending also reports the share to the server with the content id.
        assertEquals("1001", action(server, "shareNews").get("contentid"));
    }

    @Test
    public void emailShareReportsTheArticlesContentId() throws Exception {
        // The email item reports the share as well, with the same content id.
        tapShareItem(open(), R.string.text_email);
        assertEquals("1001", action(server, "shareNews").get("contentid"));
    }
}
