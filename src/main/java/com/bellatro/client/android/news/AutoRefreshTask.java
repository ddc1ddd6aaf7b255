/*
 * Runs on a repeating timer: while the industry list is still empty it asks IndustryCache for it
 * and waits for the next tick, and once data exists it posts a SimpleItem event, closes the
 * loading dialog and cancels both the timer and this task.
 */
package com.bellatro.client.android.news;

import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.model.SimpleItem;

import java.util.TimerTask;

import de.greenrobot.event.EventBus;

class AutoRefreshTask extends TimerTask {
    final MainActivity activity;

    AutoRefreshTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        // Keep requesting the industry data until it is available, then stop the timer
        if (IndustryCache.getIndustries(activity).isEmpty()) {
            // loadIndustries ignores calls while a request is pending, so frequent ticks send at
            // most one request at a time.
            IndustryCache.loadIndustries(this.activity);
            return;
        }
        EventBus.getDefault().post(new SimpleItem());
        this.activity.getLoadingHelper().dismissDialog();
        this.activity.timer.cancel();
        this.activity.refreshTask.cancel();
    }
}
