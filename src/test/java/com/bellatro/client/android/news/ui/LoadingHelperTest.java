/*
 * Checks that a FileNotFoundException passed to the loading helper of a web content screen shows
 * the same toast as an HTTP error.
 */
package com.bellatro.client.android.news.ui;

import static org.junit.Assert.assertEquals;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.WebContentActivity;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingHelperTest {

    @Test
    public void missingFileIsShownAsTheNetworkError() {
        WebContentActivity activity = Robolectric.buildActivity(WebContentActivity.class).setup().get();
        activity.getLoadingHelper().handleError(new FileNotFoundException("http://head.news.example/x"));
        // Runs the posted toast before it is read back.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.error_message_http), ShadowToast.getTextOfLatestToast());
    }
}
