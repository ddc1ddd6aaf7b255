/*
 * Runs on the detail activity's handler after the detail has been parsed. It rebuilds the collect
 * entity from the new detail, updates the stored copy when the news is collected, shows the title
 * bar's right button, loads the prepared HTML into the web view and starts the first-image
 * prefetch.
 */
package com.bellatro.client.android.news;

import android.view.View;

import com.bellatro.client.android.news.helper.NewsBeanConverter;
import com.bellatro.client.android.news.db.NewsCollectRepository;
import com.bellatro.client.android.news.model.TypedItem;

import de.greenrobot.event.EventBus;

class NewsDetailRenderTask implements Runnable {
    final String html;
    final NewsDetailCallback owner;

    NewsDetailRenderTask(NewsDetailCallback owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public void run() {
        // The value -1 is used only when isCollected is false, and then it is never read;
        // otherwise this holds the old entity's id.
        long storedId = -1;
        if (this.owner.activity.isCollected) {
            storedId = this.owner.activity.collectedNews.getId();
        }
        // This assignment drops the old entity, so its id has to be read before this line.
        this.owner.activity.collectedNews = NewsBeanConverter.toEntity(this.owner.activity.newsDetail);
        if (this.owner.activity.isCollected) {
            // Reuse the stored id so the collected entry is updated in place
            this.owner.activity.collectedNews.setId(Long.valueOf(storedId));
            NewsCollectRepository.updateCollect(this.owner.activity.collectedNews);
            EventBus.getDefault().post(new TypedItem(TypedItem.TYPE_COLLECT_UPDATED, null));
        }
        this.owner.activity.getTitleBar().navRightButton.setVisibility(View.VISIBLE);
        // The HTML is loaded as a UTF-8 string with no base URL and an empty history URL.
        this.owner.activity.webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", "");
        this.owner.activity.prefetchFirstImage();
    }
}
