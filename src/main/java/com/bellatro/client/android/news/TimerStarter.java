package com.bellatro.client.android.news;

import java.util.Timer;

class TimerStarter implements Runnable {
    final MainActivity activity;

    TimerStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.timer = new Timer();
        // The first run is immediate. Later runs come every connect timeout plus one second. Each
        // call replaces the timer field.
        this.activity.timer.schedule(this.activity.refreshTask, 0, this.activity.getApiClient().getConnectTimeout() + 1000);
    }
}
