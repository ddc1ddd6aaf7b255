/*
 * Tests MainActivity's three tabs (headline, website and my collection), with a NewsServer that a
 * test may start and the @After stops. startMain first runs WelcomeActivity, so the industry cache
 * is filled before MainActivity opens. Tests that run without a server check the empty state and
 * the retry timer. Other checks cover which fragment is shown, restoring after recreate, Back
 * closing the industry popup before asking to exit, and a banner load that ends after the screen
 * is destroyed. The helpers poll the main looper with short sleeps because loads run on other
 * threads.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.news.fragment.IndustryPagerFragment;
import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.ui.LocalDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The headline indicator's labels: one leading tab, then the server's four industries in
     * server order.
     */
    private static final List<String> HEADLINE_TABS = Arrays.asList("推荐", "科技", "财经", "汽车", "医疗");
    private NewsServer server;

    @After
    public void stopServer() {
        // The server is null when a test ran without one.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startUpFillsTheIndustryCacheAndTheHeadlineTabShowsTheIndustries() throws Exception {
        MainActivity main = startMain().get();
        assertEquals(HEADLINE_TABS, tabs(main, MainActivity.HEADLINE_TAG));
        // The welcome screen's load stored the server's four industries under "industryTree" in
        // LocalDataStore.
        assertEquals(4, new LocalDataStore(main).loadJson().getJSONArray("industryTree").length());
    }

    @Test
    public void tabsShowOneFragmentAndTheTabIsRestoredAfterRecreate() throws Exception {
        // No server and no industries: the tab fragments stay empty while the retry timer runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        click(first, R.id.website);
        assertShown(first, MainActivity.WEBSITE_TAG, R.string.web_site);
        click(first, R.id.my_collect);
        assertShown(first, MainActivity.MYCOLLECT_TAG, R.string.my_colleciton);
        // A tab's view made again without onDestroy (as back from the back stack) keeps one
        // event bus registration.
        Fragment headline = first.getSupportFragmentManager().findFragmentByTag(MainActivity.HEADLINE_TAG);
        // Detaching and attaching rebuilds the fragment's view without destroying the fragment.
        // commitNow applies each step at once, so the attach sees the detach done.
        first.getSupportFragmentManager().beginTransaction().detach(headline).commitNow();
        first.getSupportFragmentManager().beginTransaction().attach(headline).commitNow();
        assertTrue(headline.getView() != null);

        // recreate saves state, destroys the activity and builds a new one from that state; idling
        // runs the work the restored fragments post.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The restored fragments are the tabs: none is added again beside them.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
        // The tab chosen before recreate, my collection, is still the shown one, with its title.
        assertShown(controller.get(), MainActivity.MYCOLLECT_TAG, R.string.my_colleciton);
        click(controller.get(), R.id.website);
        assertShown(controller.get(), MainActivity.WEBSITE_TAG, R.string.web_site);
        // Both instances' timers are cancelled, since the first instance's timer can still run
        // after that activity is gone.
        stopRetrying(first);
        stopRetrying(controller.get());
    }

    @Test
    public void backClosesTheOpenPopupElseAsksAndOkFinishes() throws Exception {
        MainActivity main = startMain().get();
        IndustryPagerFragment headline = (IndustryPagerFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.HEADLINE_TAG);
        // Opens the industry popup from the headline tab.
        headline.getView().findViewById(R.id.select_industry).performClick();
        assertTrue(headline.industryPopup.isShowing());

        // The first Back closes only the popup: no dialog may be showing afterwards.
        pressBack(main);
        assertFalse(headline.industryPopup.isShowing());
        // Passes if no dialog was ever created or the latest one is hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // With the popup gone, the second Back opens the exit dialog, and the activity stays.
        pressBack(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出吗?", ((TextView) exit.findViewById(R.id.text_message)).getText().toString());
        assertFalse(main.isFinishing());
        // The key's release must not pop the tab fragments off the back stack.
        assertTrue(headline.isAdded());
        // The dialog's positive button is what finishes the activity.
        exit.findViewById(R.id.btn_positive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedIndustryLoadKeepsRetryingAndTheTabsRebuildOnceTheServerAnswers() throws Exception {
        // No server: the first load fails and closes the loading dialog, the activity stays.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 10 s for a dialog that exists and is hidden, meaning the loading dialog was
        // closed after the failed load. waitFor doesn't fail on timeout, so the asserts after it
        // do.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(IndustryCache.getIndustries(main).isEmpty());
        assertFalse(main.isFinishing());

        // Ticks come every connect timeout + 1 s: one loads the industries, the next posts SimpleItem.
        server = NewsServer.start();
        // Polls up to 30 s until the headline indicator gets labels; the assert below then checks
        // the exact list.
        waitFor(() -> !tabs(main, MainActivity.HEADLINE_TAG).isEmpty(), 30);
        assertEquals(HEADLINE_TABS, tabs(main, MainActivity.HEADLINE_TAG));
        // The website tab shows one label per industry, without the extra leading label the
        // headline tab has.
        assertEquals(4, tabs(main, MainActivity.WEBSITE_TAG).size());
    }

    @Test
    public void loadsThatEndAfterTheScreenIsClosedAreDropped() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        // Holds the first banner request, so it can finish only after the activity is destroyed.
        HeldPictures banners = new HeldPictures(server, "/news/loadTopNewsAticles");
        try {
            // Steps the looper in time until the proxy has counted the banner request, which it
            // counts before holding it.
            LooperSteps.waitFor(() -> banners.count() > 0);
            // The activity is destroyed while the request is still held, and only then is the
            // request let through.
            controller.pause().stop().destroy();
            banners.release();
            // Three seconds of stepped time let the late result arrive; the test passes if
            // delivering it to a destroyed screen throws nothing.
            LooperSteps.step(3000);
        } finally {
            // Releases any held request and stops the proxy even if a step failed.
            banners.stop();
        }
    }

    /** Starts the server and the welcome screen, waits for its industry load, then opens MainActivity. */
    private ActivityController<MainActivity> startMain() throws Exception {
        server = NewsServer.start();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // waitFor returns quietly on timeout, so this assert is what fails when the welcome load
        // never filled the cache.
        waitFor(() -> !IndustryCache.getIndustries(welcome).isEmpty(), 10);
        assertFalse(IndustryCache.getIndustries(welcome).isEmpty());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void assertShown(MainActivity main, String tag, int title) {
        for (String each : new String[] { MainActivity.HEADLINE_TAG, MainActivity.WEBSITE_TAG, MainActivity.MYCOLLECT_TAG }) {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(each);
            // For each tab, being hidden must be the opposite of being the expected tab; the tag
            // serves as the failure message.
            assertEquals(each, !each.equals(tag), fragment.isHidden());
        }
        assertEquals(main.getString(title), main.getTitleBar().titleLabel.getText().toString());
    }

    private static List<String> tabs(MainActivity main, String tag) {
        // The indicator's first child is the row holding one TextView per tab label; an empty row
        // gives an empty list.
        ViewGroup indicator = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.indicator);
        ViewGroup row = (ViewGroup) indicator.getChildAt(0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Down and up to the activity, as a key no view takes reaches it (in touch mode no view holds the focus). */
    private static void pressBack(MainActivity main) {
        // The decor view's dispatcher state pairs the down and up events, so the activity sees one
        // full press.
        KeyEvent.DispatcherState state = main.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(main, state, main);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(main, state, main);
        // Runs anything the key posted, such as showing a dialog.
        ShadowLooper.idleMainLooper();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The retry timer is never stopped while industries are missing: stop it so it doesn't outlive the test. */
    private static void stopRetrying(MainActivity main) throws InterruptedException {
        // The timer field is set asynchronously, so this waits up to 5 s for it before cancelling.
        waitFor(() -> main.timer != null, 5);
        main.timer.cancel();
    }

    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds × 20 rounds of 50 ms is about that many seconds. It returns without failing on
        // timeout, leaving the check to callers.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
