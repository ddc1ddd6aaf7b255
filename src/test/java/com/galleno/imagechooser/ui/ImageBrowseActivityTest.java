/*
 * Drives the image browser screen through its tick and artwork controls and checks the result it
 * returns. The start helper puts the image paths, the opening page, the indices already ticked and
 * their artwork flags in the intent, then runs pending main-looper work. Ticking and artwork are
 * linked: marking artwork on an image selects it. The returned lists keep only ticked images, with
 * one artwork flag per returned path.
 */
package com.galleno.imagechooser.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import com.galleno.imagechooser.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {

    private ImageBrowseActivity start(ArrayList<String> images, int index, ArrayList<Integer> checks,
            boolean[] artwork) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putStringArrayListExtra(ImageBrowseActivity.EXTRA_IMAGES, images)
                .putExtra(ImageBrowseActivity.EXTRA_INDEX, index)
                .putIntegerArrayListExtra(ImageBrowseActivity.EXTRA_CHECK_IMAGES, checks)
                .putExtra("gallery_list_artwork", artwork);
        ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, intent)
                .setup().get();
        // Lets work posted during setup run before the test touches the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void selectsImagesAndReturnsThemWithArtworkFlags() throws Exception {
        ArrayList<String> images = ImageBrowseChooseActivityTest.writeImages(3);
        ImageBrowseActivity activity = start(images, 0, new ArrayList<Integer>(), null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_vp);

        // Ticks image 0.
        activity.findViewById(R.id.list_item_cb_click_area).performClick();
        pager.setCurrentItem(1);
        activity.findViewById(R.id.list_item_cb_click_area).performClick();
        // unticking drops the second image again; marking artwork on it selects it once more
        activity.findViewById(R.id.list_item_cb_click_area).performClick();
        // After the untick, this artwork click selects image 1 again with its artwork flag set.
        activity.findViewById(R.id.list_item_artwork_click_area).performClick();
        // the third is selected by marking artwork, then unticked: clearing artwork leaves it out
        pager.setCurrentItem(2);
        // On image 2 the artwork click selects it, the tick click drops it, and clearing artwork
        // does not bring it back.
        activity.findViewById(R.id.list_item_artwork_click_area).performClick();
        activity.findViewById(R.id.list_item_cb_click_area).performClick();
        activity.findViewById(R.id.list_item_artwork_click_area).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.list_item_cb)).isChecked());
        pager.setCurrentItem(0);
        // Back on page 0 the tick is still set and artwork is clear, since only image 1 got
        // artwork.
        assertTrue(((CheckBox) activity.findViewById(R.id.list_item_cb)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.list_item_artwork)).isChecked());
        activity.findViewById(R.id.ic_text_ok).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Images 0 and 1 come back in page order, with flags that line up: false for image 0, true
        // for image 1.
        assertEquals(Arrays.asList(images.get(0), images.get(1)), result.getStringArrayListExtra("gallery_list"));
        assertArrayEquals(new boolean[] {false, true}, result.getBooleanArrayExtra("gallery_list_artwork"));
    }

    @Test
    public void refusesSelectionBeyondMaxCount() throws Exception {
        // With n = MAX_COUNT, n + 1 images are written. The first n are passed as already ticked,
        // with n artwork flags, and the screen opens on the last image, which is unticked.
        ArrayList<String> images = ImageBrowseChooseActivityTest.writeImages(MainActivity.MAX_COUNT + 1);
        ArrayList<Integer> checks = new ArrayList<Integer>();
        for (int i = 0; i < MainActivity.MAX_COUNT; i++) {
            checks.add(i);
        }
        ImageBrowseActivity activity = start(images, MainActivity.MAX_COUNT, checks,
                new boolean[MainActivity.MAX_COUNT]);

        // Ticking the extra image would go past the limit, so the box stays clear and the toast
        // shows the limit message with MAX_COUNT filled in.
        activity.findViewById(R.id.list_item_cb_click_area).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.list_item_cb)).isChecked());
        assertEquals(activity.getString(R.string.mes, MainActivity.MAX_COUNT), ShadowToast.getTextOfLatestToast());
        // Marking artwork would also select the image, so that is refused too.
        activity.findViewById(R.id.list_item_artwork_click_area).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.list_item_artwork)).isChecked());

        activity.findViewById(R.id.ic_text_ok).performClick();
        // Only the n images ticked at start come back.
        assertEquals(images.subList(0, MainActivity.MAX_COUNT),
                Shadows.shadowOf(activity).getResultIntent().getStringArrayListExtra("gallery_list"));
    }
}
