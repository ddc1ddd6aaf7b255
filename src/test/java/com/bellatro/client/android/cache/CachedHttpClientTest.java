/*
 * Robolectric tests for the cached HTTP client. Each test runs against a stub news server that it
 * starts and then stops in finally. One test fires many industry-news requests at once and expects
 * none to fail. Another checks the order of the callbacks. The last checks the GMT HTTP date text
 * and the JSON form of a load result.
 */
package com.bellatro.client.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellatro.client.android.news.network.NewsApiClient;

import java.util.Date;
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
            // 300 requests cycle through industries 1, 2 and 3 (1 + i % 3), so many responses pass
            // through the shared date format at overlapping times.
            int count = 300;
            // The latch is counted down on success and on error alike, so the wait ends even when
            // requests fail, and the error queue then shows which ones failed.
            CountDownLatch done = new CountDownLatch(count);
            // A concurrent queue is used because the callbacks may arrive on several threads.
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
            // await returns false if some callback has not arrived within 30 seconds.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            // Comparing the queue's text with "[]" puts any collected exceptions into the failure
            // message instead of a bare count.
            assertEquals("[]", errors.toString());
        } finally {
            server.stop();
        }
    }

    /** The callback hears onStart before the result and onFinish after it. */
    @Test
    public void startComesFirstAndFinishLast() throws Exception {
        NewsServer server = NewsServer.start();
        try {
            Queue<String> calls = new ConcurrentLinkedQueue<String>();
            CountDownLatch finished = new CountDownLatch(1);
            NewsApiClient.getInstance(RuntimeEnvironment.getApplication()).loadRmtIndustryList(new GuardedCallback<ApiResponse>() {
                @Override public void onStart() { calls.add("start"); }
                @Override public void onSuccess(ApiResponse data, LoadResult result) { calls.add("success"); }
                // The test waits on onFinish, so all three calls have been recorded before their
                // order is checked.
                @Override public void onFinish() { calls.add("finish"); finished.countDown(); }
            });
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            assertEquals("[start, success, finish]", calls.toString());
        } finally {
            server.stop();
        }
    }

    /** If-Modified-Since is written in GMT; a result prints as JSON with or without data. */
    @Test
    public void httpDateAndResultText() throws Exception {
        // The format object is shared with request threads, so it is used here only while holding
        // its lock.
        synchronized (CachedHttpClient.httpDateFormat) {
            // Date(0) is the epoch, so the expected text is midnight of 1 January 1970 in GMT.
            assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", CachedHttpClient.httpDateFormat.format(new Date(0)));
        }
        // The empty result has no data key at all, while a result with bytes prints them as text:
        // the bytes of "{}" come back as "{}".
        assertFalse(DataCallback.LoadResult.EMPTY_RESULT.toJson().has("data"));
        DataCallback.LoadResult result = new DataCallback.LoadResult();
        result.data = "{}".getBytes();
        assertEquals("{}", result.toJson().getString("data"));
    }
}
