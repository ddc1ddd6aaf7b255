package com.bellatro.client.android.news.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are the gallery's imageViews. With more than one picture the count is effectively endless
 * and positions map onto the list by modulo, so paging wraps around.
 */
class BannerPagerAdapter extends PagerAdapter {
    final ImageGalleryViewPagerLayout gallery;

    BannerPagerAdapter(ImageGalleryViewPagerLayout gallery) {
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        return gallery.imageViews.size() > 1 ? Integer.MAX_VALUE : gallery.imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * setBanners puts new imageViews in place, so notifyDataSetChanged drops every page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = gallery.imageViews.get(position % gallery.imageViews.size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
