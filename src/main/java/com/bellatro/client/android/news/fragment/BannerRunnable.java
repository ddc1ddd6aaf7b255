/*
 * Applies a parsed banner to the news list header, posted on the fragment's handler. When there
 * are links, it builds the gallery header only if the list has no header yet, then gives it the
 * links, starts auto scroll and pins the header's size. With no links it removes any existing
 * gallery header and clears both of the fragment's gallery fields, keeping galleryView and
 * imageGallery in step.
 */
package com.bellatro.client.android.news.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.bean.BannerBean;
import com.bellatro.client.android.news.widget.ImageGalleryViewPagerLayout;

class BannerRunnable implements Runnable {
    final BannerCallback callback;
    final BannerBean bean;

    BannerRunnable(BannerCallback callback, BannerBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        // Not once the page is gone (its screen closed while the banner loaded): the header needs
        // the activity.
        if (callback.fragment.getActivity() == null) {
            return;
        }
        if (bean.getLinks() != null && !bean.getLinks().isEmpty()) {
            // A header count of zero means no gallery has been added yet. If some other header is
            // already there, nothing is built and galleryView may stay null, which the next check
            // guards.
            if (callback.fragment.getListView().getHeaderViewsCount() == 0) {
                callback.fragment.galleryView = View.inflate(callback.fragment.getActivity(), R.layout.banner, null);
                callback.fragment.imageGallery = (ImageGalleryViewPagerLayout) callback.fragment.galleryView.findViewById(R.id.gallery);
                // The cast requires the host activity to be an AbstractBaseActivity.
                callback.fragment.imageGallery.init((AbstractBaseActivity) callback.fragment.getActivity());
                callback.fragment.imageGallery.setPlaceholderImage(R.color.grey);
                callback.fragment.imageGallery.setImageSize(bean.getWidth(), bean.getHeight());
                callback.fragment.getListView().addHeaderView(callback.fragment.galleryView);
            }

            // Also covers the case where the list already had another header and no gallery was
            // built.
            if (callback.fragment.galleryView != null) {
                callback.fragment.imageGallery.setBanners(bean.getLinks());
                callback.fragment.imageGallery.startAutoScroll();

                // Before the first layout pass, getWidth and getHeight return 0. The view is then
                // measured with unspecified specs (0, 0) and the measured value replaces each
                // zero. For example, width 0 takes the measured width, while a laid-out width of
                // 720 is kept.
                int galleryWidth = callback.fragment.galleryView.getWidth();
                int galleryHeight = callback.fragment.galleryView.getHeight();

                if (galleryWidth <= 0 || galleryHeight <= 0) {
                    callback.fragment.galleryView.measure(0, 0);
                }

                if (galleryWidth <= 0) {
                    galleryWidth = callback.fragment.galleryView.getMeasuredWidth();
                }
                if (galleryHeight <= 0) {
                    galleryHeight = callback.fragment.galleryView.getMeasuredHeight();
                }

                // List headers take AbsListView layout params, fixed here to the size found above.
                callback.fragment.galleryView.setLayoutParams(new AbsListView.LayoutParams(galleryWidth, galleryHeight));
            }
        } else {
            // With no links, the old header is dropped so an outdated banner does not stay on
            // screen.
            if (callback.fragment.galleryView != null) {
                callback.fragment.getListView().removeHeaderView(callback.fragment.galleryView);
                callback.fragment.galleryView = null;
                callback.fragment.imageGallery = null;
            }
        }
    }
}
