/*
 * Loads images into a SimpleDraweeView from a resource id, a Uri, or a string that may be a web
 * URL, a file URL or a plain path. A null view makes every method a no-op.
 */
package com.bellatro.client.android.news.helper;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.util.StringUtils;

import java.io.File;

public final class DraweeImageHelper {
    public static final void setImageRes(SimpleDraweeView view, int resId) {
        if (view != null) {
            if (resId == -1 || resId == 0) {
                view.setImageURI((Uri) null);
            } else {
                setImageUri(view,
                        Uri.parse("res://" + view.getContext().getPackageName() + "/" + resId));
            }
        }
    }

    public static final void setImageUri(SimpleDraweeView view, Uri uri) {
        if (view != null) {
            view.setImageURI(uri);
        }
    }

    public static final void setImageUrl(SimpleDraweeView view, String url) {
        if (view != null) {
            if (StringUtils.isBlank(url)) {
                view.setImageURI((Uri) null);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                setImageUri(view, Uri.parse(url));
            } else if (url.startsWith("file://")) {
                setImageUri(view, Uri.parse(url));
            } else {
                setImageUri(view, Uri.fromFile(new File(url)));
            }
        }
    }
}
