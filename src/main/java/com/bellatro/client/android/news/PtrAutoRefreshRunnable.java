package com.bellatro.client.android.news;

class PtrStopRunnable implements Runnable {
    final AbstractListActivity activity;

    PtrStopRunnable(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLayout.autoRefresh();
    }
}
