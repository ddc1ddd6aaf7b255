/*
 * Drives the website tab of MainActivity and WebsiteListActivity under Robolectric against a
 * NewsServer started for each test. It checks what the screens show, the track events the server
 * records and the intents the screens start. startServer runs WelcomeActivity until IndustryCache
 * holds industries, then clears the welcome screen's start of MainActivity, so tests see only the
 * activities they start themselves. Every activity is built through start, which keeps its
 * controller so stopServer can destroy it before the server stops. indexOf, pageFor and cellNames
 * find pages and cells through the pager and its fragment manager, and lastEvent reads the
 * server's events newest first.
 */
package com.bellatro.client.android.news;

import static com.bellatro.client.android.news.LooperSteps.step;
import static com.bellatro.client.android.news.LooperSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean.IndustryTreeBean;
import com.bellatro.client.android.news.fragment.IndustryGridFragment;
import com.bellatro.client.android.news.fragment.IndustryTabFragment;
import com.bellatro.client.android.news.fragment.WebsiteListFragment;
import com.bellatro.client.android.news.industry.IndustryCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WebsitesTabTest {
    /**
     * Started anew in startServer for each test and stopped last in stopServer; lastEvent reads
     * the events it has recorded.
     */
    private NewsServer server;
    /**
     * Holds every controller built by start, in build order, so stopServer can tear down each
     * screen the test opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start();
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // Polls up to 100 times at 50 ms, about five seconds, until IndustryCache has any
        // industry. If none arrive, it stops waiting without failing and leaves the assertions to
        // fail later.
        for (int i = 0; i < 100 && IndustryCache.getIndustries(welcome).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The welcome screen's own start of MainActivity is taken off the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(welcome).getNextStartedActivity();
    }

    /** Destroys the screens, so their pages leave PagerFragmentRegistry. */
    @After
    public void stopServer() {
        // Pause, then stop, then destroy takes each screen through the usual teardown order.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void gridShowsTheIndustrysSitesAndACellOpensItsSiteList() throws Exception {
        // A click on the website button brings in the fragment tagged WEBSITE_TAG, and step(1000)
        // gives its pages time to be built before they are looked up.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.website).performClick();
        step(1000);
        IndustryTabFragment tab = (IndustryTabFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.WEBSITE_TAG);
        // The headline tab has built its pages under the same pager id: these stay grids.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            assertTrue(page instanceof IndustryGridFragment);
        }
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        // indexOf finds the 科技 page by its title rather than by a fixed position; its grid must
        // list these three site names in this order.
        assertEquals(Arrays.asList("科技日报", "极客公园", "云端观察"), cellNames(tab.getChildFragmentManager(), pager, indexOf(pager, "科技")));

        // A tap on a tab not built yet still reports its industry.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.indicator)).getChildAt(0);
        // The 医疗 tab is tapped before its page exists, and the event must still carry its code,
        // 0004.
        tabs.getChildAt(indexOf(pager, "医疗")).performClick();
        step(500);
        // lastEvent takes the newest event of this type, so an earlier tab event cannot satisfy
        // the check.
        assertEquals("0004", lastEvent("click_industry_websit_tab").get("rmtInId"));

        // The dropdown marks the current tab; picking 财经 moves there and counts it.
        tab.getView().findViewById(R.id.select_industry).performClick();
        assertTrue(tab.industryPopup.isShowing());
        GridView popupGrid = (GridView) tab.industryPopup.getContentView().findViewById(R.id.gridview);
        // The popup cell at the pager index of the current 医疗 page is rebuilt from the popup
        // adapter and must be the one marked selected.
        assertTrue(tab.industryPopup.getAdapter().getView(indexOf(pager, "医疗"), null, popupGrid)
                .findViewById(R.id.text_view).isSelected());
        int finance = indexOf(pager, "财经");
        // The popup grid is clicked at the 财经 pager index, so the picker cells and the pager pages
        // must share one order.
        popupGrid.performItemClick(null, finance, 0);
        step(500);
        assertFalse(tab.industryPopup.isShowing());
        assertEquals(finance, pager.getCurrentItem());
        // The single dropdown pick counts exactly one subscription for 0002.
        assertEquals(1, IndustryCache.getSubscribeCount(main, "0002"));
        assertEquals("0002", lastEvent("click_industry_websit_tab").get("rmtInId"));
        // 财经 has two sites, and the grid still shows a third cell with an empty title.
        assertEquals(Arrays.asList("财经周刊", "市场快讯", ""), cellNames(tab.getChildFragmentManager(), pager, finance));

        GridView grid = (GridView) pageFor(tab.getChildFragmentManager(), pager, finance).getView();
        // Clicks the second cell, position 1. The event must carry site id 105, and the
        // WebsiteListActivity it starts gets position 1 and the industry bean coded 0002.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        step(500);
        Map<String, String> click = lastEvent("click_industry_websit");
        assertEquals("0002", click.get("rmtInId"));
        assertEquals("105", click.get("websitid"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebsiteListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(WebsiteListActivity.EXTRA_POSITION, -1));
        assertEquals("0002", ((IndustryTreeBean) next.getSerializableExtra(WebsiteListActivity.EXTRA_INDUSTRY_TREE_BEAN)).getCode());
    }

    @Test
    public void websiteListShowsEachSitesNewsToTheEndAndThePopupSwitchesSite() throws Exception {
        IndustryTreeBean tech = null;
        // Keeps the cached industry coded 0001; the title check below confirms it is 科技.
        for (IndustryTreeBean industry : IndustryCache.getIndustries(RuntimeEnvironment.getApplication())) {
            tech = "0001".equals(industry.getCode()) ? industry : tech;
        }
        // Position 1 asks the list screen to open on its second site, as the current-item check
        // below confirms.
        Intent intent = new Intent().putExtra(WebsiteListActivity.EXTRA_INDUSTRY_TREE_BEAN, tech)
                .putExtra(WebsiteListActivity.EXTRA_POSITION, 1);
        WebsiteListActivity list = start(WebsiteListActivity.class, intent);
        // Passes only when all three site pages exist and report isEnd. A page the adapter has not
        // yet added comes back null from pageFor and counts as not done.
        waitFor(() -> {
            for (int i = 0; i < 3; i++) {
                Fragment page = pageFor(list.getSupportFragmentManager(), list.viewPager, i);
                if (page == null || !((WebsiteListFragment) page).isEnd()) {
                    return false;
                }
            }
            return true;
        });
        assertEquals("科技", list.getTitleBar().titleLabel.getText().toString());
        assertEquals(3, list.viewPager.getAdapter().getCount());
        assertEquals(1, list.viewPager.getCurrentItem());

        // Each site's page holds only that site's news, paged to the end: 24 in the industry.
        int total = 0;
        // Every row on page i must carry the id of site i in getWebsits, so the pages follow that
        // list's order; the three pages together hold 24 news.
        for (int i = 0; i < 3; i++) {
            WebsiteListFragment page = (WebsiteListFragment) pageFor(list.getSupportFragmentManager(), list.viewPager, i);
            for (int row = 0; row < page.getAdapter().getCount(); row++) {
                HeadLineAdapterBean.LinksBean news = (HeadLineAdapterBean.LinksBean) page.getAdapter().getItem(row);
                assertEquals(String.valueOf(tech.getWebsits().get(i).getId()), news.getWebSitId());
            }
            total += page.getAdapter().getCount();
        }
        assertEquals(24, total);

        WebsiteListFragment shown = (WebsiteListFragment) pageFor(list.getSupportFragmentManager(), list.viewPager, 1);
        // Row 0 is clicked with no view, and the detail intent must carry that row's news id under
        // extra_news_id.
        shown.getListView().performItemClick(null, 0, 0);
        HeadLineAdapterBean.LinksBean first = (HeadLineAdapterBean.LinksBean) shown.getAdapter().getItem(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getIntExtra("extra_news_id", -1));

        // The dropdown marks the current site; another chip switches the page and closes it.
        list.findViewById(R.id.select_industry).performClick();
        // The chips are the first child of the popup's content view; chip 1 is selected because
        // page 1 is current.
        ViewGroup chips = (ViewGroup) ((ViewGroup) list.websitePopup.getContentView()).getChildAt(0);
        assertTrue(chips.getChildAt(1).isSelected());
        // The chip switches the page and closes the popup at once, with no looper step needed.
        chips.getChildAt(2).performClick();
        assertFalse(list.websitePopup.isShowing());
        assertEquals(2, list.viewPager.getCurrentItem());

        // So does a tab tap.
        list.findViewById(R.id.select_industry).performClick();
        ((ViewGroup) ((ViewGroup) list.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(0).performClick();
        assertFalse(list.websitePopup.isShowing());
        assertEquals(0, list.viewPager.getCurrentItem());

        // Back closes the open popup and keeps the screen.
        list.findViewById(R.id.select_industry).performClick();
        assertTrue(list.websitePopup.isShowing());
        // onKeyDown returns true because it consumes Back to close the popup, and isFinishing
        // stays false.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(list.websitePopup.isShowing());
        assertFalse(list.isFinishing());
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent, or null
     * for none. The controller is recorded so stopServer can destroy the activity.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Returns the first position whose page title equals title; an unknown title fails the test at
     * once, with the title as the message.
     */
    private static int indexOf(ViewPager pager, String title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /** The page FragmentPagerAdapter added for position. */
    private static Fragment pageFor(FragmentManager manager, ViewPager pager, int position) {
        // Returns null while the adapter has not added that page, which the wait in the list test
        // relies on.
        return manager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /**
     * Reads text_title from each child view the GridView has created, so cells with empty titles
     * are counted too.
     */
    private static List<String> cellNames(FragmentManager manager, ViewPager pager, int position) {
        GridView grid = (GridView) pageFor(manager, pager, position).getView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        return names;
    }

    /**
     * Searches from the newest event backwards so the latest match wins; if nothing matches, it
     * fails and lists every recorded event.
     */
    private Map<String, String> lastEvent(String type) {
        List<Map<String, String>> events = server.getTrackEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.equals(events.get(i).get("type"))) {
                return events.get(i);
            }
        }
        throw new AssertionError(type + " not sent: " + events);
    }
}
