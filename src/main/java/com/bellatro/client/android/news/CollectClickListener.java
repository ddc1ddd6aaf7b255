/*
 * Toggles whether the news shown in NewsDetailActivity is collected. It saves or removes the
 * entity through NewsCollectRepository, flips the activity's isCollected flag, posts a TypedItem
 * event with the matching added or removed type and shows a toast.
 */
package com.bellatro.client.android.news;

import android.view.View;

import com.bellatro.client.android.news.db.NewsCollectRepository;
import com.bellatro.client.android.news.model.TypedItem;

import de.greenrobot.event.EventBus;

class CollectClickListener implements View.OnClickListener {
    final NewsDetailActivity activity;

    CollectClickListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.isCollected) {
            NewsCollectRepository.removeCollect(this.activity.collectedNews);
            this.activity.isCollected = false;
            EventBus.getDefault().post(new TypedItem(TypedItem.TYPE_COLLECT_REMOVED, this.activity.collectedNews));
            this.activity.getLoadingHelper().showToast(R.string.collect_cancel);
        } else {
            NewsCollectRepository.saveCollect(this.activity.collectedNews);
            this.activity.isCollected = true;
            EventBus.getDefault().post(new TypedItem(TypedItem.TYPE_COLLECT_ADDED, this.activity.collectedNews));
            // A tracking event is sent only when an item is collected, not when it is removed.
            this.activity.getApiClient().pushTrackEvent("click_like", null, null, null, null, null);
            this.activity.getLoadingHelper().showToast(R.string.collect_success);
        }
        // This runs after either branch, so the icon always matches the flag just set.
        this.activity.updateCollectIcon(this.activity.isCollected);
    }
}
