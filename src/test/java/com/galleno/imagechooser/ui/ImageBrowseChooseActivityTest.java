/*
 * Tests the screen for paging through chosen images, choosing the cover and deleting an image.
 * writeImages creates real PNG files the screen can decode. start passes the paths, the opening
 * page and the cover index, then runs pending main-looper work. Both tests read the result intent
 * for the remaining path list and the cover index.
 */
package com.galleno.imagechooser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;
import com.galleno.imagechooser.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowseChooseActivityTest {

    /**
     * Writes n 4x4 PNG files named img0.png to img{n-1}.png in the app cache directory and returns
     * their paths in order. Later calls overwrite files of the same names. The browse test also
     * uses this method.
     */
    static ArrayList<String> writeImages(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".png");
            Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths.add(f.getPath());
        }
        return paths;
    }

    private ImageBrowseChooseActivity start(ArrayList<String> images, int index, int front) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseChooseActivity.class)
                .putStringArrayListExtra(ImageBrowseChooseActivity.EXTRA_IMAGES, images)
                .putExtra(ImageBrowseChooseActivity.EXTRA_INDEX, index)
                .putExtra("front_index", front);
        ImageBrowseChooseActivity activity = Robolectric.buildActivity(ImageBrowseChooseActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void pagesThroughImagesAndSetsCover() throws Exception {
        ArrayList<String> images = writeImages(3);
        ImageBrowseChooseActivity activity = start(images, 0, 0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_vp);
        TextView index = (TextView) activity.findViewById(R.id.ic_text_index);
        // The counter text is text_ok2 formatted with the 1-based page and the total, here 1 and
        // 3.
        assertEquals(activity.getString(R.string.text_ok2, 1, 3), index.getText().toString());
        // The first page's ImageView has a drawable, so the file was decoded.
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);

        pager.setCurrentItem(2);
        assertEquals(activity.getString(R.string.text_ok2, 3, 3), index.getText().toString());
        // Setting the cover on page 2 finishes the screen with all three paths and a front index
        // of 2.
        activity.findViewById(R.id.text_set_front).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(images, shadow.getResultIntent().getStringArrayListExtra("gallery_list"));
        assertEquals(2, shadow.getResultIntent().getIntExtra("front_index", -1));
    }

    @Test
    public void deleteBeforeCoverKeepsCoverOnSameImage() throws Exception {
        ArrayList<String> images = writeImages(3);
        // Opens on image 0 with image 2 as the cover. A copy is passed, so images still holds all
        // three paths for the checks.
        ImageBrowseChooseActivity activity = start(new ArrayList<String>(images), 0, 2);
        // Deleting image 0 shifts the later images down by one, so the cover index drops from 2 to
        // 1 and still points at images.get(2).
        activity.findViewById(R.id.text_del).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(images.get(1), images.get(2)),
                shadow.getResultIntent().getStringArrayListExtra("gallery_list"));
        assertEquals(1, shadow.getResultIntent().getIntExtra("front_index", -1));
    }
}
