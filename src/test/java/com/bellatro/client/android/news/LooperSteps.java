package com.bellatro.client.android.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Test helper for screens with a pull-to-refresh list. */
public final class LooperSteps {

    private LooperSteps() {
    }

    /**
     * Runs the main looper for the given time in 10 ms steps. The pull-to-refresh frame re-posts
     * its scroll step until the clock moves, so idle() alone would never return.
     */
    public static void step(int millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < millis / 10; i++) {
            for (int k = 0; k < 100 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /** Steps the main looper until the condition holds, for at most 50 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            step(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
