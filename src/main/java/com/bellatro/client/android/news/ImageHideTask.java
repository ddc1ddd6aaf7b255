/*
 * Hides the image viewer's loading bar, reaching LookImageActivity through the callback's adapter.
 */
package com.bellatro.client.android.news;

import android.view.View;

class ImageHideTask implements Runnable {
    final ImageLoadCallback callback;

    ImageHideTask(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.adapter.activity.loadingBar.setVisibility(View.GONE);
    }
}
