/*
 * Feeds LookImageActivity's PhotoViews to a ViewPager and maps each page position onto that list
 * with position modulo its size, so two or more images can be paged round without end. Each page
 * that is created gets a new ImageLoadCallback tag and has its picture loaded. Remote URLs go
 * through the activity's image loader, and local paths are decoded here. The activity's loading
 * bar is shown for each new page and hidden once a bitmap is in place.
 */
package com.bellatro.client.android.news;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellatro.util.FileUtils;

import uk.co.senab.photoview.PhotoView;

class LookImagePagerAdapter extends PagerAdapter {
    final LookImageActivity activity;

    LookImagePagerAdapter(LookImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // More than one image: report an effectively endless count so paging wraps around
        return this.activity.photoViews.size() > 1 ? Integer.MAX_VALUE : this.activity.photoViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the PhotoView objects themselves, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(this.activity.photoViews.get(position % this.activity.photoViews.size()));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(this.activity.photoViews.get(position % this.activity.photoViews.size()));
        // Example: with 3 views, position 7 maps to index 1, the same view added just above.
        PhotoView photoView = this.activity.photoViews.get(position % this.activity.photoViews.size());
        this.activity.loadingBar.setVisibility(View.VISIBLE);
        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        photoView.setTag(R.id.tag_callback, new ImageLoadCallback(this));
        // The URL index is taken modulo the number of views, so imageUrls is paired with
        // photoViews by index.
        String url = this.activity.imageUrls.get(position % this.activity.photoViews.size());
        if (url.startsWith("http")) {
            this.activity.getImageLoader().display(photoView, url);
        } else {
            // Local files are decoded with a 1280 by 1280 limit; if decoding returns null, the
            // loading bar stays visible and no bitmap tag is set.
            Bitmap bm = FileUtils.decodeFileSafely(url, 1280, 1280);
            if (bm != null) {
                photoView.setImageBitmap(bm);
                this.activity.loadingBar.setVisibility(View.GONE);
                photoView.setTag(R.id.tag_bitmap, bm);
            }
        }
        return photoView;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing to read back.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
