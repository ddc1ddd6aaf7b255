/*
 * Exercises the favourites store on a Robolectric application context: adding, listing, counting
 * and removing entries keyed by content id, and upgrading a table that was created without the
 * newer columns.
 */
package com.bellatro.client.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadavik.db.DBUtils;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionServiceTest {

    @Test
    public void addsListsAndRemovesAFavourite() {
        CollectionService service = new CollectionService(RuntimeEnvironment.getApplication());

        // The assertions read these arguments back as site id 12, content id 345, the title, site
        // name Site and news id 678 (the last argument).
        service.addFav(new CollectionBean(0, 12, 345, "Title", "http://site.example/a", "", 0, "2024-01-02", "Summary", "Site", 678));
        // the same article (content id) from another site is not added twice
        service.addFav(new CollectionBean(0, 13, 345, "Again", "http://site.example/b", "", 0, "2024-01-03", "", "Other", 679));

        List<CollectionBean> all = service.queryAll();
        assertEquals(1, all.size());
        assertEquals("Title", all.get(0).mArticleName);
        assertEquals(12, all.get(0).mSiteId);
        assertEquals(678, all.get(0).mNewsId);
        assertEquals(1, service.queryNumber());

        // Removal and lookup go by content id, so 345 covers the single stored entry.
        service.delFav(345);
        assertNull(service.queryOne(345));
        assertEquals(0, service.queryNumber());
    }

    @Test
    public void aTableFromAnOlderVersionGetsEveryNewColumn() {
        // before the site name and news id columns
        DBUtils.execSQL("sqt_db", "CREATE TABLE CollectionBean(mId TEXT, mSiteId TEXT, mContentId TEXT, mArticleName TEXT, "
                + "mUrl TEXT, mPic TEXT, mIsTop TEXT, mPublishTime TEXT, mContent TEXT, _id INTEGER PRIMARY KEY autoincrement)");
        // The table above lacks mSiteName and mNewsId. Building the service after that table
        // exists must add both columns, because the reads below expect the site name and news id
        // to come back.
        CollectionService service = new CollectionService(RuntimeEnvironment.getApplication());

        service.addFav(new CollectionBean(0, 12, 345, "Title", "http://site.example/a", "", 0, "2024-01-02", "Summary", "Site", 678));
        assertEquals("Site", service.queryOne(345).mSiteName);
        assertEquals(678, service.queryOne(345).mNewsId);
    }
}
