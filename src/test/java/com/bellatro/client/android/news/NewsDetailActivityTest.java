/*
 * Tests NewsDetailActivity against a NewsServer started and stopped around each test. It covers
 * the page HTML handed to the web view, collecting and uncollecting, and how collected items
 * appear in MainActivity's my-collection tab. It also covers an unknown news id and the JavaScript
 * bridge that opens LookImageActivity. open and waitForPage poll until the web view has received
 * page data or a toast shows. One test converts a NewsDetailBean to a list item without any
 * activity.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bellatro.client.android.news.LooperSteps.step;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.client.android.news.bean.NewsDetailBean;
import com.bellatro.client.android.news.fragment.HeadLineFragment;
import com.bellatro.client.android.news.helper.NewsBeanConverter;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the detail of a news item and waits until its page is handed to the web view or a toast shows. */
    public static ActivityController<NewsDetailActivity> open(int newsId, String siteId, int industryId) throws Exception {
        // The three extras name the item: the news id, the site id as a string and the industry
        // id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra(NewsDetailActivity.EXTRA_NEWS_ID, newsId)
                .putExtra(NewsDetailActivity.EXTRA_SITE_ID, siteId)
                .putExtra(NewsDetailActivity.EXTRA_INDUSTRY_ID, industryId);
        // Clears old toasts first, because the wait below stops as soon as any toast exists.
        ShadowToast.reset();
        return waitForPage(Robolectric.buildActivity(NewsDetailActivity.class, intent).setup());
    }

    static ActivityController<NewsDetailActivity> waitForPage(ActivityController<NewsDetailActivity> controller) throws Exception {
        ShadowWebView web = shadowOf(controller.get().webView);
        // Up to 100 rounds of 50 ms, about 5 s. The wait ends once page data reached the web view
        // or an error toast appeared.
        for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs work posted along with the page, such as closing the loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static List<Integer> collectedIds(HeadLineFragment tab) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < tab.getAdapter().getCount(); i++) {
            // Each adapter item is a LinksBean; ids are returned in adapter order, most recently
            // collected first, as a later assert shows.
            ids.add(((HeadLineAdapterBean.LinksBean) tab.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void openingANewsItemRendersItsTitleSiteAndBody() throws Exception {
        NewsDetailActivity detail = open(1001, "101", 11).get();
        ShadowWebView web = shadowOf(detail.webView);
        // The web view first loads a local loading page; the news HTML goes in afterwards through
        // loadDataWithBaseURL.
        assertEquals("file:///android_asset/news_loading.html", web.getLastLoadedUrl());
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(">科技资讯1：新品发布</p>"));
        assertTrue(html, html.contains("科技日报&nbsp;&nbsp;"));
        assertTrue(html, html.contains("<p>这是科技的正文第一段。</p>"));
        // Each image gets an onclick that calls the sqt bridge with its URL; the last test invokes
        // that method directly.
        assertTrue(html, html.contains("<img src=\"http://images.example/pic/content/1001.png\" onclick=\"sqt._j_inner_viewsource("));
        // The loading dialog has been closed by the time the page arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, detail.getTitleBar().navRightButton.getVisibility());
        // The long-click listener returns true, so the web view's own long-press handling doesn't
        // run.
        assertTrue(shadowOf(detail.webView).getOnLongClickListener().onLongClick(detail.webView)); // consumed
    }

    @Test
    public void collectingListsTheItemInMyCollectAndUncollectingRemovesItAlsoAfterRecreate() throws Exception {
        // Two detail screens are open at once. The first is collected, and its toast text is read
        // through the second because both share the same strings.
        ActivityController<NewsDetailActivity> first = open(1001, "101", 11);
        NewsDetailActivity second = open(1002, "104", 12).get();
        first.get().getTitleBar().navRightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // After recreate, waitForPage waits for the reloaded page before the collected flag is
        // checked.
        NewsDetailActivity firstAgain = waitForPage(first.recreate()).get();
        assertTrue(firstAgain.isCollected); // read back from SQLite
        // Clicking again uncollects the item, and the toast confirms it.
        firstAgain.getTitleBar().navRightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second.getString(R.string.collect_cancel), ShadowToast.getTextOfLatestToast());

        // No activity starts after MainActivity: its headline list's pull-to-refresh scroll posts
        // itself until the clock moves, so from here the looper runs in steps of time.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // Opens the my-collection tab, and step(300) lets its load run through time steps.
        main.findViewById(R.id.my_collect).performClick();
        step(300);
        HeadLineFragment tab = (HeadLineFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.MYCOLLECT_TAG);
        ListView list = tab.getListView();
        // The item uncollected just before is gone: the list is empty, and the empty view shows
        // its text.
        assertEquals(Arrays.asList(), collectedIds(tab));
        assertTrue(list.getEmptyView().isShown());
        assertEquals(main.getString(R.string.text_collect_empty), ((TextView) list.getEmptyView()).getText().toString());

        // Collecting from the still-open detail screens fills the tab's adapter with no looper run
        // in between, newest first, so 1002 comes before 1001.
        second.getTitleBar().navRightButton.performClick();
        firstAgain.getTitleBar().navRightButton.performClick();
        assertEquals(Arrays.asList(1002, 1001), collectedIds(tab));
        assertFalse(list.getEmptyView().isShown());
        // Clicking the first row opens its detail with the stored site id and industry id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1002, opened.getIntExtra(NewsDetailActivity.EXTRA_NEWS_ID, -1));
        assertEquals("104", opened.getStringExtra(NewsDetailActivity.EXTRA_SITE_ID));
        assertEquals(12, opened.getIntExtra(NewsDetailActivity.EXTRA_INDUSTRY_ID, -1));

        // Uncollecting 1002 removes only that row.
        second.getTitleBar().navRightButton.performClick();
        assertEquals(Arrays.asList(1001), collectedIds(tab));
        // The headline tab's loads land before its activity goes; its fragments leave the event bus,
        // and its industry poll (a Timer that outlives the activity) is stopped.
        step(1000);
        mainController.pause().stop().destroy();
        main.refreshTask.cancel();
    }

    @Test
    public void aCollectedDetailWithoutIndustryIdListsWithIndustryZero() {
        // The JSON has no industry id field, so Gson leaves that int at its default.
        NewsDetailBean detail = new Gson().fromJson("{\"id\":1001,\"articleName\":\"a\",\"hits\":3,\"websitId\":\"101\"}", NewsDetailBean.class);
        HeadLineAdapterBean.LinksBean item = NewsBeanConverter.toLinksBean(NewsBeanConverter.toEntity(detail));
        assertEquals(1001, item.getId());
        // Through the entity and back, the missing industry id lists as 0.
        assertEquals(0, item.getInId());
    }

    @Test
    public void anUnknownNewsIdShowsTheServerMessageAndTheScreenStaysUsable() throws Exception {
        // Id 9999 isn't served; the server's error message is shown as a toast and the loading
        // dialog closes.
        NewsDetailActivity detail = open(9999, "101", 11).get();
        assertEquals("资讯不存在: 9999", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
        // Nothing was loaded, so the collect button is invisible; it keeps its place in the title
        // bar.
        assertEquals(View.INVISIBLE, detail.getTitleBar().navRightButton.getVisibility());
        detail.findViewById(R.id.image_share_weixin_friend).performClick(); // no detail to share: ignored
        // The left navigation button still finishes the screen.
        detail.getTitleBar().navLeftButton.performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappingAnImageInThePageOpensTheImageViewer() throws Exception {
        NewsDetailActivity detail = open(1001, "101", 11).get();
        // Gets the object registered under "sqt", the name the page's onclick calls.
        Object bridge = shadowOf(detail.webView).getJavascriptInterface("sqt");
        // Found by name and parameter type on the bridge's runtime class.
        Method tap = bridge.getClass().getMethod("_j_inner_viewsource", String.class);
        // The web view lets the page call only methods marked for JavaScript.
        assertNotNull(tap.getAnnotation(JavascriptInterface.class));
        // Calls it the way the page would, with the tapped image's URL.
        tap.invoke(bridge, "http://images.example/pic/content/1001.png");
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(LookImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://images.example/pic/content/1001.png", viewer.getStringExtra(LookImageActivity.EXTRA_IMAGE_URL));
        // The viewer gets a one-entry list holding only the tapped image.
        assertEquals(Arrays.asList("http://images.example/pic/content/1001.png"),
                viewer.getStringArrayListExtra(LookImageActivity.EXTRA_IMAGE_URL_ARRAY));
    }
}
