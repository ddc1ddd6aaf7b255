/*
 * Receives ImageLoader results for the image pager. It hides the loading bar through the
 * activity's handler and keeps the loaded bitmap as a tag on the request's view.
 */
package com.bellatro.client.android.news;

import android.graphics.Bitmap;

import com.bellatro.client.android.news.image.ImageLoader;

class ImageLoadCallback implements ImageLoader.ImageLoadListener {
    final LookImagePagerAdapter adapter;

    ImageLoadCallback(LookImagePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageLoader.ImageRequest request) {
        this.adapter.activity.handler.post(new ImageHideTask(this));
        request.view.setTag(R.id.tag_bitmap, bitmap);
    }
}
