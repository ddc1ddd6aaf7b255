package com.bellatro.client.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellatro.client.android.news.network.NewsApiClient;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class CachedHttpClientTest {

    /** Request threads read each response's Last-Modified through one shared date format at once. */
    @Test
    public void parallelRequestsAllSucceed() throws Exception {
        NewsServer server = NewsServer.start();
        try {
            int count = 300;
            CountDownLatch done = new CountDownLatch(count);
            Queue<Exception> errors = new ConcurrentLinkedQueue<Exception>();
            for (int i = 0; i < count; i++) {
                NewsApiClient.getInstance(RuntimeEnvironment.getApplication()).loadNewsByRmtIndustry(1 + i % 3, 20, "0000",
                        new GuardedCallback<ApiResponse>() {
                            @Override
                            public void onSuccess(ApiResponse data, LoadResult result) {
                                done.countDown();
                            }

                            @Override
                            public void onError(Exception e) {
                                errors.add(e);
                                done.countDown();
                            }
                        });
            }
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertEquals("[]", errors.toString());
        } finally {
            server.stop();
        }
    }
}
