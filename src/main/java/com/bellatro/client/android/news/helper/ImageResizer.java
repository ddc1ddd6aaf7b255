/*
 * Appends a resize query sized to an ImageView onto an image URL, after estimating the view's size
 * through a chain of fallbacks.
 */
package com.bellatro.client.android.news.helper;

import android.widget.ImageView;

import com.bellatro.util.DisplayUtils;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.application.BaseApplication;

public class ImageResizer {

    public static String resizeImageUrl(ImageView imageView, String defaultUrl) {
        // Both measure specs are 0, meaning UNSPECIFIED, so this gives the natural size; later
        // steps fall back to the current size, then to the layout params, then to 50dp.
        imageView.measure(0, 0);

        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();

        if (width == 0) {
            width = imageView.getWidth();
        }

        if (height == 0) {
            height = imageView.getHeight();
        }

        if (width <= 1) {
            width = imageView.getLayoutParams().width;
        }

        if (height <= 1) {
            height = imageView.getLayoutParams().height;
        }

        if (width <= 10) {
            //默认50dp
            width = DisplayUtils.productRounded(50.0F, BaseApplication.getInstance().getResources().getDisplayMetrics().density);
        }

        // When every height source gives 10 or less, the width is reused; for example, a width of
        // 200 yields ?imageView2/1/w/200/h/200.
        if (height <= 10) {
            height = width;
        }

        final String url;
        // URLs that already contain a query string are returned unchanged.
        if (StringUtils.isNotBlank(defaultUrl) && defaultUrl.indexOf("?") == -1 && width > 0 && height > 0) {
            url = defaultUrl + "?imageView2/1/w/" + width + "/h/" + height;
        } else {
            url = defaultUrl;
        }
        return url;
    }
}
