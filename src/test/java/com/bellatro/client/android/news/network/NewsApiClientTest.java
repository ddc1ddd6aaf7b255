package com.bellatro.client.android.news.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsApiClientTest {
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsRequestAndHandsParsedResponseToCallback() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<String>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().endsWith("/loadNewsByRmtIndustry")) {
                seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            }
            byte[] out = "{\"code\":0,\"message\":\"\",\"data\":{\"links\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        final AtomicReference<ApiResponse> got = new AtomicReference<ApiResponse>();
        NewsApiClient.getInstance(RuntimeEnvironment.getApplication()).loadNewsByRmtIndustry(2, 20, "0000",
                new DataCallback<ApiResponse>() {
                    public void onStart() {}
                    public void onProgress(int loaded, int total) {}
                    public void onFinish() {}
                    public void onSuccess(ApiResponse data, LoadResult result) { got.set(data); }
                    public void onError(Exception e) { throw new AssertionError(e); }
                    public void onCacheHit(ApiResponse data, LoadResult result) {}
                });
        for (int i = 0; i < 100 && got.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(got.get().isSuccess());
        assertTrue(got.get().dataObject.has("links"));
        assertTrue(seen.get(), seen.get().startsWith("POST http://head.news.example/news/loadNewsByRmtIndustry?pn=2&ps=20 "));
        assertTrue(seen.get(), seen.get().contains("rmtInId=0000"));
        assertEquals(0, got.get().code);
    }
}
