package com.bellatro.client.android.news.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages are the gallery's imageViews. With more than one picture the count is effectively endless
 * and positions map onto the list by modulo, so paging wraps around.
 */
class BannerPagerAdapter extends PagerAdapter {
    final ImageGalleryViewPagerLayout gallery;

    /** The page each view was last put in. */
    private final Map<View, Integer> pages = new HashMap<View, Integer>();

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

    /**
     * After setBanners the pager rebuilds the pages around its old position and then jumps to the
     * middle, so a view may still sit in a page that is about to go: it moves to the new page, and
     * destroying the old page leaves it there.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = gallery.imageViews.get(position % gallery.imageViews.size());
        container.removeView(view);
        container.addView(view);
        pages.put(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (Integer.valueOf(position).equals(pages.get(object))) {
            pages.remove(object);
            container.removeView((View) object);
        }
    }
}
