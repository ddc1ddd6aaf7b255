package com.bellatro.client.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellatro.client.android.service.SimpleDataCallback;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsAppServiceImplTest {
    private NewsServer server;
    private NewsAppServiceImpl service;

    /** What reaches the callback; onComplete ends the wait. */
    static class Result extends SimpleDataCallback<JSONObject> {
        final CountDownLatch complete = new CountDownLatch(1);
        volatile JSONObject json;
        volatile DataFlag flag;
        volatile boolean cached;
        volatile Exception error;

        @Override public void onCache(JSONObject result, DataFlag flag) { cached = true; }
        @Override public void onFinish(JSONObject result, DataFlag flag) { json = result; this.flag = flag; }
        @Override public void onError(Exception e) { error = e; }
        @Override public void onComplete() { complete.countDown(); }

        JSONObject await() throws Exception {
            assertTrue(complete.await(20, TimeUnit.SECONDS));
            assertNull(error);
            return json.getJSONObject("Result");
        }
    }

    /** A new service instance, as after a restart (the singleton would keep an earlier test's context). */
    private static NewsAppServiceImpl freshService() throws Exception {
        Field instance = NewsAppServiceImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return NewsAppServiceImpl.getServiceInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void start() throws Exception {
        server = NewsServer.start();
        service = freshService();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fetchesTheIndustryTreeThenServesItFromTheCache() throws Exception {
        Result first = new Result();
        service.doGetIndustryTree(first);
        JSONArray tree = first.await().getJSONArray("industryTree");
        assertEquals(4, tree.length());
        assertFalse(first.cached);

        Result second = new Result();
        service.doGetIndustryTree(second);
        assertEquals(tree.toString(), second.await().getJSONArray("industryTree").toString());
        assertTrue(second.cached && second.flag.isCacheData);

        // a new instance finds the tree in the disk cache under the key doGetIndustryTree stored it with
        assertEquals("科技", freshService().getIndustryJsonObject(11).getString("name"));
    }
}
