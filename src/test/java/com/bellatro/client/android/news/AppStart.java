/*
 * Runs a whole app start in order against the stub server. The welcome activity is built, the test
 * waits for the industry cache, and then the main looper is advanced three seconds. Next the
 * activity that the welcome screen launched is built from its intent. After a wait, the visible
 * texts are walked recursively, and the decor view is drawn twice into one bitmap before it is
 * written out as a PNG.
 */
package com.bellatro.client.android.news;

import static com.bellatro.client.android.news.LooperSteps.step;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.news.industry.IndustryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.NewsServer;

/**
 * Starts the program against the stand-in news server: WelcomeActivity, then MainActivity; prints
 * the texts on screen and saves target/app-start.png.
 * mvn -o -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The welcome screen stays 3 s while the industry list loads.
            for (int i = 0; i < 60 && IndustryCache.getIndustries(welcome).isEmpty(); i++) {
                // The poll runs at most 60 times at 50 ms apart, about 3 s in all, and the test
                // goes on even if the list is still empty.
                Thread.sleep(50);
            }
            // Advancing the main looper's clock by 3 s lets the welcome screen's timed step run,
            // after which it has started the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(welcome).getNextStartedActivity();
            // The main activity is built from the very intent the welcome screen fired, so any
            // extras it set reach it.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            step(5000);
            View root = main.getWindow().getDecorView();
            printTexts(root);
            // The bitmap takes the decor view's laid-out size.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Images fade in from the first draw on.
            root.draw(new Canvas(bmp));
            // The second draw, 500 ms later, paints over the first, so the saved frame shows the
            // images further into their fade.
            step(500);
            root.draw(new Canvas(bmp));
            File out = new File("target/app-start.png");
            try (OutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screen saved to " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is hidden or has no visible area is skipped together with its whole subtree,
        // because the recursion stops here.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
