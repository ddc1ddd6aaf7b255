/*
 * Checks the news API service against a local news server. It covers caching of the industry tree,
 * form and file uploads, many parallel requests, not caching a missing article, and two small
 * helpers. Each test starts the server and gets a new service instance by clearing the singleton
 * through reflection. Asynchronous calls report through Result, which records what the callbacks
 * deliver and lets the test block until onComplete.
 */
package com.bellatro.client.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellatro.android.http.FormFile;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.service.DataCallback.DataFlag;
import com.bellatro.client.android.service.DataLaunchMode;
import com.bellatro.client.android.service.SimpleDataCallback;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
        /**
         * It holds a single count, so the first onComplete releases await.
         */
        final CountDownLatch complete = new CountDownLatch(1);
        volatile JSONObject json;
        volatile DataFlag flag;
        volatile boolean cached;
        volatile Exception error;

        @Override public void onCache(JSONObject result, DataFlag flag) { cached = true; }
        @Override public void onFinish(JSONObject result, DataFlag flag) { json = result; this.flag = flag; }
        @Override public void onError(Exception e) { error = e; }
        @Override public void onComplete() { complete.countDown(); }

        /**
         * Waits at most 20 seconds, then requires that no error was reported and returns the
         * response's Result object. It throws if onFinish never delivered JSON.
         */
        JSONObject await() throws Exception {
            assertTrue(complete.await(20, TimeUnit.SECONDS));
            assertNull(error);
            return json.getJSONObject("Result");
        }
    }

    /** A new service instance, as after a restart (the singleton would keep an earlier test's context). */
    private static NewsAppServiceImpl freshService() throws Exception {
        // Nulls the private static instance field, so the next getServiceInstance call builds a
        // new service with the current test's application.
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
        // The first call must be answered by the server, so onCache is never called.
        assertFalse(first.cached);

        Result second = new Result();
        service.doGetIndustryTree(second);
        assertEquals(tree.toString(), second.await().getJSONArray("industryTree").toString());
        // The second call is answered from the cache: onCache fires and the final flag marks the
        // data as cached.
        assertTrue(second.cached && second.flag.isCacheData);

        // a new instance finds the tree in the disk cache under the key doGetIndustryTree stored it with
        assertEquals("科技", freshService().getIndustryJsonObject(11).getString("name"));
    }

    /** A GET sends its form fields (in the query); a POST with a file says it is multipart and names the boundary. */
    @Test
    public void formFieldsAndFilesReachTheServer() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("websitId", "101");
        Result plates = new Result();
        // This is a GET, so the websitId field has to travel in the query. The server returns two
        // plates for site 101.
        service.processHttpJson(NewsAppServiceImpl.GLOBAL_DOMAIN + "/sqt/industry/loadWebsitPlates.do",
                DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.GET, params, plates);
        assertEquals(2, plates.await().getJSONArray("websitPlates").length());

        // A one-element array lets the handler lambda, which runs on the server's thread, hand
        // back the header it saw.
        String[] type = new String[1];
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upload.createContext("/", exchange -> {
            type[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        upload.start();
        try {
            // Calling run directly performs the request on the test thread, so the header has been
            // captured by the time run returns.
            service.createHttpThread("http://127.0.0.1:" + upload.getAddress().getPort() + "/upload", HttpMethod.POST, params,
                    new FormFile[] { new FormFile("a.txt", "abc".getBytes(), "file", "text/plain") }, null).run();
        } finally {
            upload.stop(0);
        }
        // The multipart type must name the same boundary that the thread uses to separate the
        // parts.
        assertEquals("multipart/form-data; boundary=" + HttpThread.BOUNDARY, type[0]);
    }

    /** Request threads read each response's Last-Modified through one shared date format at once. */
    @Test
    public void parallelRequestsAllSucceed() throws Exception {
        // 300 requests on 30 threads keep up to 30 in flight at once. Each callback counts down
        // when it completes and records any error.
        int count = 300;
        CountDownLatch done = new CountDownLatch(count);
        Queue<Exception> errors = new ConcurrentLinkedQueue<Exception>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("websitId", "101");
        ExecutorService pool = Executors.newFixedThreadPool(30);
        for (int i = 0; i < count; i++) {
            service.processHttpData(pool, NewsAppServiceImpl.GLOBAL_DOMAIN + "/sqt/industry/loadWebsitPlates.do",
                    DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, new SimpleDataCallback<byte[]>() {
                @Override public void onError(Exception e) { errors.add(e); }
                @Override public void onComplete() { done.countDown(); }
            });
        }
        assertTrue(done.await(60, TimeUnit.SECONDS));
        pool.shutdown();
        // Comparing with "[]" puts any collected exceptions into the failure message.
        assertEquals("[]", errors.toString());
    }

    /** An article the server doesn't have is not kept, so the next read asks the server again. */
    @Test
    public void anArticleTheServerLacksIsNotCached() throws Exception {
        CountDownLatch answered = new CountDownLatch(2); // once when sent, once when the reply is in
        // Article 999999 is not on the server.
        service.doGetNewsContent(11, 101, 0, 999999, new SimpleDataCallback<JSONObject>() {
            @Override public void onComplete() { answered.countDown(); }
        });
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        Result again = new Result();
        service.doGetNewsContent(11, 101, 0, 999999, again);
        // The second read must not be served from the cache, because the first reply for the
        // missing article was not stored.
        assertFalse(again.cached);
    }

    /** A local file url loads the file; a flag with or without data prints as JSON. */
    @Test
    public void localImageAndFlagText() throws Exception {
        // An absolute file URL to an image on disk; the loader must decode it without going to a
        // server.
        String url = "file://" + new File("stubs/stubserver/images/news.png").getAbsolutePath();
        assertTrue(new ImageLoader(RuntimeEnvironment.getApplication(), 10)
                .getBitmap(new ImageLoader.PhotoToLoad(null, 0, url, -1, -1, true)) != null);

        // EMPTY carries no data, so its JSON has no data key. Once bytes are set, the data is
        // written out as the text they hold.
        assertFalse(DataFlag.EMPTY.toJSONObject().has("data"));
        DataFlag flag = new DataFlag();
        flag.data = "{}".getBytes();
        assertEquals("{}", flag.toJSONObject().getString("data"));
    }
}
