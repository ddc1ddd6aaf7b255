/*
 * Tests LookImageActivity, which is opened with one image URL and the list that URL belongs to.
 * The pager must show the given image, loaded while a local NewsServer runs, and the title bar's
 * right text must save that image as a JPEG on external storage. Without an image URL, the
 * activity finishes straight away.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class LookImageActivityTest {
    /**
     * The file names 1001 and 1002 matter: the saved file's name is checked to start with 1002.
     */
    private static final String FIRST = "http://images.example/pic/content/1001.png";
    private static final String SECOND = "http://images.example/pic/content/1002.png";

    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the launch intent with the shown URL and the list as an ArrayList extra. Passing no
     * list URLs gives an empty list, not null.
     */
    private static LookImageActivity open(String imageUrl, String... imageUrls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookImageActivity.class)
                .putExtra(LookImageActivity.EXTRA_IMAGE_URL, imageUrl)
                .putStringArrayListExtra(LookImageActivity.EXTRA_IMAGE_URL_ARRAY, new ArrayList<String>(Arrays.asList(imageUrls)));
        return Robolectric.buildActivity(LookImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenImageFromTheServerAndSavesItAsJpeg() throws Exception {
        // SECOND is both the image to show and the second of the two list entries.
        LookImageActivity activity = open(SECOND, FIRST, SECOND);
        assertEquals(activity.getString(R.string.text_look_image), activity.getTitleBar().titleLabel.getText().toString());
        // Two images are doubled to four pages so the pager can wrap around; the shown one is the given one.
        assertEquals(4, activity.photoViews.size());
        // The pager's current item is taken modulo 4 to map it back onto the four pages, whose URL
        // must be SECOND.
        assertEquals(SECOND, activity.imageUrls.get(activity.viewPager.getCurrentItem() % 4));
        View shown = activity.photoViews.get(activity.viewPager.getCurrentItem() % 4);
        // Up to 100 rounds of 50 ms, about 5 s, for the download to end and the loading bar to be
        // hidden.
        for (int i = 0; i < 100 && activity.loadingBar.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        // The loaded bitmap is kept as a tag on the page's view, which shows that the page itself,
        // not only the bar, received the image.
        assertNotNull(shown.getTag(R.id.tag_bitmap));

        activity.getTitleBar().navRightText.performClick();
        // The save folder is external storage, then the app_name_trim string with 图片 appended.
        File[] saved = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name_trim) + "图片").listFiles();
        assertEquals(1, saved.length);
        // The name is the URL's base name 1002, an underscore, digits, then .jpg, even though the
        // served file is a PNG.
        assertTrue(saved[0].getName().matches("1002_\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so this checks the content format and not
        // just the file extension.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void withoutAnImageTheScreenCloses() {
        // A null URL with an empty list leaves the activity finishing right after setup.
        assertTrue(open(null).isFinishing());
    }
}
