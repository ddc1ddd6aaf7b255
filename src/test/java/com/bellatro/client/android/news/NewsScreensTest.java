/*
 * Drives the older news screens under Robolectric against a NewsServer that is started before each
 * test and stopped after it. Setup clears the singleton fields of NewsAppServiceImpl and
 * IndustryClickService by reflection, fetches the industry tree once, then clears the news service
 * again, so the screens get a fresh service that has only what that fetch left behind. Each test
 * builds activities, sets the top-article gallery's animation to zero and polls with waitUntil
 * until lists, pagers or threads reach the expected state, then asserts. Helpers reach the wrapped
 * NewsAdapter, the list footer and the auto-scroll threads of a screen.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellatro.client.android.news.adapter.WebSiteGridAdapter;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.widget.NewsAdapter;
import com.bellatro.client.android.news.widget.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.widget.TopAticleGalleryAdapter.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.NewsServer;

/** The older news screens (issue 13) against the stand-in news server. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    private NewsServer server;

    /**
     * The industry tree is fetched once (so it is on disk), then the services start afresh, as in
     * a new process: the screens must find their industry in the disk cache and stay open.
     */
    @Before
    public void start() throws Exception {
        server = NewsServer.start();
        // Clearing both singletons first keeps services built by an earlier test out of this one.
        // reset needs each class to have a static field named instance.
        reset(NewsAppServiceImpl.class);
        reset(IndustryClickService.class);
        // The latch lets setup block until the tree request reports completion through its
        // callback. The assertTrue fails setup if that takes more than 20 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        NewsAppServiceImpl.getServiceInstance(RuntimeEnvironment.getApplication()).doGetIndustryTree(new SimpleDataCallback<JSONObject>() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Dropping the instance again makes the screens build a new service, which has only the
        // stored tree to go on.
        reset(NewsAppServiceImpl.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void randomModeLoadsPagesUntilRcAndAPullReloadsPageOne() throws Exception {
        NewsActivity activity = startNews(new Intent().putExtra("extra_industryId", 11));
        stillClock(activity);
        final ListView list = (ListView) activity.findViewById(R.id.list);
        assertFalse(activity.isFinishing());
        // The title comes from looking up id 11 in the industry data. A failed lookup shows up
        // here or as a finishing activity.
        assertEquals("科技", activity.mLabelTitle.getText().toString());
        // The first page holds 20 items. The footer is the load-more view, and it stays while more
        // items remain.
        waitUntil(() -> news(list).getCount() == 20);
        assertEquals(1, list.getFooterViewsCount());

        // Clicking the footer asks for the next page, which brings the total to 24.
        footer(list).performClick();
        waitUntil(() -> news(list).getCount() == 24);
        // 24 of rc 24: the footer (load more) is gone
        assertEquals(0, list.getFooterViewsCount());
        Thread.sleep(300); // the load's end is reported after its items

        // A downward drag from y 5 to 650 over 500 ms. Every event shares one down time, so the
        // list sees a single gesture. A pull this long is expected to reload page one.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 100, 650, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 650, 0));
        // The reload replaces the 24 items with page one's 20, so the footer comes back.
        waitUntil(() -> news(list).getCount() == 20);
        assertEquals(20, news(list).getCount());
        assertEquals(1, list.getFooterViewsCount());
    }

    /** The top articles' pictures (16 pixels wide) on a screen as wide: shown as they come. */
    @Test
    @Config(qualifiers = "w16dp-mdpi")
    public void aTopArticlePictureAsWideAsTheScreenIsShown() throws Exception {
        NewsActivity activity = startNews(new Intent().putExtra("extra_industryId", 11));
        stillClock(activity);
        final Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // waitUntil gives up silently after its rounds, so the lines that follow are what fail on
        // a timeout.
        waitUntil(() -> gallery.getAdapter().getCount() > 0);
        // Building view 0 by hand starts its picture load. The test then waits for the
        // R.id.tag_bitmap tag that the load sets on the ImageView.
        final ImageView image = (ImageView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.image);
        waitUntil(() -> image.getTag(R.id.tag_bitmap) != null);
        // On a 16 dp screen at mdpi (16 px) the 16 px picture already fits, and the bitmap handed
        // to the view must not be recycled.
        assertFalse(((Bitmap) image.getTag(R.id.tag_bitmap)).isRecycled());
    }

    @Test
    public void siteModeListsThatSitesNewsUnderItsLogoAndATapOpensTheReader() throws Exception {
        // Adding site 102 and news type 1 narrows the list to that site's news: eight items on one
        // page.
        NewsActivity activity = startNews(new Intent().putExtra("extra_industryId", 11).putExtra("extra_siteId", 102)
                .putExtra("extr_news_type", 1));
        final ListView list = (ListView) activity.findViewById(R.id.list);
        waitUntil(() -> news(list).getCount() == 8);
        for (int i = 0; i < 8; i++) {
            assertEquals(102, news(list).getItem(i).mWebSiteId);
        }
        // In this mode the header shows the site's logo image instead of the text title.
        assertEquals(View.VISIBLE, activity.mLabelImage.getVisibility());
        assertEquals(View.GONE, activity.mLabelTitle.getVisibility());

        // a tap opens the reader with the list's ids and the tapped one's place among them
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 2);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(8, reader.getIntArrayExtra("extra_newsArrayIds").length);
        assertEquals(2, reader.getIntExtra("extra_newsPositionAtArray", -1));
        assertEquals(news(list).getItem(2).mId, reader.getIntExtra("extra_newsId", -1));
    }

    @Test
    public void sitesAreSortedByClicksAndATapOpensThatSitesNews() throws Exception {
        // clicks on a site of another industry come first in the click records
        IndustryClickService clicks = IndustryClickService.getServiceInstance(RuntimeEnvironment.getApplication());
        clicks.addCount(new IndustryClickCountBean(101, 1, 2));
        clicks.addCount(new IndustryClickCountBean(101, 1, 2));
        ActivityController<IndustryWebSitesActivity> controller = Robolectric.buildActivity(IndustryWebSitesActivity.class,
                new Intent().putExtra("extra_industryId", 12)).setup();
        IndustryWebSitesActivity activity = controller.get();
        stillClock(activity);
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        WebSiteGridAdapter sites = (WebSiteGridAdapter) grid.getAdapter();
        assertFalse(activity.isFinishing());
        // Industry 12 has two sites. With no clicks of its own yet, 104 comes first.
        assertEquals(2, sites.getCount());
        assertEquals(104, sites.getItem(0).mId);

        // Tapping position 1 (site 105) opens that site's news list in site mode and, as the check
        // after resume shows, records a click for it.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(105, next.getIntExtra("extra_siteId", -1));
        assertEquals(12, next.getIntExtra("extra_industryId", -1));
        assertEquals(NewsActivity.EXTRA_INT_NEWS_SITE, next.getIntExtra("extr_news_type", -1));

        // Pausing and resuming makes the grid sort again from the click records, so 105, now with
        // one click, moves ahead of 104.
        controller.pause().resume();
        assertEquals(105, sites.getItem(0).mId);
        assertEquals(104, sites.getItem(1).mId);
    }

    @Test
    public void newsSiteShowsOnePagePerPlateEachWithItsOwnNewsAlsoWhenRecreated() throws Exception {
        ActivityController<NewsSiteActivity> controller = Robolectric.buildActivity(NewsSiteActivity.class,
                new Intent().putExtra("extra_industryId", 11).putExtra("extra_siteId", 101)).setup();
        assertPlatesShowTheSitesNews(controller.get());
        // the system makes the screen and its plate pages anew, e.g. after a rotation
        controller.recreate();
        // The check runs again on the recreated activity to make sure the restored plate pages
        // still load their own news.
        assertPlatesShowTheSitesNews(controller.get());
    }

    private static void assertPlatesShowTheSitesNews(final NewsSiteActivity activity) throws Exception {
        stillClock(activity);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Waits until the adapter reports two plates and the fragment manager holds two fragments,
        // because the loop below walks the fragments rather than the pager.
        waitUntil(() -> pager.getAdapter().getCount() == 2 && activity.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals("要闻", pager.getAdapter().getPageTitle(0));
        assertEquals("动态", pager.getAdapter().getPageTitle(1));

        // Collecting ids across both plates shows that each page got different news: any duplicate
        // would leave fewer than 8.
        final Set<Integer> ids = new HashSet<Integer>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            final ListView list = (ListView) fragment.getView().findViewById(R.id.list);
            waitUntil(() -> news(list).getCount() == 4);
            for (int i = 0; i < 4; i++) {
                ids.add(news(list).getItem(i).mId);
                assertEquals(101, news(list).getItem(i).mWebSiteId);
            }
        }
        // the site's eight news, four on each plate's page
        assertEquals(8, ids.size());
    }

    @Test
    public void aTopArticleBoundAgainWhileItsPictureLoadsIsFetchedOncePerView() throws Exception {
        // Going by its use here, requests for paths under /pic/ are held until release() and
        // counted. This lets the second addAll run while the first picture is still loading.
        HeldPictures pictures = new HeldPictures(server, "/pic/");
        try {
            TopAticleGalleryAdapter gallery = new TopAticleGalleryAdapter(Robolectric.buildActivity(Activity.class).setup().get());
            JSONArray top = new JSONArray("[{\"id\":1001,\"contentid\":1001,\"pic\":\"/pic/news/1001.png\"}]");
            gallery.addAll(TopAticleGalleryAdapterBean.convert(top));
            pictures.awaitHeld();
            // the article comes again: its view is bound to it once more and a second view is made
            gallery.addAll(TopAticleGalleryAdapterBean.convert(top));
            pictures.release();
            // Once at least two requests have arrived, the two-second sleep gives any extra
            // request time to come in. The exact count of 2, one per view, is checked after that.
            waitUntil(() -> pictures.count() >= 2);
            Thread.sleep(2000);
            assertEquals(2, pictures.count());
            gallery.recycleResouces();
        } finally {
            pictures.stop();
        }
    }

    @Test
    public void leavingTheNewsOrSiteScreenEndsItsTopArticleScroll() throws Exception {
        // Scroll threads that earlier tests left alive are recorded first, so only this test's
        // threads are counted.
        final Set<Thread> before = scrollThreads(NewsActivity.class);
        before.addAll(scrollThreads(NewsSiteActivity.class));
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class,
                new Intent().putExtra("extra_industryId", 11)).setup();
        ActivityController<NewsSiteActivity> site = Robolectric.buildActivity(NewsSiteActivity.class,
                new Intent().putExtra("extra_industryId", 11).putExtra("extra_siteId", 101)).setup();
        stillClock(news.get());
        stillClock(site.get());
        final Set<Thread> started = new HashSet<Thread>();
        // Keeps collecting until one new thread from each screen has been seen. The set
        // accumulates, so a thread found once stays counted.
        waitUntil(() -> {
            started.addAll(scrollThreads(NewsActivity.class));
            started.addAll(scrollThreads(NewsSiteActivity.class));
            started.removeAll(before);
            return started.size() == 2;
        });
        assertEquals(2, started.size());
        // a touch that the list takes over ends in a cancel, not an up
        View gallery = news.get().findViewById(R.id.gallery);
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        // Destroying each screen must end its thread. join waits up to 5 s before the liveness
        // check.
        news.pause().stop().destroy();
        site.pause().stop().destroy();
        for (Thread thread : started) {
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void loadMoreOfflineTwiceShowsThatPagesCachedCopyOnce() throws Exception {
        // pages 1 and 2 reach the cache
        NewsActivity activity = startNews(new Intent().putExtra("extra_industryId", 11));
        stillClock(activity);
        ListView first = (ListView) activity.findViewById(R.id.list);
        waitUntil(() -> news(first).getCount() == 20);
        footer(first).performClick();
        waitUntil(() -> news(first).getCount() == 24);

        // A second screen for the same industry now has both pages in the cache.
        activity = startNews(new Intent().putExtra("extra_industryId", 11));
        stillClock(activity);
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Also waits for the footer, which is there only while more pages remain.
        waitUntil(() -> news(list).getCount() == 20 && list.getFooterViewsCount() == 1);
        Thread.sleep(300); // the load's end is reported after its items
        // the server goes away, and the proxy leads nowhere
        int port = server.getPort();
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The cached page 2 appears as soon as the footer is clicked. The count must still be 24
        // after the second click, so the cached copy is added only once.
        for (int i = 0; i < 2; i++) {
            footer(list).performClick();
            assertEquals(24, news(list).getCount());
            // The pause gives the failing request time to end and the looper time to deliver its
            // result before the next click.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
        }
        // A new server is started so that @After has one to stop.
        server = NewsServer.start();
    }

    @Test
    public void pickerReturnsTheChosenIndustryId() throws Exception {
        Activity picker = Robolectric.buildActivity(NewsIndustryListActivity.class, new Intent()
                .putExtra("Base_Extra_ParentActivityClassName", NewsActivity.class.getName())).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.list);
        // Four rows are expected. Row 1 is the industry with id 12.
        waitUntil(() -> list.getCount() == 4);
        assertEquals("财经", list.getItemAtPosition(1));

        // Choosing the row finishes the picker with RESULT_OK and the chosen id in
        // extra_industryId.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(12, shadowOf(picker).getResultIntent().getIntExtra("extra_industryId", -1));
    }

    private static NewsActivity startNews(Intent intent) {
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    /**
     * The test clock stands still while the looper runs, so a gallery animation would never end:
     * here the timed scroll of the top-article gallery moves at once.
     */
    private static void stillClock(Activity activity) {
        ((Gallery) activity.findViewById(R.id.gallery)).setAnimationDuration(0);
    }

    /** The auto-scroll threads of that screen alive now. */
    static Set<Thread> scrollThreads(Class<?> screen) {
        final Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches threads whose class is declared inside the screen class, named or anonymous.
            // A plain Thread running a Runnable would not match.
            if (thread.getClass().getEnclosingClass() == screen) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static NewsAdapter news(ListView list) {
        // The list wraps its NewsAdapter in a HeaderViewListAdapter because it has header and
        // footer views.
        return (NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View footer(ListView list) {
        // The footer is the last position of the wrapping adapter, so getView there returns the
        // footer view. This assumes a footer is present.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static void reset(Class<?> singleton) throws Exception {
        // Nulls the static instance field so the next getServiceInstance call builds a new object.
        // It throws NoSuchFieldException if the class has no such field.
        java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about 10 s), running queued main-looper tasks each
        // round. It returns without failing on a timeout, so the caller's assertions report it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One final idle delivers any task posted by the work that just made the condition true.
        ShadowLooper.idleMainLooper();
    }
}
