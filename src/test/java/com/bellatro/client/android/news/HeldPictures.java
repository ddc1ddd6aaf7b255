package com.bellatro.client.android.news;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.NewsServer;

/**
 * Test helper: a proxy in front of the stand-in news server that counts the requests whose path
 * holds the given part and holds back the first of them until release(), so a download can be
 * caught while it runs.
 */
public final class HeldPictures {
    private final HttpServer proxy;
    private final CountDownLatch held = new CountDownLatch(1);
    private final CountDownLatch released = new CountDownLatch(1);
    private final AtomicInteger count = new AtomicInteger();

    public HeldPictures(NewsServer server, String part) throws IOException {
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().contains(part) && count.getAndIncrement() == 0) {
                held.countDown();
                try {
                    released.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            server.handle(exchange);
        });
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.start();
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
    }

    /** Waits until the first such request is being held. */
    public void awaitHeld() throws InterruptedException {
        assertTrue(held.await(20, TimeUnit.SECONDS));
    }

    public void release() {
        released.countDown();
    }

    public int count() {
        return count.get();
    }

    public void stop() {
        released.countDown();
        proxy.stop(0);
    }
}
