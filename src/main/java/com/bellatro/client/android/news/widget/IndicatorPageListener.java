/*
 * Keeps the gallery's indicator dots in step with the pager: the page position is folded onto the
 * dot count, that dot gets reg_pager_indicator and every other dot gets
 * reg_pager_indicator_focused.
 */
package com.bellatro.client.android.news.widget;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bellatro.client.android.news.R;

class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {
    final ImageGalleryViewPagerLayout indicatorLayout;

    IndicatorPageListener(ImageGalleryViewPagerLayout layout) {
        this.indicatorLayout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Example: with 2 banners repeated to 6 pages, page 5 maps to dot 1.
        position %= this.indicatorLayout.indicatorViews.size();

        for (int i = 0; i < this.indicatorLayout.indicatorViews.size(); i++) {
            this.indicatorLayout.indicatorViews.get(position).setImageResource(R.drawable.reg_pager_indicator);
            if (position != i) {
                this.indicatorLayout.indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
            }
        }
    }
}
