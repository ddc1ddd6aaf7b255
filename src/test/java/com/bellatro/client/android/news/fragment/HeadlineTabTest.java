/*
 * Each test starts a NewsServer and runs WelcomeActivity until IndustryCache has industries. It
 * then builds MainActivity and waits until the headline pager has its adapter and its first two
 * pages hold news and are idle. Most tests act on page 0, kept as recommended. page reads pages
 * straight from the pager adapter, tracked scans all recorded events for a type and key value, and
 * newsId reads an id from recommended's adapter. Teardown waits for every page's load to end
 * before it destroys the activity and stops the server.
 */
package com.bellatro.client.android.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.bellatro.client.android.news.LooperSteps.step;
import static com.bellatro.client.android.news.LooperSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.news.MainActivity;
import com.bellatro.client.android.news.NewsDetailActivity;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.WebContentActivity;
import com.bellatro.client.android.news.WelcomeActivity;
import com.bellatro.client.android.news.bean.BannerBean;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.widget.ImageGalleryViewPagerLayout;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.NewsServer;

/**
 * The headline tab against the stand-in news server: industry tabs and picker, the news list with
 * refresh and load-more, the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineTabTest {
    /**
     * aServerErrorLeavesTheListUsable replaces this with a new server, and that one is the server
     * stop shuts down.
     */
    private NewsServer server;
    /**
     * aNewMainScreenMakesItsOwnPages replaces this, so stop destroys whichever screen was built
     * last.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private IndustryPagerFragment pager;
    /**
     * Page 0 of the first MainActivity; it keeps pointing there even after a test rebuilds the
     * screen.
     */
    private IndustryNewsFragment recommended;

    @Before
    public void start() throws Exception {
        server = NewsServer.start();
        // Start-up loads the industries first, as the welcome screen does.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The headline tabs are built from the cached industries, so those must be loaded first.
        waitFor(() -> !IndustryCache.getIndustries(welcome).isEmpty());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (IndustryPagerFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.HEADLINE_TAG);
        // pagerAdapter starts out null, and pages can only be read from it once it is set.
        waitFor(() -> pager.pagerAdapter != null);
        recommended = page(0);
        IndustryNewsFragment next = page(1);
        // Both of the first two pages must hold news and be idle, so no test starts while a
        // start-up load is still running.
        waitFor(() -> recommended.adapter != null && recommended.adapter.getCount() > 0 && !recommended.isLoading()
                && next.adapter != null && next.adapter.getCount() > 0 && !next.isLoading());
    }

    @After
    public void stop() throws Exception {
        // Loads still running would reach these pages after the activity is gone: let them end.
        for (Fragment news : pager.getChildFragmentManager().getFragments()) {
            // Each child fragment is cast to IndustryNewsFragment, so only such pages may sit
            // under the pager.
            waitFor(() -> !((IndustryNewsFragment) news).isLoading());
        }
        // Half a second more lets work already posted to the looper run before teardown.
        step(500);
        controller.pause().stop().destroy();
        server.stop();
    }

    private IndustryNewsFragment page(int index) {
        return (IndustryNewsFragment) pager.pagerAdapter.getItem(index);
    }

    /**
     * Matches any recorded event, not only the newest, whose type and key value both equal the
     * given ones. Values are compared as strings, so ids are passed as strings such as "0002".
     */
    private boolean tracked(String type, String key, String value) {
        for (Map<String, String> event : server.getTrackEvents()) {
            if (type.equals(event.get("type")) && value.equals(event.get(key))) {
                return true;
            }
        }
        return false;
    }

    private int newsId(int position) {
        // The position is an adapter row, so list header views are not counted.
        return ((HeadLineAdapterBean.LinksBean) recommended.adapter.getItem(position)).getId();
    }

    @Test
    public void tabsFollowTheIndustriesAndTabOrPickerMovesThePager() throws Exception {
        // The first child of the indicator holds one view per tab, in pager order, starting with
        // 推荐.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.indicator)).getChildAt(0);
        String[] names = { "推荐", "科技", "财经", "汽车", "医疗" };
        assertEquals(names.length, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }

        // The drop-down opens the picker; a tab tap moves the pager, is tracked and closes it.
        pager.getView().findViewById(R.id.select_industry).performClick();
        assertTrue(pager.industryPopup.isShowing());
        // The arrow's drawable resource shows the popup state: icon_drop_up while it is open,
        // icon_drop_down once it is closed.
        assertEquals(R.drawable.icon_drop_up, shadowOf(pager.arrowView.getDrawable()).getCreatedFromResId());
        // Tab 2 is 财经, and its event carries 0002.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertFalse(pager.industryPopup.isShowing());
        assertEquals(R.drawable.icon_drop_down, shadowOf(pager.arrowView.getDrawable()).getCreatedFromResId());
        // The event is checked with waitFor because it may reach the server only after the click
        // returns.
        waitFor(() -> tracked("click_index_industry_tab", "rmtInId", "0002"));

        // Picking 医疗 in the picker moves there, counts its use and is tracked.
        pager.getView().findViewById(R.id.select_industry).performClick();
        GridView grid = (GridView) pager.industryPopup.getContentView().findViewById(R.id.gridview);
        // Position 4 in the picker grid is 医疗, the same index as its tab, so the picker and the
        // tabs share one order.
        grid.performItemClick(null, 4, 4);
        assertFalse(pager.industryPopup.isShowing());
        assertEquals(4, pager.viewPager.getCurrentItem());
        // The picker pick counts one subscription for 0004.
        assertEquals(1, IndustryCache.getSubscribeCount(activity, "0004"));
        waitFor(() -> tracked("click_index_industry_tab", "rmtInId", "0004"));

        // 医疗 has five news and no banner: no header, and the empty page 2 ends the list.
        IndustryNewsFragment medical = page(4);
        // Five news and then an empty second page set isEnd; zero header views means there is no
        // banner.
        waitFor(() -> medical.adapter != null && medical.adapter.getCount() == 5 && medical.isEnd());
        assertEquals(0, medical.getListView().getHeaderViewsCount());
    }

    @Test
    public void refreshShowsThePageOneAndTheFooterLoadsMoreUntilTheEnd() throws Exception {
        // Page one holds 20 rows, with news 1050 at row 0.
        assertEquals(20, recommended.adapter.getCount());
        assertEquals(1050, newsId(0));

        // Each footer click appends one more page below the rows already there; row 20 starts the
        // second page, with id 1030.
        recommended.footerView.performClick();
        waitFor(() -> recommended.adapter.getCount() == 40 && !recommended.isLoading());
        assertEquals(1030, newsId(20));
        assertEquals(1, recommended.getListView().getFooterViewsCount());

        recommended.footerView.performClick();
        // The second click adds only ten rows, 40 to 50, and the third finds no more news, so the
        // list ends and loses its footer.
        waitFor(() -> recommended.adapter.getCount() == 50 && !recommended.isLoading());
        recommended.footerView.performClick();
        waitFor(() -> recommended.isEnd() && !recommended.isLoading());
        // Gives the looper a moment before the rows and the footer are counted.
        step(100);
        assertEquals(50, recommended.adapter.getCount());
        assertEquals(0, recommended.getListView().getFooterViewsCount());
    }

    @Test
    public void aRowReusedForANewsWithoutTitleOrSourceShowsNeither() throws Exception {
        ListView list = recommended.getListView();
        View row = recommended.adapter.getView(0, null, list);
        recommended.adapter.addItem(new HeadLineAdapterBean.LinksBean());
        // Row 0 is rendered first to get a filled view, then an empty LinksBean is rendered into
        // that same view. The adapter must reuse the view and clear row 0's title and source
        // rather than keep them.
        assertEquals(row, recommended.adapter.getView(recommended.adapter.getCount() - 1, row, list));
        assertEquals("", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.text_src)).getText().toString());
    }

    @Test
    public void tappingANewsItemOpensItsDetail() throws Exception {
        ListView list = recommended.getListView();
        // Position getHeaderViewsCount() is the first news row past the banner header: news 1050
        // from site 103 in industry 11.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1050, intent.getIntExtra(NewsDetailActivity.EXTRA_NEWS_ID, -1));
        assertEquals("103", intent.getStringExtra(NewsDetailActivity.EXTRA_SITE_ID));
        assertEquals(11, intent.getIntExtra(NewsDetailActivity.EXTRA_INDUSTRY_ID, -1));
    }

    @Test
    public void bannerShowsTheServersBannersScrollsAndOpensThem() throws Exception {
        waitFor(() -> recommended.imageGallery != null);
        ImageGalleryViewPagerLayout gallery = recommended.imageGallery;
        assertEquals(1, recommended.getListView().getHeaderViewsCount());
        // One indicator dot per banner: two.
        assertEquals(2, ((ViewGroup) gallery.findViewById(R.id.indicatorGroup)).getChildCount());

        // The current page is banner 1 (type 1): a tap is tracked and opens its url.
        int first = gallery.viewPager.getCurrentItem();
        // Pager positions run past the number of images, so the image for a position is found
        // modulo imageViews.size().
        View current = gallery.imageViews.get(first % gallery.imageViews.size());
        // The tag_bean tag holds the banner bean behind each image.
        assertEquals(1, ((BannerBean.LinksBean) current.getTag(R.id.tag_bean)).getId());
        current.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/special/1.html", web.getStringExtra(WebContentActivity.EXTRA_URL));
        waitFor(() -> tracked("click_banner", "bannerId", "1"));

        // Three seconds later banner 2 (type 0) shows; a tap opens its news.
        waitFor(() -> gallery.viewPager.getCurrentItem() == first + 1);
        // first + 1 maps to the second banner, whose tap opens news 1050 from site 103.
        gallery.imageViews.get((first + 1) % gallery.imageViews.size()).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1050, detail.getIntExtra(NewsDetailActivity.EXTRA_NEWS_ID, -1));
        assertEquals("103", detail.getStringExtra(NewsDetailActivity.EXTRA_SITE_ID));

        // A touch pauses the auto-scroll.
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN with no ACTION_UP after it; four seconds later, past the three-second
        // interval, the page has not moved.
        gallery.viewPager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        step(4000);
        assertEquals(first + 1, gallery.viewPager.getCurrentItem());

        // Swiped on, then refreshed: the new pictures show from the first dot and page on again.
        gallery.viewPager.setCurrentItem(first + 4);
        step(1000);
        View old = gallery.imageViews.get(0);
        recommended.refresh();
        // A new view at index 0 shows the refresh rebuilt the banner images.
        waitFor(() -> gallery.imageViews.get(0) != old && !recommended.isLoading());
        step(1000);
        assertEquals(first, gallery.viewPager.getCurrentItem());
        assertEquals(gallery.viewPager, gallery.imageViews.get(first % gallery.imageViews.size()).getParent());
        assertEquals(R.drawable.reg_pager_indicator, shadowOf(((ImageView) ((ViewGroup) gallery
                .findViewById(R.id.indicatorGroup)).getChildAt(0).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        waitFor(() -> gallery.viewPager.getCurrentItem() == first + 1);

        // Off the screen the banner pages on no more.
        ((ViewGroup) gallery.viewPager.getParent()).removeView(gallery.viewPager);
        // With viewPager detached from its parent, four seconds pass and the page stays at first +
        // 1.
        step(4000);
        assertEquals(first + 1, gallery.viewPager.getCurrentItem());
    }

    @Test
    public void aServerErrorLeavesTheListUsable() throws Exception {
        // The proxy keeps pointing at the stopped server, so requests fail.
        String host = System.getProperty("http.proxyHost");
        // Saved before stop and written back after it, so requests still go through the proxy to
        // the stopped server's address.
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);

        recommended.refresh();
        // Waits until three retries are used and loading has ended. The refresh indicator must
        // then be off, and the 20 rows already loaded must still be there.
        waitFor(() -> recommended.retryCount == 3 && !recommended.isLoading());
        step(1000);
        assertFalse(recommended.ptrFrame.isRefreshing());
        assertEquals(20, recommended.adapter.getCount());

        // A later refresh works; recommended news go to the top.
        server = NewsServer.start();
        recommended.refresh();
        // After recovery the refresh leaves 40 rows, with news 1050 again at row 0.
        waitFor(() -> recommended.adapter.getCount() == 40 && !recommended.isLoading());
        assertEquals(1050, newsId(0));

        // A success without data (as past the last page) ends the load and the list.
        recommended.showLoading(false);
        // The callback is driven directly with code 0 and null data and a null second argument,
        // with no request made.
        new IndustryNewsCallback(recommended).onSuccess(new ApiResponse(new JSONObject("{\"code\":0,\"data\":null}")), null);
        assertFalse(recommended.isLoading());
        assertTrue(recommended.isEnd());
    }

    @Test
    public void aNewMainScreenMakesItsOwnPages() throws Exception {
        // Destroys the first screen and builds another. Its headline pager must hand out a page
        // other than recommended, and that page loads its own 20 rows.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        pager = (IndustryPagerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.HEADLINE_TAG);
        waitFor(() -> pager.pagerAdapter != null);
        assertNotSame(recommended, page(0));
        waitFor(() -> page(0).adapter != null && page(0).adapter.getCount() == 20 && !page(0).isLoading());
    }
}
