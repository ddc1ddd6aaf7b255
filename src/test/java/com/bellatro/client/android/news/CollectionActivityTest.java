/*
 * Checks the favourites screen end to end. Two favourites are stored through the service. The
 * activity lists them newest first with its empty-state view hidden, and tapping the top row opens
 * the web reader with that favourite's ids. After both favourites are deleted and a result is
 * delivered back, the list must be empty and the empty state shown.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellatro.client.android.news.service.CollectionBean;
import com.bellatro.client.android.news.service.CollectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Test
    public void listsTheFavouritesNewestFirstAndOpensOneInTheReader() {
        CollectionService service = new CollectionService(RuntimeEnvironment.getApplication());
        service.addFav(new CollectionBean(11, 101, 5001, "Older", "http://site.example/1", "", 0, "2024-01-01", "", "Site", 1001));
        service.addFav(new CollectionBean(12, 104, 5002, "Newer", "http://site.example/2", "", 0, "2024-01-02", "", "Site", 1002));

        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_collection);
        // Both stored favourites appear, so the activity reads them from the service's storage
        // when it starts.
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_collection_background).getVisibility());

        // Row 0 is expected to be "Newer", which was added second with the later date, so the list
        // shows the newest entry first.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), next.getComponent().getClassName());
        // Each extra echoes an argument of the second favourite: 12, 104, 0, 1002 and 5002.
        assertEquals(12, next.getIntExtra("extra_industyId", -1));
        assertEquals(104, next.getIntExtra("extra_siteId", -1));
        assertEquals(0, next.getIntExtra("extra_plateId", -1));
        assertEquals(1002, next.getIntExtra("extra_newsId", -1));
        assertEquals(5002, next.getIntExtra("extra_contentId", -1));

        // both removed in the reader: the list is read again and shows the empty state
        service.delFav(5001);
        // delFav takes the content id, the third constructor argument.
        service.delFav(5002);
        // Handing back a result for the started intent makes the activity read the list again, so
        // the count drops from 2 to 0.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_collection_background).getVisibility());
    }
}
