/*
 * Checks the start-up path. WelcomeActivity starts MainActivity and finishes itself only once its
 * delay has passed, which is more than two and at most three seconds of main-looper time.
 * MainActivity, built from that intent, then shows its three tab buttons with the headline title
 * and headline page visible. A NewsServer runs for each test, started in startServer and stopped
 * in stopServer.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void welcomeOpensMainActivityAfterItsDelayAndMainShowsThreeTabs() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // After two seconds no activity has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // One more second, three in all, is enough for MainActivity to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // MainActivity is built from the very intent the welcome screen sent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        int[] tabs = { R.id.headline, R.id.website, R.id.my_collect };
        for (int tab : tabs) {
            assertTrue(main.findViewById(tab).isShown());
        }
        // The title bar shows the headline string, so the headline tab is the one shown first.
        assertEquals(main.getString(R.string.business_head_line), main.getTitleBar().titleLabel.getText().toString());
        assertEquals(View.VISIBLE, main.getSupportFragmentManager().findFragmentByTag(MainActivity.HEADLINE_TAG).getView().getVisibility());
        // The pages stay in a static registry: destroyed, they can serve a later MainActivity.
        controller.destroy();
    }
}
