/*
 * Tests IndustryActivity's grid of industries, which is fed by a local NewsServer. It checks the
 * order of the tiles, logos that arrive as tile backgrounds, which screen a click opens, and how
 * recorded clicks reorder the tiles. In every case shown, position 0 is the entry that opens
 * CollectionActivity, followed by the server's industries. The third test drives
 * IndustryListAdapter directly, with HeldPictures holding a logo download, to check that a reused
 * tile saves the logo under the industry that asked for it. The tests poll the main looper with
 * short sleeps because loads finish on other threads.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.widget.IndustryListAdapter;
import com.bellatro.client.android.news.widget.IndustryListAdapter.IndustryAdapterBean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class IndustryActivityTest {

    @Test
    public void listsTheIndustriesAndOpensEachInTheModeLastUsed() throws Exception {
        NewsServer server = NewsServer.start();
        try {
            ActivityController<IndustryActivity> controller = Robolectric.buildActivity(IndustryActivity.class).setup();
            IndustryActivity activity = controller.get();
            GridView grid = (GridView) activity.findViewById(R.id.grid);
            // Waits up to about 10 s (200 × 50 ms) until the grid holds the collection entry and
            // the four industries.
            for (int i = 0; i < 200 && grid.getCount() < 5; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // The collection entry comes first, then the industries in server order, since no
            // clicks have been recorded yet.
            assertEquals("[我的收藏(0), 科技, 财经, 汽车, 医疗]", names(grid));
            // 科技's logo arrives from the server as its tile's background
            for (int i = 0; i < 200 && !(logo(grid) instanceof BitmapDrawable); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(logo(grid) instanceof BitmapDrawable);

            // 财经 was last read as a grid of sites; it opens so, and its click moves it first
            activity.getSharedPreferences("industryNewsType", 0).edit().putInt("12", 1).commit();
            // In the current order, position 2 is 财经 (id 12). No view is passed, and both position
            // and id are 2.
            grid.performItemClick(null, 2, 2);
            assertStarted(activity, IndustryWebSitesActivity.class, 12);
            // The new order shows only after pause and resume, where 财经's one recorded click puts
            // it ahead of the other industries.
            controller.pause().resume();
            assertEquals("[我的收藏(0), 财经, 科技, 汽车, 医疗]", names(grid));

            // Position 2 is now 科技 (id 11), which has no stored mode, so it opens NewsActivity.
            grid.performItemClick(null, 2, 2);
            assertStarted(activity, NewsActivity.class, 11);
            // Position 0 is the collection entry; only the started class is checked for it, not an
            // industry extra.
            grid.performItemClick(null, 0, 0);
            assertEquals(CollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Back asks first
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Back shows a confirmation dialog and does not finish the activity at once.
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(activity.isFinishing());
        } finally {
            // The server is started inside the test rather than in a @Before, so it is stopped
            // here even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void clicksOnIndustriesNoLongerServedMoveOnlyTheListedOnes() throws Exception {
        // 98 and 99 are not among the server's industries; 汽车 (13) was clicked least
        IndustryClickService clicks = IndustryClickService.getServiceInstance(RuntimeEnvironment.getApplication());
        // Records clicks before the activity starts: three for id 98, two for 99 and one for 13.
        // Of these, only 13 is served, so 汽车 is the single listed industry with a click.
        for (int id : new int[] { 98, 98, 98, 99, 99, 13 }) {
            clicks.addCount(new IndustryClickCountBean(id, 1, 1));
        }
        NewsServer server = NewsServer.start();
        try {
            GridView grid = (GridView) Robolectric.buildActivity(IndustryActivity.class).setup().get().findViewById(R.id.grid);
            for (int i = 0; i < 200 && grid.getCount() < 5; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // 汽车 moves right after the collection entry. 科技, 财经 and 医疗 keep their server order,
            // and the unserved ids add no tiles.
            assertEquals("[我的收藏(0), 汽车, 科技, 财经, 医疗]", names(grid));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTileReboundWhileItsLogoDownloadsKeepsThatLogoUnderItsOwnIndustry() throws Exception {
        NewsServer server = NewsServer.start();
        // Holds the first request whose path contains /pic/industry/, so the tile can be rebound
        // while the logo download is still open.
        HeldPictures pictures = new HeldPictures(server, "/pic/industry/");
        try {
            // A plain Activity hosts the adapter, so only the adapter's own binding and download
            // handling are exercised.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            IndustryListAdapter adapter = new IndustryListAdapter(activity);
            // One industry, 科技 with id 11. Adapter position 1 is 科技 and position 0 is the
            // collection entry, whose logo file would be industry/-1000.png.
            adapter.addAll(IndustryAdapterBean.convert(new JSONArray("[{\"id\":11,\"name\":\"科技\"}]")));
            GridView grid = new GridView(activity);
            // Binding 科技 to a fresh tile starts its logo download, which the proxy then holds.
            View tile = adapter.getView(1, null, grid);
            pictures.awaitHeld();
            // the grid hands the same tile to the collection entry while 科技's logo is on its way
            adapter.getView(0, tile, grid);
            // The download is let through only after the rebind; its bytes must still be saved as
            // 11.png and not under the id the tile now shows.
            pictures.release();
            NewsAppServiceImpl service = NewsAppServiceImpl.getServiceInstance(activity);
            // Polls until either cache file appears, so a wrong write under -1000 ends the wait
            // just as fast as a right one would.
            for (int i = 0; i < 200 && !service.getCacheFile("industry/11.png").exists()
                    && !service.getCacheFile("industry/-1000.png").exists(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(service.getCacheFile("industry/11.png").exists());
            assertFalse(service.getCacheFile("industry/-1000.png").exists());
            adapter.recycleResouces();
        } finally {
            // Stopping the proxy also counts down its release latch, so a still-held request
            // doesn't leave a handler thread waiting for 20 s.
            pictures.stop();
            server.stop();
        }
    }

    /**
     * Joins each item's mName in grid order into "[a, b, ...]", so one assert compares the whole
     * order. An empty grid gives only "]".
     */
    private static String names(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            s.append(i == 0 ? "[" : ", ").append(((IndustryAdapterBean) grid.getItemAtPosition(i)).mName);
        }
        return s.append("]").toString();
    }

    private static Drawable logo(GridView grid) {
        // Child 1 is the first industry tile. Its logo is set as the background of the image view,
        // not as its image.
        return grid.getChildAt(1).findViewById(R.id.image).getBackground();
    }

    private static void assertStarted(IndustryActivity activity, Class<?> screen, int industryId) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of reading as 0.
        assertEquals(industryId, next.getIntExtra("extra_industryId", -1));
    }
}
