/*
 * Splash screen shown at launch. It starts loading the industries, then after three seconds opens
 * the main screen with a fade and closes itself.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;

import com.bellatro.client.android.news.industry.IndustryCache;

public class WelcomeActivity extends AbstractBaseActivity implements Runnable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched on top of an existing task, for example from the launcher icon again, it
        // closes at once instead of starting the flow over.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);

        // Schedules this activity's run method on the base class's handler after 3000 ms.
        handler.postDelayed(this, 3 * 1000);

        checkUpdate();
    }

    private void checkUpdate() {

        IndustryCache.loadIndustries(this);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void run() {
        startActivityWithFade(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected int getFinishMode() {
        return FINISH_FADE;
    }
}
